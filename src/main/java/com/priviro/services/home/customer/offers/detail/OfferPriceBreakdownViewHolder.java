/*
 * Fills a price-breakdown row for one offer from the Deal held by a DiscoveryItem. The constructor
 * inflates item_offer_price_breakdown through BaseViewHolder, then lets ButterKnife assign the
 * annotated view fields, so onBind can only work after construction. onBind writes the title,
 * prices, payable amount, date and card text. It shows the promo and credits rows only when their
 * display text is present. Both click callbacks do nothing.
 */
package com.priviro.services.home.customer.offers.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

public class OfferPriceBreakdownViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.service_name)
    TextView serviceName;

    @BindView(R.id.service_price)
    TextView servicePrice;

    @BindView(R.id.subtotal_price)
    TextView subtotalPrice;

    @BindView(R.id.promo_name)
    TextView promoName;

    @BindView(R.id.promo_price)
    TextView promoPrice;

    @BindView(R.id.credits_price)
    TextView creditsPrice;

    @BindView(R.id.payable_amount)
    TextView payablePrice;

    @BindView(R.id.paid_date)
    TextView paidDate;

    @BindView(R.id.card_info)
    TextView cardInfo;

    /**
     * Wraps both promo labels, so a single visibility change hides or shows the whole promo row.
     */
    @BindView(R.id.promo_container)
    View promoContainer;

    @BindView(R.id.credits_container)
    View creditsContainer;

    public OfferPriceBreakdownViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_offer_price_breakdown);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void onBind(DiscoveryItem item) {
        Deal deal = item.deal;
        // When Utility.isEmpty reports the deal as empty, nothing below runs and every view keeps
        // whatever text it already had.
        if (Utility.isEmpty(deal)) {
            return;
        }
        serviceName.setText(context.getString(R.string.booking_offer_services_prefix) + " " + deal.title);
        servicePrice.setText(deal.discountedPriceDisplay);
        // The subtotal repeats the discounted price, so the service line and the subtotal always
        // show the same text.
        subtotalPrice.setText(deal.discountedPriceDisplay);
        if (!Utility.isEmpty(deal.priceBreakdown.promoName)) {
            promoContainer.setVisibility(View.VISIBLE);
            promoName.setText(deal.priceBreakdown.promoName);
            // The minus sign is prepended here, so promoDiscountPriceDisplay is shown as a
            // deduction; for example "100" becomes "-100".
            promoPrice.setText("-" + deal.priceBreakdown.promoDiscountPriceDisplay);
        } else {
            // GONE rather than INVISIBLE, so the hidden row takes up no space in the layout.
            promoContainer.setVisibility(View.GONE);
        }
        // The credits row follows the same show-or-hide rule as the promo row, keyed on
        // creditsUsedDisplay, and also gets a leading minus.
        if (!Utility.isEmpty(deal.priceBreakdown.creditsUsedDisplay)) {
            creditsContainer.setVisibility(View.VISIBLE);
            creditsPrice.setText("-" + deal.priceBreakdown.creditsUsedDisplay);
        } else {
            creditsContainer.setVisibility(View.GONE);
        }
        payablePrice.setText(deal.priceBreakdown.payableAmountDisplay);
        paidDate.setText(deal.priceBreakdown.dateDisplay);
        cardInfo.setText(deal.priceBreakdown.cardInfoDisplay);
    }

    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
