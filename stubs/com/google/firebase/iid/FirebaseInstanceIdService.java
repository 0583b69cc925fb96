// Stand-in for Firebase com.google.firebase.iid.FirebaseInstanceIdService: receives the instance id event as an
// Intent with action "com.google.firebase.INSTANCE_ID_EVENT" (an extra "token" becomes the new token) and calls
// onTokenRefresh().
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    /**
     * Called when the token changed; FirebaseInstanceId.getInstance().getToken() returns the new one.
     */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            String token = intent.getStringExtra("token");
            if (token != null) {
                FirebaseInstanceId.getInstance().setToken(token);
            }
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
