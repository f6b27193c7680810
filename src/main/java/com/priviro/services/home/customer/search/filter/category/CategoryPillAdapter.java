/*
 * Shows a category's subcategories as pill buttons and colours the checked ones. A tap on a pill
 * marks it checked and posts one of three sticky EventBus filter events, chosen by the item's
 * categoryType. It then logs a tracking event and finishes the hosting activity. The owning view
 * holder fills subcategoryList in place and calls setCheckedCategory before notifying, so the pill
 * whose id matches is shown as selected when it is bound.
 */
package com.priviro.services.home.customer.search.filter.category;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.priviro.services.R;
import com.priviro.services.databinding.SearchCategoryPillBinding;
import com.priviro.services.event.AllCategoryFilterEvent;
import com.priviro.services.event.CategoryFilterEvent;
import com.priviro.services.event.SeeAllCategoryFilterEvent;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class CategoryPillAdapter extends RecyclerView.Adapter<CategoryPillAdapter.ViewHolder> {

    private Context context;
    /**
     * Public so that SearchCategoryPillViewHolder can clear and refill this same list on every
     * bind.
     */
    public ArrayList<DiscoveryItem> subcategoryList;
    /**
     * Id matched against each item's id during binding. A match forces that pill to be checked.
     */
    private String activeCategory;

    public CategoryPillAdapter(Context context, ArrayList<DiscoveryItem> subcategoryList) {
        this.context = context;
        this.subcategoryList = subcategoryList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final SearchCategoryPillBinding binding =
                SearchCategoryPillBinding.inflate(
                        LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DiscoveryItem item = subcategoryList.get(position);
        holder.bind(item);
        // A match writes isChecked onto the model itself, so the item stays checked on later
        // binds. equals(null) is false, so when no active category is set, nothing is forced on.
        if (item.id.equals(activeCategory)) {
            item.isChecked = true;
        }
        toggleSelection(item.isChecked, holder.button);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redrawing marks the tapped pill as selected before the event is posted and the
                // activity closes.
                item.isChecked = true;
                notifyDataSetChanged();
                // Each branch first removes the other two sticky filter classes, so afterwards
                // only one of the three is sticky. FragmentCategoryFilterSearch uses 101 for a
                // category's "all" pill and 102 for the see-all pill. Any other value posts a
                // plain CategoryFilterEvent.
                if(item.categoryType == 101) {
                    EventBus.getDefault().removeStickyEvent(CategoryFilterEvent.class);
                    EventBus.getDefault().removeStickyEvent(SeeAllCategoryFilterEvent.class);
                    EventBus.getDefault().postSticky(new AllCategoryFilterEvent(item));
                }
                else if(item.categoryType == 102) {
                    EventBus.getDefault().removeStickyEvent(CategoryFilterEvent.class);
                    EventBus.getDefault().removeStickyEvent(AllCategoryFilterEvent.class);
                    EventBus.getDefault().postSticky(new SeeAllCategoryFilterEvent(item));
                }
                else {
                    EventBus.getDefault().removeStickyEvent(AllCategoryFilterEvent.class);
                    EventBus.getDefault().removeStickyEvent(SeeAllCategoryFilterEvent.class);
                    EventBus.getDefault().postSticky(new CategoryFilterEvent(item));
                }
                HashMap<String, String> categoryFilterParams = new HashMap<String, String>();
                // The tracking event records the pill's display text, not its id.
                categoryFilterParams.put("search_category_apply", item.text);
                Utility.sendEventTracking(context, "Search Category Apply", categoryFilterParams);
                ((Activity)context).finish();
            }
        });
    }


    /**
     * Casts the button background to GradientDrawable and recolours it. A checked pill gets a
     * turquoise fill and stroke with white text. An unchecked pill gets a white fill with a
     * grey-blue stroke and text. The stroke width is 1 pixel.
     */
    private void toggleSelection(boolean isChecked, Button button) {
        GradientDrawable drawable = (GradientDrawable) button.getBackground();
        if(isChecked) {
            button.setTextColor(ContextCompat.getColor(context, R.color.white));
            drawable.setStroke(1, ContextCompat.getColor(context, R.color.turquoise_500));
            drawable.setColor(ContextCompat.getColor(context, R.color.turquoise_500));
        }
        else {
            button.setTextColor(ContextCompat.getColor(context, R.color.greyBlue_400));
            drawable.setStroke(1, ContextCompat.getColor(context, R.color.greyBlue_300));
            drawable.setColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return subcategoryList.size();
    }

    /**
     * Only read during binding, so it takes effect when the caller next notifies the adapter.
     */
    public void setCheckedCategory(String categoryId) {
        this.activeCategory = categoryId;
    }

    /**
     * Holds the data binding that sets the pill text, and the button that toggleSelection
     * recolours.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        Button button;
        private final SearchCategoryPillBinding binding;

        public ViewHolder(SearchCategoryPillBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            button = (Button) itemView.findViewById(R.id.subcategory_button);
        }

        public void bind(DiscoveryItem item) {
            binding.setSubcategory(item);
            // Applies the binding at once, so the text is in place before the view is measured
            // rather than on a later frame.
            binding.executePendingBindings();
        }

    }

}
