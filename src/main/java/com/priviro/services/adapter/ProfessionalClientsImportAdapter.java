/*
 * Lists phone contacts as selectable rows, each showing a name, a summary of the first phone
 * entry, a Glide-loaded photo and a checkbox. The contacts live in the list field, not in
 * ArrayAdapter's own storage, which is why getCount is overridden. getItemViewType always returns
 * 0, so every row uses list_client_select, and the list_noclients branch in getView is taken only
 * for type 1.
 */
package com.priviro.services.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviro.services.R;
import com.priviro.services.model.PhoneContact;
import com.priviro.services.model.Service;
import com.priviro.services.util.Utility;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProfessionalClientsImportAdapter extends ArrayAdapter<Service> {

    static class ViewHolder {
        ImageView photo;
        TextView name;
        TextView desc;
        CheckBox check;
    }

    /**
     * Kept by reference from the constructor, so changes the caller makes to this list show up
     * after the adapter is notified.
     */
    List<PhoneContact> list;

    public ProfessionalClientsImportAdapter(Context context, int resource,
                                            List<PhoneContact> objects) {
        // No objects are handed to ArrayAdapter here. getCount reads list instead.
        super(context, resource);
        list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        final View rowView;

        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder viewHolder = new ViewHolder();
            // The no-clients row holds only desc. The binding step below skips type 1 rows.
            if (type == 1) {
                rowView = inflater.inflate(R.layout.list_noclients, parent,
                        false);
                viewHolder.desc = (TextView) rowView
                        .findViewById(R.id.no_clients);
            } else {
                rowView = inflater.inflate(R.layout.list_client_select, parent,
                        false);
                viewHolder.photo = (ImageView) rowView
                        .findViewById(R.id.photo);
                viewHolder.name = (TextView) rowView.findViewById(R.id.name);
                viewHolder.desc = (TextView) rowView.findViewById(R.id.desc);
                viewHolder.check = (CheckBox) rowView.findViewById(R.id.check);
            }
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
        }
        final ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        if (type != 1) {
            final PhoneContact s = list.get(position);
            // lastName is appended after a space only when it is non-null.
            String name = s.firstName;
            if (s.lastName != null) {
                name += " " + s.lastName;
            }
            viewHolder.name.setText(name);
            String desc = "";
            Iterator it = null;
            final int pCount = s.phones.size();
            // Only the first entry of the first phone map is shown, with its key in brackets and
            // its value after it. Example: {"mobile":"555"} with 3 maps in total gives "(mobile)
            // 555", then "\n+2 ", then the R.string.number text and a trailing "s". With 2 maps it
            // gives "+1 " and no "s".
            if (pCount > 0 && !Utility.isEmpty(s.phones.get(0))) {
                it = s.phones.get(0).entrySet().iterator();
                String type1 = "";
                String phone = "";
                // If the first map yields no entry, both parts stay empty and desc becomes "() ".
                if (it.hasNext()) {
                    final Map.Entry<String, String> pair = (Map.Entry<String, String>) it
                            .next();
                    type1 = pair.getKey();
                    phone = pair.getValue();
                }
                desc += "(" + type1 + ") " + phone;
                if (pCount > 1) {
                    desc += "\n+" + (pCount - 1) + " "
                            + getContext().getString(R.string.number);
                }
                if (pCount > 2) {
                    desc += "s";
                }
            }
            // Set on every bind, even when empty, so a recycled row never keeps an earlier
            // contact's numbers.
            viewHolder.desc.setText(desc);
            Glide.with(getContext()).load(s.userImg)
                    .placeholder(R.drawable.ic_contact)
                    .into(viewHolder.photo);

            // The checkbox is set from the model on every bind, so a recycled row does not keep
            // the previous contact's checked state.
            viewHolder.check.setChecked(s.isSelected());
        }
        return rowView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
