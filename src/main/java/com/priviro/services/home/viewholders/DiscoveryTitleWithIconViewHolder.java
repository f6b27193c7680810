/*
 * A variant of the title row that always shows the logo when more is enabled and never changes
 * padding; otherwise its binding and click rules match the parent's.
 */
package com.priviro.services.home.viewholders;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Font;
import com.priviro.services.util.Utility;

public class DiscoveryTitleWithIconViewHolder extends DiscoveryGenericSubtitleWithMoreViewHolder {

    /**
     * These fields hide the parent's same-named ones. The constructor looks them up again in the
     * same inflated layout, so both sets point at the same views, and this class's methods use its
     * own set.
     */
    TextView bannerName;
    TextView moreLink;
    ImageView logo;
    View parentLayout;

    public DiscoveryTitleWithIconViewHolder(ViewGroup viewGroup) {
        super(viewGroup);

        bannerName = (TextView) itemView.findViewById(R.id.category_name);
        moreLink = (TextView) itemView.findViewById(R.id.more_link);
        parentLayout = itemView.findViewById(R.id.rl_title_box);
        logo = (ImageView) itemView.findViewById(R.id.logo);

        // Repeats the parent's full-span setup on the same view, so the result is unchanged.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onBind(DiscoveryItem item) {
        bannerName.setTypeface(Font.getInstance(context).getRobotoMedium(), Typeface.NORMAL);
        bannerName.setText(item.text);

        if (item.disableMore) {
            moreLink.setVisibility(View.INVISIBLE);
            parentLayout.setClickable(false);
            parentLayout.setBackgroundResource(0);
        } else {

            // There is no hasLogo check here: item.logo is set whenever more is enabled, so it
            // must hold a valid drawable id.
            logo.setVisibility(View.VISIBLE);
            logo.setImageResource(item.logo);
            moreLink.setVisibility(View.VISIBLE);
            moreLink.setTypeface(Font.getInstance(context).getRobotoMedium(), Typeface.NORMAL);
            moreLink.setText(R.string.more_v2);

        }

        if (item.hasColor) {
            parentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            parentLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }
    }

    @Override
    public void onItemClick(DiscoveryItem item) {
        // Same rule as the parent: the handler runs only while more is enabled and a handler is
        // set.
        if (!item.disableMore && !Utility.isEmpty(item.clickHandler)) {
            item.clickHandler.onClick(item);
        }
    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }

}
