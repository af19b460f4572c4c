/*
 * Stand-in for the push-token service's FirebaseInstanceId, which no package registry serves. It
 * holds only what the app calls: one instance per process, whose token is made once, at random,
 * and stays the same until the process ends. No token reaches any push service.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
