package com.priviro.services.home.customer.adspace;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.DeepLinkActivity;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Banner;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

public class AdSpaceViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.image)
    ImageView image;

    public AdSpaceViewHolder(ViewGroup parent) {
        super(parent, R.layout.ad_space_layout);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void onBind(DiscoveryItem item) {

        // The item's banner is cast to Banner, so binding an item whose banner holds any other
        // type throws ClassCastException.
        final Banner banner = (Banner) item.banner;

        Glide.with(context).load(banner.image)
                .placeholder(R.drawable.logo_placeholder_card)
                .crossFade().into(image);

    }

    @Override
    public void onItemClick(DiscoveryItem item) {

        final Banner banner = (Banner) item.banner;

        // The handler runs before the link is checked, so it fires even when the banner has no
        // link.
        if (!Utility.isEmpty(item.clickHandler))
            item.clickHandler.onClick(item);

        if (banner.getLink() == null)
            return;

        if (banner.getLink().startsWith("priviro://")) {

            // custom link
            Uri uir = Uri.parse(banner.getLink());
            launchDeepLinkActivity(uir);
        } else if (banner.getLink().startsWith("http://") || banner.getLink().startsWith("https://")) {

            // start popup webview
            launchWebView(banner.getLink());
        }
    }

    /**
     * The parsed link travels as the intent data, which DeepLinkActivity reads to decide where to
     * go.
     */
    private void launchDeepLinkActivity(Uri uir) {
        Intent intent = new Intent(context, DeepLinkActivity.class);
        intent.setData(uir);
        context.startActivity(intent);
    }

    /**
     * The url travels as an extra together with the fixed type value that WelcomeActivity
     * receives.
     */
    private void launchWebView(String url) {
        Intent i = new Intent(context, WelcomeActivity.class);
        i.putExtra("type", 22);
        i.putExtra("url", url);

        context.startActivity(i);
    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
