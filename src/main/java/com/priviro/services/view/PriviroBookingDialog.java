/*
 * Shows a booking confirmation dialog with date, time and location, the price with optional promo
 * and offer markings, link point credits, the card charge and a cash back row. The constructor
 * inflates the layout and caches its views. setBookingDetails then fills or hides rows from a
 * PriceCalculation, and setCashBackEligible decides the cash back row. Because setBookingDetails
 * hides the cash back container at its end, setCashBackEligible must run after it for that row to
 * appear. The confirm and cancel buttons dismiss the dialog on click unless a callback is given.
 */
package com.priviro.services.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.PriceCalculation;
import com.priviro.services.util.Utility;

import java.util.Locale;

public class PriviroBookingDialog extends Dialog {
    Context context;
    TextView dialogTitle;
    Button dialogCancelButton;
    Button dialogConfirmButton;
    TextView date;
    TextView time;
    TextView location;
    /**
     * Hidden by setBookingDetails and made visible only by setCashBackEligible.
     */
    View cashBackContainer;
    TextView servicePriceName;
    View priceDivider;
    View priceBox;
    /**
     * Holds the original offer price, shown struck through when one is given.
     */
    TextView priceBefore;
    TextView priceAfter;
    View promoApplied;
    View creditsDivider;
    View creditsBox;
    TextView creditsUsed;
    TextView creditsUsedDesc;
    View creditCardDivider;
    View creditCardBox;
    TextView creditCardName;
    TextView creditCardCharged;
    TextView creditCardChargedDesc;
    /**
     * Receives bottom padding when the cash back row is hidden, so the card section keeps its
     * spacing.
     */
    View creditCardContainer;

    public interface OnClick {// Callback for the dialog's buttons
        void onClick(PriviroBookingDialog dialog, View view);
    }

    /**
     * Fills the three summary rows straight from an Appointment, joining the times with a dash,
     * e.g. 10:00 and 11:00 give "10:00 - 11:00".
     */
    private PriviroBookingDialog setBookingInformation(Appointment booking){
        date.setText(booking.startDate);
        time.setText(booking.startTime+" - "+booking.endTime);
        location.setText(booking.addressAddress1);

        return this;
    }


    public PriviroBookingDialog setTitle(String title){
        dialogTitle.setText(title);
        return this;
    }

    public PriviroBookingDialog setBookingDetails(
            String mdate,
            String mtime,
            String mLocation,
            String creditCardString,
            PriceCalculation priceCalculation,
            Boolean hasPromo,
            Boolean usingLinkPoint,
            Double oriPriceOffer
    ){

        // When Utility.isEmpty judges priceCalculation empty, nothing below runs and every row
        // keeps its layout defaults, including the cash back row.
        if (!Utility.isEmpty(priceCalculation)) {
            // part of the price coverable by user credits (not used further)
            Double creditsCoverable =  priceCalculation.priceAfterCoupon < priceCalculation.userCredits ? priceCalculation.priceAfterCoupon : priceCalculation.userCredits;

            // total link point used
            Double linkPointCreditUsable = priceCalculation.linkPointCreditUsable;

            // set booking/service details
            if(mdate!=null) {
                // A null date hides the whole date row and its separator rather than showing a
                // blank value; time and location below follow the same rule.
                date.setText(mdate);
            }else{
                findViewById(R.id.ll_date).setVisibility(View.GONE);
                findViewById(R.id.separator).setVisibility(View.GONE);
            }

            if(mtime!=null) {
                time.setText(mtime);
            }else{
                findViewById(R.id.ll_time).setVisibility(View.GONE);
                findViewById(R.id.separator2).setVisibility(View.GONE);
            }

            if(mLocation != null){
                location.setText(mLocation);
            }else {
                // A null location also hides the divider above the price section.
                findViewById(R.id.ll_location).setVisibility(View.GONE);
                priceDivider.setVisibility(View.GONE);
            }




            // setting price after, price before, deduction(credits or promo code)

            if(hasPromo) {// promo only
                // Two decimals in the device locale with no currency sign, e.g. 45.5 gives 45.50,
                // or 45,50 where the locale uses a decimal comma.
                priceAfter.setText( String.format(Locale.getDefault(),"%.2f", priceCalculation.priceAfterCoupon));
            }else {// no promo
                // Without a promo the pre-coupon price is shown and the promo label hidden.
                priceAfter.setText( String.format(Locale.getDefault(),"%.2f", priceCalculation.priceBeforeCoupon));
                promoApplied.setVisibility(View.GONE);
            }

            // Given an offer price, the label changes to Offer Price and the original amount is
            // shown with a dollar sign and struck through, e.g. 60.0 gives $60.00; OR-ing keeps
            // the paint flags already set.
            if (!Utility.isEmpty(oriPriceOffer)){
                servicePriceName.setText("Offer Price");
                String oriPrice = String.format(Locale.getDefault(),"$%.2f", oriPriceOffer);
                priceBefore.setText(oriPrice);
                // add strike through
                priceBefore.setPaintFlags(priceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // A positive link point amount is shown as a deduction, e.g. 5.0 gives -$5.00; zero or
            // less hides the credits row and its divider.
            if (linkPointCreditUsable > 0) {// link point only
                String creditsCharged = String.format(Locale.getDefault(),"-$%.2f", linkPointCreditUsable);
                creditsUsed.setText(creditsCharged);
                creditsUsedDesc.setVisibility(View.GONE);
            } else {// no link point
                creditsDivider.setVisibility(View.GONE);
                creditsBox.setVisibility(View.GONE);
            }

            // setting credit card name and charged amount
            creditCardName.setText(creditCardString);
            // The charged amount is shown as finalPriceDisplay provides it, with no formatting
            // here.
            creditCardCharged.setText(priceCalculation.finalPriceDisplay);
            creditCardChargedDesc.setVisibility(View.GONE);

            // Hidden here unconditionally; only a later setCashBackEligible call can show it
            // again.
            cashBackContainer.setVisibility(View.GONE);

        }

        return this;
    }


    /**
     * Empty text keeps the layout label; with a callback the dialog stays open until the callback
     * dismisses it, otherwise a click just dismisses.
     */
    public PriviroBookingDialog setPositiveButton(String text, final PriviroBookingDialog.OnClick onButtonClick){
        if(!Utility.isEmpty(text)){
            dialogConfirmButton.setText(text);
        }

        dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utility.isEmpty(onButtonClick)){
                    onButtonClick.onClick(PriviroBookingDialog.this, v);
                }else{
                    PriviroBookingDialog.this.dismiss();
                }
            }
        });

        return this;
    }

    /**
     * Same rules as setPositiveButton, applied to the cancel button.
     */
    public PriviroBookingDialog setNegativeButton(String text, final PriviroBookingDialog.OnClick onButtonClick){
        if(!Utility.isEmpty(text)){
            dialogCancelButton.setText(text);
        }

        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utility.isEmpty(onButtonClick)){
                    onButtonClick.onClick(PriviroBookingDialog.this, v);
                }else {
                    PriviroBookingDialog.this.dismiss();
                }
            }
        });

        return this;
    }

    public PriviroBookingDialog setCashBackEligible(int cashBackPercentageNormalBooking, String appointmentDealId) {

        // A deal id takes precedence over the percentage: with one, the cash back row is always
        // hidden.
        if (!Utility.isEmpty(appointmentDealId)) {

            cashBackContainer.setVisibility(View.GONE);
            // With the cash back row gone, the card container takes the getPixel(16f) bottom
            // padding so the dialog keeps its spacing.
            creditCardContainer.setPadding(0,0,0, (int) AppSettings.getPixel(getContext(), 16f));

        } else {

            // Without a deal the percentage is only compared with zero: 5 shows the row, while 0
            // or a negative value hides it.
            if (cashBackPercentageNormalBooking <= 0) {
                cashBackContainer.setVisibility(View.GONE);
                creditCardContainer.setPadding(0,0,0, (int) AppSettings.getPixel(getContext(), 16f));
            } else {
                cashBackContainer.setVisibility(View.VISIBLE);
                // When shown, the cash back row takes the same bottom padding in place of the card
                // container.
                cashBackContainer.setPadding(0,0,0, (int) AppSettings.getPixel(getContext(), 16f));
            }
        }

        return this;
    }

    public static PriviroBookingDialog create(Context context){
        PriviroBookingDialog dialog = new PriviroBookingDialog(context);
        return dialog;
    }

    public PriviroBookingDialog(Context context) {
        super(context);
        this.context = context;
        // The layout must be set before the lookups below.
        setContentView(R.layout.layout_custom_dialog_list);
        // Transparent so the layout's own background replaces the default frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // find all view here
        this.dialogTitle = (TextView) findViewById(R.id.title);
        this.dialogCancelButton = (Button) findViewById(R.id.cancel_button);
        this.dialogConfirmButton = (Button) findViewById(R.id.confirm_button);
        this.date = (TextView) findViewById(R.id.booking_date);
        this.time = (TextView) findViewById(R.id.booking_time_duration);
        this.location = (TextView) findViewById(R.id.booking_location);

        this.cashBackContainer = findViewById(R.id.cashback_container);

        this.servicePriceName = (TextView) findViewById(R.id.service_price_name);
        this.priceDivider = findViewById(R.id.divider_price);
        this.priceBox = findViewById(R.id.ll_price);
        this.priceBefore = (TextView) findViewById(R.id.price_before);
        this.priceAfter = (TextView) findViewById(R.id.price_after);
        this.promoApplied = findViewById(R.id.ll_promo_label);
        this.creditsDivider =  findViewById(R.id.divider_credits);
        this.creditsBox = findViewById(R.id.ll_credits_used);
        this.creditsUsed = (TextView) findViewById(R.id.credits_used);
        this.creditsUsedDesc = (TextView) findViewById(R.id.credits_used_desc);
        this.creditCardDivider = findViewById(R.id.divider_credit_card);
        this.creditCardBox = findViewById(R.id.ll_credit_card);
        this.creditCardName = (TextView) findViewById(R.id.credit_card_name);
        this.creditCardCharged = (TextView) findViewById(R.id.credit_card_charged);
        this.creditCardChargedDesc = (TextView) findViewById(R.id.credit_card_charged_desc);
        this.creditCardContainer = findViewById(R.id.credit_card_conatiner);
    }
}
