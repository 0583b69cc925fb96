/*
 * Reacts when the user opens a push notification. An "activityToBeOpened" value in the payload's
 * extra data picks which screen to launch, and a pressed action button is logged and answered with
 * a toast. The two steps are independent, so one open can both start an activity and show a toast.
 */
package com.torsabex.goodmorning.videostatus2018.push_notification;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.torsabex.goodmorning.videostatus2018.activities.main.MyDownloadActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.F_MainActivity;
import com.torsabex.goodmorning.videostatus2018.utils.MyApplication;
import com.onesignal.OneSignal;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;

import org.json.JSONObject;

public class NotificationActionHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        OSNotificationAction.ActionType actionType = result.action.type;

        JSONObject data = result.notification.payload.additionalData;

        if(data != null){

            // The null fallback makes a missing key give null, so neither branch below launches
            // anything and only the button check runs.
            String activityToBeOpened = data.optString("activityToBeOpened", null);

            if(activityToBeOpened != null && activityToBeOpened.equals("AnotherActivity")){

                Intent intent = new Intent(MyApplication.getAppContext(), MyDownloadActivity.class);
                // NEW_TASK is required because the start comes from the application context rather
                // than an activity; REORDER_TO_FRONT brings an existing instance of the screen
                // forward instead of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getAppContext().startActivity(intent);

            } else if(activityToBeOpened != null && activityToBeOpened.equals("MainActivity")){
                Intent intent = new Intent(MyApplication.getAppContext(), F_MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getAppContext().startActivity(intent);
            }
        }

        // Only a tap on an action button has this type; tapping the notification body skips this
        // block.
        if (actionType == OSNotificationAction.ActionType.ActionTaken) {
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

            if (result.action.actionID.equals("ActionOne")) {
                Toast.makeText(MyApplication.getAppContext(), "ActionOne Button was pressed", Toast.LENGTH_LONG).show();
            } else if (result.action.actionID.equals("ActionTwo")) {
                Toast.makeText(MyApplication.getAppContext(), "ActionTwo Button was pressed", Toast.LENGTH_LONG).show();
            }
        }

    }
}
