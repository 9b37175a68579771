/*
 * Robolectric tests for the SIM contacts screen, fed by a fake phonebook provider that is
 * registered under the "icc" authority. The first test selects rows, checks the share button's
 * count and the shown details, then follows the share chooser to the vCard files and reads one
 * through the content resolver. The second test checks the notices shown when the contacts
 * permission is missing or the phonebook has no rows.
 */
package ovh.oft.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ovh.oft.sim.Screens.startMain;
import static ovh.oft.sim.Screens.tapDrawerItem;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    /** The device's SIM phonebook (content://icc/adn), which the host provides. */
    public static class SimPhonebook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Two rows named Bob check that clashing file names get a suffix, and the slash in
            // "Ann/Lee" checks file-name cleanup. The trailing commas in the emails check that
            // empty entries are dropped, and "anrs" gives an extra number.
            MatrixCursor cursor = new MatrixCursor(new String[]{"name", "number", "emails", "anrs"});
            cursor.addRow(new Object[]{"Bob", "0611", "bob@example.org,,", null});
            cursor.addRow(new Object[]{"Bob", "0622", null, "0133"});
            cursor.addRow(new Object[]{"Ann/Lee", "0633", null, null});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void listsTheSimContactsAndSharesTheSelectedOnesAsVCards() throws Exception {
        // Registered before the screen starts, so the fragment's phonebook query reaches this
        // provider.
        Robolectric.setupContentProvider(SimPhonebook.class, "icc");
        MainActivity activity = startMain(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        tapDrawerItem(activity, R.string.sim_card_contacts);

        GridView list = activity.findViewById(R.id.apklistRV);
        assertEquals(3, list.getAdapter().getCount());
        TextView share = activity.findViewById(R.id.sim_contacts_btn_share);
        CheckBox selectAll = activity.findViewById(R.id.sim_contacts_btn_select_all);

        // Taps the second Bob alone: the button reads "Share (1)" and select-all stays unchecked
        // because not every row is selected.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("Share (1)", share.getText().toString());
        assertFalse(selectAll.isChecked());
        selectAll.performClick();
        assertEquals("Share (3)", share.getText().toString());
        assertEquals("Number: 0611\nEmail: bob@example.org",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.contact_item_details)).getText().toString());

        share.performClick();
        // Sharing starts a chooser, and the real send intent sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("text/x-vcard", send.getType());
        ArrayList<Uri> cards = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, cards.size());
        // The second contact named Bob gets "-2" because the first Bob already holds that name.
        assertEquals("content://ovh.oft.sim.fileprovider/vcf/Bob-2.vcf", cards.get(1).toString());
        // The "/" in "Ann/Lee" becomes "_", as a file name cannot hold a slash.
        assertTrue(cards.get(2).toString().endsWith("/Ann_Lee.vcf"));
        try (InputStream card = activity.getContentResolver().openInputStream(cards.get(1))) {
            // vCard 3.0 lines end in CRLF; the main number and the "anrs" number each become a TEL
            // line.
            assertEquals("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob\r\nTEL;TYPE=HOME,VOICE:0622\r\nTEL;TYPE=HOME,VOICE:0133\r\nEND:VCARD",
                    new String(card.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void withoutContactsOrPermissionTheirNoticesShow() {
        // Only the phone permission is granted, so the screen is the missing-permission notice.
        MainActivity activity = startMain(Manifest.permission.READ_PHONE_STATE);
        tapDrawerItem(activity, R.string.sim_card_contacts);
        assertEquals(activity.getString(R.string.sim_contacts_permission_missing), Screens.noticeText(activity));

        // The contacts permission is now granted as well, but no phonebook provider is registered
        // in this test, so the no-contacts notice shows.
        MainActivity granted = startMain(Manifest.permission.READ_CONTACTS);
        tapDrawerItem(granted, R.string.sim_card_contacts);
        assertEquals(granted.getString(R.string.sim_contacts_none), Screens.noticeText(granted));
    }
}
