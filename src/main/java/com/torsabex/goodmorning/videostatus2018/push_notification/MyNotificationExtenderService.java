/*
 * Customizes each incoming push notification before it is shown. An extender puts the launcher
 * icon on the builder as large icon and sets a fixed color. The notification is displayed with
 * those overrides, and true is returned so the library does not show a second copy.
 */
package com.torsabex.goodmorning.videostatus2018.push_notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.utils.MyApplication;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.math.BigInteger;

public class MyNotificationExtenderService extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(final OSNotificationReceivedResult receivedResult) {

        // Customize the notification using a NotificationCompat.Extender object
        OverrideSettings overrideSettings = new OverrideSettings();
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                // Sets the launcher icon as large icon and an ARGB color
                Bitmap bitmap = BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), R.mipmap.ic_launcher);
                builder.setLargeIcon(bitmap);
                // The hex string is parsed as a BigInteger because it is larger than
                // Integer.MAX_VALUE; intValue keeps its low 32 bits, which gives the ARGB int that
                // setColor expects.
                return builder.setColor(new BigInteger("FF0000FF", 16).intValue());
            }
        };

        displayNotification(overrideSettings);

        return true;
    }
}
