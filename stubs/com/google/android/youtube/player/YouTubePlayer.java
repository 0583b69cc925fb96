// Stand-in for YouTube Android Player API com.google.android.youtube.player.YouTubePlayer: the player interface
// with the members the full views call.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 8;

    void cueVideo(String videoId);

    void pause();

    void release();

    void setPlayerStyle(PlayerStyle style);

    void addFullscreenControlFlag(int controlFlag);

    /**
     * Look of the player controls.
     */
    enum PlayerStyle {
        DEFAULT,
        MINIMAL,
        CHROMELESS
    }

    /**
     * Told the outcome of Provider.initialize.
     */
    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /**
     * A view or fragment that provides a player.
     */
    interface Provider {

        void initialize(String developerKey, OnInitializedListener listener);
    }
}
