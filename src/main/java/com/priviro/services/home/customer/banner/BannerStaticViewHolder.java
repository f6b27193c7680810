/*
 * A full-width static banner row. It shows either a happiness-guaranteed image or a text banner
 * that displays a button or a text view depending on item.button. Each onBind re-applies full span
 * and measures the row with unspecified specs, storing its natural height in staticBannerHeight. A
 * tap only writes a debug log.
 */
package com.priviro.services.home.customer.banner;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

import timber.log.Timber;

public class BannerStaticViewHolder extends BaseViewHolder<DiscoveryItem> {

    /**
     * The height measured on the latest onBind. No code in this class reads it.
     */
    int staticBannerHeight;

    @BindView(R.id.banner_text)
    TextView bannerText;
    @BindView(R.id.button_banner)
    View buttonBanner;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.text)
    TextView textView;
    @BindView(R.id.happiness_guaranteed_banner)
    ImageView happinessBanner;


    public BannerStaticViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_discovery_static_banner);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }

    @Override
    public void onBind(DiscoveryItem item) {

        // Full span is set on every bind, so a recycled view keeps crossing every column.
        StaggeredGridLayoutManager.LayoutParams sglp = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        sglp.setFullSpan(true);
        view.setLayoutParams(sglp);

        // UNSPECIFIED in both directions measures the row at its natural size, free of any limit
        // from the parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        staticBannerHeight = view.getMeasuredHeight();

        // The happiness variant returns early, so the button, text and background colour keep
        // whatever state they last had.
        if (item.happiness) {

            happinessBanner.setVisibility(View.VISIBLE);
            buttonBanner.setVisibility(View.GONE);

            return;
        }


        happinessBanner.setVisibility(View.GONE);
        buttonBanner.setVisibility(View.VISIBLE);

        // Exactly one of button and textView is visible after this step.
        if(!item.button){
            button.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        }
        else {
            button.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }

        // Empty text leaves the previous banner text in place.
        if (!Utility.isEmpty(item.text)){
            bannerText.setText(item.text);
        }

        // The white background is set only when hasColor is true. Nothing here resets it for items
        // without hasColor.
        if(item.hasColor){
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    @Override
    public void onItemClick(DiscoveryItem item) {
        Timber.d("onItemClick : BannerStaticViewHolder");
    }
}
