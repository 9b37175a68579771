package ovh.oft.sim;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ovh.oft.sim.util.ApiClient;

/** Starts the app's screens as a user reaches them, and waits for their background work. */
final class Screens {

    static MainActivity startMain(String... grantedPermissions) {
        return startMainScreen(grantedPermissions).get();
    }

    /** The main screen's controller, to turn the screen as a user would. */
    static ActivityController<MainActivity> startMainScreen(String... grantedPermissions) {
        // Granted on the application before the activity is built, so checks made during setup see
        // them; grants add up across calls within one test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(grantedPermissions);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs whatever setup posted to the main looper, so the first screen is in place on
        // return.
        idle();
        return screen;
    }

    static void tapDrawerItem(Activity activity, int titleId) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        String title = activity.getString(titleId);
        // Every child of the navigation view is treated as a TextView and matched on the title
        // resolved in the current language; no match fails the test.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (((TextView) drawer.getChildAt(i)).getText().toString().equals(title)) {
                drawer.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        fail("No drawer item " + title);
    }

    static void tapMenuButton(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks every ImageButton in the toolbar, which covers its navigation button.
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        }
    }

    static CharSequence title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
    }

    /** The text of a screen that is a single notice. */
    static String noticeText(Activity activity) {
        // A notice screen is expected to be a single TextView as the first child of the fragment
        // container.
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.FragmentContainer)).getChildAt(0)).getText().toString();
    }

    static void click(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background work lands on it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms of looper time and a 20 ms sleep give about 5 seconds of fake time
        // and at least 10 seconds of real time before the failure.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        fail("Timed out");
    }

    /** What the web service stand-in received. */
    static String received() {
        // A failed request gives "", so contains checks keep failing until waitFor times out.
        return new ApiClient(RuntimeEnvironment.getApplication()).get("https://service.example/received/sim");
    }
}
