/*
 * Application subclass that installs multidex before other classes load, keeps the application
 * context in a static field for code that has no Context, and starts OneSignal push handling when
 * the process starts, with custom handlers for opened and received notifications.
 */
package com.torsabex.goodmorning.videostatus2018.utils;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.torsabex.goodmorning.videostatus2018.push_notification.NotificationActionHandler;
import com.torsabex.goodmorning.videostatus2018.push_notification.NotificationDataHandler;
import com.onesignal.OneSignal;

public class MyApplication extends MultiDexApplication {

    /**
     * Null until onCreate runs; holds the application context rather than an activity, so it
     * outlives every screen.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext so that classes in secondary dex files can be loaded by
        // everything that runs after it.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        /*Initialise ONESIGNAL*/
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new NotificationActionHandler())
                .setNotificationReceivedHandler(new NotificationDataHandler())
                .init();
    }

}
