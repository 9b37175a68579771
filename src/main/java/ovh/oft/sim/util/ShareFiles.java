package ovh.oft.sim.util;

import android.content.Context;

import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ShareFiles {
    /**
     * Writes the given files into a cache folder and shares them
     * @param context Context
     * @param folder cache sub folder
     * @param content_type type
     * @param files_content_and_names Arraylist
     */
    public void cacheAndShareFiles(Context context, String folder, String content_type, ArrayList<HashMap<String, String>> files_content_and_names) {
        FirebaseCrash.log("ShareFiles multi");

        ArrayList<String> paths = new ArrayList<>();

        for (int i = 0; i < files_content_and_names.size(); i++) {
            HashMap<String, String> content_and_name = files_content_and_names.get(i);
            // Every file goes into the same sub-folder of the app cache, so a repeated name
            // overwrites the earlier file in this call and in earlier calls.
            File dir = new File(context.getCacheDir(), folder);
            String file_name = content_and_name.get("name");

            if (dir.mkdirs() || dir.isDirectory()) {
                try {
                    FileOutputStream output = new FileOutputStream(dir + "/" + file_name);// Create File
                    // getBytes() uses the platform default charset. A missing "data" key throws,
                    // and that entry is then skipped, with its file closed.
                    try {
                        output.write(content_and_name.get("data").getBytes());
                    } finally {
                        output.close();
                    }

                    // Only files confirmed on disk are passed to the share step, so a failed write
                    // drops that entry instead of sharing a missing file.
                    if ((new File(dir + "/" + file_name)).isFile()) {
                        paths.add(new File(dir, file_name).getPath());
                    }
                } catch (Exception e) {
                    FirebaseCrash.log("ShareFiles multi Exception : " + e.getMessage());
                    FirebaseCrash.report(e);
                }
            }
        }

        ShareHelper shareHelper = new ShareHelper();
        shareHelper.shareMultipleContent(context, content_type, paths);
    }
}
