package com.torsabex.goodmorning.videostatus2018.customview.fullscreen_videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video player of the downloaded-video screen: a VideoView that can also be reset, dropping
 * the clip it holds so the next setVideoURI starts from a clean state.
 */
public class FullscreenVideoLayout extends VideoView {

    public FullscreenVideoLayout(Context context) {
        super(context);
    }

    public FullscreenVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullscreenVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stops playback and clears the current video; nothing plays until a new URI is set.
     */
    public void reset() {
        // Releases the player first; the null URI then leaves no clip for a new surface to reopen.
        stopPlayback();
        setVideoURI(null);
    }
}
