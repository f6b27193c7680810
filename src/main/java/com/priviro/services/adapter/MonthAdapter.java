/*
 * Lays out a month calendar as a list in which each entry is either a month header or a row of day
 * cells. getView inflates one of two layouts by row type and keeps the found views in a ViewHolder
 * tag for reuse. Day cells are numbered from the row's start offset. Each cell is coloured by
 * whether monthList has a date key for it and whether that key's list is empty. Tapping a valid
 * day hands the key to the OnDateClick callback.
 */
package com.priviro.services.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.MonthRow;
import com.priviro.services.ui.professional.FragmentProfessionalMyScheduleMonth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MonthAdapter extends ArrayAdapter<MonthRow> {

    int resource;
    List<MonthRow> list;
    boolean isConversation;
    int boxHeight;
    Drawable placeHolder;
    HashMap<String, ArrayList<String>> monthList;
    FragmentProfessionalMyScheduleMonth.OnDateClick onDateClick;
    String[] months;

    public MonthAdapter(Context context, int resource, List<MonthRow> items, HashMap<String, ArrayList<String>> monthList, FragmentProfessionalMyScheduleMonth.OnDateClick onDateClick) {
        super(context, resource, items);
        list = items;
        this.resource = resource;
        this.monthList = monthList;
        this.onDateClick = onDateClick;
        months = context.getResources().getStringArray(R.array.month_unit_array);
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows are type 1 and day rows type 0; with a view type count of 2, a convertView
        // passed in always comes from a row of the same type.
        return list.get(position).isLabel ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;

        // Computed once on first use: one seventh of the width from AppSettings.getWidth, less
        // AppSettings.getPixel of 4, so seven cells fit across.
        if (boxHeight == 0) {
            boxHeight = (int) ((AppSettings.getWidth(getContext()) / 7) - AppSettings.getPixel(getContext(), 4.0F));
        }

        int type = getItemViewType(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final ViewHolder viewHolder = new ViewHolder();

            if (type == 1) {
                rowView = inflater.inflate(R.layout.list_booking_month_header, parent, false);
                viewHolder.month = (TextView) rowView.findViewById(R.id.month);
            } else {
                rowView = inflater.inflate(R.layout.list_booking_month_row, parent, false);
                viewHolder.row = (LinearLayout) rowView.findViewById(R.id.row);
                // Stores the day text colour from the layout, so days without entries can return
                // to it after a recycled cell was painted white or gray.
                viewHolder.dayColor = ((TextView) viewHolder.row.getChildAt(0)).getTextColors();
            }
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
        }

        ViewHolder viewHolder = (ViewHolder) rowView.getTag();

        final MonthRow m = list.get(position);

        if (type == 1) {
            viewHolder.month.setText(months[m.month] + " " + m.year);
        } else {
            for (int i = 0; i < viewHolder.row.getChildCount(); i++) {
                // start is an offset: with start -2, the first three cells get days -1, 0 and 1,
                // so the first two stay blank.
                int day = m.start + i + 1;
                int month = m.month;

                final TextView getTextView = (TextView) viewHolder.row.getChildAt(i);
                // Cleared first because a recycled cell may carry a listener for another date, and
                // blank cells must not keep it.
                getTextView.setOnClickListener(null);
                getTextView.setHeight(boxHeight);

                // Only days from 1 to maxOffset get a number, a colour and a listener.
                if (day > 0 && day <= m.maxOffset) {
                    getTextView.setText("" + day);

                    // Key is year, month and day, zero-padded to 4, 2 and 2 digits and joined by
                    // hyphens, with m.month used as stored; it must match the keys in monthList.
                    String key = String.format(Locale.getDefault(), "%04d-%02d-%02d", m.year, month, day);
                    // A key with a non-empty list shows white on green, a key with an empty list
                    // shows gray, and a missing key keeps the layout colour.
                    if (monthList.containsKey(key)) {
                        if (monthList.get(key).size() > 0) {
                            getTextView.setTextColor(Color.WHITE);
                            getTextView.setBackgroundResource(R.drawable.round_button_green);
                        } else {
                            getTextView.setTextColor(Color.GRAY);
                            getTextView.setBackgroundResource(android.R.color.transparent);
                        }
                    } else {
                        getTextView.setTextColor(viewHolder.dayColor);
                        getTextView.setBackgroundResource(android.R.color.transparent);
                    }

                    // The key is kept on the view so the shared kind of listener reads the date
                    // from the view it is given.
                    getTextView.setTag(key);
                    getTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onDateClick != null) onDateClick.onDateClick((String) v.getTag());
                        }
                    });
                } else {
                    // Blank cells lose their text and background but keep the text colour they
                    // last had.
                    getTextView.setText("");
                    getTextView.setBackgroundResource(android.R.color.transparent);
                }
            }
        }
        return rowView;
    }

    /**
     * Holds month for header rows, or row and dayColor for day rows; only the fields for that row
     * type are set.
     */
    class ViewHolder {
        TextView month;
        LinearLayout row;
        ColorStateList dayColor;
    }

}
