/*
 * Robolectric tests for the main screen: drawer navigation and the back key, the order of the
 * permission requests and the relaunch after a grant, the explanation dialog shown before asking
 * again, switching to French, and sharing the app with its tracked event. Screens starts the
 * activity with chosen permissions granted and runs the main looper after each tap.
 */
package ovh.oft.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ovh.oft.sim.Screens.received;
import static ovh.oft.sim.Screens.startMain;
import static ovh.oft.sim.Screens.tapDrawerItem;
import static ovh.oft.sim.Screens.title;
import static ovh.oft.sim.Screens.waitFor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String CONTACTS = Manifest.permission.READ_CONTACTS;

    @Test
    public void drawerItemsOpenTheirScreensAndBackClosesTheDrawer() {
        // With both permissions granted the screen opens on the SIM card details.
        MainActivity activity = startMain(PHONE, CONTACTS);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals("SIM card details", title(activity));

        Screens.tapMenuButton(activity);
        // Asserts g(GravityCompat.START) is true after the menu tap and false once an item is
        // picked.
        assertTrue(drawer.g(GravityCompat.START));
        tapDrawerItem(activity, R.string.sim_card_contacts);
        assertEquals("SIM contacts", title(activity));
        assertFalse(drawer.g(GravityCompat.START));

        tapDrawerItem(activity, R.string.sim_card_infos);
        assertEquals("SIM card details", title(activity));

        Screens.tapMenuButton(activity);
        tapDrawerItem(activity, R.string.sim_card_contacts);
        drawer.openDrawer(GravityCompat.START);
        // Back is pressed with the drawer open on the contacts screen; afterwards the drawer is
        // asserted closed, the title is back to the details, and the activity keeps running.
        activity.onBackPressed();
        Screens.idle();
        assertFalse(drawer.g(GravityCompat.START));
        assertEquals("SIM card details", title(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permissionsAreAskedOneAtATimeAndAGrantRelaunches() {
        // With nothing granted, the phone permission is asked first, with request code 787.
        MainActivity activity = startMain();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PHONE, request.requestedPermissions[0]);
        assertEquals(787, request.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        // A grant finishes the activity and starts it again; Robolectric also records the
        // permission request as a started activity with ACTION_REQUEST_PERMISSIONS.
        activity.onRequestPermissionsResult(787, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // The relaunched screen moves on to the contacts permission, with request code 788.
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        assertEquals(CONTACTS, shadowOf(relaunched).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(788, shadowOf(relaunched).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aPermissionRefusedBeforeIsExplainedAndOkAsksForIt() {
        // When a rationale is due, the app shows its explanation dialog first and asks nothing
        // until the user presses OK.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        MainActivity activity = startMain();
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_read_phone_state_desc),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void choosingFrenchSavesItAndTheRelaunchedScreenIsInFrench() {
        MainActivity activity = startMain(PHONE, CONTACTS);
        tapDrawerItem(activity, R.string.language);
        // Item 0 of the language dialog is French; the choice is saved as "fr" under "Language" in
        // CommonPrefs, and a relaunch intent is started.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        assertEquals("fr", activity.getSharedPreferences("CommonPrefs", 0).getString("Language", ""));
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        Screens.idle();
        assertEquals("Détails de la carte SIM", title(relaunched));
        // The drawer's third child is checked, so the drawer text is in French too.
        assertEquals("Nos applications", ((TextView) ((android.view.ViewGroup) relaunched.findViewById(R.id.nav_view)).getChildAt(2)).getText().toString());
    }

    @Test
    public void shareThisAppSendsItsStoreLinkAndTracksTheEvent() throws Exception {
        MainActivity activity = startMain(PHONE, CONTACTS);
        tapDrawerItem(activity, R.string.share_this_app);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the store link for the app's own package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=ovh.oft.sim"));
        waitFor(() -> received().contains("/event/sim") && received().contains("event=share-this-app"));
    }
}
