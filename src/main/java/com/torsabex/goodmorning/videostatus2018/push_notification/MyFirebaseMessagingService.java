package com.torsabex.goodmorning.videostatus2018.push_notification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.torsabex.goodmorning.videostatus2018.activities.others.F_MainActivity;
import com.torsabex.goodmorning.videostatus2018.push_notification.helper.NotificationDisplay;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

//extending FirebaseMessagingService to capture message from Firebase
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static, so it holds the payload of the latest message received and is replaced by each new
     * one.
     */
    public static Map<String,String> data;
    //defining the tag for logging
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    //declaring the Helper class NotificationDisplay
    private NotificationDisplay notificationHandler;


    private void showNotification(Context context, String title, String message, String timestamp, Intent intent) {

        // A new NotificationDisplay is built on every call and kept in the field.
        notificationHandler = new NotificationDisplay(context);

        //adding flag of activity in Intent
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        //invoking the method showNotificationMessage() of NotificationDisplay
        //passing the intent i.e. notification content data
        notificationHandler.showNotificationMessage(title, message, timestamp, intent);

    }

    private void showNotificationWithImage(Context context, String title, String message, String timestamp, Intent intent, String image) {

        notificationHandler = new NotificationDisplay(context);

        //adding flag of activity in Intent
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        //invoking the method showNotificationMessageWithImage() of NotificationDisplay
        //passing the intent i.e. notification content data
        notificationHandler.showNotificationMessageWithImage(title, message, timestamp, intent, image);
    }


    /**
     * Does nothing while the app is in the background; the system tray is left to show the
     * notification then.
     */
    private void broadcastNotification(String message, String title, String imageUrl){

        //checking whether app is in background or not
        if (!NotificationDisplay.isAppInBackground(getApplicationContext())) {

            //in case app is in foreground then broadcast the push message
            Intent pushNotification = new Intent("pushNotification");

            //put the push message in the intent
            pushNotification.putExtra("message", message);
            pushNotification.putExtra("title", title);
            pushNotification.putExtra("imageUrl", imageUrl);

            //broadcast the push message
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            NotificationDisplay notificationUtils = new NotificationDisplay(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }

    //method called when any message is recieved from the firebase
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // firebase messages
        if (remoteMessage != null) {

            // Firebase message subscriber
            if ( remoteMessage.getNotification() != null ) {

                // Logging the message
                Log.e(TAG,"Notification Body: " + remoteMessage.getNotification().getBody());
                // Title and image come from the data map, so either may be null when the payload
                // lacks those keys.
                broadcastNotification(remoteMessage.getNotification().getBody(), remoteMessage.getData().get("title"), remoteMessage.getData().get("image"));

            }

            // Assigned before the size check, so an empty payload still replaces the previous
            // data.
            data = remoteMessage.getData();
            // checking the size of payload
            if (remoteMessage.getData().size() > 0) {

                // Any exception while handling the data payload is logged and dropped, so one bad
                // message leaves the service running.
                try {
                    String title = data.get("title");
                    String message = data.get("message");
                    // The "image" value is used as an image URL; empty or missing means a plain
                    // text notification.
                    String imageUrl = data.get("image");
                    String timestamp = data.get("timestamp");

                    //checking whether app is in background or not
                    if (!NotificationDisplay.isAppInBackground(getApplicationContext())) {

                        // A message with a notification part has been broadcast above, with its sound.
                        if (remoteMessage.getNotification() != null)
                            return;

                        //in case app is in foreground then broadcast the push message
                        Intent pushNotification = new Intent("pushNotification");

                        //put the push message in the intent
                        pushNotification.putExtra("title", title);
                        pushNotification.putExtra("message", message);
                        // The extra key differs from the payload key: "image" goes out as
                        // "imageUrl".
                        pushNotification.putExtra("imageUrl", imageUrl);

                        //broadcast the push message
                        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                        NotificationDisplay notificationUtils = new NotificationDisplay(getApplicationContext());
                        notificationUtils.playNotificationSound();

                    } else {

                        // In the background the message is handed to F_MainActivity through the
                        // notification's tap intent, with no local broadcast.
                        Intent resultIntent = new Intent(getApplicationContext(), F_MainActivity.class);
                        resultIntent.putExtra("title", title);
                        resultIntent.putExtra("message", message);
                        resultIntent.putExtra("imageUrl", imageUrl);


                        // TextUtils.isEmpty treats null and "" alike, so both take the plain path.
                        if (TextUtils.isEmpty(imageUrl)) {

                            showNotification(getApplicationContext(), title, message, timestamp, resultIntent);

                        } else {

                            showNotificationWithImage(getApplicationContext(), title, message, timestamp, resultIntent, imageUrl);

                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG,"Exception: " + e.getMessage());
                }
            }
        }
    }

}
