/*
 * Shows a list of neighbourhoods, each with a radio button, and keeps a single selection in
 * selectedNeighbourhood, with lastChecked pointing at the radio button that was last checked.
 * Tapping a row's text unchecks the previous button, records the new item, checks its button and
 * posts a sticky NeighbourhoodSelectionUpdateEvent plus a ClearSelectedLocationEvent. Binding
 * decides each button's state: a row whose address matches the current selection, ignoring case,
 * is checked; with no selection, the "All" row is checked unless clearSelection has set clearAll.
 * selectNeighbourhood and clearSelection change the selection from outside, rebind rows and post
 * the same sticky event.
 */
package com.priviro.services.home.customer.shops.filter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.priviro.services.R;
import com.priviro.services.event.ClearSelectedLocationEvent;
import com.priviro.services.event.NeighbourhoodSelectionUpdateEvent;
import com.priviro.services.model.Neighbourhood;
import com.priviro.services.util.Utility;
import com.priviro.services.view.FontText;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NeighbourhoodsFilterAdapter extends RecyclerView.Adapter<NeighbourhoodsFilterAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        FrameLayout item;
        FontText neighbourhoodsItem;
        RadioButton radioButton;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.fl_discovery_filter_neighbourhoods_item);
            neighbourhoodsItem = itemView.findViewById(R.id.textv_discovery_filter_neighbourhoods_item_text);
            radioButton = itemView.findViewById(R.id.rb_discovery_filter_neighbourhoods_item);
        }
    }

    private static final String ALL_NEIGHBOURHOODS = "All";
    Activity activity;
    List<Neighbourhood> mItems;
    Neighbourhood selectedNeighbourhood;
    /**
     * The button last checked by a tap or a bind; a tap unchecks it directly, so only one button
     * appears checked without rebinding the whole list.
     */
    RadioButton lastChecked;
    /**
     * A single event instance, updated and posted again on every change rather than created anew.
     */
    NeighbourhoodSelectionUpdateEvent neighbourhoodSelectionUpdateEvent;

    // set by clearSelection(); stops the "All" item from being selected by default
    private boolean clearAll;

    public NeighbourhoodsFilterAdapter(Activity activity, List<Neighbourhood> neighbourhoods, Neighbourhood selectedNeighbourhood) {
        this.activity = activity;
        this.mItems = neighbourhoods;
        this.selectedNeighbourhood = selectedNeighbourhood;
        neighbourhoodSelectionUpdateEvent = new NeighbourhoodSelectionUpdateEvent();
    }

    @Override
    public NeighbourhoodsFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_neighbourhoods_filter, parent, false);
        return new ViewHolder(itemRoot);

    }

    @Override
    public void onBindViewHolder(NeighbourhoodsFilterAdapter.ViewHolder viewHolder, final int position) {
        Neighbourhood neighbourhood = mItems.get(position);

        String address = neighbourhood.getAddress();
        viewHolder.neighbourhoodsItem.setText(address);
        RadioButton radioButton = viewHolder.radioButton;
        // The listener captures this bind's position, so the tap acts on the item that was bound
        // here.
        viewHolder.neighbourhoodsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.isEmpty(lastChecked)) {
                    lastChecked.setChecked(false);
                }
                // The selection is recorded before the event is posted, so subscribers receive the
                // tapped item.
                updateSelectedNeighbourhood(position, true);
                Neighbourhood neighbourhood = mItems.get(position);
                String MRTName = neighbourhood.getAddress();
                if (MRTName.equals("All")) {
                    MRTName += " MRT";
                }
                lastChecked = radioButton;
                radioButton.setChecked(true);
                informSubscribersChangeInSelection();
                EventBus.getDefault().post(new ClearSelectedLocationEvent());
            }
        });

        if (!Utility.isEmpty(selectedNeighbourhood)) { // an explicit selection takes precedence over the default
            // Matching is on address text ignoring case, so every row whose address equals the
            // selected one is checked.
            if (neighbourhood.getAddress().equalsIgnoreCase(selectedNeighbourhood.getAddress())) {
                viewHolder.radioButton.setChecked(true);
                lastChecked = radioButton;
            }
            else {
                viewHolder.radioButton.setChecked(false);
            }
        }
        else if (ALL_NEIGHBOURHOODS.equalsIgnoreCase(address)) { // by default select first which is All Neighbourhoods
            if (!clearAll) {
                radioButton.setChecked(true);
                lastChecked = radioButton;
                // This stores mItems.get(0) as the selection, not this row's item, which is the
                // All row when it is first as the comment above expects; no event is posted here,
                // so subscribers learn of this default only on a later post.
                updateSelectedNeighbourhood(0, true);
            } else {
                radioButton.setChecked(false);
            }
        }
        else {
            radioButton.setChecked(false);
        }
    }

    /**
     * Only a true flag changes anything; with false the selection is left as it is.
     */
    private void updateSelectedNeighbourhood(int position, boolean checked) {
        Neighbourhood neighbourhood = mItems.get(position);
        if(checked) selectedNeighbourhood = neighbourhood;
    }

    /**
     * Rebinds every row so the checked buttons follow the new selection, then posts it to
     * subscribers.
     */
    public void selectNeighbourhood(int position) {
        Neighbourhood neighbourhood = mItems.get(position);
        selectedNeighbourhood = neighbourhood;
        notifyDataSetChanged();
        informSubscribersChangeInSelection();
    }

    /**
     * With clearAll set and the selection null, rebinding sends every row, including All, to the
     * unchecked branch; the posted event carries a null neighbourhood.
     */
    public void clearSelection() {
        clearAll = true;
        for (int i = 0; i < mItems.size(); i++) {
            updateSelectedNeighbourhood(i, false);
            notifyItemChanged(i);
        }
        selectedNeighbourhood = null;
        informSubscribersChangeInSelection();
    }

    /**
     * The selection ends as the item at position, the only index passed true; each row is rebound
     * and the result posted.
     */
    private void toggleOtherNeighbourhoods(int position) {
        for (int i = 0; i < mItems.size(); i++) {
            if (i != position) {
                updateSelectedNeighbourhood(i, false);
            } else {
                updateSelectedNeighbourhood(i, true);
            }
            notifyItemChanged(i);
        }
        informSubscribersChangeInSelection();
    }

    private void informSubscribersChangeInSelection() {
        neighbourhoodSelectionUpdateEvent.setSelectedNeighbourhood(selectedNeighbourhood);
        // A sticky post keeps the latest event, so a subscriber that registers later still
        // receives the current selection.
        EventBus.getDefault().postSticky(neighbourhoodSelectionUpdateEvent);
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return (Utility.isEmpty(mItems) ? 0 : mItems.size());
    }

    /**
     * Sets the selection without rebinding rows or posting an event; callers must refresh the list
     * themselves.
     */
    public void setSelectedNeighbourhood(Neighbourhood selectedNeighbourhood) {
        this.selectedNeighbourhood = selectedNeighbourhood;
    }
}
