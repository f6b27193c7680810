/*
 * Adapter that shows one icon and label per DiscoveryItem in a RecyclerView. It takes each label
 * from the item's text and each icon from a fixed drawable list, matched by position. The width
 * passed to the constructor becomes the minimum width of every row's box.
 */
package com.priviro.services.home.customer.category;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Font;

import java.util.List;

public class CategoryIconAdapter extends RecyclerView.Adapter<CategoryIconAdapter.ViewHolder> {

    private List<DiscoveryItem> categoryNameList;
    private Context mContext;
    private float sizeOfIcon;
    /**
     * Drawables indexed by adapter position. Binding a position past the last entry has no icon,
     * so the list given to this adapter can hold at most four items.
     */
    private int[] icons = new int[]{
            R.drawable.sub_offers,
            R.drawable.sub_under,
            R.drawable.sub_all_shops,
            R.drawable.sub_housecall
    };

    /**
     * An inner, non-static class, so it can read the adapter's sizeOfIcon while each holder is
     * built.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView iconName;
        ImageView icon;
        RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            icon = (ImageView) view.findViewById(R.id.category_icon);
            iconName = (TextView) view.findViewById(R.id.category_name);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_category_icon_box);
            // The minimum width is set once per holder, not per bind. For example, 308.57 is
            // truncated to 308 pixels.
            relativeLayout.setMinimumWidth((int) sizeOfIcon);

        }

    }

    public CategoryIconAdapter(Context context, List<DiscoveryItem> categoryNameList, float widthOfCategoryIcon) {
        mContext = context;
        this.categoryNameList = categoryNameList;
        sizeOfIcon = widthOfCategoryIcon;
    }

    @Override
    public CategoryIconAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discovery_category_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final CategoryIconAdapter.ViewHolder holder, int position) {
        // The label comes from the item's text field, while the icon is chosen by position alone.
        String categoryName = categoryNameList.get(position).text;
        holder.icon.setImageResource(icons[position]);
        holder.iconName.setTypeface(Font.getInstance(mContext).getRobotoRegular(), Typeface.NORMAL);
        holder.iconName.setText(categoryName);
    }

    @Override
    public int getItemCount() {
        return categoryNameList.size();
    }
}
