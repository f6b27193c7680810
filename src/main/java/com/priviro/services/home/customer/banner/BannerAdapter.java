/*
 * Builds one ViewPager page per Banner, showing either a bundled drawable or a remote image loaded
 * through the shared Glide RequestManager. Each page gets a click listener that records a tracking
 * event and routes the link by its scheme. The list is held by reference, so a caller may change
 * it in place and then call notifyDataSetChanged. Because getItemPosition returns POSITION_NONE,
 * each refresh makes the pager rebuild every page from the current list.
 */
package com.priviro.services.home.customer.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.priviro.services.DeepLinkActivity;
import com.priviro.services.R;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Banner;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.List;
import java.util.Map;

public class BannerAdapter extends PagerAdapter {

    Context context;
    /**
     * This is the caller's own list, not a copy, so changes the caller makes to it are seen on the
     * next refresh.
     */
    List<Banner> banners;
    RequestManager requestManager;

    public BannerAdapter(List<Banner> banners, Context context,
                         RequestManager requestManager) {
        this.banners = banners;
        this.context = context;
        this.requestManager = requestManager;
    }

    /**
     * Replaces the list reference and triggers a rebuild of all pages.
     */
    public void update(List<Banner> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough to match a view to its key.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // The position comes from the pager and must lie within the current list size.
        final Banner banner = banners.get(position);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.list_photo, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.img);

        // The shared list_photo layout carries a button text view that banner pages hide.
        itemView.findViewById(R.id.button_text_view).setVisibility(View.GONE);

        if (imageView != null) {
            // Clears drawables left on the image view before the new image is set.
            Utility.cleanupDrawables(imageView);
        }

        // A non-zero local value is used as a drawable resource id. Zero means there is no local
        // image, so banner.image is loaded remotely, centre-cropped and with a cross-fade.
        if (banner.local != 0) {
            imageView.setImageResource(banner.local);
        }
        else {
            requestManager.load(banner.image)
                    .crossFade()
                    .centerCrop()
                    .into(imageView)
                    .getRequest();
        }

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty link makes the page inert, with no tracking event and no navigation.
                if (!Utility.isEmpty(banner.getLink())) {
                    Map<String, String> hashMap = new VaniHashMap<>();
                    // The tracking event carries the banner id under the key banner_id.
                    hashMap.put("banner_id", banner.getId());
                    Utility.sendEventTracking(context, "Home - Banner Clicked", hashMap);
                    if (banner.getLink().startsWith("priviro://")) {

                        // custom link
                        Uri uir = Uri.parse(banner.getLink());
                        launchDeepLinkActivity(uir);
                    } else if (banner.getLink().startsWith("http://") || banner.getLink().startsWith("https://")) {

                        // start popup webview
                        launchWebView(banner.getLink());
                    } else {

                        // launch external link
                        launchOtherApp(banner.getLink());
                    }
                }
            }
        });

        ((ViewPager) container).addView(itemView, 0);

        // The returned view is the key that isViewFromObject and destroyItem later receive.
        return itemView;
    }

    private void launchOtherApp(String link) {
    }

    private void launchWebView(String url) {
        Intent i = new Intent(context, WelcomeActivity.class);
        i.putExtra("type", 22);
        i.putExtra("url", url);

        context.startActivity(i);
    }

    private void launchDeepLinkActivity(Uri uir) {
        Intent intent = new Intent(context, DeepLinkActivity.class);
        intent.setData(uir);
        context.startActivity(intent);
    }

    /**
     * The key is the page view, so removing it from the pager discards the page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        return (super.getPageWidth(position));
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale. After notifyDataSetChanged the pager
        // destroys each page and instantiates it again from the current list, which is how update
        // and in-place list changes become visible.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages have no titles, so an empty string is returned for every position.
        return "";
    }
}
