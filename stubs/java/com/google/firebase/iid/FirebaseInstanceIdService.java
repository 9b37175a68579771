// Stand-in for Firebase's FirebaseInstanceIdService: a service whose start calls
// onTokenRefresh() off the main thread, as the Firebase SDK does when the token changes.
package com.google.firebase.iid;

import android.app.IntentService;
import android.content.Intent;

public class FirebaseInstanceIdService extends IntentService {

    public FirebaseInstanceIdService() {
        super("FirebaseInstanceIdService");
    }

    public void onTokenRefresh() {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onTokenRefresh();
    }
}
