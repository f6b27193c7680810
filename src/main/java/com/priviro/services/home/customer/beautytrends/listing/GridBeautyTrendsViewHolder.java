/*
 * Draws one beauty-trend card in the listing grid: the Glide-loaded featured image or a
 * placeholder, a hidden overlay and the escaped title. It does not set its own click listener.
 * FragmentAllBeautyTrends finds this holder on tap and calls onItemClick. That method fires the
 * item's tracking handler, then opens the trend's link in WelcomeActivity's web view screen.
 */
package com.priviro.services.home.customer.beautytrends.listing;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.BeautyTrends;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

public class GridBeautyTrendsViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.image) ImageView image;
    @BindView(R.id.overlay) View overlay;
    @BindView(R.id.title) TextView title;

    public GridBeautyTrendsViewHolder(ViewGroup viewGroup) {
        // The same item_beauty_trends layout also backs the data-bound cards of the horizontal
        // home row.
        super(viewGroup, R.layout.item_beauty_trends);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void onBind(DiscoveryItem discoveryItem) {
        BeautyTrends beautyTrends = discoveryItem.beautyTrend;
        // Hidden on every bind, so a recycled card never shows the overlay.
        overlay.setVisibility(View.GONE);
        if (!Utility.isEmpty(beautyTrends)) {
            if (!Utility.isEmpty(beautyTrends.featuredImage) && !Utility.isEmpty(beautyTrends.featuredImage.mediaDetails) && !Utility.isEmpty(beautyTrends.featuredImage.mediaDetails.sizes) && !Utility.isEmpty(beautyTrends.featuredImage.mediaDetails.sizes.imageFile)) {
                Glide.with(context).load(beautyTrends.featuredImage.mediaDetails.sizes.imageFile.url).placeholder(R.drawable.logo_placeholder_card).crossFade().into(image);
            } else {
                // Also replaces an image left from the card's previous item.
                image.setImageResource(R.drawable.logo_placeholder_card);
            }
        }
        title.setText(beautyTrends.getEscapedTitle());
    }

    @Override
    public void onItemClick(DiscoveryItem discoveryItem) {
        // Tracking runs before navigation, and only when a handler is set.
        if(!Utility.isEmpty(discoveryItem.clickHandler)) {
            discoveryItem.clickHandler.onClick(discoveryItem);
        }
        // A trend with an empty link is tracked but opens nothing.
        if (!Utility.isEmpty(discoveryItem.beautyTrend.link)) {
            Intent intent = new Intent(context, WelcomeActivity.class);
            // 22 opens the web view screen
            intent.putExtra("type", 22);
            intent.putExtra("url", discoveryItem.beautyTrend.link);
            context.startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(DiscoveryItem discoveryItem) {

    }
}
