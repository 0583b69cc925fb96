// Stand-in for YouTube Android Player API com.google.android.youtube.player.YouTubeBaseActivity: the Activity base
// that hosts player views; the stand-in players need no hosting, so it is a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
