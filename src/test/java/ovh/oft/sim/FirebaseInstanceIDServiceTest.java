package ovh.oft.sim;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseInstanceIDServiceTest {

    @Test
    public void aRefreshedTokenIsStoredUploadedAndMarkedSent() throws Exception {
        Robolectric.buildService(FirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("CommonPrefs", 0);
        // The upload happens in the background and the flag is set only on an "ok" reply, so this
        // polls the main looper until it appears.
        Screens.waitFor(() -> prefs.getBoolean("firebase_token_sent", false));

        // The stored token is compared with the value d() gives from the FirebaseInstanceId
        // instance.
        String token = FirebaseInstanceId.getInstance().d();
        assertTrue(prefs.getString("firebase_token", "").equals(token));
        assertTrue(Screens.received().contains("/token/sim {token=" + token + "}"));
    }
}
