/*
 * Binds Coupon objects into wallet rows: title, discounted price, struck-through original price,
 * expiry, a coloured status and a picture loaded with Glide. Every optional field sets its view's
 * visibility both ways. A recycled row therefore never keeps text, visibility or dimming from the
 * coupon it showed before. setData swaps in a whole new list and redraws every row.
 */
package com.priviro.services.home.customer.account.wallet.offers;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviro.services.R;
import com.priviro.services.model.Coupon;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers (deals) the customer has bought, in the wallet: each with its picture, title, prices,
 * expiry and whether it is still to be booked, already booked or refunded.
 */
public class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.ViewHolder> {

    private final Context context;
    private List<Coupon> list;

    public DealsAdapter(Context context, List<Coupon> list) {
        this.context = context;
        this.list = list != null ? list : new ArrayList<Coupon>();
    }

    public void setData(List<Coupon> list) {
        // Null becomes an empty list here, as in the constructor, so the count is 0 instead of a
        // crash.
        this.list = list != null ? list : new ArrayList<Coupon>();
        // A full refresh is used because the new list may differ at any position.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_deal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Coupon deal = list.get(position);

        // Falls back to the campaign's name when the coupon has no title, and to an empty string
        // when neither is present.
        holder.title.setText(!Utility.isEmpty(deal.title) ? deal.title
                : (!Utility.isEmpty(deal.campaign) ? deal.campaign.name : ""));

        if (!Utility.isEmpty(deal.serviceDiscountedPriceDisplay)) {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText(deal.serviceDiscountedPriceDisplay);
        } else {
            holder.price.setVisibility(View.GONE);
        }

        if (!Utility.isEmpty(deal.serviceOriginalPriceDisplay)) {
            holder.originalPrice.setVisibility(View.VISIBLE);
            holder.originalPrice.setText(deal.serviceOriginalPriceDisplay);
            // ORing in the strike-through flag keeps the view's other paint flags.
            holder.originalPrice.setPaintFlags(holder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.originalPrice.setVisibility(View.GONE);
        }

        if (!Utility.isEmpty(deal.expiryDisplay)) {
            holder.expiry.setVisibility(View.VISIBLE);
            holder.expiry.setText(deal.expiryDisplay);
        } else {
            holder.expiry.setVisibility(View.GONE);
        }

        // Status precedence is refunded, then booked, then available. A refunded coupon that also
        // has a booking id still shows as refunded and is dimmed to half opacity.
        if (!Utility.isEmpty(deal.refundedAt)) {
            holder.status.setText(R.string.wallet_deal_refunded);
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.greyBlue_500));
            holder.itemView.setAlpha(0.5f);
        } else if (!Utility.isEmpty(deal.bookingIdUsedIn)) {
            holder.status.setText(R.string.wallet_deal_booked);
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.turquoise_500));
            // Alpha goes back to 1 in both other branches because a recycled row may have been
            // dimmed for a refunded coupon.
            holder.itemView.setAlpha(1f);
        } else {
            holder.status.setText(R.string.wallet_deal_available);
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.pink500));
            holder.itemView.setAlpha(1f);
        }

        String image = deal.image;
        // The coupon's own image comes first, then the first entry of dealPhotoList. With neither,
        // the image view is hidden.
        if (Utility.isEmpty(image) && !Utility.isEmpty(deal.dealPhotoList)) {
            image = deal.dealPhotoList.get(0).image;
        }
        if (!Utility.isEmpty(image)) {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(context).load(image).crossFade().centerCrop().into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView price;
        TextView originalPrice;
        TextView expiry;
        TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            price = (TextView) itemView.findViewById(R.id.price);
            originalPrice = (TextView) itemView.findViewById(R.id.original_price);
            expiry = (TextView) itemView.findViewById(R.id.expiry);
            status = (TextView) itemView.findViewById(R.id.status);
        }
    }
}
