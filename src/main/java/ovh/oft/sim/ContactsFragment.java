package ovh.oft.sim;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.HashMap;

import ovh.oft.sim.adapter.ContactsAdapter;
import ovh.oft.sim.util.ColumnCalculator;
import ovh.oft.sim.util.FileNameSanitizer;
import ovh.oft.sim.util.ShareFiles;

/**
 * View the SIM contacts
 */
public class ContactsFragment extends android.support.v4.b.l {

    /**
     * The list of contacts
     */
    private ArrayList<HashMap<String, String>> contacts;

    /**
     * The RecyclerView
     */
    private RecyclerView recyclerView;

    /**
     * Built by showContactsList over the same list object as contacts, so edits to the maps'
     * "selected" values appear once refreshList redraws it.
     */
    private ContactsAdapter contactsAdapter;
    private View rootView;
    /**
     * Bound only when the full contacts layout is inflated. With the permission-missing or empty
     * layout it stays null, so refreshShareButton and refreshList must not run in those states.
     */
    private CheckBox selectAllCheckBox;
    private TextView shareButton;

    /**
     * Holds the attaching context once it passes the interface check in a(Context), and is cleared
     * again in p().
     */
    private OnFragmentInteractionListener listener;

    public ContactsFragment() {
    }

    /**
     * Convert a cursor data row into a HashMap object
     */
    private HashMap<String, String> buildContact(Cursor cursor) {
        // FirebaseCrash.log records a breadcrumb that is attached to any later crash report; every
        // method here starts this way.
        FirebaseCrash.log("SCFrag getCursorData");

        // These defaults cover columns the cursor lacks. A row without a "name" column still gets
        // the R.string.no_name text, and the other fields start empty so the checks below skip
        // them.
        String name = b().getString(R.string.no_name), number = "", emails = "", anrs = "", details = "";
        HashMap<String, String> contact = new HashMap<>();

        // getColumnIndex returns -1 for an absent column, so a value is read only when its column
        // exists. A present column can still hold null, which is why the checks below test for
        // null as well as for empty.
        if (cursor.getColumnIndex("name") != -1)
            name = cursor.getString(cursor.getColumnIndex("name"));
        if (cursor.getColumnIndex("number") != -1)
            number = cursor.getString(cursor.getColumnIndex("number"));
        if (cursor.getColumnIndex("emails") != -1)
            emails = cursor.getString(cursor.getColumnIndex("emails"));
        if (cursor.getColumnIndex("anrs") != -1)
            anrs = cursor.getString(cursor.getColumnIndex("anrs"));

        // Append details
        if (number != null && !number.equals("")) {
            // A newline is added only between entries, so details never starts with one.
            if (!details.equals("")) {
                details += "\n";
            }
            details += a(R.string.sim_contacts_number) + ": " + number;
        }
        if (emails != null && !emails.equals("")) {
            for (String email : emails.split(",")) {
                if (!email.equals("")) {
                    if (!details.equals("")) {
                        details += "\n";
                    }
                    details += a(R.string.sim_contacts_email) + ": " + email;
                }
            }
        }
        if (anrs != null && !anrs.equals("")) {
            // Additional numbers are split on commas the same way emails are.
            for (String anr : anrs.split(",")) {
                if (!anr.equals("")) {
                    if (!details.equals("")) {
                        details += "\n";
                    }
                    details += a(R.string.sim_contacts_anr) + ": " + anr;
                }
            }
        }

        // The raw number, emails and anrs strings are stored next to the formatted details so that
        // shareSelected can rebuild the vCard from them.
        contact.put("name", name);
        contact.put("number", number);
        contact.put("emails", emails);
        contact.put("anrs", anrs);
        contact.put("details", details);
        // Every contact starts unselected. countSelected and shareSelected compare this value with
        // the string "true", so it must stay a string and must not be missing.
        contact.put("selected", "false");

        return contact;
    }

    /**
     * Update the share button label to show the number of selected items
     */
    public void refreshShareButton() {
        // Precondition: rootView must be the full contacts layout and selectAllCheckBox must be
        // bound, because both are used without null checks.
        FirebaseCrash.log("SCFrag refreshBtnBar");

        // Refresh the select all checkbox
        selectAllCheckBox.setChecked(areAllSelected());

        // Refresh the share button
        TextView shareButton = (TextView) rootView.findViewById(R.id.sim_contacts_btn_share);
        // Example: with 3 of 10 contacts selected, the label becomes the R.string.share_btn text
        // followed by " (3)". With none selected, the count suffix is dropped.
        int countSelected = countSelected();
        if (countSelected > 0) {
            shareButton.setText(a(R.string.share_btn) + " (" + countSelected + ")");
        } else {
            shareButton.setText(a(R.string.share_btn));
        }
    }

    /**
     * Check if all the contacts are selected or not
     */
    public boolean areAllSelected() {
        FirebaseCrash.log("SCFrag areAllContactsSelected");
        // On an empty list this returns true, since the size 0 equals the 0 selected.
        return contacts.size() == countSelected();
    }

    /**
     * Return the number of selected contacts
     */
    public int countSelected() {
        FirebaseCrash.log("SCFrag selectAllApps");
        int selectedCount = 0;
        // The count is recomputed by a full scan on every call rather than cached, so it always
        // matches the current "selected" values.
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).get("selected").equals("true")) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * Select all the contacts
     */
    public void selectAll() {
        FirebaseCrash.log("SCFrag selectAllApps");
        for (int i = 0; i < contacts.size(); i++) {
            // The shared maps are overwritten in place, so the adapter, which holds the same list,
            // shows the change once refreshList redraws it.
            contacts.get(i).put("selected", "true");
        }
        refreshList();
    }

    /**
     * Unselect all the contacts
     */
    public void unselectAll() {
        FirebaseCrash.log("SCFrag unselectAllApps");
        for (int i = 0; i < contacts.size(); i++) {
            contacts.get(i).put("selected", "false");
        }
        refreshList();
    }

    /**
     * Refresh the list of contacts
     */
    public void refreshList() {
        FirebaseCrash.log("SCFrag refreshList");
        // Requires contactsAdapter, which exists only after showContactsList has run. The share
        // label and checkbox are then updated to match the new selection.
        contactsAdapter.e();
        refreshShareButton();
    }

    /**
     * Build an array of HashMaps containing SIM contacts
     */
    public void loadContacts() {
        FirebaseCrash.log("SCFrag getContactsList");

        // A new list is created on every call, so reloading drops any earlier selection. If the
        // query fails before adding rows, the list stays empty and the caller shows the
        // no-contacts layout.
        contacts = new ArrayList<>();
        try {
            Uri simUri = Uri.parse("content://icc/adn");
            // A null projection, selection and sort order ask for every column and row the
            // provider offers; buildContact then picks out the columns it knows.
            Cursor simCursor = b().getContentResolver().query(simUri, null, null, null, null);
            if (null != simCursor) {
                if (simCursor.getCount() > 0) {
                    while (simCursor.moveToNext()) {
                        contacts.add(buildContact(simCursor));
                    }
                }
                // The cursor is closed only on the normal path. An exception while reading rows
                // skips this line and goes to the catch.
                simCursor.close();
            }
        } catch (Exception e) {
            // Failures are logged and reported instead of thrown, and any rows read before the
            // failure stay in contacts.
            FirebaseCrash.log("SCFrag getContactsList Exception : " + e.getMessage());
            FirebaseCrash.report(e);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        FirebaseCrash.log("SCFrag onCreateView");

        // Setting the title is wrapped so that a failure there, including the cast to
        // AppCompatActivity, is reported without stopping the view from being built.
        try {
            // Set the title
            c().setTitle(b(R.string.sim_card_contacts));
            ((android.support.v7.app.AppCompatActivity) c()).f().a(b(R.string.sim_card_contacts));
        } catch (Exception e) {
            FirebaseCrash.log("SCFrag onCreateView Exception : " + e.getMessage());
            FirebaseCrash.report(e);
        }

        // One of three layouts is chosen. It is a permission notice when
        // MainActivity.hasPermission reports READ_CONTACTS missing, an empty-state layout when
        // loading yields no contacts, and otherwise the list with its buttons. Only the list
        // layout binds recyclerView, the adapter, the checkbox and the share button.
        if (!((MainActivity)c()).hasPermission(b(), Manifest.permission.READ_CONTACTS)) {
            rootView = inflater.inflate(R.layout.fragment_sim_contacts_permission_missing, container, false);
        }
        else {
            loadContacts();

            if (contacts.size() == 0) {
                rootView = inflater.inflate(R.layout.fragment_sim_contacts_none, container, false);
            }
            else {
                rootView = inflater.inflate(R.layout.fragment_sim_contacts, container, false);

                // Get the RecyclerView
                recyclerView = (RecyclerView) rootView.findViewById(R.id.apklistRV);

                // Show the list of contacts
                showContactsList();

                // Bind the select all button
                selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.sim_contacts_btn_select_all);
                // The checkbox's state after the click drives the bulk change: checked selects
                // every contact and unchecked clears them all.
                selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleSelectAll(selectAllCheckBox.isChecked());
                    }
                });

                shareButton = (TextView) rootView.findViewById(R.id.sim_contacts_btn_share);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap with nothing selected does nothing, so no empty share is started.
                        if (countSelected() > 0) {
                            shareSelected();
                        }
                    }
                });
            }
        }

        return rootView;
    }

    @Override
    public void a(Context context) {
        super.a(context);
        FirebaseCrash.log("SCFrag onAttach");
        // Attaching to a context that does not implement OnFragmentInteractionListener fails at
        // once with a RuntimeException naming that context.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Shows the list of contacts
     */
    public void showContactsList() {
        FirebaseCrash.log("SCFrag showAppsList");

        // Needs recyclerView to be bound and contacts to be loaded first. A new adapter replaces
        // any previous one.
        recyclerView.invalidate();

        // Set the adapter and a grid layout manager
        contactsAdapter = new ContactsAdapter(this, contacts);
        // The grid's column count comes from ColumnCalculator, which is given the context and 360.
        recyclerView.setLayoutManager(new GridLayoutManager(b(), new ColumnCalculator().getColumnCount(b(), 360)));
        recyclerView.setAdapter(contactsAdapter);
    }

    /**
     * Share all the vcf files for the selected contacts
     */
    public void shareSelected() {
        FirebaseCrash.log("SCFrag shareSelectedContacts");

        ArrayList<HashMap<String, String>> cardsToShare = new ArrayList<>();
        HashMap<String, String> cardToShare;
        ArrayList<String> fileNames = new ArrayList<>();

        // Contacts keep their list order, and only those whose "selected" value is "true" become
        // cards.
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).get("selected").equals("true")) {
                // Build the vcard of the contact
                HashMap<String, String> contact = contacts.get(i);
                String vcard = "";
                // Lines end in CRLF, as vCard text uses. The final END:VCARD line has no line
                // ending.
                vcard += "BEGIN:VCARD\r\nVERSION:3.0\r\n";
                // Name and number are written only when non-empty, so a contact without them still
                // yields a card with the BEGIN, VERSION and END lines.
                if (contact.get("name") != null && !contact.get("name").equals(""))
                    vcard += "FN:" + contact.get("name") + "\r\n";
                if (contact.get("number") != null && !contact.get("number").equals(""))
                    vcard += "TEL;TYPE=HOME,VOICE:" + contact.get("number") + "\r\n";

                if (contact.get("emails") != null && !contact.get("emails").equals("")) {

                    for (String email : contact.get("emails").split(",")) {
                        if (!email.equals("")) {
                            vcard += "EMAIL;TYPE=PREF,INTERNET:" + email + "\r\n";
                        }
                    }
                }

                if (contact.get("anrs") != null && !contact.get("anrs").equals("")) {

                    // Each additional number is written as another home voice TEL line, with the
                    // same type as the main number.
                    for (String anr : contact.get("anrs").split(",")) {
                        if (!anr.equals("")) {
                            vcard += "TEL;TYPE=HOME,VOICE:" + anr + "\r\n";
                        }
                    }
                }

                vcard += "END:VCARD";

                cardToShare = new HashMap<>();
                // Duplicate file names get a numeric suffix starting at 2, so three selected
                // contacts named Bob give Bob.vcf, Bob-2.vcf and Bob-3.vcf. The check compares
                // sanitized names, so two different names that sanitize to the same text also get
                // suffixes.
                String fileName = (new FileNameSanitizer().sanitize(contact.get("name"))) + ".vcf";
                int index = 2;
                while (fileNames.contains(fileName)) {
                    fileName = (new FileNameSanitizer().sanitize(contact.get("name"))) + "-" + index + ".vcf";
                    index++;
                }
                fileNames.add(fileName);
                cardToShare.put("name", fileName);
                cardToShare.put("data", vcard);
                cardsToShare.add(cardToShare);
            }
        }

        // Share files
        ShareFiles shareFilesHelper = new ShareFiles();
        // Each card map carries its file name under "name" and its text under "data". ShareFiles
        // receives them with the "vcf" label and the text/x-vcard MIME type.
        shareFilesHelper.cacheAndShareFiles(b(), "vcf", "text/x-vcard", cardsToShare);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        FirebaseCrash.log("SCFrag onCreate");
    }

    /**
     * Called when the select-all button is selected or unselected
     */
    public void toggleSelectAll(boolean checked) {
        FirebaseCrash.log("SCFrag simContactsToggleSelectAll");

        // Called by the select-all checkbox listener with the checkbox's new state.
        if (checked) {
            selectAll();
        } else {
            unselectAll();
        }
    }

    @Override
    public void i() {
        super.i();
        FirebaseCrash.log("SCFrag onStart");
    }

    @Override
    public void l() {
        super.l();
        FirebaseCrash.log("SCFrag onStop");
    }

    @Override
    public void p() {
        super.p();
        FirebaseCrash.log("SCFrag onDetach");
        // Drops the reference taken in a(Context), so this object no longer holds the context
        // after this point.
        listener = null;
    }

    public interface OnFragmentInteractionListener {
    }

}
