// Stand-in for YouTube Android Player API com.google.android.youtube.player.YouTubeInitializationResult: the outcome
// of a player initialization.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR,
    UNKNOWN_ERROR,
    SERVICE_MISSING,
    NETWORK_ERROR,
    DEVELOPER_KEY_INVALID
}
