// Stand-in for Google Play services com.google.android.gms.common.api.GoogleApiClient: only the type and members
// OneSignal 3.6.4 links against, so its classes load; Play services is absent and no client is ever built.
package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public abstract boolean isConnected();

    /**
     * Told when a client connects or is suspended.
     */
    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /**
     * Told when a client fails to connect.
     */
    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }
}
