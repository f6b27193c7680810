/*
 * Renders each choice object as a single text block in a list or spinner, painting it pink with
 * white text when its id matches the currently chosen date, time or location, and grey with grey
 * text otherwise. The adapter's type decides whether entries without an address are compared with
 * the chosen date or the chosen time. Entries with an address are compared with the chosen
 * location whatever the type. Drop-down rows are built by getView and then have two extra views
 * hidden for address entries.
 */
package com.priviro.services.home.customer.booking;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.util.Utility;

import java.util.List;

public class BoxAdapter extends ArrayAdapter<FragmentServiceBookingV2.ChooseObject> {
    /**
     * Holds the list passed to the constructor; getCount and getView read entries from it directly
     * by position.
     */
    List<FragmentServiceBookingV2.ChooseObject> list;
    /**
     * Expected to be one of the TYPE_ constants; getView only tests TYPE_DATE and TYPE_TIME, so
     * under any other type an entry without an address is drawn grey.
     */
    int type;
    public final static int TYPE_DATE = 1, TYPE_TIME = 2, TYPE_PAYMENT = 3, TYPE_LOCATION = 4;

    /**
     * Overwritten on every getView call, so it only ever refers to the background of the row bound
     * last.
     */
    GradientDrawable drawable;

    private String chosenDate;
    private String chosenTime;
    private String chosenLocation;

    public BoxAdapter(Context context, int textViewResourceId, List<FragmentServiceBookingV2.ChooseObject> objects, String chosenDate, String chosenTime, String chosenLocation, int type) {
        super(context, textViewResourceId, objects);
        this.list = objects;
        this.chosenDate = chosenDate;
        this.chosenTime = chosenTime;
        this.chosenLocation = chosenLocation;
        this.type = type;
    }

    /**
     * The setters only store the new choice; rows change colour when the adapter view next redraws
     * them.
     */
    public void setChosenDate(String chosenDate) {
        this.chosenDate = chosenDate;
    }

    public void setChosenTime(String chosenTime) {
        this.chosenTime = chosenTime;
    }

    public void setChosenLocation(String chosenLocation) {
        this.chosenLocation = chosenLocation;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        // Reuses getView so drop-down rows get the same text and highlight colours as the closed
        // view.
        View v = getView(position, cnvtView, prnt);
        FragmentServiceBookingV2.ChooseObject chooseObject = list.get(position);
        if (chooseObject.address != null) {
            v.findViewById(R.id.white).setVisibility(View.GONE);
            v.findViewById(R.id.grey).setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public int getCount() {
        // Utility.isEmpty guards the list before size() is read; otherwise the count is 0.
        if (!Utility.isEmpty(list)) {
            return list.size();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FragmentServiceBookingV2.ChooseObject chooseObject = list.get(position);

        View rowView = convertView;
        ViewHolder viewHolder;

        // A new row inflates the layout once and caches its TextView in a ViewHolder tag, so a
        // recycled row skips findViewById.
        if(rowView == null) {
            LayoutInflater inflater = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            viewHolder = new ViewHolder();
            rowView = inflater.inflate(R.layout.list_choose_block, parent, false);
            viewHolder.info = (TextView)rowView.findViewById(R.id.info);
            rowView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)rowView.getTag();
        }

        viewHolder.info.setText(chooseObject.info);
        // The info view's background must be a GradientDrawable for this cast and for setColor to
        // work.
        drawable = (GradientDrawable) viewHolder.info.getBackground();
        if (chooseObject.address == null) { // date or time
            // For example, an entry with id "3" under TYPE_TIME turns pink only when chosenTime is
            // "3"; under TYPE_DATE the same entry is compared with chosenDate instead.
            if ((type == TYPE_DATE && chosenDate.equals(chooseObject.id)) ||
                    (type == TYPE_TIME && chosenTime.equals(chooseObject.id))) {
                drawable.setColor(ContextCompat.getColor(getContext(), R.color.pink500));
                viewHolder.info.setTextColor(Color.WHITE);
            } else {
                drawable.setColor(ContextCompat.getColor(getContext(), R.color.greyBlue_100));
                viewHolder.info.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_500));
            }
        } else {
            if (chosenLocation.equals(chooseObject.id)) {
                drawable.setColor(ContextCompat.getColor(getContext(), R.color.pink500));
                viewHolder.info.setTextColor(Color.WHITE);
            } else {
                drawable.setColor(ContextCompat.getColor(getContext(), R.color.greyBlue_100));
                viewHolder.info.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_500));
            }
        }
        return rowView;
    }

    /**
     * Caches the row's text view so recycled rows can be rebound without looking it up again.
     */
    class ViewHolder {
        TextView info;
    }
}
