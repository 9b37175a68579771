/*
 * Handles instance-ID token refresh by passing the value from FirebaseInstanceId's d() to
 * saveToken. That method compares it with the token saved under firebase_token in CommonPrefs.
 * Only when they differ does it save the new value, set firebase_token_sent to false and start a
 * TokenUploader upload.
 */
package ovh.oft.sim;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ovh.oft.sim.util.TokenUploader;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
            saveToken(FirebaseInstanceId.getInstance().d());
    }

    private void saveToken(String token) {
        SharedPreferences sharedPref = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);

        String oldToken = sharedPref.getString("firebase_token", "");
        // If the token has not changed, nothing is written and nothing is uploaded.
        if (!oldToken.equals(token)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("firebase_token", token);
            // The token and the cleared sent flag are written together in one apply.
            editor.putBoolean("firebase_token_sent", false);
            editor.apply();
            TokenUploader tokenUploader = new TokenUploader(getBaseContext());
            tokenUploader.upload();
        }
    }
}
