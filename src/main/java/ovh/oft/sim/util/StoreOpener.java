package ovh.oft.sim.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ovh.oft.sim.R;

/**
 * Opens an app's page in the store app, or on the store's web site when no store app is there.
 */
public class StoreOpener {
    public void openStore(Context context, String packageName) {
        try {
            // The market scheme opens only when a store app handles it. Otherwise the package name
            // is appended to the google_play_url string, which must end ready for it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.google_play_url) + packageName)));
        }
    }
}
