/*
 * A horizontal list of pill buttons. Position 0 is an "all offers" button labelled with the first
 * item's category text, and each other position shows its item's own text. Each bind pulls the
 * button's background shape out of its ripple or state-list drawable and paints it pink-filled
 * when the item is checked, grey-outlined when it is not. A click sets that item's flag, redraws
 * the list and posts a sticky filter event: FilterDealsEventCheckAll for position 0, or
 * FilterDealsEvent carrying the item for the others. No other item's flag is cleared here.
 */
package com.priviro.services.home.customer.offers.listing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.priviro.services.R;
import com.priviro.services.event.FilterDealsEvent;
import com.priviro.services.event.FilterDealsEventCheckAll;
import com.priviro.services.model.CategoryBanner;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SubcategoryAdapter extends RecyclerView.Adapter<SubcategoryAdapter.ViewHolder> {

    /**
     * A position, not a view type: getItemViewType is not overridden, so every row uses the same
     * layout.
     */
    private static final int TYPE_ALL_CATEGORY = 0;

    private Context context;
    private List<DiscoveryItem> subcategoryList;
    public DiscoveryItem categoryModel;
    /**
     * Cached count. It is refreshed only by the constructor and setData, so changes made to the
     * list elsewhere do not alter getItemCount.
     */
    private int size;
    /**
     * Holds the shape of the button bound most recently; setButtonState paints whatever is stored
     * here, so it must run right after the shape is extracted.
     */
    private GradientDrawable drawable;

    public SubcategoryAdapter(Context context, List<DiscoveryItem> list, DiscoveryItem category, CategoryBanner color) {
        this.context = context;
        this.subcategoryList = list;
        this.categoryModel = category;
        this.size = subcategoryList.size();
    }


    @Override
    public SubcategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subcategory_item_icon_layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubcategoryAdapter.ViewHolder holder, final int position) {

        if (position == TYPE_ALL_CATEGORY) {

            // Above SDK 19 the background must be a RippleDrawable whose first layer is a
            // GradientDrawable; otherwise it must be a StateListDrawable whose first child is one.
            // Any other background throws ClassCastException.
            if (Build.VERSION.SDK_INT > 19) {
                RippleDrawable rippleDrawable = (RippleDrawable) holder.button.getBackground();
                drawable = (GradientDrawable) rippleDrawable.getDrawable(0);
            } else {
                StateListDrawable selectors = (StateListDrawable) holder.button.getBackground();
                DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) selectors.getConstantState();
                Drawable[] allDrawables = containerState.getChildren();
                drawable = (GradientDrawable) allDrawables[0];
            }
            // The "all" label formats item 0's categoryText into the all-offers string.
            holder.button.setText(String.format(context.getString(R.string.offer_listing_subcategory_all_offers), subcategoryList.get(position).categoryText));

            // Only a non-empty first item gets its state painted and a click listener.
            if (!Utility.isEmpty(subcategoryList.get(position))) {

                setButtonState(subcategoryList.get(position).isChecked, holder.button);

                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the one captured at bind time; notifyDataSetChanged then
                        // rebinds every row, so the new state is drawn.
                        subcategoryList.get(position).isChecked = true;

                        notifyDataSetChanged();
                        EventBus.getDefault().postSticky(new FilterDealsEventCheckAll());

                    }
                });
            }

        } else {

            if (Build.VERSION.SDK_INT > 19) {
                RippleDrawable rippleDrawable = (RippleDrawable) holder.button.getBackground();
                drawable = (GradientDrawable) rippleDrawable.getDrawable(0);
            } else {
                StateListDrawable selectors = (StateListDrawable) holder.button.getBackground();
                DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) selectors.getConstantState();
                Drawable[] allDrawables = containerState.getChildren();
                drawable = (GradientDrawable) allDrawables[0];
            }
            String subcategoryText = subcategoryList.get(position).text;
            holder.button.setText(subcategoryText);

            setButtonState(subcategoryList.get(position).isChecked, holder.button);

            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subcategoryList.get(position).isChecked = true;

                    notifyDataSetChanged();
                    // The event is sticky, so a subscriber registering later still receives the
                    // last chosen subcategory.
                    EventBus.getDefault().postSticky(new FilterDealsEvent(subcategoryList.get(position)));

                }
            });
        }
    }

    private void setButtonState(boolean subcategoryIsChecked, Button button) {
        // mutate gives this drawable its own state, so the colour changes do not spread to other
        // buttons whose backgrounds come from the same resource.
        drawable.mutate();
        // Checked rows get white text, a pink fill and a 1 px pink stroke. Unchecked rows get grey
        // text, a white fill and a light grey stroke.
        if (subcategoryIsChecked) {
            button.setTextColor(ContextCompat.getColor(context, R.color.white));
            drawable.setStroke(1, ContextCompat.getColor(context, R.color.pink500));
            drawable.setColor(ContextCompat.getColor(context, R.color.pink500));
        } else {
            button.setTextColor(ContextCompat.getColor(context, R.color.grey_500));
            drawable.setStroke(1, ContextCompat.getColor(context, R.color.grey_200));
            drawable.setColor(ContextCompat.getColor(context, R.color.white));

        }
    }

    @Override
    public int getItemCount() {
        return size;
    }

    /**
     * Replaces the list and category, recomputes the cached size, then rebinds all rows.
     */
    public void setData(List<DiscoveryItem> list, DiscoveryItem category, CategoryBanner color) {
        this.subcategoryList = list;
        this.categoryModel = category;
        this.size = subcategoryList.size();
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        Button button;

        public ViewHolder(View itemView) {
            super(itemView);

            // Every row looks its button up by the same id.
            button = (Button) itemView.findViewById(R.id.all_button);
        }
    }
}
