/*
 * Main screen: sets up the toolbar and the navigation drawer, and loads a new fragment into
 * R.id.FragmentContainer for each menu choice. The language choice is saved in CommonPrefs under
 * "Language" and applied before super.onCreate, so the activity starts in the chosen language. At
 * each start it asks for at most one missing runtime permission, taking request codes from
 * getPermissionInfos. It relaunches itself when a permission is granted or the language is changed
 * by hand. Each method first logs a FirebaseCrash breadcrumb.
 */
package ovh.oft.sim;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;
import java.util.Locale;

import ovh.oft.sim.util.ApiClient;
import ovh.oft.sim.util.NetworkChecker;
import ovh.oft.sim.util.ShareHelper;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ContactFragment.ContactListener, OurAppsFragment.OurAppsListener, ContactsFragment.OnFragmentInteractionListener, SimInfoFragment.OnFragmentInteractionListener {

    private Toolbar toolbar;
    private SimInfoFragment simInfosFragment;
    private ContactsFragment simContactsFragment;
    private Locale locale;

    /**
     * The OK button runs okListener and the cancel button has no listener, so cancel does nothing
     * beyond dismissing.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        FirebaseCrash.log("MA showMessageOKCancel");
        new android.support.v7.app.d.a(MainActivity.this)
                .b(message)
                .a(getString(R.string.ok), okListener)
                .b(getString(R.string.cancel), null)
                .b()
            .show();
    }

    private void loadOurAppsFragment() {
        FirebaseCrash.log("MA loadOurAppsFrament");
        OurAppsFragment ourAppsFragment = new OurAppsFragment();
        // Each call builds a new fragment and passes it with R.id.FragmentContainer through the
        // same e().a() chain as the other load methods.
        this.e().a()
            .a(R.id.FragmentContainer, ourAppsFragment)
            .a(null)
        .a();
    }

    private void showChangeLangDialog() {
        FirebaseCrash.log("MA changeLangPopUp");
        final CharSequence[] items = {"Français", "English"};

        android.support.v7.app.d.a builder = new android.support.v7.app.d.a(MainActivity.this);
        builder.a("Language");
        builder.a(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Index 0 maps to "fr" and any other index to "en"; both choices relaunch the
                // activity.
                if (item == 0)
                    changeLang("fr", true);
                else
                    changeLang("en", true);
            }
        });

        builder.c();
    }

    /**
     * Writes to the same file and key that loadLocale reads. If the synchronous commit reports
     * failure, it is tried once more and that result is ignored.
     */
    public void saveLocale(String lang) {
        FirebaseCrash.log("MA saveLocale");
        String langPref = "Language";
        SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(langPref, lang);
        if (!editor.commit())
            editor.commit();
    }

    /**
     * An empty code returns at once and leaves locale unchanged. Otherwise the default Locale and
     * the resource configuration both switch, and the code is saved for the next start.
     */
    public void changeLang(String lang, Boolean relaunch) {
        FirebaseCrash.log("MA changeLang");
        if (lang.equalsIgnoreCase(""))
            return;
        locale = new Locale(lang);
        Locale.setDefault(locale);
        saveLocale(lang);
        Configuration config = getResources().getConfiguration();
        // Configuration.setLocale exists only from API 17; older versions assign the public locale
        // field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());

        // loadLocale passes false, so the locale is applied during onCreate without restarting the
        // activity.
        if(relaunch)
            relaunchApp();
    }

    public void requestOnePermission(final MainActivity activity, final String permission) {
        FirebaseCrash.log("MA requestOnePermission");
        // Only the three permissions listed in getPermissionInfos have a "constant"; for any
        // other, parseInt receives null and throws NumberFormatException.
        final HashMap<String, String> info = getPermissionInfos(permission);
        //check if permission has already been granted
        if (!hasPermission(activity, permission)) {

            //Explains the permission if user denied
            if (android.support.v4.b.a.a(activity, permission)) {
                // OK in the explanation dialog sends the same request, with the same code, as the
                // direct branch; cancel sends nothing.
                showMessageOKCancel(
                        info.get("description"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                android.support.v4.b.a.a(MainActivity.this, new String[]{permission},
                                        Integer.parseInt(info.get("constant")));
                            }
                        }
                );
            } else {
                //Ask permission
                android.support.v4.b.a.a(activity, new String[]{permission},Integer.parseInt(info.get("constant")));
            }
        }
    }

    public boolean hasPermission(Context context,String permission) {
        FirebaseCrash.log("MA hasPermission");
        // Checks the context passed in rather than this activity; the result is true only when the
        // check equals PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        FirebaseCrash.log("MA onNavigationItemSelected");
        // Each menu id selects one action. An id not listed here does nothing, but it still
        // reaches the drawer.f call and returns true.
        int id = item.getItemId();
        if (id == R.id.menu_sim_card_infos)
            loadSimInfosFragment();
        else if (id == R.id.menu_sim_card_contacts)
            loadSimContactsFragment();
        else if (id == R.id.menu_our_apps)
            loadOurAppsFragment();
        else if (id == R.id.menu_share_this_app) {
            NetworkChecker networkChecker = new NetworkChecker(MainActivity.this);
            // The share event is reported only when a connection is found; the share sheet opens
            // either way.
            if (networkChecker.isConnected()) {
                ApiClient apiClient = new ApiClient(MainActivity.this);
                apiClient.trackEvent("share-this-app");
            }
            ShareHelper shareHelper = new ShareHelper();
            shareHelper.shareThisApp(MainActivity.this);
        } else if (id == R.id.menu_lang)
            showChangeLangDialog();
        else if (id == R.id.menu_contact)
            loadContactFragment();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.f(GravityCompat.START);
        return true;
    }

    /**
     * Any other permission string gives an empty map, so reading "constant" or "description" from
     * it returns null.
     */
    public HashMap<String, String> getPermissionInfos(String permission) {
        FirebaseCrash.log("MA getPermissionInfos");
        //Put received permission infos in array
        HashMap<String, String> map = new HashMap<>();

        switch (permission) {
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                // Request codes are stored as strings and parsed back by the caller; 786, 787 and
                // 788 are the cases that onRequestPermissionsResult handles.
                map.put("constant", String.valueOf(786));
                map.put("ref", "android.permission.WRITE_EXTERNAL_STORAGE");
                map.put("name", getString(R.string.permission_write_external_storage_name));
                map.put("description", getString(R.string.permission_write_external_storage_desc));
                break;
            case "android.permission.READ_PHONE_STATE":
                map.put("constant", String.valueOf(787));
                map.put("ref", "android.permission.READ_PHONE_STATE");
                map.put("name", getString(R.string.permission_read_phone_state_name));
                map.put("description", getString(R.string.permission_read_phone_state_desc));
                break;
            case "android.permission.READ_CONTACTS":
                map.put("constant", String.valueOf(788));
                map.put("ref", "android.permission.READ_CONTACTS");
                map.put("name", getString(R.string.permission_read_contacts_name));
                map.put("description", getString(R.string.permission_read_contacts_desc));
                break;
        }
        return map;
    }

    /**
     * Open Sim infos fragment.
     */
    public void loadSimInfosFragment() {
        FirebaseCrash.log("MA loadSimInfosFragment");
        // Each call creates a new fragment; the field keeps only the latest one.
        simInfosFragment = new SimInfoFragment();
        this.e().a()
                .a(R.id.FragmentContainer, simInfosFragment)
                .a(null)
                .a();
    }

    /**
     * Open Sim contacts fragment.
     */
    public void loadSimContactsFragment() {
        FirebaseCrash.log("MA loadSimContactsFragment");
        // Like loadSimInfosFragment, the field is overwritten with the new instance on every call.
        simContactsFragment = new ContactsFragment();
        this.e().a()
                .a(R.id.FragmentContainer, simContactsFragment)
                .a(null)
                .a();
    }

    public void loadContactFragment() {
        FirebaseCrash.log("MA loadContact");
        ContactFragment contactFragment = new ContactFragment();
        this.e().a()
                .a(R.id.FragmentContainer, contactFragment)
                .a(null)
                .a();
    }

    public void loadLocale() {
        FirebaseCrash.log("MA loadLocale");
        String langPref = "Language";
        SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
        // An empty string stands for "no saved choice" and triggers the fallback below.
        String language = prefs.getString(langPref, "");
        if (!language.equalsIgnoreCase(""))
            changeLang(language, false);
        else
            changeLang(getResources().getString(R.string.lang), false);//This is the phone-s language
    }

    /**
     * Restarts by finishing and then starting the same intent, with zero-length transitions so no
     * animation plays. Any exception is logged and reported to FirebaseCrash instead of being
     * thrown.
     */
    public void relaunchApp() {
        FirebaseCrash.log("MA relaunchApp");
        try {
            Intent intent = getIntent();
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            FirebaseCrash.log("MA relaunchApp Exception : "+e.getMessage());
            FirebaseCrash.report(e);
        }
    }

    @Override
    public void onBackPressed() {
        FirebaseCrash.log("MA onBackPressed");
        // Closing the drawer also loads a fresh info fragment; otherwise the base class pops the back
        // stack or leaves, with no entry of back's own on it.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.g(GravityCompat.START)) {
            // A fresh info fragment is loaded each time this path is taken.
            loadSimInfosFragment();
            drawer.f(GravityCompat.START);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the layout inflates with the chosen
        // language's resources.
        loadLocale();
        super.onCreate(savedInstanceState);
        FirebaseCrash.log("MA onCreate");
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(this.toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation button and is passed to drawer.a
        // before toggle.a() is called.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.a(toggle);
        toggle.a();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //Request permission if not given
        boolean hasPermissions = hasPermission(this, "android.permission.READ_PHONE_STATE") && hasPermission(this, "android.permission.READ_CONTACTS");
        if (!hasPermissions)
            if (!hasPermission(this, "android.permission.READ_PHONE_STATE"))
                requestOnePermission(this, "android.permission.READ_PHONE_STATE");
            else if (!hasPermission(this, "android.permission.READ_CONTACTS"))
                requestOnePermission(this, "android.permission.READ_CONTACTS");

        // Loads the info fragment whatever the permission state.
        loadSimInfosFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        FirebaseCrash.log("MA onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        FirebaseCrash.log("MA onRequestPermissionsResult");
        // A grant for any of the three codes relaunches the activity. A denial, or a cancel with
        // empty arrays, does nothing. Other codes go to the base class.
        switch (requestCode) {
            case 786: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    relaunchApp();
                }
                break;
            }

            case 787: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    relaunchApp();
                }

                break;
            }

            case 788: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    relaunchApp();
                }

                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
