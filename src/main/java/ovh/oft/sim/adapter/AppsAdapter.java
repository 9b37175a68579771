/*
 * Binds a list of app entries, each a map of strings, into rows that show a name picked by the
 * app's language and an icon fetched from the network, and hands the tapped entry to the listener.
 * Each bind whose icon address is not yet cached starts its own thread to download and decode the
 * image. That thread posts the result back to the icon view's thread, which stores it in the
 * shared map and shows it only if the row still wants that address.
 */
package ovh.oft.sim.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import ovh.oft.sim.R;

/**
 * Lists the apps with their name in the current language and their icon.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppHolder> {
    private Context context;
    /**
     * Kept by reference, so the item count and every bind follow the caller's list as it is at
     * that moment.
     */
    private ArrayList<HashMap<String, String>> apps;
    private AppClickListener listener;
    // Icons already fetched, by address, so that a rebound item does not fetch its icon again.
    private HashMap<String, Bitmap> icons = new HashMap<>();

    public interface AppClickListener {
        void onAppClick(HashMap<String, String> app);
    }

    public AppsAdapter(Context context, ArrayList<HashMap<String, String>> apps, AppClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        AppHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.app_item_icon);
            name = (TextView) itemView.findViewById(R.id.app_item_name);
        }
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final AppHolder holder, int position) {
        final HashMap<String, String> app = apps.get(position);
        // The language comes from the lang string resource: "fr" picks nameFR, and any other value
        // picks nameEN.
        holder.name.setText(context.getString(R.string.lang).equals("fr") ? app.get("nameFR") : app.get("nameEN"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAppClick(app);
            }
        });

        // The icon is fetched off the main thread and set once it arrives.
        final String iconUrl = app.get("iconUrl");
        // The tag records which address this row wants now; when a recycled row is rebound to
        // another app the tag changes, so an older download that lands later sees the mismatch at
        // the check below and leaves the newer icon alone.
        holder.icon.setTag(iconUrl);
        // A cached hit sets the image and returns without a thread; a null from an undecodable
        // image is cached too, so that address is not fetched again.
        if (icons.containsKey(iconUrl)) {
            holder.icon.setImageBitmap(icons.get(iconUrl));
            return;
        }
        // Two binds of the same uncached address before the first download lands each start their
        // own fetch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream input = new URL(iconUrl).openStream();
                    final Bitmap icon = BitmapFactory.decodeStream(input);
                    input.close();
                    holder.icon.post(new Runnable() {
                        @Override
                        public void run() {
                            // The cache is written only inside the posted runnable and read in
                            // onBindViewHolder, so it is touched only on the view's thread.
                            icons.put(iconUrl, icon);
                            if (iconUrl.equals(holder.icon.getTag()))
                                holder.icon.setImageBitmap(icon);
                        }
                    });
                } catch (Exception e) {
                    // On failure nothing is cached and the row keeps whatever image it showed, so
                    // a later bind tries again.
                    FirebaseCrash.log("AppsAdapter icon Exception : " + e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
