// Stand-in for Firebase's instance ID (the push service's identity): a token made once per
// install and kept.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    /**
     * New each process, whereas Firebase keeps it across restarts and may first return null.
     */
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** getToken */
    public String d() {
        return token;
    }
}
