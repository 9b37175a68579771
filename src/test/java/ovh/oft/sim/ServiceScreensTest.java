package ovh.oft.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ovh.oft.sim.Screens.click;
import static ovh.oft.sim.Screens.received;
import static ovh.oft.sim.Screens.startMain;
import static ovh.oft.sim.Screens.startMainScreen;
import static ovh.oft.sim.Screens.tapDrawerItem;
import static ovh.oft.sim.Screens.title;
import static ovh.oft.sim.Screens.waitFor;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The screens that talk to the app's web service (its stand-in runs during the tests). */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    @Test
    public void ourAppsListsTheServiceAppsAndATapOpensTheStore() throws Exception {
        // The controller is kept so the screen can be recreated later.
        ActivityController<MainActivity> screen = startMainScreen(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        MainActivity activity = screen.get();
        tapDrawerItem(activity, R.string.our_apps_title);
        assertEquals("Our apps", title(activity));

        GridView list = activity.findViewById(R.id.ourAppsRV);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View torch = list.getAdapter().getView(0, null, list);
        assertEquals("Torch", ((TextView) torch.findViewById(R.id.app_item_name)).getText().toString());
        ImageView icon = torch.findViewById(R.id.app_item_icon);
        // The icon is decoded on a background thread and posted back, so it appears only after the
        // looper runs.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);

        torch.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store intent uses the market scheme with the tapped app's package.
        assertEquals("market://details?id=ovh.oft.torch", store.getDataString());
        // The tap also posts the event "our-apps > ovh.oft.torch".
        waitFor(() -> received().contains("event=our-apps > ovh.oft.torch"));

        click(activity, R.id.idea_btn);
        assertEquals("Contact", title(activity));

        // Turned while the list loads: the dialog goes with the screen, and the late list lands
        // without a crash.
        List<Runnable> fetches = new ArrayList<>();
        // From here on, AsyncTask work is stored in the list instead of run, so the fetch waits
        // until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        tapDrawerItem(activity, R.string.our_apps_title);
        Dialog loading = ShadowDialog.getLatestDialog();
        GridView loadingList = activity.findViewById(R.id.ourAppsRV);
        // recreate destroys this activity; its loading dialog must close with it, and loadingList
        // still belongs to the old screen.
        screen.recreate();
        assertFalse(loading.isShowing());
        // The held fetch runs after the old screen is gone, and its list must be delivered without
        // an exception.
        fetches.get(0).run();
        waitFor(() -> loadingList.getAdapter() != null);
    }

    @Test
    public void theContactFormRefusesBadFieldsAndSendsAValidMessage() throws Exception {
        ActivityController<MainActivity> screen = startMainScreen(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        MainActivity activity = screen.get();
        tapDrawerItem(activity, R.string.contact);
        EditText name = activity.findViewById(R.id.contact_name);
        EditText mail = activity.findViewById(R.id.contact_mail);
        EditText message = activity.findViewById(R.id.contact_message);
        TextView problem = activity.findViewById(R.id.contactSendPB);
        TextView success = activity.findViewById(R.id.contactSentSuccess);

        // An empty form fails on the name first; the checks go name, email, then message.
        click(activity, R.id.contact_send);
        assertEquals("Please enter your name.", problem.getText().toString());
        name.setText("Ann");
        // "ann@example" is asserted to be rejected as an email.
        mail.setText("ann@example");
        click(activity, R.id.contact_send);
        assertEquals("Please enter a valid email address.", problem.getText().toString());
        mail.setText("ann@example.org");
        click(activity, R.id.contact_send);
        assertEquals("Please enter a message.", problem.getText().toString());

        // The time makes the message unique, so the match against received() finds this run's
        // message.
        String sent = "Hello " + System.nanoTime();
        message.setText(sent);
        click(activity, R.id.contact_send);
        waitFor(() -> success.getVisibility() == View.VISIBLE);
        assertEquals("Thank you, your message was sent.", success.getText().toString());
        // After success the problem text is hidden, and the name and message fields are cleared.
        assertEquals(View.GONE, problem.getVisibility());
        assertEquals("", name.getText().toString());
        assertEquals("", message.getText().toString());
        assertTrue(received().contains("message=" + sent));

        // Turned while a message is sent: the late answer lands without a crash.
        name.setText("Ann");
        mail.setText("ann@example.org");
        message.setText(sent);
        List<Runnable> sends = new ArrayList<>();
        // The send is held as the fetch was above, run only after the screen is recreated.
        ShadowPausedAsyncTask.overrideExecutor(sends::add);
        click(activity, R.id.contact_send);
        screen.recreate();
        sends.get(0).run();
        waitFor(() -> success.getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutANetworkTheServiceScreensShowTheNoInternetNotice() {
        MainActivity activity = startMain(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        // With no active network info, NetworkChecker reads as disconnected.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapDrawerItem(activity, R.string.our_apps_title);
        assertEquals(activity.getString(R.string.no_internet_message), Screens.noticeText(activity));
    }
}
