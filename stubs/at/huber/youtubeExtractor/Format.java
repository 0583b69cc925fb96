// Stand-in for YouTubeExtractor at.huber.youtubeExtractor.Format: the description of one stream format.
package at.huber.youtubeExtractor;

public class Format {

    private final int itag;
    private final String ext;
    private final int height;
    private final int audioBitrate;
    private final boolean isDashContainer;

    Format(int itag, String ext, int height, int audioBitrate, boolean isDashContainer) {
        this.itag = itag;
        this.ext = ext;
        this.height = height;
        this.audioBitrate = audioBitrate;
        this.isDashContainer = isDashContainer;
    }

    public int getItag() {
        return itag;
    }

    /**
     * File extension, e.g. "mp4".
     */
    public String getExt() {
        return ext;
    }

    /**
     * Video height in pixels, -1 for an audio-only stream.
     */
    public int getHeight() {
        return height;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public boolean isDashContainer() {
        return isDashContainer;
    }
}
