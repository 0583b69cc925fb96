/*
 * Turns a push message into a tray notification. showNotificationMessage passes no image to
 * showNotificationMessageWithImage, which builds the tap intent, fetches the optional picture
 * through getBitmapFromURL and reads the push time through getTimeMilliSec. It posts under one of
 * two fixed ids, so a new text message replaces the shown text one and a new picture message
 * replaces the shown picture one, while one of each can sit in the tray together. The static
 * helpers report whether the app is in the foreground and clear the tray. The only instance state
 * is the context passed in.
 */
package com.torsabex.goodmorning.videostatus2018.push_notification.helper;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.torsabex.goodmorning.videostatus2018.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Posts push messages to the notification tray, plays the notification sound and tells whether
 * the app is in the foreground.
 */
public class NotificationDisplay {

    private static final String TAG = NotificationDisplay.class.getSimpleName();
    /**
     * notify with an id that is already showing replaces that notification, so these two constants
     * cap the tray at two entries from this class.
     */
    private static final int NOTIFICATION_ID = 100;
    private static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    private Context context;

    public NotificationDisplay(Context context) {
        this.context = context;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessageWithImage(title, message, timeStamp, intent, null);
    }

    /**
     * Shows the message with the image at imageUrl as a big picture; without an image, or when it
     * cannot be loaded, the message is shown as text. An empty message posts nothing. The image is
     * downloaded on the calling thread.
     */
    public void showNotificationMessageWithImage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // A null message also returns here, before any intent, sound or network work happens.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // A tap opens the given intent; the newest message replaces any pending one.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23, so it is added only there; from API 31 a
        // PendingIntent must declare whether it is mutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // setWhen shows the push's own time rather than the arrival time, and setAutoCancel
        // removes the entry once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(getTimeMilliSec(timeStamp))
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(pendingIntent);

        Bitmap bitmap = null;
        // A null or empty URL skips the network call entirely, leaving bitmap null so the text
        // style is used.
        if (!TextUtils.isEmpty(imageUrl)) {
            bitmap = getBitmapFromURL(imageUrl);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        int id;
        // For example, an image URL that answers 404 makes getInputStream throw, getBitmapFromURL
        // returns null, and the message is posted as big text under id 100.
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            // The expanded picture layout hides the content text, so the message is repeated as
            // the summary shown under the picture.
            bigPictureStyle.setBigContentTitle(title);
            bigPictureStyle.setSummaryText(message);
            bigPictureStyle.bigPicture(bitmap);
            notification = builder.setStyle(bigPictureStyle).build();
            id = NOTIFICATION_ID_BIG_IMAGE;
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);
            notification = builder.setStyle(bigTextStyle).build();
            id = NOTIFICATION_ID;
        }
        notificationManager.notify(id, notification);
    }

    /**
     * Downloads the image; any failure gives null.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        // A malformed URL, a failed connection, or an HTTP error status thrown by getInputStream
        // all land in the catch. decodeStream returns null for data that is not an image, which
        // gives the same text fallback.
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                // The finally block closes the stream and the connection even if decoding throws.
                input.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "getBitmapFromURL: " + e.getMessage());
            return null;
        }
    }

    /**
     * Plays the default notification sound once.
     */
    public void playNotificationSound() {
        // Any exception is only logged, including the NullPointerException raised if getRingtone
        // gives null.
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(context, alarmSound);
            ringtone.play();
        } catch (Exception e) {
            Log.e(TAG, "playNotificationSound: " + e.getMessage());
        }
    }

    /**
     * True unless a foreground process of this app is running.
     */
    public static boolean isAppInBackground(Context context) {
        // Starting at true means a null process list, or no foreground process listing this
        // package, both answer background.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // pkgList can name several packages when processes are shared, so the match is
                    // made on this app's package name.
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        }
        return isInBackground;
    }

    /**
     * Clears every notification of the app from the tray.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes only the notifications this app posted, from both ids.
        notificationManager.cancelAll();
    }

    /**
     * The push timestamp is "yyyy-MM-dd HH:mm:ss"; a missing or other value gives the current time.
     */
    private static long getTimeMilliSec(String timeStamp) {
        // For example, "2018-03-05 14:30:00" parses as that time in the device's default zone,
        // while "14:30" throws ParseException and falls through to the current time. Locale.US
        // keeps the digits ASCII.
        if (timeStamp != null) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStamp).getTime();
            } catch (ParseException e) {
                Log.e(TAG, "getTimeMilliSec: " + e.getMessage());
            }
        }
        return System.currentTimeMillis();
    }
}
