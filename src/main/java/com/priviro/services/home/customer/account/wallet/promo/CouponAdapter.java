/*
 * Builds list rows for coupons in one of two modes. When showLarge is set, every row uses a
 * compact dropdown layout. Otherwise the layout follows the coupon type: type 4 gives a credits
 * banner (only when tab is 2), type 5 gives a helper row whose button posts an event, and every
 * other type gives a full coupon card. getItemViewType maps each coupon to view type 0, 4 or 5, so
 * a recycled row handed back to getView already holds the matching layout and ViewHolder. getView
 * fills that holder from the Coupon, and tab decides which controls appear, while getDropDownView
 * always fills the dropdown layout from the coupon's campaign.
 */
package com.priviro.services.home.customer.account.wallet.promo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.event.DisplayHelperEvent;
import com.priviro.services.model.Campaign;
import com.priviro.services.model.Coupon;
import com.priviro.services.util.Utility;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CouponAdapter extends ArrayAdapter<Coupon> {

    /**
     * This is the same list object passed to the superclass. getView and getItemViewType index
     * into it by position, so it must hold every position the adapter reports.
     */
    List<Coupon> list;
    /**
     * Only the first constructor sets this. When true, getView inflates the dropdown layout for
     * every row and skips the status labels and the tab 1 button handling.
     */
    boolean showLarge;
    /**
     * Only the second constructor sets this, so otherwise it stays 0. The values 1 and 2 select
     * the field visibility in getView, and the value is carried in the event posted from the
     * helper row.
     */
    int tab;
    /**
     * Glide request manager used for every coupon image. The first constructor takes it from the
     * caller, and the second creates one from the context.
     */
    private RequestManager requestManager;

    /**
     * Used for dropdown-style lists. tab stays 0 here, so neither the tab 1 nor the tab 2 handling
     * in getView applies.
     */
    public CouponAdapter(Context context, int resource, List<Coupon> objects, boolean showLarge, RequestManager requestManager) {
        super(context, resource, objects);
        this.list = objects;
        this.showLarge = showLarge;
        this.requestManager = requestManager;
    }

    /**
     * Used for the tabbed wallet list. showLarge stays false here, so getView picks the layout
     * from the view type.
     */
    public CouponAdapter(Context context, int resource, List<Coupon> objects, int tab) {
        super(context, resource, objects);
        this.list = objects;
        this.tab = tab;
        this.requestManager = Glide.with(context);
    }

    /**
     * Reuses convertView when one is given and relies on getItemViewType so that the recycled
     * row's ViewHolder has the fields this coupon type needs. Otherwise it inflates a new row and
     * caches its child views in a ViewHolder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        final int type = getItemViewType(position);
        ViewHolder viewHolder;

        if(rowView==null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();

            // The dropdown layout only looks up title, desc, expiry and image, so the other
            // ViewHolder fields stay null for these rows.
            if(showLarge) {
                rowView = inflater.inflate(R.layout.list_coupon_dropdown, parent, false);
                viewHolder.title = (TextView) rowView.findViewById(R.id.title);
                viewHolder.desc = (TextView) rowView.findViewById(R.id.desc);
                viewHolder.expiry = (TextView) rowView.findViewById(R.id.expiry);
                viewHolder.image = (ImageView) rowView.findViewById(R.id.image);
            }
            else {
                // The credits banner is inflated only for tab 2.
                if(type == 4) {
                    if(tab == 2) {
                        rowView = inflater.inflate(R.layout.layout_credits_banner, parent, false);
                        viewHolder.creditsValue = (TextView) rowView.findViewById(R.id.credits_value);
                        viewHolder.creditsText = (TextView) rowView.findViewById(R.id.credits_text);
                    }
                }
                else if(type == 5) {
                    // The helper layout exposes only the learn button.
                    rowView = inflater.inflate(R.layout.layout_helper_view, parent, false);
                    viewHolder.learnMore = (TextView) rowView.findViewById(R.id.learn_btn);
                }
                else {
                    // Every type other than 4 and 5 gets the full card. It is the only layout that
                    // sets price, status, the dividers and the button fields.
                    rowView = inflater.inflate(R.layout.list_coupon, parent, false);
                    viewHolder.title = (TextView) rowView.findViewById(R.id.title);
                    viewHolder.price = (TextView) rowView.findViewById(R.id.price);
                    viewHolder.desc = (TextView) rowView.findViewById(R.id.desc);
                    viewHolder.image = (ImageView) rowView.findViewById(R.id.image);
                    viewHolder.expiry = (TextView) rowView.findViewById(R.id.expiry);
                    viewHolder.status = (TextView) rowView.findViewById(R.id.status);
                    viewHolder.divider = rowView.findViewById(R.id.divider);
                    viewHolder.divider2 = rowView.findViewById(R.id.divider_2);
                    viewHolder.button_view = rowView.findViewById(R.id.button_view);
                    viewHolder.button_text = (TextView) rowView.findViewById(R.id.button_text);
                }
            }

            // The tag keeps the ViewHolder, so recycled rows skip the findViewById calls.
            rowView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Binding branches on coupon.type again, matching the layout chosen through
        // getItemViewType.
        final Coupon coupon = list.get(position);

        if(coupon.type == 4) {
            if(tab == 2) {
                viewHolder.creditsValue.setText(coupon.creditsRemainingDisplay);
                // The banner keeps its existing text when expiryText is empty.
                if(!Utility.isEmpty(coupon.expiryText)) viewHolder.creditsText.setText(coupon.expiryText);
            }
        }
        else if(coupon.type == 5) {
            // The listener is set on every bind, so the posted event carries this adapter's tab.
            viewHolder.learnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new DisplayHelperEvent(tab));
                }
            });
        }
        else {
            // last item
            if(position == list.size() - 1 && !showLarge) viewHolder.divider.setVisibility(View.GONE);

            // Tab 1 first hides the second divider and the button. It then shows them again only
            // when usageProIds or dealProId on the campaign is non-empty, so coupon.campaign must
            // be non-null here. Because rows are recycled, each bind resets these views instead of
            // relying on the inflated defaults.
            if(tab == 1) {
                viewHolder.divider2.setVisibility(View.GONE);
                viewHolder.button_view.setVisibility(View.GONE);
                if(!showLarge) {
                    viewHolder.status.setVisibility(View.GONE);
                    viewHolder.price.setVisibility(View.GONE);
                    if(!Utility.isEmpty(coupon.campaign.usageProIds) || !Utility.isEmpty(coupon.campaign.dealProId)) {
                        viewHolder.divider2.setVisibility(View.VISIBLE);
                        viewHolder.button_view.setVisibility(View.VISIBLE);
                        viewHolder.button_text.setText(R.string.participating_merchants);
                        viewHolder.button_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the activity with the name extra ParticipatingMerchants
                                // and passes the coupon id and campaign id inside an extra called
                                // bundle.
                                Intent intent = new Intent(getContext(), PriviroReactActivity.class);
                                Bundle props=new Bundle();
                                props.putString("id", coupon.id);
                                props.putString("campaign_id", coupon.campaign.id);
                                intent.putExtra("bundle", props);
                                intent.putExtra("name", "ParticipatingMerchants");
                                getContext().startActivity(intent);
                            }
                        });
                    }
                }
            }

            // Tab 2 shows status and price, undoing any hiding left on a recycled row.
            if(tab == 2){
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.price.setVisibility(View.VISIBLE);

                // dont show decimal to user
                if (coupon.creditsRemaining % 1 == 0) {
                    // For a whole creditsRemaining, the display string is cut at its first dot, so
                    // a display of "25.00" becomes "25". The trimmed text is written back to the
                    // Coupon, and a later bind then splits an already trimmed string, which leaves
                    // it unchanged.
                    coupon.creditsRemainingDisplay = coupon.creditsRemainingDisplay.split("\\.")[0];
                }
                viewHolder.price.setText(coupon.creditsRemainingDisplay);
            }

            viewHolder.title.setText(coupon.title);

            // On hold takes priority over expiring. Both labels apply only outside large mode, and
            // the final else hides the status so a recycled row does not keep an old label.
            if(coupon.pending == 1 && !showLarge){
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.status.setText(R.string.on_hold);
                viewHolder.status.setTextColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
            }
            else if(coupon.creditExpiring ==1 || coupon.discountExpiring ==1){
                // Do not show in dropdown
                if(!showLarge) {
                    viewHolder.status.setVisibility(View.VISIBLE);
                    viewHolder.status.setText(R.string.expiring);
                    viewHolder.status.setTextColor(ContextCompat.getColor(getContext(), R.color.orange400));
                }
            }
            else {
                // Do not show in dropdown
                if(!showLarge) {
                    viewHolder.status.setVisibility(View.GONE);
                }
            }

            // desc and expiry are hidden only when their values are null, so an empty string still
            // shows an empty view.
            if(coupon.description==null){
                viewHolder.desc.setVisibility(View.GONE);
            }else{
                viewHolder.desc.setVisibility(View.VISIBLE);
                viewHolder.desc.setText(coupon.description);
            }

            if(coupon.expiryDisplay==null) {
                viewHolder.expiry.setVisibility(View.GONE);
            }else{
                viewHolder.expiry.setVisibility(View.VISIBLE);
                viewHolder.expiry.setText(coupon.expiryDisplay);
            }

            // Loads the image with a cross-fade and centre crop. A coupon without an image hides
            // the view, which also hides an image left on a recycled row.
            if (coupon.image != null) {
                requestManager
                    .load(coupon.image)
                    .crossFade()
                    .centerCrop()
                    .into(viewHolder.image)
                    .getRequest();
                viewHolder.image.setVisibility(View.VISIBLE);
            } else {
                viewHolder.image.setVisibility(View.GONE);
            }
        }
        return rowView;
    }

    /**
     * Always uses the dropdown layout, whatever the type or tab. Title and description are set
     * only when Utility.isEmpty reports the campaign as non-empty.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if(rowView==null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            rowView = inflater.inflate(R.layout.list_coupon_dropdown, parent, false);
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.desc = (TextView) rowView.findViewById(R.id.desc);
            viewHolder.image = (ImageView) rowView.findViewById(R.id.image);
            viewHolder.expiry = (TextView) rowView.findViewById(R.id.expiry);

            rowView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) rowView.getTag();
        }

        Coupon coupon = list.get(position);

        if(!Utility.isEmpty(coupon.campaign)){
            Campaign campaign = coupon.campaign;

            viewHolder.title.setText(campaign.name);

            if(campaign.description==null){
                viewHolder.desc.setVisibility(View.GONE);
            }else{
                viewHolder.desc.setVisibility(View.VISIBLE);
                viewHolder.desc.setText(campaign.description);
            }
        }

        if(coupon.expiryDateDisplay==null) {
            viewHolder.expiry.setVisibility(View.GONE);
        }else{
            viewHolder.expiry.setVisibility(View.VISIBLE);
            // The expiry text is the expires_on string followed directly by expiryDateDisplay,
            // which FragmentPromo fills from discountRedeemExpireAt.
            viewHolder.expiry.setText(getContext().getString(R.string.expires_on) + coupon.expiryDateDisplay);
        }

        if (coupon.image != null) {
            requestManager
                .load(coupon.image)
                .crossFade()
                .centerCrop()
                .into(viewHolder.image)
                .getRequest();
            viewHolder.image.setVisibility(View.VISIBLE);
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Declaring six types keeps the values 0, 4 and 5 from getItemViewType below the count, since
     * ListView expects type ids from 0 up to the count minus one.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Type 4 maps to 4, type 5 maps to 5, and every other type maps to 0. For example, a coupon of
     * type 2 shares view type 0 with the regular card rows.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).type == 4 ? 4 : list.get(position).type == 5 ? 5 : 0;
    }

    /**
     * Caches a row's child views. Which fields are filled depends on the layout inflated for that
     * row.
     */
    class ViewHolder{
        TextView title, desc, expiry, status, price, creditsValue, creditsText, learnMore, button_text;
        ImageView image;
        View divider;
        View divider2;
        View button_view;
    }
}
