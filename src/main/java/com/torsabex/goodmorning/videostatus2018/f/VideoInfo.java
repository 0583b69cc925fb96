package com.torsabex.goodmorning.videostatus2018.f;

/**
 * One row of the Reset_Tutorial table; duration is the tutorial value, 0 while the tutorial has
 * not been shown.
 */
public class VideoInfo {

    private String title;
    private String path;
    /**
     * An int, so a row whose value was never set reads 0, the not-yet-shown value.
     */
    private int duration;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
