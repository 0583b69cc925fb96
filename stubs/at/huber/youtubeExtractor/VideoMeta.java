// Stand-in for YouTubeExtractor at.huber.youtubeExtractor.VideoMeta: the id and title of the extracted video.
package at.huber.youtubeExtractor;

public class VideoMeta {

    private final String videoId;
    private final String title;

    VideoMeta(String videoId, String title) {
        this.videoId = videoId;
        this.title = title;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }
}
