/*
 * Binds a horizontal strip of beauty-trend cards through data binding and loads each card's
 * featured image with Glide, falling back to a placeholder. A tap first calls the optional
 * clickHandler. It then opens either the beauty-trends listing or the item's link, both as screens
 * of WelcomeActivity. The owning row holder passes in the list at construction and later refills
 * that same list in place. It also calls setValues, whose categoryId and categoryTag decide the
 * extras and tracking params on the "show more" path. A nonzero width forces every card to that
 * pixel width.
 */
package com.priviro.services.home.customer.beautytrends.homescreen;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.priviro.services.R;
import com.priviro.services.databinding.ItemBeautyTrendsBinding;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.BeautyTrends;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.HashMap;
import java.util.List;

public class HorizontalBeautyTrendsAdapter extends RecyclerView.Adapter<HorizontalBeautyTrendsAdapter.ViewHolder> {

    private final Context context;
    /**
     * Fixed card width in pixels; 0 keeps the width from the inflated layout.
     */
    private final float width;
    /**
     * Both stay null until setValues is called.
     */
    private String categoryId, categoryTag;
    /**
     * The holder mutates this same instance, so the adapter never swaps its reference and only
     * needs a notify after a refill.
     */
    public List<BeautyTrends> list;
    public DiscoveryItem.ClickHandler clickHandler;

    public HorizontalBeautyTrendsAdapter(Context context, List<BeautyTrends> wallFeeds, float width) {
        this.context = context;
        this.list = wallFeeds;
        this.width = width;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemBeautyTrendsBinding binding = ItemBeautyTrendsBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BeautyTrends beautyTrends = list.get(position);
        // Data-bound fields are set first; the image is loaded by hand below because it needs a
        // nested null chain and a placeholder.
        holder.bind(beautyTrends);
        if (!Utility.isEmpty(beautyTrends)) {
            // Every level of the featured-image chain is checked, so a missing piece at any depth
            // shows the placeholder instead of throwing.
            if (!Utility.isEmpty(beautyTrends.featuredImage) && !Utility.isEmpty(beautyTrends.featuredImage.mediaDetails) && !Utility.isEmpty(beautyTrends.featuredImage.mediaDetails.sizes) && !Utility.isEmpty(beautyTrends.featuredImage.mediaDetails.sizes.imageFile)) {
                Glide.with(context).load(beautyTrends.featuredImage.mediaDetails.sizes.imageFile.url).placeholder(R.drawable.logo_placeholder_card).crossFade().into(holder.imageView);
            } else {
                holder.imageView.setImageResource(R.drawable.logo_placeholder_card);
            }
        }

        // The listener is reset on every bind, so a recycled view always acts on the item it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking runs before navigation on both paths.
                if(!Utility.isEmpty(clickHandler)) {
                    clickHandler.onClick(beautyTrends);
                }
                if (beautyTrends.showMore) {
                    showAllBeautyTrends();
                } else {
                    launchWebView(beautyTrends.link);
                }
            }
        });
    }

    private void showAllBeautyTrends() {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("HomeScreen", true);
        // 101 opens the beauty trends listing screen
        intent.putExtra("type", 101);

        HashMap<String, String> params = new VaniHashMap<>();
        // When categoryId is "-1", no tag extra is sent and the event is labelled Home. Any other
        // value, including null when setValues was never called, sends categoryTag and is labelled
        // Landing.
        if (!"-1".equals(categoryId)) {
            intent.putExtra("tag", categoryTag);
            params.put("view_name", "Landing");
        } else {
            params.put("view_name", "Home");
        }
        params.put("section", "Beauty Trends");
        Utility.sendEventTracking(context, "Screen - Beauty Trends Listing", params);

        intent.putExtra("title", context.getString(R.string.beauty_trends));
        context.startActivity(intent);
    }

    /**
     * A null or empty url opens nothing, so the tap is only tracked.
     */
    private void launchWebView(String url) {
        if (!Utility.isEmpty(url)) {
            Intent intent = new Intent(context, WelcomeActivity.class);
            // 22 opens the web view screen
            intent.putExtra("type", 22);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Must run before a tap on the show-more card for that tap to see the current category.
     */
    public void setValues(DiscoveryItem item) {
        this.categoryId = item.categoryId;
        this.categoryTag = item.categoryTag;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ItemBeautyTrendsBinding binding;
        private ImageView imageView;

        public ViewHolder(ItemBeautyTrendsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            // The layout params are edited in place without calling setLayoutParams. This works
            // because the view is not attached yet and picks up the width at its first layout.
            if (width != 0) {
                // The cast holds because inflate with the RecyclerView as parent produced
                // RecyclerView layout params.
                RecyclerView.LayoutParams vlp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                vlp.width = (int) width;
            }
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }

        public void bind(BeautyTrends beautyTrends) {
            binding.setBeautyTrend(beautyTrends);
            // Applies the binding now, so a recycled card never draws the previous item's data for
            // a frame.
            binding.executePendingBindings();
        }


    }
}
