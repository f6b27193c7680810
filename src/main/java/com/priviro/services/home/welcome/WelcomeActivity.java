/*
 * Hosts a single screen picked by number, plus the screens pushed after it. onCreate reads the
 * launching intent's extras, sets the title from "title" if present, and on a first start puts the
 * fragment from createFragment into the container. Later screens are pushed with replaceFragment,
 * which adds each one to the back stack. Back navigation goes through onBackPressed, which lets a
 * BackFragment take over or asks before discarding changes while checkBack is set. Results of
 * started activities go to the fragment registered through setFragment, or else to the one in the
 * container.
 */
package com.priviro.services.home.welcome;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.priviro.services.R;
import com.priviro.services.event.ReviewSuccessEvent;
import com.priviro.services.home.artist.home.bookings.checkout.FragmentCheckoutOptions;
import com.priviro.services.home.artist.home.bookings.checkout.FragmentProfessionalBookingCheckout;
import com.priviro.services.home.artist.home.checklist.FragmentProfessionalCheckList;
import com.priviro.services.home.artist.home.clients.detail.FragmentProfessionalClientsAdd;
import com.priviro.services.home.artist.home.clients.detail.FragmentProfessionalClientsProfile;
import com.priviro.services.home.artist.home.clients.listing.FragmentProfessionalClients;
import com.priviro.services.home.artist.home.clients.listing.FragmentProfessionalClientsImport;
import com.priviro.services.home.artist.home.offer.FragmentProfessionalDeals;
import com.priviro.services.home.artist.home.offer.create.FragmentMandatoryReviewServices;
import com.priviro.services.home.artist.home.offer.create.FragmentProfessionalCollectionsList;
import com.priviro.services.home.artist.home.offer.create.FragmentProfessionalDealsCreate;
import com.priviro.services.home.artist.home.offer.create.FragmentProfessionalDealsCreatePrice;
import com.priviro.services.home.artist.home.offer.create.FragmentProfessionalDealsOptions;
import com.priviro.services.home.artist.home.offer.preview.FragmentProfessionalDealsPreview;
import com.priviro.services.home.artist.home.report.FragmentDashboardFeedback;
import com.priviro.services.home.artist.home.schedule.FragmentProfessionalBooking;
import com.priviro.services.home.artist.home.schedule.FragmentProfessionalMySchedule;
import com.priviro.services.home.artist.home.subscription.block.FragmentSubscriptionSuspended;
import com.priviro.services.home.artist.home.subscription.buy.FragmentAddOnsPay;
import com.priviro.services.home.artist.home.subscription.buy.FragmentSubscriptionPay;
import com.priviro.services.home.artist.home.subscription.detail.FragmentSubscriptionFeatureList;
import com.priviro.services.home.artist.home.subscription.list.FragmentSubscriptionPlans;
import com.priviro.services.home.artist.home.subscription.upgrade.FragmentSubscriptionUpgradeFeatureList;
import com.priviro.services.home.artist.home.subscription.upgrade.FragmentSubscriptionUpgradePay;
import com.priviro.services.home.bookingdetail.customer.FragmentBookingYayView;
import com.priviro.services.home.chat.FragmentChats;
import com.priviro.services.home.chat.FragmentMessages;
import com.priviro.services.home.customer.beautytrends.listing.FragmentAllBeautyTrends;
import com.priviro.services.home.customer.booking.FragmentCouponsCredits;
import com.priviro.services.home.customer.booking.FragmentServiceBookingV2;
import com.priviro.services.home.customer.collection.detail.FragmentCollectionDetails;
import com.priviro.services.home.customer.collection.listing.FragmentAllCollections;
import com.priviro.services.home.customer.loyalty.FragmentVIPInfo;
import com.priviro.services.home.customer.offers.buy.FragmentDealPay;
import com.priviro.services.home.customer.offers.listing.FragmentAllDeals;
import com.priviro.services.home.customer.offers.listing.FragmentOfferListingCategory;
import com.priviro.services.home.customer.recentlybooked.filter.FragmentReviewsFilters;
import com.priviro.services.home.customer.recentlybooked.listing.FragmentReviews;
import com.priviro.services.home.customer.review.FragmentMandatoryReview;
import com.priviro.services.home.customer.review.FragmentReviewDetails;
import com.priviro.services.home.customer.search.filter.category.FragmentCategoryFilterSearch;
import com.priviro.services.home.customer.search.filter.location.FragmentSearchLocation;
import com.priviro.services.home.customer.search.filter.sort.FragmentFilterSearch;
import com.priviro.services.home.customer.search.services.detail.FragmentServiceDetails;
import com.priviro.services.home.customer.shops.detail.services.FragmentProfessionalProfileServices;
import com.priviro.services.home.customer.shops.listing.FragmentDiscoveryArtists;
import com.priviro.services.home.customer.vaniteepay.FragmentPriviroPay;
import com.priviro.services.home.customer.vaniteepay.FragmentQR;
import com.priviro.services.home.customer.vaniteepay.FragmentVaniPayHistory;
import com.priviro.services.home.notification.FragmentNotifications;
import com.priviro.services.home.settings.FragmentInviteFriends;
import com.priviro.services.home.settings.FragmentSettings;
import com.priviro.services.home.settings.account.FragmentAccountSettings;
import com.priviro.services.home.settings.account.FragmentAccountSettingsEmail;
import com.priviro.services.home.settings.account.FragmentAccountSettingsPassword;
import com.priviro.services.home.settings.account.FragmentAddresses;
import com.priviro.services.home.settings.account.FragmentCards;
import com.priviro.services.home.settings.account.FragmentPhoneActivation;
import com.priviro.services.home.settings.artist.FragmentProfessionalBankDetails;
import com.priviro.services.home.settings.artist.FragmentProfessionalNric;
import com.priviro.services.home.settings.artist.FragmentProfessionalPayoutReport;
import com.priviro.services.home.settings.artist.FragmentProfessionalPhotos;
import com.priviro.services.home.settings.artist.FragmentProfessionalProfileEdit;
import com.priviro.services.home.settings.artist.FragmentProfessionalQRCode;
import com.priviro.services.home.settings.artist.FragmentProfessionalRegister;
import com.priviro.services.home.settings.artist.FragmentProfessionalServices;
import com.priviro.services.home.settings.artist.FragmentProfessionalServicesAdd;
import com.priviro.services.home.settings.artist.FragmentProfessionalWorkingHours;
import com.priviro.services.home.settings.help.FragmentAboutUs;
import com.priviro.services.ui.BackFragment;
import com.priviro.services.ui.FragmentGalleryPhoto;
import com.priviro.services.ui.main.BaseActivity;
import com.priviro.services.ui.main.FragmentAddDescription;
import com.priviro.services.ui.main.FragmentBanner;
import com.priviro.services.ui.main.FragmentCheckVerifyMobileEmail;
import com.priviro.services.ui.main.FragmentIntro;
import com.priviro.services.ui.main.FragmentCountry;
import com.priviro.services.ui.main.FragmentGiftCards;
import com.priviro.services.ui.main.FragmentLocationSearchMaps;
import com.priviro.services.ui.main.FragmentRedeemed;
import com.priviro.services.ui.main.FragmentServiceBooking;
import com.priviro.services.ui.main.FragmentServiceBookingConfirmation;
import com.priviro.services.ui.main.FragmentServiceBookingReview;
import com.priviro.services.ui.main.FragmentServiceLocationAddress;
import com.priviro.services.ui.main.FragmentServiceLocationSearch;
import com.priviro.services.ui.main.FragmentVerificationCode;
import com.priviro.services.ui.professional.FragmentProfessionalAgreement;
import com.priviro.services.ui.professional.FragmentProfessionalBookingDetails;
import com.priviro.services.ui.professional.FragmentProfessionalBookingReport;
import com.priviro.services.ui.professional.FragmentProfessionalInstagram;
import com.priviro.services.ui.professional.FragmentProfessionalReview;
import com.priviro.services.ui.professional.FragmentProfessionalServiceRules;
import com.priviro.services.util.Communicator;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the screen that the int extra "type" names; the other extras are handed to it as its arguments.
 */
public class WelcomeActivity extends BaseActivity implements Communicator {

    /** When set, leaving the screen asks first: it holds changes that are not saved */
    public boolean checkBack;

    /** The screen that results of activities started from this one go to */
    private Fragment resultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setSupportActionBar((Toolbar) findViewById(R.id.toolBar));
        // The up arrow leads to onSupportNavigateUp, which behaves like the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Missing extras become an empty bundle, so a missing "type" reads as 0 (the welcome
        // screen) and nothing below has to check for null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (extras.containsKey("title")) {
            setTitle(extras.getString("title"));
        }
        // After a recreation the fragment manager restores the screen that was showing; replacing
        // it here would throw that screen away for a fresh instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, createFragment(extras.getInt("type"), extras))
                    .commit();
        }
    }

    /**
     * Maps a type number to a new screen. Most cases pass the extras on as arguments, while
     * several, such as 1, 26 and 41, use fixed arguments instead. Some numbers share a screen: 3
     * and 8 open phone activation, 31 and 33 open photos, 6 and 108 open booking details. Numbers
     * with no case, such as 12 or 106, throw IllegalArgumentException.
     */
    private Fragment createFragment(int type, Bundle extras) {
        switch (type) {
            case 4:
                return FragmentIntro.create(extras);
            case 0:
                return FragmentWelcome.create(extras);
            case 1:
                return FragmentProfessionalServiceRules.create(true, false);
            case 2:
                return FragmentServiceLocationAddress.create(extras);
            case 3:
                return FragmentPhoneActivation.create(extras);
            case 5:
                return FragmentServiceBooking.create(extras);
            case 6:
                return FragmentProfessionalBookingDetails.create(extras);
            case 7:
                return FragmentAccountSettings.create(extras);
            case 8:
                return FragmentPhoneActivation.create(extras);
            case 9:
                return FragmentAccountSettingsEmail.create(extras);
            case 10:
                return new FragmentAccountSettingsPassword();
            case 11:
                return FragmentServiceBookingConfirmation.create(extras);
            case 16:
                return FragmentCountry.create(extras);
            case 17:
                return FragmentVerificationCode.create(extras);
            case 21:
                return FragmentCards.create(extras);
            case 22:
                return FragmentBanner.create(extras);
            case 24:
                return FragmentServiceLocationSearch.create(extras);
            case 25:
                return FragmentLocationSearchMaps.create(extras);
            case 26:
                return FragmentProfessionalServices.create(false, FragmentProfessionalServices.TYPE_SERVICES);
            case 27:
                return FragmentProfessionalProfileEdit.create(extras);
            case 31:
                return FragmentProfessionalPhotos.create(extras, false);
            case 32:
                return FragmentProfessionalWorkingHours.create(false);
            case 33:
                return FragmentProfessionalPhotos.create(extras, false);
            // The address cases differ only in the flag they add before creating the screen:
            // isConsumer here, is_customer in 36, and none in 35.
            case 34: {
                extras.putBoolean("isConsumer", true);
                return FragmentAddresses.create(extras);
            }
            case 35:
                return FragmentAddresses.create(extras);
            case 36: {
                extras.putBoolean("is_customer", true);
                return FragmentAddresses.create(extras);
            }
            case 37:
                return FragmentProfessionalClientsAdd.create(extras);
            case 38:
                return FragmentProfessionalClientsProfile.create(extras);
            case 39:
                return new FragmentProfessionalClientsImport();
            case 40:
                return FragmentProfessionalRegister.create(extras.getBoolean("isIntro", false));
            case 41:
                return FragmentProfessionalAgreement.create(FragmentProfessionalAgreement.TYPE_TERMS);
            case 42:
                return FragmentProfessionalBooking.create(extras);
            case 43:
                return FragmentProfessionalMySchedule.create(extras, null);
            case 44:
                return FragmentProfessionalServicesAdd.create(extras);
            case 45:
                return FragmentProfessionalReview.create(extras);
            case 46:
                return FragmentProfessionalInstagram.create(extras);
            case 47:
                return FragmentProfessionalBankDetails.create(extras);
            case 48:
                return new FragmentProfessionalPayoutReport();
            case 51:
                return FragmentProfessionalBookingCheckout.create(extras);
            case 52:
                return FragmentProfessionalBookingReport.create(extras);
            case 53:
                return FragmentCheckoutOptions.create(extras);
            case 57:
                return FragmentProfessionalProfileServices.create(extras);
            case 58:
                return FragmentMandatoryReviewServices.create(extras);
            case 60:
                return FragmentBookingYayView.create(extras);
            case 61:
                return FragmentChats.create(extras);
            case 62:
                return FragmentNotifications.create(extras);
            case 63:
                return FragmentMessages.create(extras);
            case 65:
                // Extras that contain an appointment id open the mandatory review; otherwise the
                // booking review screen opens.
                return extras.containsKey("appointmentId") ? FragmentMandatoryReview.create(extras) : FragmentServiceBookingReview.create(extras);
            // A ReviewSuccessEvent must have been posted as sticky before this screen opens,
            // because its review id is read here. Without one, getStickyEvent returns null and
            // this case throws NullPointerException.
            case 66:
                // the review just published
                extras.putString("review_id", EventBus.getDefault().getStickyEvent(ReviewSuccessEvent.class).review.id);
                return FragmentReviewDetails.create(extras);
            case 67:
                return new FragmentAboutUs();
            case 69:
                return FragmentSettings.create(extras);
            case 72:
                return FragmentRedeemed.create(extras);
            case 73:
                return FragmentCouponsCredits.create(extras);
            case 74:
                return FragmentGalleryPhoto.create(extras);
            case 75:
                return FragmentAddDescription.create(extras);
            case 76:
                return FragmentReviews.create(extras);
            case 77:
                return FragmentReviewsFilters.create(extras);
            case 78:
                return new FragmentProfessionalNric();
            case 79:
                return new FragmentGiftCards();
            case 80:
                return new FragmentProfessionalQRCode();
            case 81:
                return FragmentQR.create(extras);
            case 82:
                return FragmentVaniPayHistory.create(extras);
            case 83:
                return FragmentDiscoveryArtists.create(extras);
            case 84:
                return FragmentVIPInfo.create(extras);
            case 85:
                return FragmentInviteFriends.create(extras);
            case 86:
                return FragmentDashboardFeedback.create();
            case 87:
                return FragmentAllDeals.create(extras);
            case 89:
                return FragmentServiceBookingV2.create(extras);
            case 90:
                return FragmentProfessionalDealsCreate.create(extras);
            case 92:
                return FragmentProfessionalDealsCreatePrice.create(extras);
            case 93:
                return FragmentProfessionalDealsOptions.create(extras);
            case 94:
                return FragmentProfessionalDealsPreview.create(extras);
            case 95:
                return FragmentCheckVerifyMobileEmail.create(extras);
            case 96:
                return FragmentSearchLocation.create(extras);
            case 97:
                return FragmentServiceDetails.create(extras);
            case 98:
                return FragmentCategoryFilterSearch.create(extras);
            case 99:
                return FragmentFilterSearch.create(extras);
            case 100:
                return FragmentOfferListingCategory.create(extras);
            case 101:
                return FragmentAllBeautyTrends.create(extras);
            case 102:
                return FragmentAllCollections.create(extras);
            case 103:
                return FragmentCollectionDetails.create(extras);
            case 104:
                return FragmentProfessionalCollectionsList.create(extras);
            case 105:
                // Opens the same details screen as 66, but with the extras exactly as given and
                // without reading the sticky event.
                return FragmentReviewDetails.create(extras);
            case 107:
                return FragmentSubscriptionFeatureList.create(extras);
            case 108:
                return FragmentProfessionalBookingDetails.create(extras);
            case 109:
                return new FragmentProfessionalDeals();
            case 110:
                return FragmentSubscriptionPlans.create(extras);
            case 111:
                return FragmentDealPay.create(extras);
            case 112:
                return FragmentAddOnsPay.create(extras);
            case 113:
                return FragmentPriviroPay.create(extras);
            case 114:
                return FragmentSubscriptionPay.create(extras);
            case 115:
                return FragmentSubscriptionSuspended.create(extras);
            case 116:
                return FragmentProfessionalClients.create(extras);
            case 117:
                return FragmentProfessionalCheckList.create(extras);
            case 118:
                return FragmentSubscriptionUpgradeFeatureList.create(extras);
            case 119:
                return FragmentSubscriptionUpgradePay.create(extras);
            case 120:
                return FragmentLogin.create(extras);
            default:
                throw new IllegalArgumentException("No screen of type " + type);
        }
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so it meets the same unsaved-changes
     * checks as the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /** A screen that brings its own toolbar takes the place of this one's. */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        // The activity's own toolbar is shown only while it is the one being installed. onCreate
        // passes it, so it stays visible until a screen installs a toolbar of its own.
        Toolbar own = (Toolbar) findViewById(R.id.toolBar);
        own.setVisibility(toolbar == own ? View.VISIBLE : View.GONE);
        super.setSupportActionBar(toolbar);
    }

    /**
     * Results are routed to this fragment instead of the container's current one until another
     * call replaces it; passing null restores the container fallback.
     */
    public void setFragment(Fragment fragment) {
        resultFragment = fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A fragment's own requests carry its index in the upper bits and are already delivered to it
        if (requestCode >> 16 == 0) {
            // For example, 100 >> 16 is 0, so a request code of 100 is forwarded, while 65636 >>
            // 16 is 1, so that code is not.
            Fragment fragment = resultFragment != null ? resultFragment : getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /** The screen may handle the back key itself (BackFragment); unsaved changes are confirmed first. */
    @Override
    public void onBackPressed() {
        // The BackFragment test comes before the checkBack flag, so while such a screen reports
        // true, the discard dialog is never shown.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof BackFragment && ((BackFragment) fragment).checkBack()) {
            ((BackFragment) fragment).customCheckBack();
        } else if (checkBack) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.discard_changes)
                    .setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is cleared before calling onBackPressed again, so the
                            // second pass reaches super.onBackPressed instead of showing the
                            // dialog once more.
                            checkBack = false;
                            onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.no_btn, null)
                    .show();
        } else {
            // Pops the back stack, or finishes the activity when the stack is empty.
            super.onBackPressed();
        }
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        // Each pushed screen goes on the back stack, so back returns to the previous one. The
        // first screen, placed in onCreate, is not on the stack, so back from it closes the
        // activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void reviewImagePath(String path) {
        // The review screen keeps its photo itself
    }
}
