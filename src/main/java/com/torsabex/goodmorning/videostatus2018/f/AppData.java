package com.torsabex.goodmorning.videostatus2018.f;

/**
 * One row of the Bookmarks_List or User_History table, filled column by column by
 * DatabaseHelper. The readers name the columns differently from the setters.
 */
public class AppData {

    /**
     * Set from column id, but no getter returns it.
     */
    private String rowId;
    private String videoId;
    private String videoCatId;
    private String videoName;
    private String videoImage;
    private String videoLink;
    private String videoLanguage;

    /**
     * Table row id (column id).
     */
    public void setId(String rowId) {
        this.rowId = rowId;
    }

    /**
     * Column video_id; it is read back through getId().
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoCatId(String videoCatId) {
        this.videoCatId = videoCatId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    /**
     * Column video_link; getVideoId() and getYoutubeId() both return it.
     */
    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public void setVideoLanguage(String videoLanguage) {
        this.videoLanguage = videoLanguage;
    }

    /**
     * Server id of the video (column video_id), not the row id.
     */
    public String getId() {
        return videoId;
    }

    public String getCatId() {
        return videoCatId;
    }

    /**
     * Reads the same field as getCatId().
     */
    public String getCategoryId() {
        return videoCatId;
    }

    public String getTitle() {
        return videoName;
    }

    /**
     * Column video_image, which the lists fill with the YouTube id.
     */
    public String getThumbnailId() {
        return videoImage;
    }

    /**
     * YouTube id (column video_link).
     */
    public String getVideoId() {
        return videoLink;
    }

    public String getYoutubeId() {
        return videoLink;
    }

    public String getLanguage() {
        return videoLanguage;
    }
}
