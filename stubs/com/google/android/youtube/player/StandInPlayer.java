// Stand-in for the YouTube Android Player API's internal player (the renderer behind YouTubePlayerFragment and
// YouTubePlayerView): it plays nothing; its screen, a TextView, shows "YouTube: <id>" of the video last cued. As in
// the real player, every call but release() after release() throws IllegalStateException.
package com.google.android.youtube.player;

import android.widget.TextView;

public final class StandInPlayer implements YouTubePlayer {

    private TextView screen;
    private String videoId;
    private PlayerStyle playerStyle = PlayerStyle.DEFAULT;
    private int fullscreenControlFlags;
    private boolean paused;
    private boolean released;

    StandInPlayer(TextView screen) {
        attach(screen);
    }

    /**
     * Shows this player on the given screen (null while the provider has no view).
     */
    void attach(TextView screen) {
        this.screen = screen;
        if (screen != null) {
            screen.setText(videoId != null ? "YouTube: " + videoId : "");
        }
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("This YouTubePlayer has been released");
        }
    }

    @Override
    public void cueVideo(String videoId) {
        checkNotReleased();
        this.videoId = videoId;
        attach(screen);
    }

    @Override
    public void pause() {
        checkNotReleased();
        paused = true;
    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
        checkNotReleased();
        playerStyle = style;
    }

    @Override
    public void addFullscreenControlFlag(int controlFlag) {
        checkNotReleased();
        fullscreenControlFlags |= controlFlag;
    }

    /**
     * The id of the video last cued (stand-in only).
     */
    public String getVideoId() {
        return videoId;
    }

    /**
     * Whether pause() was called (stand-in only).
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * Whether release() was called (stand-in only).
     */
    public boolean isReleased() {
        return released;
    }
}
