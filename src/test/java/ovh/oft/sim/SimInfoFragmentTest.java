/*
 * Robolectric tests of the SIM screen: setUpSim fakes one ready SIM on the app's TelephonyManager
 * shadow before each test, and the dual-SIM tests add slot 1 values and a SubscriptionManager
 * list. Each test then starts MainActivity through startMain, either with READ_PHONE_STATE or with
 * no argument, and reads labels from the window. Besides the shown values, the tests check that
 * tapping a row fills the clipboard, that sharing starts a send intent, and what shows when the
 * permission is left out.
 */
package ovh.oft.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ovh.oft.sim.Screens.startMain;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import android.telephony.SubscriptionManager;

@RunWith(RobolectricTestRunner.class)
public class SimInfoFragmentTest {
    /**
     * Shadow of the application's TelephonyManager, shared by setUpSim and the dual-SIM tests;
     * every test changes it only before calling startMain.
     */
    private ShadowTelephonyManager telephony;

    @Before
    public void setUpSim() {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow sets what the TelephonyManager returned by getSystemService reports, so the
        // app reads these fake values through its usual calls.
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setSimSerialNumber("8933150319000000001");
        telephony.setSimOperator("20801");
        telephony.setSimOperatorName("Orange");
        telephony.setSimCountryIso("fr");
        telephony.setLine1Number("+33612345678");
        telephony.setDeviceId("356938035643809");
    }

    /**
     * Finds a TextView anywhere under root; an absent id gives a NullPointerException, and a view
     * of another type gives a ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSimValuesCopiesARowAndSharesTheReport() {
        MainActivity activity = startMain(Manifest.permission.READ_PHONE_STATE);
        View root = activity.getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewById(R.id.sim_infos_permission_not_granted).getVisibility());
        assertEquals("Ready", text(root, R.id.sim1_state_val));
        assertEquals("8933150319000000001", text(root, R.id.sim1_id_val));
        // The operator name and the code from setSimOperator are joined, so "Orange" and "20801"
        // give "Orange (ID: 20801)".
        assertEquals("Orange (ID: 20801)", text(root, R.id.sim1_operator_name_val));
        // The ISO code "fr" is expected as its country name.
        assertEquals("France", text(root, R.id.sim1_country_name_val));
        assertEquals("+33612345678", text(root, R.id.sim1_tel_number_val));
        assertEquals("356938035643809", text(root, R.id.sim1_imei_val));
        // With the phone count left at its default, the second SIM block stays hidden.
        assertEquals(View.GONE, root.findViewById(R.id.sim2_container).getVisibility());

        // The tap goes to the sim1_tel_number row, not its _val label, and must copy the value
        // shown in that label.
        activity.findViewById(R.id.sim1_tel_number).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+33612345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.share_sim_infos).performClick();
        // getNextStartedActivity returns the intent the activity asked to start, without launching
        // anything; the test needs it to be the ACTION_SEND intent itself, not a wrapper.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Report lines are label and value pairs ended by CRLF, in the order State, SIM ID,
        // Operator; only this prefix is checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "State: Ready\r\nSIM ID: 8933150319000000001\r\nOperator: Orange (ID: 20801)\r\n"));
    }

    @Test
    public void aDualSimPhoneShowsSim2() {
        telephony.setPhoneCount(2);
        telephony.setSimState(1, TelephonyManager.SIM_STATE_PIN_REQUIRED);
        telephony.setDeviceId(1, "356938035643817");
        // Slot index 1 routes this subscription to the sim2 views; no operator code is set here,
        // and the test expects the carrier name alone.
        SubscriptionInfo sim2 = SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1)
                .setIccId("8933150319000000002").setCarrierName("Free").setCountryIso("fr")
                .setNumber("+33798765432").buildSubscriptionInfo();
        ShadowSubscriptionManager subscriptions = shadowOf(
                (SubscriptionManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE));
        // The active list holds only sim2, while the slot 1 state and IMEI come from the telephony
        // shadow.
        subscriptions.setActiveSubscriptionInfos(sim2);

        MainActivity activity = startMain(Manifest.permission.READ_PHONE_STATE);
        View root = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.sim2_container).getVisibility());
        assertEquals("PIN required", text(root, R.id.sim2_state_val));
        assertEquals("8933150319000000002", text(root, R.id.sim2_id_val));
        assertEquals("Free", text(root, R.id.sim2_operator_name_val));
        assertEquals("+33798765432", text(root, R.id.sim2_tel_number_val));
        assertEquals("356938035643817", text(root, R.id.sim2_imei_val));
    }

    @Test
    public void aDualSimPhoneWithOnlySim1ShowsNoSim2Values() {
        telephony.setPhoneCount(2);
        telephony.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        SubscriptionInfo sim1 = SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                .setIccId("8933150319000000001").setCarrierName("Orange").setCountryIso("fr")
                .setNumber("+33612345678").buildSubscriptionInfo();
        shadowOf((SubscriptionManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                .setActiveSubscriptionInfos(sim1);

        View root = startMain(Manifest.permission.READ_PHONE_STATE).getWindow().getDecorView();
        // With slot 1 absent and only a slot 0 subscription, the SIM 2 state still shows, while
        // its ID, operator and number are empty strings.
        assertEquals("Absent", text(root, R.id.sim2_state_val));
        assertEquals("", text(root, R.id.sim2_id_val));
        assertEquals("", text(root, R.id.sim2_operator_name_val));
        assertEquals("", text(root, R.id.sim2_tel_number_val));
    }

    @Test
    public void withoutThePhonePermissionTheNoticeAndPermissionNeededShow() {
        MainActivity activity = startMain();
        View root = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.sim_infos_permission_not_granted).getVisibility());
        // Without READ_PHONE_STATE the ID and IMEI show "Permission needed", while the SIM state
        // below is still expected as Ready.
        assertEquals("Permission needed", text(root, R.id.sim1_id_val));
        assertEquals("Permission needed", text(root, R.id.sim1_imei_val));
        assertEquals("Ready", text(root, R.id.sim1_state_val));
        // This test leaves the phone count unset and expects the sim_infos_should_be_dual view to
        // be visible.
        assertEquals(View.VISIBLE, root.findViewById(R.id.sim_infos_should_be_dual).getVisibility());
    }
}
