// Stand-in for YouTube Android Player API com.google.android.youtube.player.YouTubePlayerFragment: a fragment (used
// from a layout <fragment>) whose initialize hands the listener a StandInPlayer at once (success, not restored); its
// view is the player's TextView screen.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private TextView screen;
    private StandInPlayer player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setTextColor(android.graphics.Color.WHITE);
        screen.setGravity(android.view.Gravity.CENTER);
        if (player != null) {
            player.attach(screen);
        }
        return screen;
    }

    /**
     * A live player is handed out again; after release a new one is made.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // developerKey is ignored and the listener is called synchronously, where the real
        // fragment reports later.
        if (player == null || player.isReleased()) {
            player = new StandInPlayer(screen);
        }
        listener.onInitializationSuccess(this, player, false);
    }

    @Override
    public void onDestroyView() {
        if (player != null) {
            player.attach(null);
        }
        screen = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
