/*
 * Builds the booking details list in a fixed order: convert stores the viewpoint, then calls each
 * setup step, and every step appends its items to the shared discoveryItems list. Deal bookings
 * with a deal payment get the offer price row; all others get the per-line price breakdown. Both
 * paths add the discounts row and a separator. The steps that do nothing here are hooks for
 * subclasses, which can also read the artistPOV field.
 */
package com.priviro.services.home.bookingdetail;

import android.content.Context;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Service;
import com.priviro.services.model.UserInfo;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a booking (an {@link Appointment}) into the list of {@link DiscoveryItem}s that the booking
 * details screen shows with the booking view holders: the info card, the map of the location, the
 * services and their prices, the discounts and the total. The customer's and the professional's
 * converters add their own boxes through the {@code setup*} hooks.
 */
public class BookingConfirmationResponseConverter {

    protected Context context;
    /**
     * Every setup step appends here, and convert never clears it, so a second convert on the same
     * instance adds a second copy; the fragment makes a new converter for each display.
     */
    protected List<DiscoveryItem> discoveryItems;
    protected boolean artistPOV;

    public BookingConfirmationResponseConverter(Context context) {
        this.context = context;
        this.discoveryItems = new ArrayList<>();
    }

    public List<DiscoveryItem> convert(Appointment appointment, UserInfo locationInfo, boolean artistPOV) {
        if (discoveryItems == null) {
            discoveryItems = new ArrayList<>();
        }
        // Set before any setup step runs, because the steps copy it into the items they build.
        this.artistPOV = artistPOV;

        // With no appointment the list comes back as it is, without even the location.
        if (Utility.isEmpty(appointment)) {
            return discoveryItems;
        }

        setupInfoCard(appointment);
        setupLocation(locationInfo);
        setupServiceTitle(appointment);
        setupPrivateNotes();

        // Only a deal flag of exactly 1 together with deal payment data takes the offer branch; a
        // deal flag without payment data falls back to the line breakdown.
        if (appointment.isDealBooking == 1 && !Utility.isEmpty(appointment.dealPayment)) {
            setupOfferPrice(appointment);
        } else {
            setupPriceBreakdown(appointment);
        }

        setupPayoutBreakdown();
        setupPayout();
        setupRewardsDetails();
        setupAskReviewBox();

        return discoveryItems;
    }

    protected void setupInfoCard(Appointment appointment) {
        DiscoveryItem infoCard = new DiscoveryItem();
        infoCard.type = DiscoveryItem.TYPE_BOOKING_INFO_CARD;
        infoCard.appointment = appointment;
        infoCard.artistPOV = artistPOV;
        discoveryItems.add(infoCard);
    }

    protected void setupLocation(UserInfo locationInfo) {
        // No location means no map row.
        if (Utility.isEmpty(locationInfo)) {
            return;
        }
        DiscoveryItem map = new DiscoveryItem();
        map.type = DiscoveryItem.TYPE_LOCATION_MAP;
        map.userInfo = locationInfo;
        discoveryItems.add(map);
    }

    protected void setupServiceTitle(Appointment appointment) {
        DiscoveryItem title = new DiscoveryItem();
        title.type = DiscoveryItem.TYPE_BOOKING_SERVICE_TITLE;
        title.appointment = appointment;
        // The services go into dealServices as well as into the appointment itself.
        title.dealServices = appointment.services;
        discoveryItems.add(title);
    }

    protected void setupOfferPrice(Appointment appointment) {
        DiscoveryItem offerPrice = new DiscoveryItem();
        offerPrice.type = DiscoveryItem.TYPE_OFFER_BOOKING_PRICE;
        offerPrice.appointment = appointment;
        offerPrice.artistPOV = artistPOV;
        discoveryItems.add(offerPrice);

        addDiscounts(appointment);
    }

    protected void setupPriceBreakdown(Appointment appointment) {
        // One padding value in pixels, given to the first line and to the total.
        int padding = (int) AppSettings.getPixel(context, 16f);
        boolean first = true;

        if (!Utility.isEmpty(appointment.services)) {
            for (Service service : appointment.services) {
                DiscoveryItem item = new DiscoveryItem();
                item.type = DiscoveryItem.TYPE_BOOKING_SERVICE_PRICE_BREAKDOWN;
                // A quantity above one is appended, so "Haircut" with quantity 3 becomes "Haircut
                // x3"; a quantity of 1 shows the title alone.
                item.title = service.quantity > 1 ? service.title + " x" + service.quantity : service.title;
                item.desc = service.priceDisplay;
                // Only the first row gets the top shadow and the padding; first flips right after,
                // so later rows get neither.
                item.addShadow = first;
                if (first) {
                    item.padding = padding;
                }
                first = false;
                discoveryItems.add(item);
            }
        }

        if (appointment.priceHousecall > 0) {
            DiscoveryItem housecall = new DiscoveryItem();
            housecall.type = DiscoveryItem.TYPE_BOOKING_SERVICE_PRICE_BREAKDOWN;
            housecall.title = context.getString(R.string.invoice_housecall_fee);
            housecall.desc = appointment.priceHousecallDisplay;
            // With no services, the house call fee becomes the first row and gets the shadow, but
            // not the padding.
            housecall.addShadow = first;
            first = false;
            discoveryItems.add(housecall);
        }

        if (appointment.priceAdditional > 0) {
            DiscoveryItem additional = new DiscoveryItem();
            additional.type = DiscoveryItem.TYPE_BOOKING_SERVICE_PRICE_BREAKDOWN;
            additional.title = context.getString(R.string.invoice_additional_charges);
            additional.desc = appointment.priceAdditionalDisplay;
            // first is not reset here because nothing later reads it.
            additional.addShadow = first;
            discoveryItems.add(additional);
        }

        // The discounts row and its separator go after all charges and before the total.
        addDiscounts(appointment);

        DiscoveryItem total = new DiscoveryItem();
        total.type = DiscoveryItem.TYPE_BOOKING_SERVICE_PRICE_BREAKDOWN;
        total.title = context.getString(R.string.invoice_total);
        total.desc = appointment.priceFinalDisplay;
        // The total closes the block with a bottom shadow and the same padding as the first row.
        total.addShadowBottom = true;
        total.padding = padding;
        discoveryItems.add(total);
    }

    private void addDiscounts(Appointment appointment) {
        DiscoveryItem discounts = new DiscoveryItem();
        // Always added, even when there are no discounts; the row receives the whole appointment
        // and the viewpoint and works out its own content.
        discounts.type = DiscoveryItem.TYPE_BOOKING_DISCOUNT_PRICE_BREAKDOWN;
        discounts.appointment = appointment;
        discounts.artistPOV = artistPOV;
        discoveryItems.add(discounts);

        DiscoveryItem dash = new DiscoveryItem();
        dash.type = DiscoveryItem.TYPE_SEPERATOR_BOOKING_DETAILS;
        discoveryItems.add(dash);
    }

    /** The professional's private notes on the booking; none by default. */
    public void setupPrivateNotes() {
    }

    /** The professional's payout breakdown; none by default. */
    public void setupPayoutBreakdown() {
    }

    /** The payout status of the booking; none by default. */
    public void setupPayout() {
    }

    /** The credits and gems the customer earns; none by default. */
    public void setupRewardsDetails() {
    }

    /** The review of the booking, or a box asking for one; none by default. */
    public void setupAskReviewBox() {
    }
}
