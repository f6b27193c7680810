/*
 * Draws settings list rows in one of three layouts chosen per item: a profile row, a section
 * header or a plain entry. getItemViewType picks the layout, and getView inflates it only when no
 * recycled view is offered. A ViewHolder stored as the view tag saves repeating the text view
 * lookup. Headers are reported as disabled, so they cannot be clicked.
 */
package com.priviro.services.home.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.model.SettingsItem;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<SettingsItem> {

    /**
     * The same list given to ArrayAdapter; getView and the type methods index into it directly by
     * position.
     */
    List<SettingsItem> list;
    int resource;

    public SettingsAdapter(Context context, int resource,
                           List<SettingsItem> list) {
        super(context, resource, list);

        this.list = list;
        this.resource = resource;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // ListView hands back only a convertView of the same view type, so the holder taken from a
        // recycled view matches the layout chosen for this position.
        int type = getItemViewType(position);

        if ( v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            if (type == 1) {
                v = inflater.inflate(R.layout.list_settings_header, parent, false);
                holder.name = (TextView) v.findViewById(R.id.text1);
            } else if (type == 2) {
                v = inflater.inflate(R.layout.list_settings_profile, parent, false);
                holder.name = (TextView) v.findViewById(R.id.text1);
            } else {
                // Regular entries use the platform's one-line item layout, whose text view has the
                // id android.R.id.text1 rather than the app's R.id.text1.
                v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                holder.name = (TextView) v.findViewById(android.R.id.text1);
            }
            v.setTag(holder);

        } else
            holder = (ViewHolder) v.getTag();

        // A null name hides the text view. Because views are recycled, the visible branch must
        // also set visibility back to VISIBLE.
        if (list.get(position).getName() != null) {
            holder.name.setText(list.get(position).getName());
            holder.name.setVisibility(View.VISIBLE);
        } else {
            holder.name.setVisibility(View.GONE);
        }


        return v;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, which is 0 to 2.
        return 3;
    }


    // 2 = profile row, 1 = section header, 0 = regular entry
    @Override
    public int getItemViewType(int position) {
        // The profile flag is checked first, so an item flagged as both profile and header is
        // drawn as a profile row but is still disabled by isEnabled.
        if (list.get(position).isProfile()) {
            return 2;
        } else if (list.get(position).isHeader()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return !list.get(position).isHeader();
    }

    class ViewHolder {
        TextView name;
        ImageView image;
    }
}
