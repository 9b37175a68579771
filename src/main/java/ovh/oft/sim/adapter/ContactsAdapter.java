/*
 * Shows each SIM contact's name and details with a checkbox, and toggles the contact's selection
 * on a tap. The selection lives in the contact's own map under "selected" as the text "true" or
 * "false", not in the view, so a recycled row shows the right state on its next bind. After each
 * toggle the fragment is asked to refresh its share button.
 */
package ovh.oft.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import ovh.oft.sim.ContactsFragment;
import ovh.oft.sim.R;

/**
 * Lists the SIM contacts; tapping one toggles its selection.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactHolder> {
    private ContactsFragment fragment;
    private ArrayList<HashMap<String, String>> contacts;

    public ContactsAdapter(ContactsFragment fragment, ArrayList<HashMap<String, String>> contacts) {
        this.fragment = fragment;
        this.contacts = contacts;
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView details;
        CheckBox selected;

        ContactHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.contact_item_name);
            details = (TextView) itemView.findViewById(R.id.contact_item_details);
            selected = (CheckBox) itemView.findViewById(R.id.contact_item_selected);
        }
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(final ContactHolder holder, int position) {
        final HashMap<String, String> contact = contacts.get(position);
        holder.name.setText(contact.get("name"));
        holder.details.setText(contact.get("details"));
        // Every contact map needs a "selected" value, or this line throws; the checkbox only
        // mirrors the map.
        holder.selected.setChecked(contact.get("selected").equals("true"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored text: "true" gives false, and any other value gives true.
                boolean selected = !contact.get("selected").equals("true");
                // Written back into the shared map before the refresh call, so anything reading
                // the same list sees the new state.
                contact.put("selected", String.valueOf(selected));
                holder.selected.setChecked(selected);
                fragment.refreshShareButton();
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }
}
