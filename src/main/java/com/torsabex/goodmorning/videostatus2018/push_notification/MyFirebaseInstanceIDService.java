package com.torsabex.goodmorning.videostatus2018.push_notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

//here we need to extend FirebaseInstanceIdService class
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    //create a TAG for logging
    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {

        //call the super method
        super.onTokenRefresh();

        //here we are getting updated access token
        String token = FirebaseInstanceId.getInstance().getToken();

        //store regId in storeRegistrationId Function
        storeRegistrationId(token);
        // Runs after the token is saved, so SharedPreferences already hold it by the time the
        // broadcast below goes out.
        sendRegistrationToServer(token);

        //broadcast this regId with the "registrationComplete" action
        Intent intent = new Intent("registrationComplete");
        intent.putExtra("token", token);
        // Sent through the local broadcast manager, so only receivers inside this app registered
        // for "registrationComplete" get the token.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    //in this method we will store the registration id in our SharedPreferences
    private void storeRegistrationId(String token) {
        // MODE_PRIVATE opens the "ah_firebase" file as private to this app.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        // commit writes synchronously, so the token is on disk before onTokenRefresh broadcasts it.
        editor.commit();
    }

    //nothing is sent here; only the arrival of the token is logged
    private void sendRegistrationToServer(String token) {
        // Logs only whether a token arrived, never its value.
        Log.e(TAG, "sendRegistrationToServer: " + (token != null ? "token received" : "no token"));
    }
}
