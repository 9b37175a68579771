/*
 * Collects SIM and device identity details from the telephony service and returns them as one map
 * of display strings per SIM, with localized labels for SIM states. The READ_PHONE_STATE grant is
 * read once at construction. It gates the serial, number and IMEI reads and all dual-SIM
 * detection. The first SIM is read through public TelephonyManager calls. The second comes from
 * active subscriptions on API 22 and later. Its state and IMEI come from slot-taking
 * TelephonyManager methods called through reflection, trying a Gemini-named method first and the
 * plain name next.
 */
package ovh.oft.sim.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.google.firebase.crash.FirebaseCrash;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ovh.oft.sim.R;

public class SimInfo {
    private TelephonyManager tMgr;
    /**
     * Checked once in the constructor, so a permission granted later is not seen by this instance;
     * create a new one after a grant.
     */
    boolean phoneStatePermitted;
    private Context context;
    /**
     * Replaced by a fresh list on each getSimInfos call, which returns it; holds one map for SIM 1
     * and a second only when a dual SIM is detected.
     */
    private ArrayList<HashMap<String, String>> infos;

    /**
     * Signals that the reflective lookup, call or result conversion failed for a method name; the
     * constructor also logs that name to the crash reporter.
     */
    private static class GeminiException extends Exception {
        public GeminiException(String method) {
            super(method);
            FirebaseCrash.log("SIM GeminiMethodNotFoundException : " + method);
        }
    }

    /**
     * Constructor
     * @param context Context
     */
    public SimInfo(Context context) {
        FirebaseCrash.log("SIM");
        this.context = context;
        this.tMgr = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        this.phoneStatePermitted = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Invoke a method on the TelephonyManager changing the sim slot (for 2 sim phones)
     * @param predictedMethodName String The predicted method's name which is meant to provide the info
     * @param slotID int The slot's id
     * @return int The sim status
     * @throws GeminiException exception
     */
    private int invokeIntMethodForSlot(String predictedMethodName, int slotID) throws GeminiException {
        FirebaseCrash.log("SIM getSIMStateBySlot");

        Object res = null;

        try {

            // Looks up a public method of the manager's runtime class that takes one int. A
            // missing method, a failing call or a result that is not a decimal integer all land in
            // the catch, and the method then throws GeminiException. A null result is returned as
            // 0.
            Method method = Class.forName(this.tMgr.getClass().getName()).getMethod(predictedMethodName, int.class);
            res = method.invoke(this.tMgr, slotID);

            if (res != null) {
                return Integer.parseInt(res.toString());
            } else {
                return 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        throw new GeminiException(predictedMethodName);
    }

    /**
     * Invoke a method on the TelephonyManager changing the sim slot (for 2 sim phones)
     * @param context Context
     * @param predictedMethodName String The predicted method's name which is meant to provide the info
     * @param slotID int The slot's id
     * @return String The method's result, or null
     * @throws GeminiException exception
     */
    private static String invokeStringMethodForSlot(Context context, String predictedMethodName, int slotID) throws GeminiException {
        FirebaseCrash.log("SIM getDeviceIdBySlot");

        Object res = null;

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

        try {

            // Same lookup as the int variant, but on a manager fetched from the given context; a
            // null result returns null rather than throwing.
            Method method = Class.forName(telephonyManager.getClass().getName()).getMethod(predictedMethodName, int.class);
            res = method.invoke(telephonyManager, slotID);

            if (res != null) {
                return res.toString();
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        throw new GeminiException(predictedMethodName);
    }

    /**
     * Retrieves the sim state in text format
     * @param state integer state
     * @return The sim state in text format
     */
    public String getSimStateString(int state) {
        FirebaseCrash.log("SIM getSimStateString");

        String simState = "";

        // Only these six constants are mapped; any other state value yields the empty string.
        if (state == TelephonyManager.SIM_STATE_ABSENT) {
            simState = context.getString(R.string.sim_state_absent);
        } else if (state == TelephonyManager.SIM_STATE_NETWORK_LOCKED) {
            simState = context.getString(R.string.sim_state_network_locked);
        } else if (state == TelephonyManager.SIM_STATE_PIN_REQUIRED) {
            simState = context.getString(R.string.sim_state_pin_required);
        } else if (state == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
            simState = context.getString(R.string.sim_state_puk_required);
        } else if (state == TelephonyManager.SIM_STATE_READY) {
            simState = context.getString(R.string.sim_state_ready);
        } else if (state == TelephonyManager.SIM_STATE_UNKNOWN) {
            simState = context.getString(R.string.sim_state_unknown);
        }

        return simState;
    }

    /**
     * Get sim infos
     * @return infos
     */
    @SuppressWarnings("ConstantConditions")
    public ArrayList<HashMap<String, String>> getSimInfos() {
        FirebaseCrash.log("SIM simInfos");

        // A new list per call; if anything outside the per-field try blocks throws, the list is
        // returned as built so far, possibly empty or with SIM 1 only.
        infos = new ArrayList<>();

        HashMap<String, String> sim1info = new HashMap<>();
        HashMap<String, String> sim2info = new HashMap<>();

        String permissionNeeded = context.getString(R.string.permission_needed);
        int simState = 0;
        String simStateString = "";
        String sim1 = "";
        String simOperatorName = "";
        String operatorid = "";
        String simCountry = "";
        String telNumber = "";
        String imei = "";

        String sim2 = "";
        String sim2OperatorName = "";
        String sim2Country = "";
        String sim2telNumber = "";
        String sim2IMEI = "";
        int sim2State = 0;
        String sim2StateString = "";

        try {
            // sim 1 state
            simState = tMgr.getSimState();
            simStateString = getSimStateString(simState);

            // sim 1 serial number
            if (!phoneStatePermitted) {
                sim1 = permissionNeeded;
            } else {
                try {
                    sim1 = tMgr.getSimSerialNumber();
                } catch (Exception e) {
                    FirebaseCrash.log("SIM Exception1 : " + e.getMessage());
                    FirebaseCrash.report(e);
                }
            }

            // sim 1 SIMOperator name & ID
            if (simState == TelephonyManager.SIM_STATE_READY) {

                try {
                    operatorid = tMgr.getSimOperator();
                } catch (Exception e) {
                    FirebaseCrash.log("SIM Exception2 : " + e.getMessage());
                    FirebaseCrash.report(e);
                }

                try {
                    simOperatorName = tMgr.getSimOperatorName();
                } catch (Exception e) {
                    FirebaseCrash.log("SIM Exception3 : " + e.getMessage());
                    FirebaseCrash.report(e);
                }
            }

            // sim 1 SIMCountry
            try {
                simCountry = tMgr.getSimCountryIso();
            } catch (Exception e) {
                FirebaseCrash.log("SIM Exception4 : " + e.getMessage());
                FirebaseCrash.report(e);
            }

            // sim 1 PhoneNumber
            if (!phoneStatePermitted) {
                telNumber = permissionNeeded;
            } else {
                try {
                    telNumber = tMgr.getLine1Number();
                } catch (Exception e) {
                    FirebaseCrash.log("SIM Exception5 : " + e.getMessage());
                    FirebaseCrash.report(e);
                }
            }

            // IMEI
            if (!phoneStatePermitted) {
                imei = permissionNeeded;
            } else {
                try {
                    imei = tMgr.getDeviceId();
                } catch (Exception e) {
                    FirebaseCrash.log("SIM Exception6 : " + e.getMessage());
                    FirebaseCrash.report(e);
                }
            }

            sim1info.put("simState", simStateString);
            sim1info.put("simID", sim1);

            // Name Carrier with code 12345 gives "Carrier (ID: 12345)"; only the name gives
            // "Carrier"; only the code gives "ID 12345"; neither leaves the key unset.
            if (!operatorid.equals("") && !simOperatorName.equals("")) {
                sim1info.put("simOperatorName", simOperatorName + " (ID: " + operatorid + ")");
            } else if (!simOperatorName.equals("")) {
                sim1info.put("simOperatorName", simOperatorName);
            } else if (!operatorid.equals("")) {
                sim1info.put("simOperatorName", "ID " + operatorid);
            }

            if (!simCountry.equals("")) {
                // The ISO code becomes a country name in the device's default locale, e.g. us
                // becomes United States under an English locale.
                Locale simCountryName = new Locale("", simCountry);
                sim1info.put("simCountry", simCountryName.getDisplayCountry());
            } else {
                sim1info.put("simCountry", "");
            }

            sim1info.put("telNumber", telNumber);
            sim1info.put("imei", imei);

            infos.add(sim1info);

            // Sim 2 variables - Only reachable if dual sim is detected
            if (this.isDualSim()) {

                if (!phoneStatePermitted && isDualSim()) {
                    sim2telNumber = permissionNeeded;
                    sim2IMEI = permissionNeeded;
                    sim2Country = permissionNeeded;
                    sim2OperatorName = permissionNeeded;
                    sim2 = permissionNeeded;
                    sim2StateString = permissionNeeded;
                }

                // using api 22+ API
                if (phoneStatePermitted && isDualSim() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    final SubscriptionManager localSubscriptionManager = SubscriptionManager.from(context);
                    List<SubscriptionInfo> activeSubscriptions = localSubscriptionManager.getActiveSubscriptionInfoList();
                    // Every active subscription is visited, but only the one in slot 1 (SIM 2) fills
                    // the sim2 fields; with no SIM the list is null and none is visited. Fields
                    // whose getter returns null keep their earlier value.
                    for (int i = 0; activeSubscriptions != null && i < activeSubscriptions.size(); i++) {
                        SubscriptionInfo info = activeSubscriptions.get(i);

                        // Both reflective calls in this loop ask for slot 1 and do not depend on
                        // the subscription being visited, so each pass yields the same values;
                        // when neither state method exists the state is 0, which is
                        // SIM_STATE_UNKNOWN and maps to the unknown label.
                        sim2State = getSim2State();

                        if (getSimStateString(sim2State) != null) {
                            sim2StateString = getSimStateString(sim2State);
                        }

                        if (info.getSimSlotIndex() == 1) {
                            if (info.getIccId() != null) {
                                sim2 = info.getIccId();
                            }

                            if (info.getCarrierName() != null) {
                                sim2OperatorName = info.getCarrierName().toString();
                            }

                            if (info.getCountryIso() != null) {
                                sim2Country = info.getCountryIso();
                            }

                            if (info.getNumber() != null) {
                                sim2telNumber = info.getNumber();
                            }
                        }

                        if (getSim2Imei() != null) {
                            sim2IMEI = getSim2Imei();
                        }
                    }
                }

                // Every key is written for SIM 2, unlike SIM 1, so fields never found stay as
                // empty strings.
                sim2info.put("simState", sim2StateString);
                sim2info.put("simID", sim2);
                sim2info.put("simOperatorName", sim2OperatorName);
                sim2info.put("simCountry", sim2Country);
                sim2info.put("telNumber", sim2telNumber);
                sim2info.put("imei", sim2IMEI);

                infos.add(sim2info);
            }
        } catch (Exception e) {
            FirebaseCrash.log("SIM Exception7 : " + e.getMessage());
            FirebaseCrash.report(e);
        }

        return infos;
    }

    /**
     * Detects if device supports multi sim
     */
    public boolean isDualSim() {
        FirebaseCrash.log("SIM isDual");

        // From API 23 the count is of phone slots, whatever SIMs are inserted; on API 22 it counts
        // active subscriptions, so two SIMs must be present; below API 22, or without the
        // permission, the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && phoneStatePermitted) {
            int count = tMgr.getPhoneCount();
            return count > 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && phoneStatePermitted) {
            final SubscriptionManager localSubscriptionManager = SubscriptionManager.from(context);
            return localSubscriptionManager.getActiveSubscriptionInfoCount() > 1;
        }

        return false;
    }

    /**
     * Get the sec sim status
     * @return sim state
     */
    public int getSim2State() {
        FirebaseCrash.log("SIM getSIM2State");

        int simstate = 0;

        try {
            // Tries the Gemini-named method first and falls back to getSimState with a slot
            // argument; if both fail the state stays 0.
            simstate = invokeIntMethodForSlot("getSimStateGemini", 1);
        } catch (GeminiException geminiException) {
            geminiException.printStackTrace();

            try {
                simstate = invokeIntMethodForSlot("getSimState", 1);
            } catch (GeminiException geminiException1) {
                geminiException1.printStackTrace();
            }
        }

        return simstate;
    }

    /**
     * Get imei
     * @return imei
     */
    @SuppressWarnings("unused")
    public String getSim2Imei() {
        FirebaseCrash.log("SIM getSIM2IMEI");

        String simIMEI = null;

        try {
            // Same two-step fallback as getSim2State; null comes back when both methods fail or
            // the method found returns null.
            simIMEI = invokeStringMethodForSlot(context, "getDeviceIdGemini", 1);
        } catch (GeminiException geminiException) {
            geminiException.printStackTrace();

            try {
                simIMEI = invokeStringMethodForSlot(context, "getDeviceId", 1);
            } catch (GeminiException geminiException1) {
                geminiException1.printStackTrace();
            }
        }

        return simIMEI;
    }

}
