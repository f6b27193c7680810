/*
 * A RecyclerView adapter that shows one row per Country: the calling code with a "+" prefix, the
 * name, and a radio button that mirrors the country's selected flag. A separator line is hidden on
 * the last row only. Tapping the radio button posts a CountryItemSelectedEvent with the row's
 * current adapter position on the default EventBus. The adapter never changes the selected flags
 * itself, so the checked state shown after a rebind comes only from the list.
 */
package com.priviro.services.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.event.CountryItemSelectedEvent;
import com.priviro.services.model.Country;
import com.priviro.services.util.Utility;
import com.priviro.services.view.FontText;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {

    Context mContext;
    List<Country> mList;

    public CountryAdapter(Context context, List<Country> countries) {
        mContext = context;
        mList = countries;
    }

    @Override
    public CountryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        viewHolder.countryCode = (FontText) itemView.findViewById(R.id.tv_country_code);
        viewHolder.countryName = (FontText) itemView.findViewById(R.id.tv_country_name);
        viewHolder.radioButton = (RadioButton) itemView.findViewById(R.id.rb_country);
        viewHolder.separator = itemView.findViewById(R.id.v_separator);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Country country = mList.get(position);
        // A callingCode of 44 is shown as "+44".
        String callingCode = "+" + country.callingCode;
        holder.countryCode.setText(callingCode);
        holder.countryName.setText(country.name);

        // Both branches set the visibility because a recycled holder keeps the previous row's
        // state.
        if(lastItem(position)) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }

        // The check state is always reset from the model, so a holder recycled from a selected row
        // does not stay checked.
        if (country.selected) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }

        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row is bound, so it
                // stays correct after rows move. It can be RecyclerView.NO_POSITION if the holder
                // is no longer bound.
                EventBus.getDefault().post(new CountryItemSelectedEvent(holder.getAdapterPosition()));
            }
        });
    }

    private boolean lastItem(int position) {
        return position == (mList.size() - 1);
    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever Utility.isEmpty reports the list empty, and the list's size
        // otherwise.
        return Utility.isEmpty(mList) ? 0 : mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView countryCode;
        TextView countryName;
        RadioButton radioButton;
        View separator;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
