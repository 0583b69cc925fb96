/*
 * Sets a process-wide static flag when its broadcast arrives. Nothing here clears it, so it stays
 * true until a caller resets it or the process restarts.
 */
package com.torsabex.goodmorning.videostatus2018.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CheckDownloadComplete extends BroadcastReceiver {
    // Set once a download-complete broadcast has been received
    public static boolean downloadComplete = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        downloadComplete = true;
    }
}
