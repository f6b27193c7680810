/*
 * Binds the estimate's rows to five row layouts. getItemViewType reads each row's type,
 * onCreateViewHolder picks the holder class for it, and onBindViewHolder hands the row to that
 * holder's bind. Each holder subclass overrides bind for its own views, while the divider uses the
 * base holder, whose bind does nothing. setData swaps the list and redraws all rows, and
 * AddOnPaymentListDecoration reads the same type codes to draw its lines.
 */
package com.priviro.services.home.artist.home.subscription.buy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.databinding.ItemSubscriptionCreditsBinding;
import com.priviro.services.model.AddOnsEstimate;
import com.priviro.services.util.Utility;

import java.util.List;

/**
 * The breakdown of a plan or add-on purchase on the payment screen. The rows come from the estimate
 * and carry their kind in {@link AddOnsEstimate.AddOnsSlugs#type}: an item bought or refunded (plan
 * name, title, duration, price), the total to pay, a divider, the business credits refunded, and the
 * subtotal with the credits used.
 */
class AddOnsPaymentAdapter extends RecyclerView.Adapter<AddOnsPaymentAdapter.ViewHolder> {

    /**
     * Row type codes shared with AddOnPaymentListDecoration; getItemViewType relies on them
     * forming the unbroken range 0 to 4.
     */
    static final int TYPE_ITEM = 0;
    static final int TYPE_TOTAL = 1;
    static final int TYPE_DIVIDER = 2;
    static final int TYPE_CREDITS_REFUND = 3;
    static final int TYPE_SUBTOTAL = 4;

    private static final int DIVIDER_HEIGHT_DP = 1;

    private final Context context;
    private List<AddOnsEstimate.AddOnsSlugs> addOnsSlugsList;

    public AddOnsPaymentAdapter(Context context, List<AddOnsEstimate.AddOnsSlugs> addOnsSlugsList) {
        this.context = context;
        this.addOnsSlugsList = addOnsSlugsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_TOTAL:
                return new TotalViewHolder(inflater.inflate(R.layout.item_add_on_payment_total, parent, false));
            case TYPE_DIVIDER:
                // The divider is a bare view as wide as the list and one getPixel unit high; its
                // line is painted by the decoration, not by the view.
                View divider = new View(parent.getContext());
                divider.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) AppSettings.getPixel(parent.getContext(), DIVIDER_HEIGHT_DP)));
                return new ViewHolder(divider);
            case TYPE_CREDITS_REFUND:
                return new CreditsRefundViewHolder(ItemSubscriptionCreditsBinding.inflate(inflater, parent, false));
            case TYPE_SUBTOTAL:
                return new SubtotalViewHolder(inflater.inflate(R.layout.item_add_on_payment_subtotal, parent, false));
            // Unknown view types fall through to the item layout, which matches the clamp in
            // getItemViewType.
            case TYPE_ITEM:
            default:
                return new ItemViewHolder(inflater.inflate(R.layout.item_add_on_payment, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AddOnsEstimate.AddOnsSlugs row = addOnsSlugsList.get(position);
        holder.bind(row);
    }

    @Override
    public int getItemCount() {
        // A null list reads as empty, so RecyclerView never calls getItemViewType or
        // onBindViewHolder against it.
        return addOnsSlugsList == null ? 0 : addOnsSlugsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = addOnsSlugsList.get(position).type;
        // Codes outside 0 to 4 are shown as plain items, so a row of type 9 becomes TYPE_ITEM.
        return type >= TYPE_ITEM && type <= TYPE_SUBTOTAL ? type : TYPE_ITEM;
    }

    public void setData(List<AddOnsEstimate.AddOnsSlugs> addOnsSlugsList) {
        this.addOnsSlugsList = addOnsSlugsList;
        // Rebinds every row, since no finer change is known.
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Does nothing by default, which is all the divider needs.
         */
        void bind(AddOnsEstimate.AddOnsSlugs row) {
        }
    }

    /**
     * Sets the view visible again when there is text, because a recycled row may have been hidden
     * by an earlier empty value.
     */
    private static void setTextOrHide(TextView textView, String text) {
        if (Utility.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    private static class ItemViewHolder extends ViewHolder {
        final TextView planName;
        final TextView title;
        final TextView duration;
        final TextView price;

        ItemViewHolder(View itemView) {
            super(itemView);
            planName = (TextView) itemView.findViewById(R.id.add_on_plan_name);
            title = (TextView) itemView.findViewById(R.id.add_on_title);
            duration = (TextView) itemView.findViewById(R.id.add_on_duration);
            price = (TextView) itemView.findViewById(R.id.add_on_price);
        }

        @Override
        void bind(AddOnsEstimate.AddOnsSlugs row) {
            setTextOrHide(planName, row.planName);
            setTextOrHide(title, row.title);
            setTextOrHide(duration, row.durationDisplay);
            // The price is always set, even when empty, so a reused row never keeps the previous
            // row's price.
            price.setText(row.priceChargeDisplay);
        }
    }

    private static class TotalViewHolder extends ViewHolder {
        final TextView title;
        final TextView price;

        TotalViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.add_on_total_title);
            price = (TextView) itemView.findViewById(R.id.add_on_total_price);
        }

        @Override
        void bind(AddOnsEstimate.AddOnsSlugs row) {
            // Falls back to the generic total label when the row has no title.
            if (!Utility.isEmpty(row.title)) {
                title.setText(row.title);
            } else {
                title.setText(R.string.add_on_total_payment);
            }
            price.setText(row.priceChargeDisplay);
        }
    }

    private static class SubtotalViewHolder extends ViewHolder {
        final TextView subtotal;
        final TextView creditsUsed;

        SubtotalViewHolder(View itemView) {
            super(itemView);
            subtotal = (TextView) itemView.findViewById(R.id.add_on_subtotal);
            creditsUsed = (TextView) itemView.findViewById(R.id.add_on_credits_used);
        }

        @Override
        void bind(AddOnsEstimate.AddOnsSlugs row) {
            subtotal.setText(row.subtotal);
            // A credit amount is shown as a deduction, so "5.00" becomes "- 5.00". With no credits
            // the field is cleared rather than left holding a reused row's text.
            creditsUsed.setText(Utility.isEmpty(row.creditsToUseDisplay) ? "" : "- " + row.creditsToUseDisplay);
        }
    }

    private static class CreditsRefundViewHolder extends ViewHolder {
        final ItemSubscriptionCreditsBinding binding;

        CreditsRefundViewHolder(ItemSubscriptionCreditsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        @Override
        void bind(AddOnsEstimate.AddOnsSlugs row) {
            // The row itself is the binding's variable. executePendingBindings applies it now
            // rather than on the next frame, so a recycled row never shows old values while
            // scrolling.
            binding.setPriceEstimate(row);
            binding.executePendingBindings();
        }
    }
}
