/*
 * Flattens the customer's account data into one ordered list of DiscoveryItemAccount rows for the
 * account screen, each row tagged with a numeric type that picks its layout. convert rebuilds the
 * list from scratch on every call, and each setUp helper appends its rows in the fixed order
 * written there. So the row order on screen follows the call order in convert. Section banners all
 * use type 2 and differ only by their text resource. The public clearLastRedeemCoupon flag must be
 * set before convert runs to keep a coupon out of the promo row.
 */
package com.priviro.services.home.customer.account.profile;

import android.content.Context;

import com.priviro.services.R;
import com.priviro.services.model.Account;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.CalendarItem;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.DiscoveryItemAccount;
import com.priviro.services.model.DiscoveryPhoto;
import com.priviro.services.model.NtucMember;
import com.priviro.services.model.Professional;
import com.priviro.services.model.Relationship;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryAccountResponseConverter {

    /**
     * Rebuilt by each convert call and appended to by the setUp helpers, so they only work while a
     * convert call is running.
     */
    private List<DiscoveryItemAccount> discoveryItem;
    private Context mContext;
    /**
     * When true, the promo row is added without a coupon even if coupons were supplied.
     */
    public boolean clearLastRedeemCoupon;

    public DiscoveryAccountResponseConverter(Context context) {
        mContext = context;
    }

    public List<DiscoveryItemAccount> convert(String dataCredits, String dataPoints,
                                              String
                                                      creditsPending, String pointsPending,
                                              Boolean isCarClubConnected,
                                              List<Coupon> dataCoupons, Account account, List<Appointment> dataBookings, List<Appointment> dataPendingReviews, List<Relationship> dataArtists, List<Relationship>
                                                      dataPhotos, List<NtucMember> ntucMemberList) {
        // A new list each time, so a list returned earlier is not touched by later calls.
        discoveryItem = new ArrayList<>();
        // The notice row is added only for a non-empty account missing either verification
        // timestamp, and always goes first, ahead of the user info row.
        if (!Utility.isEmpty(account) && (Utility.isEmpty(account.mobileNoVerifiedAt) || Utility.isEmpty(account.emailVerifiedAt))) {
            // notice box for an account with unverified mobile number or e-mail
            DiscoveryItemAccount item = new DiscoveryItemAccount();
            item.type = 9;
            item.account = account;
            discoveryItem.add(item);
        }

        // Apart from the notice row, bookings and pending reviews, each helper below adds at least
        // one row on every call.
        setUpUserInfo(dataCredits, dataPoints, creditsPending, pointsPending);
        setUpPromoForm(dataCoupons);
        setupNtucBanner(ntucMemberList);
        setUpCarClubBanner(isCarClubConnected);
        setUpTier(account);
        setUpBookings(dataBookings);
        setUpPendingReviews(dataPendingReviews);
        setUpArtistBanner();
        setUpLikedArtists(dataArtists);
        setUpPhotoBanner();
        setUpLikedPhotos(dataPhotos);
        return discoveryItem;
    }

    private void setUpCarClubBanner(Boolean isCarClubConnected) {
        DiscoveryItemAccount item = new DiscoveryItemAccount();
        item.type = 11;
        // The Boolean is unboxed here.
        if (isCarClubConnected) {
            item.description = mContext.getString(R.string.carclub_banner_text);
            item.memberActive = true;
        } else {
            item.description = mContext.getString(R.string.carclub_banner_empty_text);
            item.memberActive = false;
        }
        discoveryItem.add(item);
    }

    private void setUpUserInfo(String dataCredits, String dataPoints, String creditsPending, String pointsPending) {
        DiscoveryItemAccount item = new DiscoveryItemAccount();
        item.credits = dataCredits;
        item.points = dataPoints;
        item.creditsPending = creditsPending;
        item.pointsPending = pointsPending;
        item.type = 0;
        discoveryItem.add(item);
    }

    /**
     * Only the first member in the list is looked at.
     */
    private void setupNtucBanner(List<NtucMember> ntucMemberList) {
        DiscoveryItemAccount item = new DiscoveryItemAccount();
        item.type = 10;
        if (!Utility.isEmpty(ntucMemberList)) {
            NtucMember ntucMember = ntucMemberList.get(0);
            // Both the activation time and the mobile verification time must be present for the
            // banner to count as active; missing either one gives the empty-text variant.
            if (Utility.isEmpty(ntucMember.activatedAt) || Utility.isEmpty(ntucMember.mobileNoVerifiedAt)) {
                item.description = mContext.getString(R.string.ntuc_banner_text_empty);
                item.memberActive = false;
            } else {
                item.description = mContext.getString(R.string.ntuc_banner_text);
                item.memberActive = true;
            }
            item.ntucMemberId = ntucMember.id;
            item.ntucMemberData = ntucMember;
        } else {
            // With no member data, memberActive is not set and keeps the DiscoveryItemAccount
            // default.
            item.description = mContext.getString(R.string.ntuc_banner_text_empty);
        }
        discoveryItem.add(item);
    }

    private void setUpTier(Account account) {
        DiscoveryItemAccount item = new DiscoveryItemAccount();
        item.type = 8;
        item.account = account;
        discoveryItem.add(item);
    }

    private void setUpPromoForm(List<Coupon> coupons) {
        DiscoveryItemAccount item = new DiscoveryItemAccount();
        item.type = 1;
        // Only the first coupon is used, and only when the flag is clear and the list is not
        // empty.
        if (!clearLastRedeemCoupon && !Utility.isEmpty(coupons)) {
            item.coupon = coupons.get(0);
        }
        discoveryItem.add(item);
    }

    private void setUpBookingBanner() {
        DiscoveryItemAccount item = new DiscoveryItemAccount();
        item.text = R.string.upcoming_bookings;
        item.type = 2;
        discoveryItem.add(item);
    }

    private void setUpBookings(List<Appointment> calenderItems) {
        if (!Utility.isEmpty(calenderItems)) {
            // The banner is added whenever the list is non-empty, even if the filter below then
            // skips every entry.
            setUpBookingBanner();

            for (CalendarItem calendarItem : calenderItems) {
                // Entries whose calendar type is 1, 3, 4 or 5 are left out; every other type
                // becomes a type 6 row.
                if (calendarItem.type == 3 || calendarItem.type == 4 || calendarItem.type == 5 || calendarItem.type == 1) {
                    continue;
                }
                DiscoveryItemAccount item = new DiscoveryItemAccount();
                item.booking = calendarItem;
                item.type = 6;
                discoveryItem.add(item);

            }
        }


    }

    private void setUpPendingReviewBanner() {
        DiscoveryItemAccount item = new DiscoveryItemAccount();
        item.text = R.string.pending_reviews;
        item.type = 2;
        discoveryItem.add(item);
    }

    /**
     * Unlike bookings, every pending review is added with no type filter, using the same row type
     * 6.
     */
    private void setUpPendingReviews(List<Appointment> dataPendingReviews) {
        if (!Utility.isEmpty(dataPendingReviews)) {
            setUpPendingReviewBanner();

            for (CalendarItem calendarItem : dataPendingReviews) {
                DiscoveryItemAccount item = new DiscoveryItemAccount();
                item.booking = calendarItem;
                item.type = 6;
                discoveryItem.add(item);
            }
        }
    }

    private void setUpArtistBanner() {
        DiscoveryItemAccount item = new DiscoveryItemAccount();
        item.text = R.string.liked_artists;
        item.type = 2;
        discoveryItem.add(item);
    }

    private void setUpLikedArtists(List<Relationship> data) {
        List<Professional> professionalList = new ArrayList<>();
        DiscoveryItemAccount item = new DiscoveryItemAccount();
        // Unlike bookings and reviews, this runs and the banner above is added even for an empty
        // list, producing one artists row holding an empty list.
        for (Relationship following : data) {
            // An exception on one relationship is printed and that entry skipped, so the rest
            // still get through.
            try {
                if (!Utility.isEmpty(following.professional)) {
                    Professional professional = following.professional;
                    professionalList.add(professional);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // All liked artists go into a single type 4 row rather than one row each.
        item.setArtists(professionalList);
        item.type = 4;
        discoveryItem.add(item);

    }

    private void setUpPhotoBanner() {
        DiscoveryItemAccount item = new DiscoveryItemAccount();
        item.text = R.string.liked_photos;
        item.type = 2;
        discoveryItem.add(item);
    }

    private void setUpLikedPhotos(List<Relationship> data) {
        List<DiscoveryPhoto> photoList = new ArrayList<>();
        DiscoveryItemAccount item = new DiscoveryItemAccount();
        // Same pattern as liked artists: one type 5 row holding every non-empty photo, with
        // per-entry failures printed and skipped.
        for (Relationship like : data) {
            try {
                if (!Utility.isEmpty(like.photo)) {
                    DiscoveryPhoto photo = like.photo;
                    photoList.add(photo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        item.setPhotos(photoList);
        item.type = 5;
        discoveryItem.add(item);
    }


}
