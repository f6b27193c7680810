/*
 * Binds the deal-detail banner: an auto-scrolling ViewPager of the item's photos with page
 * indicators, plus the save-price, ending-soon and top-artist tags. It uses views and helpers from
 * BannerDynamicViewHolder. onBind does nothing when the item has no photos. Otherwise it sets the
 * adapter, starts auto-scroll, and records the pager and the autoScroll flag on the item.
 * getViewTreeObserver, called from onBind, waits for the next layout pass and then sets the
 * pager's height.
 */
package com.priviro.services.home.customer.offers.detail;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.customer.banner.BannerDynamicViewHolder;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Photo;
import com.priviro.services.util.Utility;

import java.util.List;

public class DealBannerDynamicViewHolder extends BannerDynamicViewHolder {

    public DealBannerDynamicViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void onBind(final DiscoveryItem item) {

        final List<Photo> photoList = item.photoList;
        final Deal deal = item.deal;

        if (!Utility.isEmpty(photoList)) {

            // Indicator views are cleared so they are rebuilt for the new photo list.
            pagerIndicator.removeAllViews();

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


                public void onPageScrollStateChanged(int state) {
                }

                // Indicators follow the scroll position and its fractional offset, not just the
                // settled page.
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    setIndicators(item, photoList, position, positionOffset);
                }

                public void onPageSelected(int position) {
                }
            });


            // The adapter is attached before displayIndicators runs and before auto-scroll starts.
            DealPhotoAdapter photoAdapter = new DealPhotoAdapter(photoList, context, Glide.with(context));
            viewPager.setAdapter(photoAdapter);
            super.displayIndicators(photoList);
            photoAdapter.notifyDataSetChanged();
            viewPager.setInterval(3500);
            viewPager.startAutoScroll();
            item.autoScroll = true;

            int count = viewPager.getChildCount();
            // Advances one page with wrap-around: with three attached children and current item 3,
            // the result is 0. count is the pager's attached child views, not the adapter's photo
            // count.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % (count + 1));

            viewPager.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Any touch stops auto-scroll; returning false leaves the event to the pager,
                    // so swiping still works.
                    viewPager.stopAutoScroll();
                    item.autoScroll = false;

                    return false;
                }
            });

            getViewTreeObserver();

            item.autoScrollViewPager = viewPager;

            // The save tag shows only for a discounted deal, and its text is the deal's savePrice
            // string.
            if (deal.discountedPrice < deal.originalPrice) {
                saveTag.setVisibility(View.VISIBLE);
                savePrice.setText(deal.savePrice);
            } else {
                saveTag.setVisibility(View.GONE);
            }

            if (deal.endingSoon == 1) {
                endingSoonTag.setVisibility(View.VISIBLE);
            } else {
                endingSoonTag.setVisibility(View.GONE);
            }

            /*Sets top artist*/
            if (deal.professional != null && !Utility.isEmpty(deal.professional.isTopArtist)) {
                topArtistBox.setVisibility(View.VISIBLE);

                // "1".equals tolerates a null locationType, which falls through to the top_artist
                // text.
                if ("1".equals(deal.professional.locationType)) {
                    topArtistText.setText(context.getString(R.string.top_shop));
                } else {
                    topArtistText.setText(context.getString(R.string.top_artist));
                }

            }

        }
    }

    @Override
    public void getViewTreeObserver() {
        ViewTreeObserver vto = viewPager.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // ICE_CREAM_SANDWICH_MR1 is API 15, so API 16 and later use
                // removeOnGlobalLayoutListener and older releases use the deprecated name.
                // Removing the listener first makes the resize run once per registration.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Width keeps the measured width; height is 240 converted through
                // AppSettings.getPixel. The new RelativeLayout params replace the previous ones,
                // so any layout rules those held are dropped.
                int width                = viewPager.getWidth();
                float height = AppSettings.getPixel(context, 240);

                // Set the width and height
                params.width = width;
                params.height = (int) height;

                viewPager.setLayoutParams(params);

            }

        });
    }
}
