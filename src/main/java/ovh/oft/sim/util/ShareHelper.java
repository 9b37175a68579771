/*
 * Builds Android share intents and starts them from the given context. Plain text, either a store
 * link for this app or any text, goes out through ACTION_SEND. A list of file paths is turned into
 * content URIs and sent through ACTION_SEND_MULTIPLE via a chooser. The methods share no state,
 * and each logs to the crash reporter. Any failure while building or starting an intent is caught,
 * shown as a toast, then logged and reported.
 */
package ovh.oft.sim.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.util.ArrayList;

import ovh.oft.sim.R;

public class ShareHelper {
    /**
     * share this app
     * @param context Context
     */
    public void shareThisApp(Context context) {
        FirebaseCrash.log("Share shareThisApp");

        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            // The shared text is the localized message, then the store URL prefix, then the
            // package name, joined with no separator, so any spacing has to be in the string
            // resources.
            String content = context.getString(R.string.share_this_app_content) + context.getString(R.string.google_play_url) + context.getPackageName();
            sendIntent.putExtra(Intent.EXTRA_TEXT, content);

            sendIntent.setType("text/plain");

            // Started without a chooser; when no activity handles text/plain, startActivity throws
            // and the catch shows the toast.
            context.startActivity(sendIntent);

        } catch (Exception e) {
            Toast.makeText(context, context.getText(R.string.no_app_to_share_to), Toast.LENGTH_LONG).show();

            FirebaseCrash.log("Share shareThisApp Exception : " + e.getMessage());
            FirebaseCrash.report(e);
        }
    }

    /**
     * share text
     * @param context Context
     * @param content string
     */
    public void shareText(Context context, String content) {
        FirebaseCrash.log("Share shareThisApp");

        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            sendIntent.putExtra(Intent.EXTRA_TEXT, content);

            sendIntent.setType("text/plain");

            context.startActivity(sendIntent);

        } catch (Exception e) {
            Toast.makeText(context, context.getText(R.string.no_app_to_share_to), Toast.LENGTH_LONG).show();

            FirebaseCrash.log("Share shareThisApp Exception : " + e.getMessage());
            FirebaseCrash.report(e);
        }
    }

    /**
     * share multiple files
     * @param context Context
     * @param content_type type
     * @param paths Arraylist
     */
    public void shareMultipleContent(Context context, String content_type, ArrayList<String> paths) {
        FirebaseCrash.log("Share multi_content");

        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);

            ArrayList<Uri> files = new ArrayList<>();

            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                // The authority has to match a FileProvider declared for the app, and the file
                // must sit under one of its configured roots; otherwise getUriForFile throws and
                // the whole share is abandoned, not just that file.
                Uri uri = FileProvider.getUriForFile(context, "ovh.oft.sim.fileprovider", file);
                files.add(uri);
            }

            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

            sendIntent.setType(content_type);

            // An empty paths list still reaches here and opens the chooser with an empty stream
            // list.
            context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.send_to)));
        } catch (Exception e) {
            Toast.makeText(context, context.getText(R.string.no_app_to_share_to), Toast.LENGTH_LONG).show();

            FirebaseCrash.log("Share multi_content Exception : " + e.getMessage());
            FirebaseCrash.report(e);
        }
    }
}
