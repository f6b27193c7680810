/*
 * Builds the list of display items for a booking seen from the professional's side. It reuses the
 * base converter's conversion and overrides four of its section setup methods. convert resets the
 * shared item list, remembers the appointment, then hands over to the base class. Each setup
 * method here reads that appointment and appends typed DiscoveryItem entries to discoveryItems, so
 * the list order follows the order in which they are called. The appointment's action, its
 * priceWaive value, a credit card on file, and any notes or reviews decide which sections appear.
 */
package com.priviro.services.home.bookingdetail.artist;

import android.content.Context;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.bookingdetail.BookingConfirmationResponseConverter;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.UserInfo;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class ProfessionalBookingResponseConverter extends BookingConfirmationResponseConverter {
    /**
     * Appointment from the latest convert call. Every setup override below reads it, so none of
     * them can run before convert has set it.
     */
    private Appointment appointment;

    public ProfessionalBookingResponseConverter(Context context) {
        super(context);
    }

    @Override
    public List<DiscoveryItem> convert(Appointment appointment, UserInfo userInfo, boolean artistPOV) {
        // A fresh list for each call keeps items from an earlier conversion out of this one.
        discoveryItems = new ArrayList<>();
        this.appointment = appointment;
        this.artistPOV = artistPOV;
        return super.convert(appointment, userInfo, artistPOV);
    }

    @Override
    public void setupAskReviewBox() {
        // Shows the review block only when action is 1 and both publishedReviewIds and reviews are
        // non-empty. Only the first review in the list is used.
        if (appointment.action == 1 && !Utility.isEmpty(appointment.publishedReviewIds) && !Utility.isEmpty(appointment.reviews)) {
            DiscoveryItem discoveryItem = new DiscoveryItem();
            discoveryItem.type = 18;
            discoveryItem.review = appointment.reviews.get(0);
            discoveryItem.hasBackground = true;
            discoveryItem.padding = (int) AppSettings.getPixel(context, 16);
            discoveryItem.dealReview = true;
            discoveryItem.disableClick = true;
            discoveryItems.add(discoveryItem);

            // A type 103 reply item follows the review only when that first review has a
            // professional reply, so the block is either two or three items long.
            if(!Utility.isEmpty(appointment.reviews.get(0).professionalReply)) {
                DiscoveryItem discoveryReplyItem = new DiscoveryItem();
                discoveryReplyItem.type = 103;
                discoveryReplyItem.review = appointment.reviews.get(0);
                discoveryReplyItem.hasBackground = true;
                discoveryItems.add(discoveryReplyItem);
            }

            DiscoveryItem space = new DiscoveryItem();
            space.type = 14;
            discoveryItems.add(space);
        }
    }

    @Override
    public void setupPrivateNotes() {
        // Private notes are added only when no credit card is present and the notes are non-empty.
        // With a card on file, this section is skipped.
        if(Utility.isEmpty(appointment.creditCard) && !Utility.isEmpty(appointment.professionalNotes)) {
            DiscoveryItem item = new DiscoveryItem();
            item.type = 79;
            item.title = context.getString(R.string.booking_private_notes);
            item.desc = appointment.professionalNotes;
            discoveryItems.add(item);
        }
    }

    @Override
    public void setupPayoutBreakdown() {
        // Action 1 always shows the breakdown; action 2 shows it only when priceWaive is 0. For
        // example, action 2 with priceWaive 1, or any other action value, adds nothing.
        if(appointment.action == 1 || (appointment.action == 2 && appointment.priceWaive == 0)) {

            // Appends seven items in a fixed order: the heading, the chargeable amount, three fee
            // rows, a type 83 item, and the payout total.
            DiscoveryItem breakdown = new DiscoveryItem();
            breakdown.type = 33;
            breakdown.text = context.getString(R.string.booking_artist_pov_payout_breakdown);
            breakdown.padding = (int) AppSettings.getPixel(context, 16);
            breakdown.disableClick = true;
            breakdown.disableMore = true;
            discoveryItems.add(breakdown);

            DiscoveryItem amount = new DiscoveryItem();
            amount.type = 81;
            amount.title = context.getString(R.string.booking_artist_pov_checkout_amount);
            amount.desc = appointment.priceChargeableDisplay;
            amount.addShadow = true;
            discoveryItems.add(amount);

            DiscoveryItem vanieteFee = new DiscoveryItem();
            vanieteFee.type = 81;
            vanieteFee.title = context.getString(R.string.booking_artist_pov_priviro_fee);
            // Fee rows pass raw values through the discounted_price format string. The first and
            // last rows instead use display strings already prepared on the appointment.
            vanieteFee.desc = String.format(context.getString(R.string.discounted_price), appointment.priviroFee);
            discoveryItems.add(vanieteFee);

            DiscoveryItem transactionFee = new DiscoveryItem();
            transactionFee.type = 81;
            transactionFee.title = context.getString(R.string.booking_artist_pov_transaction_fee);
            transactionFee.desc = String.format(context.getString(R.string.discounted_price), appointment.transactionFee);
            discoveryItems.add(transactionFee);

            DiscoveryItem cashbackFee = new DiscoveryItem();
            cashbackFee.type = 81;
            cashbackFee.title = context.getString(R.string.booking_artist_pov_cashback_fee);
            cashbackFee.desc = String.format(context.getString(R.string.discounted_price), appointment.customerCashbackFee);
            discoveryItems.add(cashbackFee);

            DiscoveryItem dash = new DiscoveryItem();
            dash.type = 83;
            discoveryItems.add(dash);

            DiscoveryItem totalEarning = new DiscoveryItem();
            totalEarning.type = 81;
            totalEarning.title = context.getString(R.string.booking_artist_pov_payout_amount);
            totalEarning.desc = appointment.pricePayoutDisplay;
            totalEarning.addShadowBottom = true;
            totalEarning.padding = (int) AppSettings.getPixel(context, 16);
            discoveryItems.add(totalEarning);
        }
    }

    @Override
    public void setupPayout() {
        boolean showPayment = false;

        // The payment method item needs a credit card and either action 1, or action 2 with
        // priceWaive 0. For example, action 2 with a card but priceWaive 1 gives no payment item.
        if(!Utility.isEmpty(appointment.creditCard)
                && (appointment.action == 1 || (appointment.action == 2 && appointment.priceWaive == 0 && !Utility.isEmpty(appointment.creditCard)))) {
            showPayment = true;

            DiscoveryItem paymentMethod = new DiscoveryItem();
            paymentMethod.type = 89;
            paymentMethod.appointment = appointment;
            discoveryItems.add(paymentMethod);
        }

        // The type 84 item is always appended. Its text is the payout info string only when the
        // payment item was added above; otherwise it is an empty string.
        DiscoveryItem fee = new DiscoveryItem();
        fee.type = 84;
        fee.text = showPayment ? context.getString(R.string.booking_artist_pov_payout_info) : "";
        fee.addClick = true;
        fee.padding = (int) AppSettings.getPixel(context, 24);
        discoveryItems.add(fee);
    }
}
