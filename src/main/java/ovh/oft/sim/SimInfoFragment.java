/*
 * Shows details for up to two SIM cards, copies any single value to the clipboard when its row is
 * tapped, and shares all of them as one text. The view-building method asks SimInfo for a list of
 * per-SIM string maps and keeps the first two as sim1Data and sim2Data. It then fills one row per
 * field and attaches a clipboard listener to each row except the state row. Whether the second
 * SIM's block is shown depends on SimInfo.isDualSim, not on how many maps were returned; when it
 * is hidden, a toggleable note takes its place. getFlatData rebuilds the shared text from the same
 * maps each time the share button is tapped.
 */
package ovh.oft.sim;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.HashMap;

import ovh.oft.sim.util.ShareHelper;
import ovh.oft.sim.util.SimInfo;

/**
 * The loaded SIM maps and the bound views are kept in fields so that click listeners created
 * during view building can read them later.
 */
public class SimInfoFragment extends android.support.v4.b.l {

    private OnFragmentInteractionListener listener;
    private SimInfo simHelper;
    /**
     * Holds one map per SIM as returned by SimInfo.getSimInfos; only the first two entries are
     * ever read.
     */
    private ArrayList<HashMap<String, String>> simList;
    /**
     * Values are read by the keys simState, simID, simOperatorName, simCountry, telNumber and
     * imei.
     */
    private HashMap<String, String> sim1Data;
    private HashMap<String, String> sim2Data;
    private View rootView;

    /**
     * This notice is shown or hidden from the READ_PHONE_STATE check, but SIM data is loaded and
     * displayed either way.
     */
    private TextView permissionNotGrantedText;
    private RelativeLayout sim2Icon;
    private TableLayout sim2Container;

    private TableRow sim1StateRow;
    private TextView sim1StateValue;
    private TableRow sim1IdRow;
    private TextView sim1IdValue;
    private TableRow sim1OperatorRow;
    private TextView sim1OperatorValue;
    private TableRow sim1CountryRow;
    private TextView sim1CountryValue;
    private TableRow sim1PhoneRow;
    private TextView sim1PhoneValue;
    private TableRow sim1ImeiRow;
    private TextView sim1ImeiValue;

    private TableRow sim2StateRow;
    private TextView sim2StateValue;
    private TableRow sim2IdRow;
    private TextView sim2IdValue;
    private TableRow sim2OperatorRow;
    private TextView sim2OperatorValue;
    private TableRow sim2CountryRow;
    private TextView sim2CountryValue;
    private TableRow sim2PhoneRow;
    private TextView sim2PhoneValue;
    private TableRow sim2ImeiRow;
    private TextView sim2ImeiValue;

    /**
     * Bound only on the single-SIM path; on the dual path these stay null.
     */
    private TextView shouldBeDualText;
    private TextView shouldBeDualDetail;

    private TextView shareButton;

    public SimInfoFragment() {
    }

    /**
     * Returns a flat string containing the SIM data
     */
    private String getFlatData() {
        // The text is built in the same field order as the screen rows, and only from fields that
        // have a value.
        FirebaseCrash.log("SI getFlatData");
        String output = "";

        // Sim 1 data
        if (simList.size() > 0) {
            // The "SIM 1" heading is written only when there are at least two entries, so a
            // single-SIM share has no heading.
            if (simList.size() > 1) {
                output += b(R.string.sim) + " 1" + "\r\n\r\n";
            }

            // SIM state
            if (sim1Data.get("simState") != null && !sim1Data.get("simState").equals("")) {
                output += b(R.string.sim_state) + ": " + sim1Data.get("simState") + "\r\n";
            }

            // SIM ID
            if (sim1Data.get("simID") != null && !sim1Data.get("simID").equals("")) {
                output += b(R.string.sim_id) + ": " + sim1Data.get("simID") + "\r\n";
            }

            // Operator name
            if (sim1Data.get("simOperatorName") != null && !sim1Data.get("simOperatorName").equals("")) {
                output += b(R.string.sim_operator_name) + ": " + sim1Data.get("simOperatorName") + "\r\n";
            }

            // Country name
            if (sim1Data.get("simCountry") != null && !sim1Data.get("simCountry").equals("")) {
                output += b(R.string.sim_country_name) + ": " + sim1Data.get("simCountry") + "\r\n";
            }

            // Phone number
            if (sim1Data.get("telNumber") != null && !sim1Data.get("telNumber").equals("")) {
                output += b(R.string.sim_tel_number) + ": " + sim1Data.get("telNumber") + "\r\n";
            }

            // IMEI
            if (sim1Data.get("imei") != null && !sim1Data.get("imei").equals("")) {
                output += b(R.string.sim_imei) + ": " + sim1Data.get("imei") + "\r\n";
            }
        }

        // Sim 2 data
        if (simList.size() > 1) {
            // Two blank lines separate the blocks, and the "SIM 2" heading comes after them.
            output += "\r\n\r\n" + b(R.string.sim) + " 2" + "\r\n\r\n";

            // SIM state
            if (sim2Data.get("simState") != null && !sim2Data.get("simState").equals("")) {
                output += b(R.string.sim_state) + ": " + sim2Data.get("simState") + "\r\n";
            }

            // SIM ID
            if (sim2Data.get("simID") != null && !sim2Data.get("simID").equals("")) {
                output += b(R.string.sim_id) + ": " + sim2Data.get("simID") + "\r\n";
            }

            // Operator name
            if (sim2Data.get("simOperatorName") != null && !sim2Data.get("simOperatorName").equals("")) {
                output += b(R.string.sim_operator_name) + ": " + sim2Data.get("simOperatorName") + "\r\n";
            }

            // Country name
            if (sim2Data.get("simCountry") != null && !sim2Data.get("simCountry").equals("")) {
                output += b(R.string.sim_country_name) + ": " + sim2Data.get("simCountry") + "\r\n";
            }

            // Phone number
            if (sim2Data.get("telNumber") != null && !sim2Data.get("telNumber").equals("")) {
                output += b(R.string.sim_tel_number) + ": " + sim2Data.get("telNumber") + "\r\n";
            }

            // IMEI
            if (sim2Data.get("imei") != null && !sim2Data.get("imei").equals("")) {
                output += b(R.string.sim_imei) + ": " + sim2Data.get("imei") + "\r\n";
            }
        }

        // The text always ends with a blank line, then the R.string.share_with_this_app text, then
        // R.string.google_play_url joined directly to the package name. This footer is added even
        // when no SIM fields were written.
        output += "\r\n" + b(R.string.share_with_this_app) + b(R.string.google_play_url) + b().getPackageName();

        return output;
    }

    /**
     * Copy a piece of text to clipboard
     */
    private void copyToClipboard(String text, String title) {
        FirebaseCrash.log("SI toClipboard");

        // Replaces the current clipboard content with a plain-text clip labelled "text", then
        // confirms with a short toast of the given title followed by the R.string.copied text.
        ClipboardManager clipboard = (ClipboardManager) b().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(b(),
                title + " " + b().getString(R.string.copied),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        FirebaseCrash.log("SI onCreateView");

        // The layout is inflated first because every later step looks up views inside rootView.
        rootView = inflater.inflate(R.layout.fragment_sim, container, false);

        // Setting the title is wrapped so that a failure there, including the cast to
        // AppCompatActivity, is reported without stopping the rest of the setup.
        try {
            // Set the title
            c().setTitle(b(R.string.sim_card_infos));
            ((android.support.v7.app.AppCompatActivity) c()).f().a(b(R.string.sim_card_infos));
        } catch (Exception e) {
            FirebaseCrash.log("SI onCreateView Exception1 : " + e.getMessage());
            FirebaseCrash.report(e);
        }

        simHelper = new SimInfo(b());
        // SIM data is read each time the view is built, so it shows the state at that moment. The
        // click listeners below read these fields only when tapped.
        simList = simHelper.getSimInfos();
        // Empty maps are used when the list has fewer entries, so lookups return null rather than
        // failing and the matching TextViews show no text.
        sim1Data = new HashMap<>();
        sim2Data = new HashMap<>();

        if (simList.size() > 0) {
            sim1Data = simList.get(0);
        }
        if (simList.size() > 1) {
            sim2Data = simList.get(1);
        }

        // Check the permissions
        boolean hasPermission = false;
        // If the check throws, including when the host is not MainActivity, hasPermission stays
        // false and the notice is shown.
        try {
            hasPermission = ((MainActivity)c()).hasPermission(b(), Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
            FirebaseCrash.log("SI onCreateView Exception2 : " + e.getMessage());
            FirebaseCrash.report(e);
        }

        permissionNotGrantedText = (TextView) rootView.findViewById(R.id.sim_infos_permission_not_granted);
        if (hasPermission) {
            permissionNotGrantedText.setVisibility(View.GONE);
        }
        else {
            permissionNotGrantedText.setVisibility(View.VISIBLE);
        }

        // State SIM 1
        sim1StateRow = (TableRow) rootView.findViewById(R.id.sim1_state);
        // The state row is only displayed; unlike the other rows, it gets no copy listener.
        sim1StateValue = (TextView) rootView.findViewById(R.id.sim1_state_val);
        sim1StateValue.setText(sim1Data.get("simState"));

        // ID SIM 1
        sim1IdRow = (TableRow) rootView.findViewById(R.id.sim1_id);
        sim1IdValue = (TextView) rootView.findViewById(R.id.sim1_id_val);
        sim1IdValue.setText(sim1Data.get("simID"));
        // A tap copies the raw value. The toast uses a fixed English title rather than a resource
        // string.
        sim1IdRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // The listener reads the sim1Data field at tap time, so it uses whichever map the
                // most recent view build assigned.
                copyToClipboard(sim1Data.get("simID"), "SIM ID");
            }
        });

        // Operator Name SIM 1
        sim1OperatorRow = (TableRow) rootView.findViewById(R.id.sim1_operator_name);
        sim1OperatorValue = (TextView) rootView.findViewById(R.id.sim1_operator_name_val);
        sim1OperatorValue.setText(sim1Data.get("simOperatorName"));
        sim1OperatorRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                copyToClipboard(sim1Data.get("simOperatorName"), "Operator Name");
            }
        });

        // Country Name SIM 1
        sim1CountryRow = (TableRow) rootView.findViewById(R.id.sim1_country_name);
        sim1CountryValue = (TextView) rootView.findViewById(R.id.sim1_country_name_val);
        sim1CountryValue.setText(sim1Data.get("simCountry"));
        sim1CountryRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                copyToClipboard(sim1Data.get("simCountry"), "Country");
            }
        });

        // Phone Number SIM 1
        sim1PhoneRow = (TableRow) rootView.findViewById(R.id.sim1_tel_number);
        sim1PhoneValue = (TextView) rootView.findViewById(R.id.sim1_tel_number_val);
        sim1PhoneValue.setText(sim1Data.get("telNumber"));
        sim1PhoneRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                copyToClipboard(sim1Data.get("telNumber"), "Phone Number");
            }
        });

        // IMEI SIM 1
        sim1ImeiRow = (TableRow) rootView.findViewById(R.id.sim1_imei);
        sim1ImeiValue = (TextView) rootView.findViewById(R.id.sim1_imei_val);
        sim1ImeiValue.setText(sim1Data.get("imei"));
        sim1ImeiRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                copyToClipboard(sim1Data.get("imei"), "IMEI");
            }
        });

        // Share button
        shareButton = (TextView) rootView.findViewById(R.id.share_sim_infos);
        // getFlatData runs at tap time, so the shared text comes from the current maps;
        // ShareHelper receives that text together with the context.
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                new ShareHelper().shareText(b(), getFlatData());
            }
        });

        sim2Icon = (RelativeLayout) rootView.findViewById(R.id.sim2_icon);
        sim2Container = (TableLayout) rootView.findViewById(R.id.sim2_container);

        // If this is a dual sim phone
        if (simHelper.isDualSim()) {
            sim2Icon.setVisibility(View.VISIBLE);
            sim2Container.setVisibility(View.VISIBLE);

            // State SIM 2
            sim2StateRow = (TableRow) rootView.findViewById(R.id.sim2_state);
            sim2StateValue = (TextView) rootView.findViewById(R.id.sim2_state_val);
            sim2StateValue.setText(sim2Data.get("simState"));

            // ID SIM 2
            sim2IdRow = (TableRow) rootView.findViewById(R.id.sim2_id);
            sim2IdValue = (TextView) rootView.findViewById(R.id.sim2_id_val);
            sim2IdValue.setText(sim2Data.get("simID"));
            // Copies the same way as the SIM 1 rows, but reads sim2Data at tap time.
            sim2IdRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    copyToClipboard(sim2Data.get("simID"), "SIM ID");
                }
            });

            // Operator Name SIM 2
            sim2OperatorRow = (TableRow) rootView.findViewById(R.id.sim2_operator_name);
            sim2OperatorValue = (TextView) rootView.findViewById(R.id.sim2_operator_name_val);
            sim2OperatorValue.setText(sim2Data.get("simOperatorName"));
            sim2OperatorRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    copyToClipboard(sim2Data.get("simOperatorName"), "Operator Name");
                }
            });

            // Country Name SIM 2
            sim2CountryRow = (TableRow) rootView.findViewById(R.id.sim2_country_name);
            sim2CountryValue = (TextView) rootView.findViewById(R.id.sim2_country_name_val);
            sim2CountryValue.setText(sim2Data.get("simCountry"));
            sim2CountryRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    copyToClipboard(sim2Data.get("simCountry"), "Country");
                }
            });

            // Phone Number SIM 2
            sim2PhoneRow = (TableRow) rootView.findViewById(R.id.sim2_tel_number);
            sim2PhoneValue = (TextView) rootView.findViewById(R.id.sim2_tel_number_val);
            sim2PhoneValue.setText(sim2Data.get("telNumber"));
            sim2PhoneRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    copyToClipboard(sim2Data.get("telNumber"), "Phone Number");
                }
            });

            // IMEI SIM 2
            sim2ImeiRow = (TableRow) rootView.findViewById(R.id.sim2_imei);
            sim2ImeiValue = (TextView) rootView.findViewById(R.id.sim2_imei_val);
            sim2ImeiValue.setText(sim2Data.get("imei"));
            sim2ImeiRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    copyToClipboard(sim2Data.get("imei"), "IMEI");
                }
            });
        } else {
            // With a single-SIM result, the second block is hidden and the explanatory note is
            // offered instead.
            sim2Icon.setVisibility(View.GONE);
            sim2Container.setVisibility(View.GONE);

            // Bind info text
            shouldBeDualText = (TextView) rootView.findViewById(R.id.sim_infos_should_be_dual);
            shouldBeDualDetail = (TextView) rootView.findViewById(R.id.sim_infos_should_be_dual_txt);
            shouldBeDualText.setVisibility(View.VISIBLE);
            // Each tap switches the detail text between shown and hidden, starting from whatever
            // visibility the layout gives it.
            shouldBeDualText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (shouldBeDualDetail.getVisibility() == View.VISIBLE) {
                        shouldBeDualDetail.setVisibility(View.GONE);
                    } else {
                        shouldBeDualDetail.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void a(Context context) {
        super.a(context);
        FirebaseCrash.log("SI onAttach");
        // Attaching to a context that does not implement OnFragmentInteractionListener fails at
        // once with a RuntimeException naming that context.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        FirebaseCrash.log("SI onCreate");
    }

    @Override
    public void p() {
        super.p();
        FirebaseCrash.log("SI onDetach");
        // Clears the reference set in a(Context), so this object no longer holds the context.
        listener = null;
    }

    public interface OnFragmentInteractionListener {
    }

}
