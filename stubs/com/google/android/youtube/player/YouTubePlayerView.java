// Stand-in for YouTube Android Player API com.google.android.youtube.player.YouTubePlayerView: a FrameLayout whose
// initialize hands the listener a StandInPlayer at once (success, not restored), shown in a TextView child.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView screen;
    private StandInPlayer player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screen = new TextView(context);
        screen.setTextColor(android.graphics.Color.WHITE);
        screen.setGravity(android.view.Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A live player is handed out again; after release a new one is made.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // developerKey is ignored; unlike the real view, success is reported synchronously.
        if (player == null || player.isReleased()) {
            player = new StandInPlayer(screen);
        }
        listener.onInitializationSuccess(this, player, false);
    }
}
