/*
 * Shows a booking confirmation for an offer, reusing the booking dialog's fields but inflating its
 * own layout in the constructor. setBookingDetails turns a PriceCalculation and a few flags into
 * formatted price, credits and card-charge text, and hides the rows that do not apply. When an
 * original offer price is given, it replaces the struck-through price label and hides the charge
 * note and the cashback area.
 */
package com.priviro.services.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.model.PriceCalculation;
import com.priviro.services.util.Font;
import com.priviro.services.util.Utility;

import java.util.Locale;

public class PriviroOfferDialog extends PriviroBookingDialog {
    /**
     * Amounts are formatted to two decimals in the default locale. The date, time and location
     * arguments are not used here.
     */
    @Override
    public PriviroBookingDialog setBookingDetails(String date, String time, String location, String creditCard, PriceCalculation priceCalculation, Boolean promoApplied, Boolean creditsCharged, Double offerOriPrice) {
        // Credits applied are the smaller of the price after coupon and the user's credits. For
        // example, price 30.00 and credits 10.00 give 10.00, and equal values take userCredits.
        Double creditsChargedDouble;
        if(priceCalculation.priceAfterCoupon < priceCalculation.userCredits) {
            creditsChargedDouble = priceCalculation.priceAfterCoupon;
        } else {
            creditsChargedDouble = priceCalculation.userCredits;
        }

        // When creditsCharged, the usable link-point credit is added on top, so 10.00 plus 5.00
        // displays as -$15.00.
        if(creditsCharged) {
            creditsChargedDouble += priceCalculation.linkPointCreditUsable;
        }

        // With a promo, the pre-coupon price is struck through beside the post-coupon price.
        // Without one, only the pre-coupon price shows and the promo label is hidden.
        if(promoApplied) {
            priceBefore.setText(String.format(Locale.getDefault(),"%.2f", priceCalculation.priceBeforeCoupon));
            // OR-ing in the strike-through flag keeps the view's other paint flags.
            priceBefore.setPaintFlags(priceBefore.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
            priceAfter.setText(String.format(Locale.getDefault(),"%.2f", priceCalculation.priceAfterCoupon));
        } else {
            priceAfter.setText(String.format(Locale.getDefault(),"%.2f", priceCalculation.priceBeforeCoupon));
            this.promoApplied.setVisibility(View.GONE);
        }
        // A non-empty offerOriPrice relabels the row and overwrites any promo value set above with
        // a dollar-prefixed, struck-through original price.
        if(!Utility.isEmpty(offerOriPrice)) {
            servicePriceName.setText("Offer Price");
            String p = String.format(Locale.getDefault(),"$%.2f", offerOriPrice);
            priceBefore.setText(p);
            priceBefore.setPaintFlags(priceBefore.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // The credits row applies when either kind of credit is positive; otherwise its divider
        // and row are hidden.
        if(priceCalculation.userCredits > 0 || priceCalculation.linkPointCreditUsable > 0) {
            String c = String.format(Locale.getDefault(),"-$%.2f", creditsChargedDouble);
            creditsUsed.setText(c);
            String creditsUsedDesc = null;
            if(creditsCharged) {
                // The wording depends on the plain credits. Below 1, the description states only
                // the redeemed points; otherwise it says the total includes them.
                if(priceCalculation.userCredits < 1)
                    creditsUsedDesc = String.format(Locale.getDefault(),"%.2f", priceCalculation.linkPointUsable) + " NTUC Link Points redeemed as " + priceCalculation.linkPointCreditUsableDisplay + " credits";
                else
                    creditsUsedDesc = "Includes " + String.format(Locale.getDefault(),"%.2f", priceCalculation.linkPointUsable) + " NTUC Link Points redeemed as " + priceCalculation.linkPointCreditUsableDisplay + " credits";
                this.creditsUsedDesc.setText(creditsUsedDesc);
            } else {
                this.creditsUsedDesc.setVisibility(View.GONE);
            }
        } else {
            this.creditsDivider.setVisibility(View.GONE);
            this.creditsBox.setVisibility(View.GONE);
        }
        // A zero price after coupon sets a note about charging after the appointment, which the
        // offer-price branch below may hide again.
        if(priceCalculation.priceAfterCoupon == 0)
            creditCardChargedDesc.setText("Additional payment (if any) will be charged after appointment");
        // A null card hides the card divider and row.
        if(creditCard != null) {
            creditCardName.setText(creditCard);
            // With creditsCharged the precomputed display string is shown. Otherwise the
            // link-point credit is added back to finalPrice, so 20.00 plus 5.00 shows $25.00.
            if(creditsCharged)
                creditCardCharged.setText(priceCalculation.finalPriceDisplay);
            else {
                String p = "$" + String.format(Locale.getDefault(),"%.2f", priceCalculation.finalPrice + priceCalculation.linkPointCreditUsable);
                creditCardCharged.setText(p);
            }
        } else {
            this.creditCardDivider.setVisibility(View.GONE);
            this.creditCardBox.setVisibility(View.GONE);
        }
        // Offer prices hide the charge note and the cashback container whatever the branches above
        // set.
        if(!Utility.isEmpty(offerOriPrice)) {
            creditCardChargedDesc.setVisibility(View.GONE);
            cashBackContainer.setVisibility(View.GONE);
        }
        return this;
    }

    private TextView cashbackText;

    /**
     * Static factory equal to calling the constructor.
     */
    public static PriviroOfferDialog create(Context context) {
        PriviroOfferDialog dialog = new PriviroOfferDialog(context);
        return dialog;
    }



    /**
     * super builds the parent's content first, and setContentView then replaces it. Every field
     * the parent looked up is therefore fetched again from this layout, or it would point at
     * detached views.
     */
    public PriviroOfferDialog(Context context) {
        super(context);
        setContentView(R.layout.layout_custom_dialog_list_offer);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        dialogTitle = (TextView) findViewById(R.id.title);
        this.dialogCancelButton = (Button) findViewById(R.id.cancel_button);
        dialogConfirmButton = (Button) findViewById(R.id.confirm_button);
        this.servicePriceName = (TextView) findViewById(R.id.service_price_name);
        this.priceBox = findViewById(R.id.ll_price);
        this.priceBefore = (TextView) findViewById(R.id.price_before);
        this.priceAfter = (TextView) findViewById(R.id.price_after);
        this.promoApplied = findViewById(R.id.ll_promo_label);
        this.creditsDivider = findViewById(R.id.divider_credits);
        this.creditsBox = findViewById(R.id.ll_credits_used);
        this.creditsUsed = (TextView) findViewById(R.id.credits_used);
        this.creditsUsedDesc = (TextView) findViewById(R.id.credits_used_desc);
        this.creditCardDivider = findViewById(R.id.divider_credit_card);
        this.creditCardBox = findViewById(R.id.ll_credit_card);
        this.creditCardName = (TextView) findViewById(R.id.credit_card_name);
        this.creditCardCharged = (TextView) findViewById(R.id.credit_card_charged);
        this.creditCardChargedDesc = (TextView) findViewById(R.id.credit_card_charged_desc);
        this.creditCardContainer = findViewById(R.id.credit_card_conatiner);
        this.cashbackText = (TextView) findViewById(R.id.cashback_text);

        // The cashback text gets the italic Roboto face from Font, applied with NORMAL style so no
        // extra styling is layered on.
        cashbackText.setTypeface(Font.getInstance(context).getRobotoItalic(), Typeface.NORMAL);

        // The credits, cashback and card rows start hidden.
        this.creditsDivider.setVisibility(View.GONE);
        this.creditsBox.setVisibility(View.GONE);
        this.cashbackText.setVisibility(View.GONE);
        this.creditCardDivider.setVisibility(View.GONE);
        this.creditCardBox.setVisibility(View.GONE);
    }

}
