/*
 * Shows a grid of apps fetched from the API, gated on a network connection and
 * ApiClient.isPageEnabled("our-apps"); otherwise a no-internet layout is returned. Building the
 * view creates the empty apps list and starts GetAppsListTask. That task shows a blocking progress
 * dialog, parses the JSON reply into apps in the background, then dismisses the dialog and calls
 * populateAppsList on the main thread. Tapping an app tracks the tap when online and passes its
 * package name to StoreOpener.openStore. A floating button hands over to the contact screen
 * through MainActivity.loadContactFragment.
 */
package ovh.oft.sim;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.b.l;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ovh.oft.sim.adapter.AppsAdapter;
import ovh.oft.sim.util.ApiClient;
import ovh.oft.sim.util.ColumnCalculator;
import ovh.oft.sim.util.NetworkChecker;
import ovh.oft.sim.util.StoreOpener;

public class OurAppsFragment extends l {
    private OurAppsListener listener;
    private View rootView;
    private NetworkChecker networkChecker;
    private ApiClient apiClient;
    /**
     * Written and read only inside doInBackground; apps is filled from its "apps" array.
     */
    private JSONObject response;
    /**
     * Each entry maps nameFR, nameEN, appPackageName and iconUrl to strings. It is filled on the
     * background thread and read by populateAppsList only after the task has finished.
     */
    private ArrayList<HashMap<String, String>> apps;
    private RecyclerView appsList;
    private Dialog loadingDialog;
    private FloatingActionButton ideaButton;

    /**
     * Display the apps list
     */
    private void populateAppsList() {
        FirebaseCrash.log("OurAppsFrag populateAppsList");
        appsList.invalidate();

        // The list's own context serves here, since the fragment may have left its activity when
        // the fetch ends.
        AppsAdapter adapter = new AppsAdapter(appsList.getContext(), apps, new AppsAdapter.AppClickListener() {
            @Override
            public void onAppClick(HashMap<String, String> app) {
                // The tap is tracked only when connected, but the store is opened either way.
                NetworkChecker networkChecker = new NetworkChecker(b());
                if(networkChecker.isConnected()) {
                    ApiClient apiClient = new ApiClient(b());
                    apiClient.trackEvent("our-apps > " + app.get("appPackageName"));
                }

                StoreOpener storeOpener = new StoreOpener();
                storeOpener.openStore(b(), app.get("appPackageName"));
            }
        });

        // The column count comes from ColumnCalculator, given the list's context and 360; the
        // layout manager and adapter are set anew on each call.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(appsList.getContext(), new ColumnCalculator().getColumnCount(appsList.getContext(),360));
        appsList.setLayoutManager(layoutManager);
        appsList.setAdapter(adapter);
    }

    /**
     * Fetches the app list from API
     */
    private class GetAppsListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FirebaseCrash.log("OurAppsFrag GetAppsList onPreExecute");
            // Resolved before the dialog is built; the dialog cannot be cancelled, so it stays
            // until onPostExecute dismisses it, or onDetach when the activity goes first.
            String msg = a(R.string.please_wait).toString();

            loadingDialog = new ProgressDialog(b());
            loadingDialog.setTitle(msg);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            FirebaseCrash.log("OurAppsFrag GetAppsList doInBackground");
            String url = "https://service.example/ourapps/sim";

            // Runs on the background thread using the fragment's apiClient field, which the view
            // setup creates before starting the task.
            String jsonString = apiClient.get(url);

            // A malformed reply or a missing key throws JSONException, which is logged and
            // reported, and entries already added stay. Example: if the third item lacks icon_url,
            // apps keeps the first two and the grid shows two apps.
            try {
                response = new JSONObject(jsonString);

                // The array is fetched again on each pass; a reply without an "apps" array throws
                // before any entry is added.
                for(int i = 0; i < response.getJSONArray("apps").length(); i++) {
                    JSONObject item  = response.getJSONArray("apps").getJSONObject(i);
                    HashMap<String, String> itemMap = new HashMap<>();
                    itemMap.put("nameFR", item.getString("name_fr"));
                    itemMap.put("nameEN", item.getString("name_en"));
                    itemMap.put("appPackageName", item.getString("package_name"));
                    itemMap.put("iconUrl", item.getString("icon_url"));
                    apps.add(itemMap);
                }
            } catch (JSONException e) {
                FirebaseCrash.log("OurAppsFrag GetAppsList JSONException");
                FirebaseCrash.report(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            FirebaseCrash.log("OurAppsFrag GetAppsList onPostExecute");
            // The dialog is dismissed and the grid built even when parsing failed, so an empty or
            // partial list still clears the wait screen.
            loadingDialog.dismiss();
            populateAppsList();
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FirebaseCrash.log("OurAppsFrag onCreateView");
        try {
            c().setTitle(b(R.string.our_apps_title));
            ((AppCompatActivity) c()).f().a(b(R.string.our_apps_title));
        } catch(Exception e) {
            FirebaseCrash.log("OurAppsFrag Exception : " + e.getMessage());
            FirebaseCrash.report(e);
        }
        networkChecker = new NetworkChecker(b());
        apiClient = new ApiClient(b());

        // Both checks run once, at view creation; when either fails no task starts, and appsList
        // and loadingDialog stay null.
        if(networkChecker.isConnected() && apiClient.isPageEnabled("our-apps")) {
            rootView = inflater.inflate(R.layout.fragment_our_apps, container, false);

            ideaButton = (FloatingActionButton) rootView.findViewById(R.id.idea_btn);
            ideaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast expects the host to be MainActivity; a ClassCastException or any
                    // other failure is logged and reported instead of crashing.
                    try {
                        ((MainActivity) c()).loadContactFragment();
                    } catch(Exception e) {
                        FirebaseCrash.log("Contact onCreateView onClick Exception : " + e.getMessage());
                        FirebaseCrash.report(e);
                    }
                }
            });

            // Created before the task starts, since the task's doInBackground adds to it.
            apps = new ArrayList<>();

            appsList = (RecyclerView) rootView.findViewById(R.id.ourAppsRV);
            appsList.setVisibility(View.VISIBLE);

            // A fresh task is started for each view creation, since an AsyncTask can only be
            // executed once.
            new GetAppsListTask().execute();
        } else {
            rootView = inflater.inflate(R.layout.alert_no_internet, container, false);
        }

        return rootView;
    }

    @Override
    public void a(Context context) {
        super.a(context);
        FirebaseCrash.log("OurAppsFrag onAttach");
        // Any context that does not implement OurAppsListener makes this throw a RuntimeException.
        if (context instanceof OurAppsListener) {
            listener = (OurAppsListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        FirebaseCrash.log("OurAppsFrag onCreate");
    }

    @Override
    public void p() {
        super.p();
        FirebaseCrash.log("OurAppsFrag onDetach");
        listener = null;
        // loadingDialog is null when the task was never started, as on the no-internet path.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * Must be implemented by the activity that hosts this fragment.
     */
    public interface OurAppsListener {}
}
