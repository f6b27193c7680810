/*
 * Renders a mixed list of MasterCategory items, choosing the row from the runtime class. A
 * Profession becomes a section header. A ServiceMenu becomes a menu row. A Service with itemType 3
 * becomes a name-only row. Any other Service becomes a full row with description, duration, price,
 * status, optional extra info, and an edit button or a booking checkbox. Whether fragment is set
 * picks the mode: with a fragment, edit buttons show and checkboxes are hidden, and without one
 * the reverse.
 */
package com.priviro.services.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.settings.artist.FragmentProfessionalServices;
import com.priviro.services.model.MasterCategory;
import com.priviro.services.model.Profession;
import com.priviro.services.model.Service;
import com.priviro.services.model.ServiceMenu;
import com.priviro.services.util.Utility;

import java.util.List;
import java.util.Locale;

public class ProfessionalServicesAdapter<T extends MasterCategory> extends
        ArrayAdapter<T> {

    public FragmentProfessionalServices fragment;
    /**
     * Larger than needed, since getItemViewType only returns 0 to 3.
     */
    static final int TYPE_COUNT = 6;
    public boolean hideAllItems = false;
    /**
     * When true, full service rows add a line with the buffer time and lead time.
     */
    public boolean showMoreInfo = false;
    int typeService;

    static class ViewHolder {
        TextView name;
        TextView description;
        TextView starred;
        ImageButton image;
        Button delete;
        TextView viewImage;
        LinearLayout imageBox;
        TextView duration;
        TextView price;
        Button edit;
        Button star;
        TextView status;
        TextView dash;
        TextView moreInfo;
        CheckBox book;
    }

    List<T> list;
    /**
     * Set only by the first constructor and left null by the second.
     */
    List<T> selected;
    String[] timeUnit;

    /**
     * Leaves fragment null, so service rows show the booking checkbox instead of the edit button.
     */
    public ProfessionalServicesAdapter(Context context, int resource,
                                       List<T> objects, List<T> selected) {
        super(context, resource);
        list = objects;
        this.selected = selected;
        timeUnit = context.getResources().getStringArray(R.array.time_unit_array);
    }

    /**
     * Sets fragment, so service rows show the edit button and hide the checkbox.
     */
    public ProfessionalServicesAdapter(FragmentProfessionalServices fragment,
                                       Context context, int resource, List<T> objects, int typeService) {
        super(context, resource);
        list = objects;
        timeUnit = context.getResources().getStringArray(R.array.time_unit_array);
        this.fragment = fragment;
        this.typeService = typeService;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        final View rowView;
        final T item = list.get(position);
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder viewHolder = new ViewHolder();
            switch (type) {
                case 1:
                    rowView = inflater.inflate(
                            R.layout.list_service_menu_container, parent, false);
                    viewHolder.name = (TextView) rowView
                            .findViewById(R.id.service_type);
                    break;
                case 2:
                    rowView = inflater.inflate(R.layout.list_service_menu,
                            parent, false);
                    viewHolder.name = (TextView) rowView
                            .findViewById(R.id.menu_name);
                    viewHolder.description = (TextView) rowView
                            .findViewById(R.id.menu_short_desc);
                    viewHolder.edit = (Button) rowView
                            .findViewById(R.id.menu_edit);
                    viewHolder.dash = (TextView) rowView.findViewById(R.id.dash);

                    // The typeface is applied once at inflation, and it stays with the view when
                    // it is recycled.
                    viewHolder.edit.setTypeface(AppSettings.getTypeFace(getContext()));
                    break;
                case 3:
                    rowView = inflater.inflate(R.layout.list_service_menu_2,
                            parent, false);
                    viewHolder.name = (TextView) rowView.findViewById(R.id.menu_name);
                    break;
                default:
                    rowView = inflater.inflate(R.layout.list_service, parent,
                            false);
                    viewHolder.name = (TextView) rowView
                            .findViewById(R.id.service_name);
                    viewHolder.description = (TextView) rowView
                            .findViewById(R.id.service_short_desc);
                    viewHolder.duration = (TextView) rowView
                            .findViewById(R.id.service_time);
                    viewHolder.price = (TextView) rowView
                            .findViewById(R.id.service_price);
                    viewHolder.edit = (Button) rowView
                            .findViewById(R.id.service_edit);
                    viewHolder.status = (TextView) rowView
                            .findViewById(R.id.service_status);
                    viewHolder.moreInfo = (TextView) rowView.findViewById(R.id.moreInfo);
                    viewHolder.edit
                            .setTypeface(AppSettings.getTypeFace(getContext()));
                    viewHolder.book = (CheckBox) rowView.findViewById(R.id.service_book);
            }
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
        }
        final ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        switch (type) {
            case 1:
                // The name is uppercased in the default locale, for example "hair" becomes "HAIR
                // SERVICES".
                viewHolder.name.setText(item.name.toUpperCase(Locale.getDefault()) + " SERVICES");
                break;
            case 2:
                // The dash is shown only when there is a description, and the text is cleared
                // otherwise so a recycled row does not keep old text.
                viewHolder.description.setVisibility(View.VISIBLE);
                if (!Utility.isEmpty(((MasterCategory) item).description)) {
                    viewHolder.dash.setVisibility(View.VISIBLE);
                    viewHolder.description.setText(((ServiceMenu) item).description);
                } else {
                    viewHolder.dash.setVisibility(View.GONE);
                    viewHolder.description.setText("");
                }
                viewHolder.name.setText(((ServiceMenu) item).name);
                if (fragment != null) {
                    viewHolder.edit.setVisibility(View.VISIBLE);
                    // In fragment mode the edit button is visible but made non-clickable.
                    viewHolder.edit.setClickable(false);
                } else {
                    viewHolder.edit.setVisibility(View.GONE);
                }
                break;
            case 3:
                viewHolder.name.setText(((Service) item).name);
                break;
            default:
                viewHolder.description.setText(((Service) item).description);
                viewHolder.name.setText(((Service) item).title);
                // The duration is shown as the bare number with no unit.
                String str = String.valueOf(((Service) item).duration);

                viewHolder.duration.setText(str);
                String priceText = ((Service) item).priceDisplay;
                // When priceDisplay is empty, the price is formatted with two decimals in the
                // default locale after a dollar sign. For example, 25.5 gives "$25.50" where the
                // locale uses a dot.
                if (Utility.isEmpty(priceText)) {
                    priceText = "$" + String.format(Locale.getDefault(), "%.2f", ((Service) item).price);
                }
                viewHolder.price.setText(priceText);

                // Forwards a tap on edit to the list's item click with position as both position
                // and id. This requires parent to be a ListView.
                viewHolder.edit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((ListView) parent).performItemClick(convertView, position, position);
                    }
                });
                // A deactivatedAt value wins over publishedAt. A service with neither a
                // deactivation nor an empty publishedAt hides the status.
                if (!Utility.isEmpty(((Service) item).deactivatedAt)) {
                    viewHolder.status.setVisibility(View.VISIBLE);
                    viewHolder.status.setText(R.string.service_deactivated);
                } else if (Utility.isEmpty(((Service) item).publishedAt)) {
                    viewHolder.status.setVisibility(View.VISIBLE);
                    viewHolder.status.setText(R.string.service_unpublished);
                } else {
                    viewHolder.status.setVisibility(View.GONE);
                }
                if (showMoreInfo) {
                    viewHolder.moreInfo.setVisibility(View.VISIBLE);
                    // The text is the buffer label, bufferTimePost and " mins", then on a new line
                    // the advance label and getLeadTimeBooking().
                    viewHolder.moreInfo.setText(getContext().getString(R.string.service_buffer) + " " + ((Service) item).bufferTimePost + " mins\n" +
                            getContext().getString(R.string.service_advance) + " " + ((Service) item).getLeadTimeBooking());
                } else {
                    viewHolder.moreInfo.setVisibility(View.GONE);
                }
                // The mode is fixed by the constructor, so each branch only hides the control it
                // does not use. The checkbox is refreshed from isSelected on every bind.
                if (fragment == null) {
                    viewHolder.edit.setVisibility(View.GONE);
                    viewHolder.book.setChecked(((Service) item).isSelected);
                } else {
                    viewHolder.book.setVisibility(View.GONE);
                }
        }
        return rowView;
    }

    @Override
    public int getCount() {
        return hideAllItems ? 0 : list.size();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        final T item = list.get(position);
        // A Service with itemType 3 gives 3 and any other Service gives 0. A ServiceMenu gives 2,
        // a Profession gives 1, and any other MasterCategory gives 0.
        return item instanceof Service ? (((Service) item).itemType == 3 ? 3 : 0)
                : (item instanceof ServiceMenu ? 2
                : item instanceof Profession ? 1 : 0);
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row, including Profession headers, reports itself as enabled.
        return true;
    }
}
