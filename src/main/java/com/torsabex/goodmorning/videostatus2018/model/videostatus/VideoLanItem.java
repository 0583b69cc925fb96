package com.torsabex.goodmorning.videostatus2018.model.videostatus;

import java.io.Serializable;

/**
 * One video as the server lists it. Every list screen reads it, each under its own getter names,
 * so several getters return the same field. Serializable because whole lists go to the full view
 * as an intent extra.
 */
public class VideoLanItem implements Serializable {

    /**
     * "vdscateList" marks a video row in CategoryAdapter; any other value is the loading row. The
     * default holds for rows parsed from JSON, which are built through the no-arg constructor.
     */
    public String listType = "vdscateList";

    /**
     * "1" when the video is on YouTube; the full view reads the field directly.
     */
    public String isYoutube;

    /**
     * All fields are Strings and so serializable; a field of a type that is not serializable would
     * break passing these lists as an intent extra.
     */
    private String id;
    private String catId;
    private String title;
    private String catName;
    private String catImage;
    private String size;
    private String views;
    private String length;
    private String language;
    private String youtubeId;
    private String date;

    /**
     * listType keeps its initializer value, so a row built here is a video row.
     */
    public VideoLanItem() {
    }

    /**
     * Placeholder row, e.g. new VideoLanItem("load") for the loading footer.
     */
    public VideoLanItem(String listType) {
        // Only listType changes; every other field stays null.
        this.listType = listType;
    }

    /**
     * Server id of the video.
     */
    public String getId() {
        return id;
    }

    /**
     * This is an alias of getId(). Each screen reads its own getter names, so every alias has to
     * keep returning the same field.
     */
    public String getVideoId() {
        return id;
    }

    public String getCatId() {
        return catId;
    }

    public String getCategoryId() {
        return catId;
    }

    /**
     * Returns the category id, not the category name.
     */
    public String getCategory() {
        return catId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the video title, not the category name.
     */
    public String getName() {
        return title;
    }

    public String getVideoName() {
        return title;
    }

    public String getCatName() {
        return catName;
    }

    public String getCategoryName() {
        return catName;
    }

    /**
     * Category image path, relative to AppUtils.buildAdUrl().
     */
    public String getCatImage() {
        return catImage;
    }

    public String getCategoryImage() {
        return catImage;
    }

    /**
     * Returns the category image path, not a thumbnail of the video.
     */
    public String getImagePath() {
        return catImage;
    }

    /**
     * Byte count as text, or "false" when unknown.
     */
    public String getSize() {
        return size;
    }

    public String getVideoSize() {
        return size;
    }

    /**
     * View count as text; "0" hides it in the lists.
     */
    public String getViews() {
        return views;
    }

    public String getViewCount() {
        return views;
    }

    public String getVideoView() {
        return views;
    }

    public String getViewer() {
        return views;
    }

    /**
     * Play length as text; "0" hides it in the lists.
     */
    public String getLength() {
        return length;
    }

    public String getVideoLength() {
        return length;
    }

    public String getVideoDuration() {
        return length;
    }

    public String getLanguage() {
        return language;
    }

    public String getLanguageName() {
        return language;
    }

    public String getVideoLanguage() {
        return language;
    }

    /**
     * YouTube video id, used to play the video and for its thumbnail.
     */
    public String getYoutubeId() {
        return youtubeId;
    }

    /**
     * Returns the bare YouTube id, not a URL; the same goes for getLink().
     */
    public String getVideoLink() {
        return youtubeId;
    }

    public String getLink() {
        return youtubeId;
    }

    /**
     * Upload time as "yyyy-MM-dd hh:mm:ss".
     */
    public String getDate() {
        return date;
    }

    public String getVideoDate() {
        return date;
    }

    public String getIsYoutube() {
        return isYoutube;
    }

    public String getYoutubeFlag() {
        return isYoutube;
    }
}
