/*
 * Binds each already formatted time string to the TextView of an item_choose_time block, inflating
 * a block only when no recycled view is given and keeping its TextView in a ViewHolder on the
 * view's tag.
 */
package com.priviro.services.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priviro.services.R;

import java.util.List;

/**
 * The free time slots of a day (already formatted for display, e.g. "2:30 PM"), shown as tappable
 * blocks in the grid of {@link com.priviro.services.ui.main.FragmentServiceBookingChooseTime}.
 */
public class ChooseTimeAdapter extends ArrayAdapter<String> {

    private final List<String> times;

    public ChooseTimeAdapter(Context context, List<String> times) {
        super(context, R.layout.item_choose_time, times);
        // The same list given to the superclass; getCount, getItem and getView read it directly.
        this.times = times;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return times == null ? 0 : times.size();
    }

    @Override
    public String getItem(int position) {
        return times.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            // Inflating against the parent without attaching gives the block the grid's layout
            // params.
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.item_choose_time, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.time = (TextView) rowView.findViewById(R.id.time);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.time.setText(times.get(position));
        return rowView;
    }

    static class ViewHolder {
        TextView time;
    }
}
