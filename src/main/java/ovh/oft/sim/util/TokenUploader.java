/*
 * Posts the stored push token to the service and sets a flag in CommonPrefs once the service
 * answers "ok".
 */
package ovh.oft.sim.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Sends the push token to the app's web service and marks it sent.
 */
public class TokenUploader {
    private static final String TOKEN_URL = "https://service.example/token/sim";
    private Context context;

    public TokenUploader(Context context) {
        this.context = context;
    }

    /**
     * post does its network call on the calling thread, so this must run off the main thread.
     */
    public void upload() {
        SharedPreferences sharedPref = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        HashMap<String, String> form = new HashMap<>();
        // A missing token is sent as "".
        form.put("token", sharedPref.getString("firebase_token", ""));
        // Only the exact body "ok" sets the flag; any failure leaves it as it was, so a later
        // upload can try again.
        if (new ApiClient(context).post(TOKEN_URL, form).equals("ok"))
            sharedPref.edit().putBoolean("firebase_token_sent", true).apply();
    }
}
