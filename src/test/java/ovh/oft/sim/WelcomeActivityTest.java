/*
 * A single Robolectric test walks WelcomeActivity's slider. Two Next taps reach page 2, and a
 * third reaches the last page, where Next reads "Got it" and Skip is gone. A fourth tap starts
 * MainActivity and finishes the slider. The test then grants the phone and contacts permissions
 * and checks that a new WelcomeActivity goes straight to MainActivity.
 */
package ovh.oft.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void nextGoesThroughTheSlidesToMainAndTheSliderIsNotShownAgain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        Button next = welcome.findViewById(R.id.btn_next);
        Button skip = welcome.findViewById(R.id.btn_skip);
        // Four dot children match the pager positions 0 to 3 reached below.
        assertEquals(4, ((LinearLayout) welcome.findViewById(R.id.layoutDots)).getChildCount());

        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Next", next.getText().toString());
        next.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Got it", next.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());

        next.performClick();
        Intent started = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // Both builds share this test's application, and the permissions are granted only before
        // the second one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
