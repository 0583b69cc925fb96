// Stand-in for Firebase com.google.firebase.iid.FirebaseInstanceId: the app instance's registration token. The
// token is the one delivered last with an INSTANCE_ID_EVENT; before any delivery it is generated once from a random
// UUID.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the current token, generating one the first time none was delivered yet.
     */
    public synchronized String getToken() {
        // Never null, unlike the real getToken before registration.
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    /**
     * Called by FirebaseInstanceIdService when an event carries a new token.
     */
    synchronized void setToken(String token) {
        this.token = token;
    }
}
