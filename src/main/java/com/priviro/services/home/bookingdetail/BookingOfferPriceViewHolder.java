/*
 * Fills the full-width price summary of a booking paid through an offer. onBind reads the item's
 * appointment and its DealPayment and writes the payable price and the paid-on date. It then shows
 * or hides each optional row (additional charges, housecall, further discount and credits) by
 * whether its amount is above zero, and picks the card text by viewpoint. The appointment and its
 * dealPayment are used without null checks, so both must be set before binding.
 */
package com.priviro.services.home.bookingdetail;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.DealPayment;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BookingOfferPriceViewHolder extends BaseViewHolder<DiscoveryItem> {

  @BindView(R.id.line_two) View dividerTwo;
  @BindView(R.id.line_three) View dividerThree;
  @BindView(R.id.subtotal_container) View subtotalContainer;
  @BindView(R.id.further_discount_container) View furtherDiscountContainer;
  @BindView(R.id.further_discount_price) TextView furtherDiscountPrice;

  @BindView(R.id.payable_price) TextView offerPayablePrice;
  @BindView(R.id.paid_at) TextView offerPaidAt;
  @BindView(R.id.paid_card_detail) TextView offerCardDetail;
  @BindView(R.id.housecall_price) TextView housecallPrice;
  @BindView(R.id.housecall_container) View housecallContainer;
  @BindView(R.id.additional_subtotal) TextView additionalSubtotal;
  @BindView(R.id.addtional_charges_container) View additionalChargesContainer;
  @BindView(R.id.additional_price) TextView additionalPrice;
  @BindView(R.id.credits_container) View creditsContainer;
  @BindView(R.id.additional_credits_used) TextView additionalCredits;

  public BookingOfferPriceViewHolder(ViewGroup parent) {
    super(parent, R.layout.item_booking_offer_price);
    ButterKnife.bind(this, itemView);
    StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
    layoutParams.setFullSpan(true);
    view.setLayoutParams(layoutParams);
  }

  @Override public void onBind(DiscoveryItem item) {
    Appointment appointment = item.appointment;
    DealPayment dealPayment = appointment.dealPayment;

    offerPayablePrice.setText(dealPayment.priceChargedDisplay);
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    // Only the first token of chargedAt, split on runs of whitespace, is kept as the date. It is
    // joined with a midnight time for AppSettings.parseDate and then shown in the default locale's
    // dd MMM yyyy pattern.
    String[] parts = dealPayment.chargedAt.split("\\s+");
    String date = parts[0];
    offerPaidAt.setText(String.format(
        context.getString(R.string.booking_offer_paid_on),
        sdf.format(AppSettings.parseDate(date + " 00:00:00")))
    );
    // Each optional row works the same way: a positive amount writes its display string, and zero
    // or a negative amount hides the whole container.
    if (appointment.priceAdditional > 0){
      additionalPrice.setText(appointment.priceAdditionalDisplay);
    } else {
      additionalChargesContainer.setVisibility(View.GONE);
    }
    if (appointment.priceHousecall > 0){
      housecallPrice.setText(appointment.priceHousecallDisplay);
    } else {
      housecallContainer.setVisibility(View.GONE);
    }

    if (appointment.priceFurtherDiscount > 0){
      // The minus sign is added here, so a display value of "5.00" appears as "-5.00".
      furtherDiscountPrice.setText("-" + appointment.priceFurtherDiscountDisplay);
    }else{
      furtherDiscountContainer.setVisibility(View.GONE);
    }
    // When housecall and additional amounts are both exactly zero, the subtotal, both dividers and
    // credits are hidden together. The credits check below runs later and shows credits again if
    // priceCredit is positive.
    if (appointment.priceHousecall == 0 && appointment.priceAdditional == 0){
      dividerTwo.setVisibility(View.GONE);
      dividerThree.setVisibility(View.GONE);
      subtotalContainer.setVisibility(View.GONE);
      creditsContainer.setVisibility(View.GONE);
    }
    // From the artist's viewpoint the generic card label is always shown. Otherwise issuer and
    // card digits are written only when a credit card is attached.
    if (item.artistPOV) {
      offerCardDetail.setText(context.getString(R.string.credit_debit_card));
    }
    else if (!Utility.isEmpty(dealPayment.creditCard)) {
      // substring(12) keeps the characters from index 12 onward; for a 16-digit number that is its
      // last four digits.
      offerCardDetail.setText(String.format(context.getString(R.string.credit_card_detail), dealPayment.creditCard.getIssuer(), dealPayment.creditCard.getCreditCardNo().substring(12)));
    }
    if (appointment.priceCredit > 0){
      creditsContainer.setVisibility(View.VISIBLE);
      additionalCredits.setText(String.format(context.getString(R.string.discounted_price), appointment.priceCreditDisplay));
    } else {
      creditsContainer.setVisibility(View.GONE);
    }
    // The subtotal text is written in every case, even when its container was hidden above.
    additionalSubtotal.setText(appointment.dealSubtotalDisplay);
  }


  @Override public void onItemClick(DiscoveryItem item) {

  }

  @Override public void onItemLongClick(DiscoveryItem item) {

  }
}
