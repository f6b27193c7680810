/*
 * Builds the customer-side list of booking detail items, adding a review section and a rewards
 * section. convert resets the item list, stores the appointment and viewpoint flag, then hands off
 * to the base class. The two setup overrides read those stored fields and append items marked with
 * numeric type codes.
 */
package com.priviro.services.home.bookingdetail.customer;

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

public class CustomerBookingResponseConverter extends BookingConfirmationResponseConverter {
    private Appointment appointment;

    public CustomerBookingResponseConverter (Context context) {
        super(context);
    }

    @Override
    public List<DiscoveryItem> convert(Appointment appointment, UserInfo locationInfo, boolean artistPOV) {
        // The list is replaced on every call, and the appointment and flag are stored before
        // super.convert, because the setup methods read these fields and take no parameters.
        this.discoveryItems = new ArrayList<>();
        this.appointment = appointment;
        this.artistPOV = artistPOV;

        return super.convert(appointment, locationInfo, artistPOV);
    }

    @Override
    public void setupAskReviewBox() {
        // Only action 1 gets a review section; any other action adds nothing here.
        if (appointment.action != 1) {
            return;
        }
        // With published review ids and at least one review, this adds the first review (type 18),
        // then its professional reply if non-empty (type 103), then a spacer (type 14). Published
        // ids with an empty review list add nothing.
        if (!Utility.isEmpty(appointment.publishedReviewIds)) {
            if (!Utility.isEmpty(appointment.reviews)) {
                final DiscoveryItem even = new DiscoveryItem();
                even.type = 18;
                even.review = appointment.reviews.get(0);
                even.hasBackground = true;
                even.padding = (int) AppSettings.getPixel(context, 16f);
                even.dealReview = true;
                even.disableClick = true;
                discoveryItems.add(even);

                if (!Utility.isEmpty(appointment.reviews.get(0).professionalReply)) {
                    final DiscoveryItem proReply = new DiscoveryItem();
                    proReply.type = 103;
                    proReply.review = appointment.reviews.get(0);
                    discoveryItems.add(proReply);
                }

                final DiscoveryItem spacing = new DiscoveryItem();
                spacing.type = 14;
                discoveryItems.add(spacing);
            }
        } else {
            // With no published review ids, an ask-review item (type 88) is added carrying the
            // whole appointment.
            final DiscoveryItem askReviewVh = new DiscoveryItem();
            askReviewVh.type = 88;
            askReviewVh.appointment = appointment;
            discoveryItems.add(askReviewVh);
        }
    }

    @Override
    public void setupRewardsDetails() {
        // When artistPOV is true nothing is added.
        if (!artistPOV) {
            // A header (type 33) and a rewards row (type 86) are added when rewards exist, or when
            // the action is 0 or 1 and no credit card is set.
            if (!Utility.isEmpty(appointment.rewards) || ((appointment.action == 1 || appointment.action == 0) && Utility.isEmpty(appointment.creditCard))) {
                final DiscoveryItem rewards = new DiscoveryItem();
                rewards.type = 33;
                rewards.text = context.getString(R.string.booking_rewards);
                rewards.padding = (int) AppSettings.getPixel(context, 16f);
                rewards.disableClick = true;
                rewards.disableMore = true;
                discoveryItems.add(rewards);

                final DiscoveryItem bookingRewardsVh = new DiscoveryItem();
                bookingRewardsVh.type = 86;
                bookingRewardsVh.appointment = appointment;
                discoveryItems.add(bookingRewardsVh);
            }

            final DiscoveryItem infoText = new DiscoveryItem();
            infoText.type = 84;

            // An info text item (type 84) is always appended, with empty text for action 3.
            // Otherwise, no card gives the manual booking text. With a card, action 1 gives the
            // wallet text and any other action gives the reward amount text; for example, action 2
            // with a card shows booking_info_reward_amount.
            boolean showText = true;
            if (appointment.action == 3) {
                showText = false;
            }

            if (showText) {
                if (appointment.action == 1) {
                    if (Utility.isEmpty(appointment.creditCard)) {
                        infoText.text = context.getString(R.string.manual_booking_info_reward);
                    } else {
                        infoText.text = context.getString(R.string.booking_wallet_info);
                    }
                } else {
                    if (Utility.isEmpty(appointment.creditCard)) {
                        infoText.text = context.getString(R.string.manual_booking_info_reward);
                    } else {
                        infoText.text = context.getString(R.string.booking_info_reward_amount);
                    }
                }
            } else {
                infoText.text = "";
            }

            infoText.padding = (int) AppSettings.getPixel(context, 24f);
            discoveryItems.add(infoText);
        }
    }
}
