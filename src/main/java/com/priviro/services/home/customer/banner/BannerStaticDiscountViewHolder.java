/*
 * A full-width promo row whose text highlights a discount price and whose button label and tap
 * action follow the item's flags. showLogin shows the sign-up label and opens WelcomeActivity.
 * showRedeem shows the redeem label and posts a sticky RedeemFirstTimeCouponEvent. Otherwise the
 * invite variant shows item.inviteAmount on a turquoise background and, after
 * AppSettings.hasAccess grants access, opens the sharer screen. onBind and onItemClick test the
 * flags in the same order, so showLogin wins when both flags are set.
 */
package com.priviro.services.home.customer.banner;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.RedeemFirstTimeCouponEvent;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;

import org.greenrobot.eventbus.EventBus;

public class BannerStaticDiscountViewHolder extends BaseViewHolder<DiscoveryItem> {


    @BindView(R.id.container)
    View container;
    @BindView(R.id.button)
    Button signUpButton;
    @BindView(R.id.text)
    TextView textView;


    public BannerStaticDiscountViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_discount_static_banner);
        ButterKnife.bind(this, itemView);
        // Full span makes the row cross every column of the staggered grid.
        StaggeredGridLayoutManager.LayoutParams sglp = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        sglp.setFullSpan(true);
        view.setLayoutParams(sglp);

        String text = context.getString(R.string.discount_banner_text);
        // The price string gets one space on each side before it is passed as the part of the text
        // to colour.
        String highlightString = " " + context.getString(R.string.discount_banner_discount_price) + " ";

        SpannableString spannable = new SpannableString(text);

        // The price part of the text gets a chartreuse background colour span.
        spannable = Utility.buildBackgroundColorSpan(spannable, text, highlightString, ContextCompat.getColor(context, R.color.chartreuse500));

        textView.setText(spannable);

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }

    @Override
    public void onBind(DiscoveryItem item) {


        // The order of these checks must match onItemClick, so the label shown always matches the
        // action taken.
        if (item.showLogin) {
            // User not logged in
            signUpButton.setText(context.getString(R.string.discount_banner_sign_up));
        } else if (item.showRedeem) {
            signUpButton.setText(context.getString(R.string.discount_banner_redeem));
        } else {
            // The invite variant replaces the highlighted text with plain inviteAmount at 14sp and
            // recolours the container.
            textView.setText(item.inviteAmount);
            textView.setTextSize(14);
            signUpButton.setText(context.getString(R.string.invite_banner_button_text));
            container.setBackgroundColor(ContextCompat.getColor(context, R.color.turquoise_500));

        }
        view.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(DiscoveryItem item) {

        if (item.showLogin) {

            Intent i = new Intent(context, WelcomeActivity.class);
            i.putExtra("type", 0);
            context.startActivity(i);
        } else if (item.showRedeem) {
            // A sticky post keeps the event available to subscribers that register after it was
            // posted.
            EventBus.getDefault().postSticky(new RedeemFirstTimeCouponEvent());
        } else {
            // The holder's context is cast to Activity, so this branch throws ClassCastException
            // if the context is not an Activity.
            AppSettings.hasAccess(((Activity) context), new HasAccessCallback() {
                @Override
                public void done(boolean access) {

                    // When access is denied, nothing opens here.
                    if (access) {
                        Intent i = new Intent(context, WelcomeActivity.class);
                        i.putExtra("type", 85);
                        i.putExtra("open_sharer", true);
                        i.putExtra("title", context.getString(R.string.free_beauty_services));
                        context.startActivity(i);
                    }
                }
            });
        }
    }
}
