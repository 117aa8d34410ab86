// Stand-in for Firebase Instance ID (a client of Google Play services, absent on this host).
// getToken() answers null until the host has issued a token (FirebaseInstanceIdService's refresh event).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        return token;
    }

    synchronized void issueToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
    }
}
