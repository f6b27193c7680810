/*
 * Shows a mixed list of upgrade add-ons in a RecyclerView, choosing each row's layout from its
 * AddOns type. Type 0 is a header naming the stored current plan, 1 is an info line about the
 * target tier, 2 is an already-included feature, and any other value is a selectable feature with
 * a price and checkbox. Selection lives in checkStates, a list of 0 or 1 values parallel to the
 * add-on positions. setData fills that list, row clicks toggle it, and callers can read it
 * directly because it is public.
 */
package com.priviro.services.home.artist.home.subscription.upgrade;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.AddOns;

import java.util.ArrayList;
import java.util.List;

public class UpgradeFeatureListAdapter extends RecyclerView.Adapter<UpgradeFeatureListAdapter.ViewHolder> {

    private Context context;
    private List<AddOns> addOnsList;
    /**
     * One entry per add-on position, 1 for checked and 0 for unchecked. Only setData fills it, so
     * setData must run before any selectable row is bound, or get(position) fails.
     */
    public ArrayList<Integer> checkStates = new ArrayList<>();

    public UpgradeFeatureListAdapter(Context context, List<AddOns> addOnsList) {
        this.context = context;
        this.addOnsList = addOnsList;
    }

    /**
     * Appends a 0 for each add-on, so every row starts unchecked.
     */
    private void initStates() {
        for (int i = 0; i < addOnsList.size(); i++) {
            checkStates.add(0);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        // These branch values must match what getItemViewType returns from AddOns.type; a value
        // other than 0, 1 or 2 gets the selectable layout.
        if (viewType == 0) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.item_upgrade_feature_list_header, parent, false);
            holder = new HeaderViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.item_upgrade_feature_list_info, parent, false);
            holder = new InfoViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.feature_list_subsection_selected, parent, false);
            holder = new SelectedViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.feature_list_subsection, parent, false);
            holder = new SelectableViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        AddOns addOns = addOnsList.get(position);
        int type = holder.getItemViewType();

        if (type == 0) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // Reads the title saved under plan_title, with an empty default when none is stored,
            // and renders the formatted banner as HTML.
            viewHolder.imageText.setText(Html.fromHtml(String.format(context.getString(R.string.upgrade_feature_list_banner_text), AppSettings.SPFUser.getValue("plan_title",""))));
        } else if (type == 1) {
            InfoViewHolder viewHolder = (InfoViewHolder) holder;

            // upgradeToHighestTier chooses between the two info texts, and both are filled with
            // the target plan title.
            if (!addOns.upgradeToHighestTier) {
                viewHolder.infoText.setText(String.format(context.getString(R.string.upgrade_to_tier_info_text), addOns.upgradePlanTitle));
            } else {
                viewHolder.infoText.setText(String.format(context.getString(R.string.upgrade_highest_tier_info_text), addOns.upgradePlanTitle));
            }
        } else if (type == 2) {
            SelectedViewHolder viewHolder = (SelectedViewHolder) holder;
            viewHolder.title.setText(addOns.title);
            viewHolder.desc.setText(addOns.displayDescription);
        } else {
            SelectableViewHolder viewHolder = (SelectableViewHolder) holder;
            viewHolder.title.setText(addOns.title);
            viewHolder.description.setText(addOns.displayDescription);
            viewHolder.price.setText(addOns.priceDisplay);

            // The checkbox is set from stored state on every bind, because a recycled holder still
            // shows the previous row's checked state.
            if (checkStates.get(position) == 0) {
                viewHolder.checkbox.setChecked(false);
            } else {
                viewHolder.checkbox.setChecked(true);
            }

            // The listener is replaced on each bind, so it uses the position from the row's latest
            // binding. A click flips both the stored state and the visible checkbox, keeping the
            // two in step.
            viewHolder.container.setOnClickListener(click -> {
                if (checkStates.get(position) == 1) {
                    checkStates.set(position, 0);
                    viewHolder.checkbox.setChecked(false);
                } else {
                    checkStates.set(position, 1);
                    viewHolder.checkbox.setChecked(true);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return addOnsList.size();
    }

    /**
     * Returns the add-on's type field unchanged, which drives the layout choice in
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return addOnsList.get(position).type;
    }

    /**
     * Replaces the list and seeds an unchecked state for each of its entries.
     */
    public void setData(List<AddOns> finalAddOnsList) {
        addOnsList = finalAddOnsList;
        initStates();
    }

    /**
     * Common base type, so that onCreateViewHolder can return any of the four row holders.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class HeaderViewHolder extends ViewHolder {
        TextView imageText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            imageText = itemView.findViewById(R.id.image_text);
        }
    }

    private class InfoViewHolder extends ViewHolder {
        TextView infoText;

        public InfoViewHolder(View itemView) {
            super(itemView);
            infoText = itemView.findViewById(R.id.info_text);
        }
    }

    private class SelectableViewHolder extends ViewHolder {
        public TextView title;
        public TextView description;
        public TextView price;
        public CheckBox checkbox;
        public View container;

        public SelectableViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.subsection_title);
            description = itemView.findViewById(R.id.subsection_desc);
            price = itemView.findViewById(R.id.subsection_price);
            checkbox = itemView.findViewById(R.id.checkbox);
            container = itemView.findViewById(R.id.container);
        }
    }

    private class SelectedViewHolder extends ViewHolder {
        TextView title;
        TextView desc;

        public SelectedViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.subsection_title);
            desc = itemView.findViewById(R.id.subsection_desc);
        }
    }
}
