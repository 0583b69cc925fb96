/*
 * Logs the extra data of each received push notification as JSON, and logs the value under
 * "customkey" when that key is present.
 */
package com.torsabex.goodmorning.videostatus2018.push_notification;

import android.util.Log;

import com.google.gson.Gson;
import com.onesignal.OneSignal;
import com.onesignal.OSNotification;

import org.json.JSONObject;

public class NotificationDataHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {

        JSONObject data = notification.payload.additionalData;

        Log.e("Notification Data : ", "notificationOpened: " + new Gson().toJson(data));

        if (data != null) {
            // A missing key yields null here, so nothing more is logged for it.
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("Example", "customkey set with value: " + customKey);
        }
    }
}
