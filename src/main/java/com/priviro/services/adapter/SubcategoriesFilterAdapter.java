/*
 * Shows subcategories as checkbox rows and keeps two selection records in step. statesMap is a
 * position-to-checked map shared with the caller, and selected is the list of checked
 * DiscoveryItem objects. Every change, from a tap, toggleSelection or clearSelections, updates
 * both and reposts one reused SubcategoriesSelectionUpdateEvent as a sticky EventBus event, so
 * subscribers that register later still get the latest selection. The first bind replays the
 * states already in statesMap into selected.
 */
package com.priviro.services.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.priviro.services.R;
import com.priviro.services.event.SubcategoriesSelectionUpdateEvent;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;
import com.priviro.services.view.FontText;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class SubcategoriesFilterAdapter extends RecyclerView.Adapter<SubcategoriesFilterAdapter.ViewHolder> {

    List<DiscoveryItem> mItems, selected;
    /**
     * Supplied by the caller and mutated here, so the caller's map follows the current checked
     * states.
     */
    SparseBooleanArray statesMap;
    Activity activity;
    /**
     * False until the first bind, which then replays statesMap once; nothing resets it,
     * clearSelections included.
     */
    boolean initStates;
    /**
     * Created once around the selected list and reposted after each change rather than replaced.
     */
    SubcategoriesSelectionUpdateEvent subcategoriesSelectionUpdateEvent;

    public class ViewHolder extends RecyclerView.ViewHolder  {
        FrameLayout item;
        FontText subcategoryItem;
        CheckBox checkBox;
        LinearLayout subcategoryItemLinearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            item = (FrameLayout) itemView.findViewById(R.id.fl_discovery_filter_subcategories_item);
            subcategoryItem = (FontText) itemView.findViewById(R.id.textv_discovery_filter_subcategory_item_text);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_discovery_filter_subcategories_item);
            subcategoryItemLinearLayout = (LinearLayout) itemView.findViewById(R.id.ll_discovery_filter_subcategories_item);
        }
    }

    public SubcategoriesFilterAdapter(Activity activity, List<DiscoveryItem> items,SparseBooleanArray statesMap) {
        this.activity = activity;
        this.mItems = items;
        this.selected = new ArrayList<>();
        this.statesMap = statesMap;
        subcategoriesSelectionUpdateEvent = new SubcategoriesSelectionUpdateEvent(selected);
    }

    @Override
    public SubcategoriesFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subcategories_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        //get discovery item from list
        DiscoveryItem discoveryItem = mItems.get(position);
        //get text
        String text = discoveryItem.text;
        //Display it
        viewHolder.subcategoryItem.setText(text);
        // ensure user touches on any part of the item will check checkbox
        viewHolder.subcategoryItemLinearLayout.setOnClickListener(new View.OnClickListener() {
            // Toggling the checkbox fires its change listener, so a tap anywhere on the row takes
            // the same update path as a tap on the checkbox.
            @Override
            public void onClick(View v) {
                // use viewHolder instead of position since we are in the scope.
                // reverse whatever boolean it is until then
                viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
            }
        });
        //reset onchange listener on checkbox
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        //set current checkbox state
        viewHolder.checkBox.setChecked(statesMap.get(position));
        // on first bind, publish the initial selection states once
        if(!initStates){
            initStates = true;
            // Walks keys 0 to size()-1 of statesMap, adding each stored true state to selected and
            // posting an event per entry.
            for (int pos = 0; pos < statesMap.size(); pos++) {
                addSelectedToListAndInformSubscribers(pos,statesMap.get(pos));
            }
        }
        //set new onchange listener
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The old listener was cleared before the checked state was restored above, so
                // rebinding does not post a change; only a real toggle reaches this call, with the
                // position from this bind.
                addSelectedToListAndInformSubscribers(position, isChecked);
            }
        });
    }

    /**
     * Adds the item to selected when checked, or removes it via the list's equals-based remove
     * when unchecked. It then records the state in statesMap and posts the shared event as sticky.
     */
    private void addSelectedToListAndInformSubscribers(int position, boolean isChecked) {
        Timber.d( "checkbox is checked: " + isChecked);
        DiscoveryItem discoveryItem = mItems.get(position);
        if (isChecked) {
            if (selected == null) {
                selected = new ArrayList<>();
            }
           selected.add(discoveryItem);
        } else if (!Utility.isEmpty(selected)) {
            //remove it from list
            selected.remove(discoveryItem);
        }

        // set new state
        statesMap.put(position, isChecked);
        // update event object
        subcategoriesSelectionUpdateEvent.setSubcategoriesSelected(selected);
        subcategoriesSelectionUpdateEvent.setStatesMap(statesMap);
        // Inform subscribers about the updated list of selections
        EventBus.getDefault().postSticky(subcategoriesSelectionUpdateEvent);
    }


    @Override
    public int getItemCount() {
        return Utility.isEmpty(mItems) ? 0 : mItems.size();
    }

    /**
     * Applies a selection made outside the list, then rebinds that row so its checkbox shows the
     * new state; the rebind clears the listener first, so no second event is posted.
     */
    public void toggleSelection(int pos,boolean isChecked) {
        addSelectedToListAndInformSubscribers(pos,isChecked);
        notifyItemChanged(pos);
    }

    /**
     * After clearing, statesMap.get returns false for every position, so notifyDataSetChanged
     * rebinds every checkbox unchecked.
     */
    public void clearSelections() {
        // clear the status map and update clients and Adapter
        statesMap.clear();
        // clear the list of subcategories selected
        selected.clear();
        subcategoriesSelectionUpdateEvent.setSubcategoriesSelected(selected);
        subcategoriesSelectionUpdateEvent.setStatesMap(statesMap);
        // Inform subscribers that user selected clear all
        EventBus.getDefault().postSticky(subcategoriesSelectionUpdateEvent);
        // update displayed list
        notifyDataSetChanged();
    }

}
