/*
 * A full-width row in a staggered grid that shows an auto-scrolling carousel of banners with one
 * indicator dot per banner. The constructor creates an empty banner list and shares that same
 * instance with a BannerAdapter. It also installs a page-scroll listener, a touch listener and a
 * one-time layout listener that sizes the pager. onBind refills the shared list in place, rebuilds
 * the dots and restarts auto-scroll. The bound item carries the autoScroll flag: touch clears it,
 * and setIndicators only moves the dots once it is false.
 */
package com.priviro.services.home.customer.banner;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.Banner;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class BannerDynamicViewHolder extends BaseViewHolder<DiscoveryItem> {

    BannerAdapter bannerAdapter;
    private static final int FEATURED_IMAGE_RATIO = 2;
    /**
     * Java runs field initializers after the superclass constructor returns, so itemView is
     * already set when these lookups run.
     */
    public AutoScrollViewPager viewPager = (AutoScrollViewPager) itemView.findViewById(R.id.vp_discovery_banner);
    public LinearLayout pagerIndicator = (LinearLayout) itemView.findViewById(R.id.ll_bannerPage);
    public FrameLayout topArtistBox = (FrameLayout) itemView.findViewById(R.id.top_artist_box);
    public TextView topArtistText = (TextView) itemView.findViewById(R.id.top_artist_text);
    public FrameLayout saveTag = (FrameLayout) itemView.findViewById(R.id.save_tag_container);
    public FrameLayout endingSoonTag = (FrameLayout) itemView.findViewById(R.id.ending_soon_container);
    public TextView savePrice = (TextView) itemView.findViewById(R.id.save_price);

    List<Banner> banners;
    /**
     * The page whose dot was last marked active. It starts at 0 and changes only inside
     * setIndicators.
     */
    int lastBannerPosition;
    /**
     * The item from the latest onBind. It is null until the first bind, which is why the listeners
     * check it or the banner list first.
     */
    DiscoveryItem item;

    public BannerDynamicViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_discovery_dynamic_banner);

        topArtistBox.setVisibility(View.GONE);
        saveTag.setVisibility(View.GONE);

        // Full span makes the row cross every column of the staggered grid.
        StaggeredGridLayoutManager.LayoutParams sglp = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        sglp.setFullSpan(true);
        view.setLayoutParams(sglp);

        // This same instance is passed to BannerAdapter, so the clear and addAll in onBind change
        // the pager's data directly.
        banners = new ArrayList<>();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if (!Utility.isEmpty(banners))
                    setIndicators(item, banners, position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        bannerAdapter = new BannerAdapter(banners, context, Glide.with(context));
        viewPager.setAdapter(bannerAdapter);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch stops auto-scroll until the next onBind that refreshes the banners.
                // Returning false lets the pager still handle the swipe itself.
                viewPager.stopAutoScroll();
                if (!Utility.isEmpty(item))
                    item.autoScroll = false;

                return false;
            }
        });

        // Registers the one-shot listener that sizes the pager after its first layout.
        getViewTreeObserver();
    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }

    @Override
    public void onBind(DiscoveryItem item) {

        this.item = item;
        // banner
        if (!Utility.isEmpty(item.getBanners()) && !banners.containsAll(item.getBanners())) {

            banners.clear();
            // The old dots must be removed before displayIndicators adds new ones, or dots from
            // earlier binds would pile up.
            pagerIndicator.removeAllViews();
            banners.addAll(item.getBanners());

            displayIndicators(banners);
            bannerAdapter.notifyDataSetChanged();

            // Auto-scroll advances every 3500 ms.
            viewPager.setInterval(3500);
            viewPager.startAutoScroll();
            // While this flag is true, setIndicators leaves the dots unchanged.
            item.autoScroll = true;
            // Moves ahead one page, wrapping by the pager's child view count plus one. For
            // example, current item 0 with 3 children gives (0 + 1) % 4 = 1.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % (viewPager.getChildCount() + 1));

            // Stores the pager on the item so code holding the item can reach the carousel.
            item.autoScrollViewPager = viewPager;
        }
    }

    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    /**
     * Repaints the dots only when auto-scroll is off, there is more than one item, the page has
     * fully settled (offset 0) and the position differs from the last one painted. For example,
     * settling on page 2 of 3 makes dot 2 active and dots 0 and 1 inactive. It needs at least
     * items.size() children in pagerIndicator, which displayIndicators provides whenever the size
     * is above 1.
     */
    public void setIndicators(DiscoveryItem item, List<?> items, int position, float positionOffset) {

        if (!item.autoScroll && items.size() > 1) {
            if (positionOffset == 0) {

                if (lastBannerPosition != position) {
                    lastBannerPosition = position;
                    for (int i = 0; i < items.size(); i++) {

                        ImageView imageView = (ImageView) pagerIndicator.getChildAt(i);
                        if (i == position)
                            imageView.setImageResource(R.drawable.viewpager_indicator_active);
                        else
                            imageView.setImageResource(R.drawable.viewpager_indicator_inactive);

                    }
                }
            }
        }
    }

    /**
     * Adds one inactive dot per item. A single banner gets no dots at all, and setIndicators skips
     * that case too.
     */
    public void displayIndicators(List<?> items) {

        if (items.size() > 1) {
            for (int i = 0; i < items.size(); i++) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.viewpager_indicator_inactive);
                // getDimension returns pixels as a float, and the cast truncates them to whole
                // pixels.
                float scale = context.getResources().getDimension(R.dimen.spacing_8);
                int pixels = (int) scale;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pixels, pixels);

                scale = context.getResources().getDimension(R.dimen.spacing_4_v2);
                int mg = (int) scale;
                scale = context.getResources().getDimension(R.dimen.spacing_16);
                int bt = (int) scale;
                // Each dot gets equal side margins and a bottom margin, with no top margin.
                lp.setMargins(mg, 0, mg, bt);
                imageView.setLayoutParams(lp);
                pagerIndicator.addView(imageView);
            }
        }
    }

    /**
     * Runs once after the pager's first layout. By then getWidth returns the laid-out width, which
     * becomes the explicit width, while the height is fixed at 120 converted through
     * AppSettings.getPixel.
     */
    public void getViewTreeObserver() {
        ViewTreeObserver observer = viewPager.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16. Older versions use the earlier
                // method name. Removing the listener first keeps the resize from repeating on
                // later layouts.
                if (Build.VERSION.SDK_INT > 15) {
                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                RelativeLayout.LayoutParams vpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int screenWidth = viewPager.getWidth();
                float size = screenWidth / FEATURED_IMAGE_RATIO;
                vpParams.width = screenWidth;
                vpParams.height = (int) AppSettings.getPixel(context, 120);
                viewPager.setLayoutParams(vpParams);
            }
        });
    }
}
