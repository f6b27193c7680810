/*
 * Turns a screen name, plus a React Native ReadableMap payload for some names, into a native
 * Android navigation step. Each name maps to a small handler object. The two constructors register
 * their handlers in a static map (one map for handlers without data, one for handlers with data)
 * and at once look up and run the handler for the given name, so constructing a NavigationMap is
 * the navigation. Data handlers turn the payload into models through ModelGenerator, then start an
 * activity with extras, often after posting a sticky EventBus event for the target screen.
 * Switching to the professional side runs through private helpers that read suspension and plan
 * state from AppSettings.
 */
package com.priviro.services.nativeModules.Helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.priviro.services.AppSettings;
import com.priviro.services.BookActivity;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.event.AppointmentNoShowEvent;
import com.priviro.services.event.BookServiceEvent;
import com.priviro.services.event.CheckoutAppointmentEvent;
import com.priviro.services.event.PortfolioSelectionEvent;
import com.priviro.services.event.ProVanipayEvent;
import com.priviro.services.event.RescheduleBookingEvent;
import com.priviro.services.home.artist.MainActivity;
import com.priviro.services.home.customer.HomeActivity;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Account;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.DiscoveryPhoto;
import com.priviro.services.model.Photo;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ProfessionalPlan;
import com.priviro.services.model.SearchItemServices;
import com.priviro.services.model.Service;
import com.priviro.services.ui.main.ChangeServerActivity;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class NavigationMap{

    /**
     * Handler for screen names that carry no payload; it receives only the activity to navigate
     * from.
     */
    private interface INavigateTo{
        void doNavigate(Activity activity);
    }

    /**
     * Handler for screen names that carry a payload, which each implementation converts to models
     * with ModelGenerator before building its Intent.
     */
    private interface INavigateToWithData {
        void doNavigate(Activity activity, final ReadableMap data);
    }

    /**
     * Keys for both handler maps; each string equals its field name, and the screenName given to a
     * constructor must match a key that constructor registers. LOGIN_SCREEN is registered in both
     * maps, with handlers that launch the same login screen.
     */
    private static String
            LOGIN_SCREEN = "LOGIN_SCREEN" ,
            SWITCH_TO_PRO = "SWITCH_TO_PRO",
            SWITCH_TO_USER = "SWITCH_TO_USER",
            LOGIN_EMAIL_SCREEN = "LOGIN_EMAIL_SCREEN",
            ACCOUNT_LIST_SCREEN = "ACCOUNT_LIST_SCREEN",
            SETTINGS_SCREEN = "SETTINGS_SCREEN",
            SWITCH_SERVER = "SWITCH_SERVER",
            NOTIFICATION_SCREEN = "NOTIFICATION_SCREEN",
            CHAT_SCREEN = "CHAT_SCREEN",
            INVITE_SCREEN = "INVITE_SCREEN",
            HELP_SCREEN = "HELP_SCREEN",
            JOIN_PRIVIRO_BUSINESS_SCREEN = "JOIN_PRIVIRO_BUSINESS_SCREEN",
            PROFESSIONAL_PROFILE_SCREEN = "PROFESSIONAL_PROFILE_SCREEN",
            SERVICE_DETAILS_SCREEN = "SERVICE_DETAILS_SCREEN",
            OPEN_SETTING_SCREEN = "OPEN_SETTING_SCREEN",
            SEND_PHOTO_TO_CHAT = "SEND_PHOTO_TO_CHAT",
            MY_QR_CODE_SCREEN = "MY_QR_CODE_SCREEN",
            PROFESSIONAL_CALL_SCREEN = "PROFESSIONAL_CALL_SCREEN",
            CHAT_WITH_CUSTOMER_SCREEN = "CHAT_WITH_CUSTOMER_SCREEN",
            CHAT_WITH_PROFESSIONAL_SCREEN = "CHAT_WITH_PROFESSIONAL_SCREEN",
            GOOGLE_MAPS_SCREEN = "GOOGLE_MAPS_SCREEN",
            CREDIT_CARD_LIST_SCREEN = "CREDIT_CARD_LIST_SCREEN",
            CHECKOUT_SCREEN = "CHECKOUT_SCREEN",
            NO_SHOW_SCREEN = "NO_SHOW_SCREEN",
            ARTIST_RESCHEDULE_SCREEN = "ARTIST_RESCHEDULE_SCREEN",
            CUSTOMER_RESCHEDULE_SCREEN = "CUSTOMER_RESCHEDULE_SCREEN",
            SERVICE_BOOK_SCREEN = "SERVICE_BOOK_SCREEN",
            PRO_OFFER_PREVIEW_SCREEN = "PRO_OFFER_PREVIEW_SCREEN",
            WRITE_REVIEW_SCREEN = "WRITE_REVIEW_SCREEN",
            BOOKING_YAY_SCREEN = "BOOKING_YAY_SCREEN",
            SHOP_OFFERS_SCREEN = "SHOP_OFFERS_SCREEN",
            SHOP_REVIEWS_SCREEN = "SHOP_REVIEWS_SCREEN",
            MESSAGE_SCREEN = "MESSAGE_SCREEN",
            VPAY_SCREEN = "VPAY_SCREEN"
    ;

    /**
     * Shared by every instance; each construction puts the same static handlers again, so repeated
     * construction overwrites entries with identical values instead of growing the map.
     */
    public static Map<String, INavigateTo> hashMap = new HashMap<>();
    /**
     * Kept apart from hashMap, so a key registered only here cannot be reached through the
     * two-argument constructor, and the reverse.
     */
    public static Map<String, INavigateToWithData> hashMapWithData = new HashMap<>();

    /**
     * Opens the booking confirmation screen on WelcomeActivity. Each display extra is added only
     * when its source is non-null, so the target must cope with missing keys; for example a
     * pointsDisplay of "120" becomes the extra "120 Points" and a linkPointsDisplay of "5" becomes
     * "5 LinkPoints".
     */
    private static INavigateToWithData goToBookingYayScreen =new INavigateToWithData(){
         @Override
         public void doNavigate(Activity activity, final ReadableMap data) {
             Appointment appointment = ModelGenerator.getAppointmentModel(data);
             // When Utility.isEmpty reports the parsed appointment as empty, the handler returns
             // without starting anything.
             if (Utility.isEmpty(appointment)) return;

             Intent i = new Intent(activity, WelcomeActivity.class);
             if(appointment.rewards != null && appointment.rewards.pointsDisplay != null) {
                 i.putExtra("points", appointment.rewards.pointsDisplay + " Points");
             }
             if(appointment.priceFinalDisplay != null) {
                 i.putExtra("bookingFinalPrice", appointment.priceFinalDisplay);
             }
             if(appointment.creditCard != null) {
                 i.putExtra("creditCardNumber", appointment.creditCard.getIssuerWithLastFourDigitInCreditCard());
             }
             if(appointment.rewards != null && appointment.rewards.linkPointsDisplay != null) {
                 i.putExtra("linkPoints", appointment.rewards.linkPointsDisplay + " LinkPoints");
             }
             // Every handler here launches the same WelcomeActivity, and this integer is what
             // tells the launches apart, so each value must stay in step with what WelcomeActivity
             // reads.
             i.putExtra("type", 60);
             activity.startActivity(i);
         }
    };

    /**
     * Opens the review form for the appointment's professional and then finishes the calling
     * activity, so going back from the form skips it. It reads appointment.professional.id, so the
     * payload must include a professional.
     */
    private static INavigateToWithData goToWriteReviewScreen = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            Appointment appointment = ModelGenerator.getAppointmentModel(data);
            if (Utility.isEmpty(appointment)) return;
            Intent i = new Intent(activity, WelcomeActivity.class);
            i.putExtra("proId", appointment.professional.id);
            i.putExtra("appointmentId", appointment.id);
            i.putExtra("type", 65);
            activity.startActivity(i);
            activity.finish();
        }
    };

    /**
     * Opens an offer preview by coupon id and deal id. Unlike the appointment handlers there is no
     * empty check, so the payload must yield a non-null coupon.
     */
    private static INavigateToWithData goToProOfferPreviewScreen = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            Coupon coupon  = ModelGenerator.getCouponModel(data);
            Intent intent = new Intent(activity, WelcomeActivity.class);
            intent.putExtra("type", 94);
            intent.putExtra("id", coupon.id);
            intent.putExtra("dealId", coupon.dealId);
            activity.startActivity(intent);
        }
    };

    /**
     * Books the services of an existing appointment again. With services A (duration 30, buffer
     * 10, price 20, lead 2) and B (45, 5, 35, 24), the loop yields totalServiceDuration 75,
     * totalDuration 90, names "A, B", price 55.0 and maxBookingLeadTime 24. The event is posted
     * sticky before BookActivity starts, so it is already in the bus when that activity
     * subscribes.
     */
    private static INavigateToWithData goToServiceBookingScreen = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            Appointment appointment = ModelGenerator.getAppointmentModel(data);
            if (Utility.isEmpty(appointment)) return;
            // Starting at zero means that when all lead times are zero or negative the maximum
            // stays 0.
            int maxBookingLeadTime = 0;
            int totalDuration = 0;
            int totalServiceDuration = 0;
            String concatenatedServiceName = "";
            double totalServicePrice = 0.0;

            ArrayList<Service> chosen = new ArrayList<>();

            for(Service s : appointment.services) {
                chosen.add(s);
                totalServiceDuration += s.duration;
                // The post-service buffer counts toward the total slot length but not toward
                // totalServiceDuration.
                totalDuration += s.duration + s.bufferTimePost;
                // The separator is added only once a name is present, so the joined string never
                // starts with a comma.
                if (concatenatedServiceName.length() != 0) {
                    concatenatedServiceName += ", ";
                }

                concatenatedServiceName += s.title;
                totalServicePrice += s.price;

                if (s.getLeadTimeBooking() > maxBookingLeadTime) {
                    maxBookingLeadTime = s.getLeadTimeBooking();
                }
            }

            BookServiceEvent bookServiceEvent = new BookServiceEvent(appointment.professional, false);
            bookServiceEvent.concatenatedServiceNames = concatenatedServiceName;
            bookServiceEvent.totalServicePrice = totalServicePrice;
            bookServiceEvent.maxBookingLeadTime = maxBookingLeadTime;
            bookServiceEvent.totalServiceDuration = totalServiceDuration;
            bookServiceEvent.totalDuration = totalDuration;
            // The service location is set to 0,0 here and not taken from the appointment's
            // address.
            bookServiceEvent.serviceLat = 0.0;
            bookServiceEvent.serviceLng = 0.0;
            bookServiceEvent.isBooking = true;

            Intent i = new Intent(activity, BookActivity.class);
            bookServiceEvent.selectedList = chosen;
            EventBus.getDefault().postSticky(bookServiceEvent);
            i.putExtra("json", "isBooking");
            i.putExtra("type", 11007);
            activity.startActivity(i);
        }
    };

    /**
     * Asks for a new slot of the appointment's duration, using the signed-in professional's id
     * from AppSettings rather than the appointment's. The request code 43 equals the type, so the
     * calling activity receives the choice in onActivityResult under 43.
     */
    private static INavigateToWithData goToArtistRescheduleScreen = new INavigateToWithData(){
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            Appointment appointment = ModelGenerator.getAppointmentModel(data);
            if (Utility.isEmpty(appointment)) return;

            Intent i = new Intent(activity, WelcomeActivity.class);
            i.putExtra("type", 43);
            i.putExtra("duration", appointment.duration);
            i.putExtra("toReturn", true);
            i.putExtra("toReschedule", true);
            i.putExtra("proId", AppSettings.getCurrentProUserId());
            i.putExtra("choose", true);
            activity.startActivityForResult(i, 43);
        }
    };

    /**
     * Rebooks an appointment from the customer side through BookActivity, passing ids, location
     * and service totals in a Bundle and the whole appointment in a sticky RescheduleBookingEvent.
     */
    private static INavigateToWithData goToCustomerRescheduleScreen = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            Appointment appointment = ModelGenerator.getAppointmentModel(data);
            if (Utility.isEmpty(appointment)) return;

            // Every service is marked selected first, so the isSelected filter in the loop below
            // keeps all of them.
            for (Service s : appointment.services) s.isSelected = true;

            Intent i = null;
            Bundle b;

            b = new Bundle();
            b.putBoolean("reschedule", true);
            b.putString("proId", appointment.professionalId);
            b.putString("booking_id", appointment.id);
            b.putDouble("lat", appointment.addressLatitude);
            b.putDouble("lng", appointment.addressLongitude);
            int bookingLeadTime = 0;
            int duration = 0;
            int serviceDuration = 0;
            String service_name = "";
            double service_price = 0;
            String serviceIds = "";
            ArrayList<Service> chosen = new ArrayList<>();

            // Computes the same totals as the booking handler, plus serviceIds joined by a bare
            // comma: ids "s1" and "s2" give "s1,s2", while titles are joined with ", ".
            for (Service s : appointment.services) {
                Timber.d("List is not null, size: "+appointment.services.size());
                if (s.isSelected) {
                    chosen.add(s);
                    serviceDuration += s.duration;
                    duration += s.duration + s.bufferTimePost;
                    if (service_name.length() != 0) {
                        service_name += ", ";
                    }
                    service_name += s.title;
                    service_price += s.price;
                    if (!Utility.isEmpty(serviceIds))
                        serviceIds += ",";
                    serviceIds += s.id;
                    if (s.getLeadTimeBooking() > bookingLeadTime) {
                        bookingLeadTime = s.getLeadTimeBooking();
                    }
                }
            }

            // Only deal bookings (flag equal to 1) carry a usage expiry, read from
            // appointment.coupon, which must then be non-null.
            if(appointment.isDealBooking == 1) {
                b.putString("deal_end_at", appointment.coupon.serviceUsageExpireAt);
            }
            Timber.d("Service name: "+service_name);
            b.putString("service_name", service_name);
            b.putDouble("service_price", service_price);
            b.putString("service_ids", serviceIds);
            b.putInt("booking_lead_time", bookingLeadTime);
            b.putInt("service_duration", serviceDuration);
            b.putInt("duration", duration);
            b.putDouble("lat", appointment.addressLatitude);
            b.putDouble("lng", appointment.addressLongitude);
            b.putBoolean("isBooking", true);

            if (!Utility.isEmpty(appointment)) {
                Timber.d("Posting RescheduleBookingEvent");
                EventBus.getDefault().postSticky(new RescheduleBookingEvent(appointment));
            }

            // Request code and type are both 11007. putExtras copies the bundle's keys into the
            // intent's extras, so BookActivity reads them directly and not from a nested bundle.
            i = new Intent(activity, BookActivity.class);
            i.putExtra("type", 11007);
            i.putExtras(b);
            activity.startActivityForResult(i, 11007);
        }
    };

    /**
     * Opens the no-show screen with request code 52. The sticky event is posted only for a
     * non-empty appointment, but the screen starts in every case, so it must cope with no event
     * being present.
     */
    private static INavigateToWithData goToNoShowScreen = new INavigateToWithData(){
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            Appointment appointment = ModelGenerator.getAppointmentModel(data);

            if (!Utility.isEmpty(appointment)) {
                EventBus.getDefault().postSticky(new AppointmentNoShowEvent(appointment));
            }

            Intent i = new Intent(activity, WelcomeActivity.class);
            i.putExtra("type", 52);
            activity.startActivityForResult(i, 52);
        }
    };

    /**
     * Follows the no-show pattern with type and request code 51 and a CheckoutAppointmentEvent.
     */
    private static INavigateToWithData gotoCheckoutScreen = new INavigateToWithData(){
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            Appointment appointment = ModelGenerator.getAppointmentModel(data);

            if (!Utility.isEmpty(appointment)) {
                EventBus.getDefault().postSticky(new CheckoutAppointmentEvent(appointment));
            }

            Intent i = new Intent(activity, WelcomeActivity.class);
            i.putExtra("type", 51);
            activity.startActivityForResult(i, 51);
        }
    };

    /**
     * Opens the card list with request code 101, which differs from its type 21, so the caller
     * must match 101 in onActivityResult. The current card number and expiry go along only when
     * the appointment has a card.
     */
    private static INavigateToWithData goToCreditCardListScreen = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            Appointment appointment = ModelGenerator.getAppointmentModel(data);
            if (Utility.isEmpty(appointment)) return;

            Intent i = new Intent(activity, WelcomeActivity.class);
            i.putExtra("type", 21);
            i.putExtra("showCredits", true);
            i.putExtra("useCredits", false);
            i.putExtra("toReturn", true);
            if (appointment.creditCard != null) {
                i.putExtra("credit_card_no", appointment.creditCard.getCreditCardNo());
                i.putExtra("credit_card_expiry", appointment.creditCard.expiry);
            }
            activity.startActivityForResult(i, 101);
        }
    };

    /**
     * Opens the appointment address in the Google Maps app through a geo URI; latitude 1.5,
     * longitude 2.5 and address "12 High St" give "geo:1.5,2.5?q=12%20High%20St", since Uri.encode
     * escapes the space.
     */
    private static INavigateToWithData goToGoogleMaps = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            Appointment appointment = ModelGenerator.getAppointmentModel(data);
            if (Utility.isEmpty(appointment)) return;

            final double[] lat = {0};
            final double[] lng = {0};
            final String[] googleMapsUrl = {""};

            lat[0] = appointment.address.latitude;
            lng[0] = appointment.address.longitude;
            googleMapsUrl[0] = "geo:" + lat[0] + "," + lng[0] + "?q=" + Uri.encode(appointment.address.address);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleMapsUrl[0]));
            // setPackage limits resolution to the Maps app; if it is not installed,
            // resolveActivity returns null and nothing is started, with no fallback.
            intent.setPackage("com.google.android.apps.maps");
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    };

    /**
     * Opens a chat with the appointment's professional, passing the account id, the professional
     * id and both display names.
     */
    private static INavigateToWithData gotoChatScreenWithProfessional = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            Appointment appointment = ModelGenerator.getAppointmentModel(data);
            if (Utility.isEmpty(appointment)) return;

            Intent i = new Intent(activity, WelcomeActivity.class);
            i.putExtra("type", 63);
            i.putExtra("proAccId", appointment.professionalUserId);
            i.putExtra("proId", appointment.professionalId);
            i.putExtra("brandname", appointment.professional_brandname);
            i.putExtra("name", appointment.professional_name);
            activity.startActivity(i);
        }
    };

    /**
     * Opens the same chat screen (type 63) from the professional's side; the customer account id
     * and guest first name are added only when non-null.
     */
    private static INavigateToWithData gotoChatScreenWithCustomer = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            Appointment appointment = ModelGenerator.getAppointmentModel(data);
            if (Utility.isEmpty(appointment)) return;

            Intent i = new Intent(activity, WelcomeActivity.class);
            i.putExtra("type", 63);
            i.putExtra("artistPov", true);
            String acctId = appointment.customerUserId;
            if (acctId != null)
                i.putExtra("acctId", acctId);
            if (appointment.guest_firstName != null)
                i.putExtra("name", appointment.guest_firstName);
            activity.startActivity(i);
        }
    };

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and needs no call permission;
     * the payload must yield an account.
     */
    private static INavigateToWithData goToCallProfessional = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            Account account = ModelGenerator.getAccountModel(data);

            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + account.mobile_no));
            activity.startActivity(intent);
        }
    };

    /**
     * Shares a discovery photo into a chat with its professional. The PortfolioSelectionEvent is
     * posted before the access check, so it stays in the bus even when access is denied; the chat
     * opens only when access is granted and the photo was parsed.
     */
    private static INavigateToWithData gotoChatScreenWithPhoto = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            final DiscoveryPhoto photo = ModelGenerator.getDiscoveryPhotoModel(data);

            if(photo != null) {
                ArrayList<Photo> selectedList = new ArrayList<>();
                Photo p = new Photo();
                p.image = photo.getImageUrl();
                p.professionalUserId = photo.getProfessional().accountId;
                selectedList.add(p);
                EventBus.getDefault().postSticky(new PortfolioSelectionEvent(selectedList));
            }

            // The callback may run after doNavigate has returned, so it works on the captured
            // activity and photo.
            AppSettings.hasAccess(activity, true, false, new HasAccessCallback() {
                @Override
                public void done(boolean hasAccess) {
                    if (hasAccess && photo != null) {
                        Intent i = new Intent(activity, WelcomeActivity.class);
                        i.putExtra("type", 63);
                        i.putExtra("proAccId", photo.getProfessional().accountId);
                        i.putExtra("proId", photo.getProfessional().getId());
                        i.putExtra("brandname", photo.getProfessional().brandname);
                        i.putExtra("name", photo.getProfessional().getAccount().getFirst_name());
                        i.putExtra("image", photo.getProfessional().getUserImg());
                        activity.startActivity(i);
                    }
                }
            });
        }
    };

    /**
     * Ignores the payload and launches the same login screen as gotoLoginScreen: type 0, request
     * code 12.
     */
    private static INavigateToWithData gotoLoginScreenWithData = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            Intent i = new Intent(activity, WelcomeActivity.class);
            i.putExtra("type", 0);
            activity.startActivityForResult(i, 12);
        }
    };

    /**
     * Opens the system location settings with request code 0; the payload is ignored.
     */
    private static INavigateToWithData gotoOpenSettingScreenWithData = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
        }
    };

    /**
     * Opens service details by id, titled with the professional's username, so the parsed service
     * must include a professional.
     */
    private static INavigateToWithData goToServiceDetailScreen = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            SearchItemServices service = ModelGenerator.getServiceModel(data);

            Intent intent = new Intent(activity, WelcomeActivity.class);
            intent.putExtra("type", 97);
            intent.putExtra("id", service.id);
            intent.putExtra("title", service.getProfessional().username);
            activity.startActivity(intent);
        }
    };

    /**
     * Opens a professional profile (type 57) by the parsed professional's id.
     */
    private static INavigateToWithData goToProfessionalProfile = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            Professional professional = ModelGenerator.getProfessionalModel(data);

            Intent intent = new Intent(activity, WelcomeActivity.class);
            intent.putExtra("type", 57);
            intent.putExtra("proId", professional.id);
            activity.startActivity(intent);
        }
    };

    /**
     * Opens a professional's offers (type 87), titled with its brand name.
     */
    private static INavigateToWithData goShopOffersScreen = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            Professional professional = ModelGenerator.getProfessionalModel(data);

            Intent intent = new Intent(activity, WelcomeActivity.class);
            intent.putExtra("type", 87);
            intent.putExtra("professional_id", professional.getId());
            intent.putExtra("title", professional.getBrandname());
            activity.startActivity(intent);
        }
    };

    /**
     * Opens a professional's reviews (type 76) with a localized title. The view is tracked as
     * "Screen - Review Listing Viewed" with section "Recently Booked" before the screen is
     * started.
     */
    private static INavigateToWithData goShopReviewsScreen = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            final Professional professional = ModelGenerator.getProfessionalModel(data);

                            Intent intent = new Intent(activity, WelcomeActivity.class);
                            intent.putExtra("HomeScreen", true);
                            intent.putExtra("type", 76);
                            intent.putExtra("professional_id", professional.getId());
                            intent.putExtra("title", activity.getString(R.string.frame_title_reviews));
                            HashMap<String,String> params = new VaniHashMap<>();
                            params.put("section", "Recently Booked");
                            Utility.sendEventTracking(activity,"Screen - Review Listing Viewed", params);
                            activity.startActivity(intent);
                        }
    };

    /**
     * Makes the same chat launch as the photo handler, but from a professional in the payload and
     * without an access check; the professional must have an account.
     */
    private static INavigateToWithData goMessageScreen = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            final Professional professional = ModelGenerator.getProfessionalModel(data);

            Intent i = new Intent(activity, WelcomeActivity.class);
            i.putExtra("type", 63);
            i.putExtra("proAccId", professional.accountId);
            i.putExtra("proId", professional.getId());
            i.putExtra("brandname", professional.brandname);
            i.putExtra("name", professional.getAccount().getFirst_name());
            i.putExtra("image", professional.getUserImg());
            activity.startActivity(i);
        }
    };

    /**
     * Books services chosen in the payload, which must hold a "services" array and a
     * "professional" map. Totals are computed as in goToServiceBookingScreen, but the location
     * fields are left unset and the flow opens WelcomeActivity type 89 instead of BookActivity.
     */
    private static INavigateToWithData goServiceBookScreen = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            ArrayList<Service> services = ModelGenerator.getServiceModels(data.getArray("services"));
            Professional pro = ModelGenerator.getProfessionalModel(data.getMap("professional"));

            int maxBookingLeadTime = 0;
            int totalDuration = 0;
            int totalServiceDuration = 0;
            String concatenatedServiceName = "";
            double totalServicePrice = 0.0;

            BookServiceEvent bookServiceEvent = new BookServiceEvent(pro, false);
            bookServiceEvent.selectedList = new ArrayList<>();

            for(Service s : services) {
                bookServiceEvent.selectedList.add(s);
                totalServiceDuration += s.duration;
                totalDuration += s.duration + s.bufferTimePost;
                if (concatenatedServiceName.length() != 0) {
                    concatenatedServiceName += ", ";
                }

                concatenatedServiceName += s.title;
                totalServicePrice += s.price;
                if (s.getLeadTimeBooking() > maxBookingLeadTime) {
                    maxBookingLeadTime = s.getLeadTimeBooking();
                }
            }
            bookServiceEvent.concatenatedServiceNames = concatenatedServiceName;
            bookServiceEvent.totalServicePrice = totalServicePrice;
            bookServiceEvent.maxBookingLeadTime = maxBookingLeadTime;
            bookServiceEvent.totalServiceDuration = totalServiceDuration;
            bookServiceEvent.totalDuration = totalDuration;
            bookServiceEvent.isBooking = true;

            EventBus.getDefault().postSticky(bookServiceEvent);

            Intent i = new Intent(activity, WelcomeActivity.class);
            i.putExtra("type", 89);
            // The resource id goes in as an int extra, not as the resolved text, so the receiver
            // must read an int and resolve it itself.
            i.putExtra("title", R.string.book_service);
            activity.startActivity(i);
        }
    };

    /**
     * Hands the professional to the type 113 screen through a sticky ProVanipayEvent posted before
     * the launch.
     */
    private static INavigateToWithData goVpayScreen = new INavigateToWithData() {
        @Override
        public void doNavigate(Activity activity, final ReadableMap data) {
            Professional pro = ModelGenerator.getProfessionalModel(data);

            EventBus.getDefault().postSticky(new ProVanipayEvent(pro));
            Intent i = new Intent(activity, WelcomeActivity.class);
            i.putExtra("type", 113);
            activity.startActivity(i);
        }
    };

    /**
     * Opens email login (type 120) with secondaryLogin set.
     */
    private static INavigateTo gotoLoginEmailScreen = new INavigateTo() {
        @Override
        public void doNavigate(Activity activity) {
            Intent i = new Intent(activity, WelcomeActivity.class);
            i.putExtra("type", 120);
            i.putExtra("secondaryLogin", true);
            activity.startActivity(i);
        }
    };

    /**
     * Request code 12 lets the calling activity react to the login result.
     */
    private static INavigateTo gotoLoginScreen = new INavigateTo() {
        @Override
        public void doNavigate(Activity activity) {
            Intent i = new Intent(activity, WelcomeActivity.class);
            i.putExtra("type", 0);
            activity.startActivityForResult(i, 12);
        }
    };

    /**
     * Order matters: the view is saved as "artist" first because goToPro opens MainActivity only
     * when the stored view equals "artist". checkProfessional moves on only for an account that is
     * not suspended, and showBlockIfNeeded then handles the suspended cases.
     */
    private static INavigateTo gotoProSide = new INavigateTo() {
        @Override
        public void doNavigate(Activity activity) {
            AppSettings.saveCurrentView(activity, "artist");
            checkProfessional(activity);
            showBlockIfNeeded(activity);
        }
    };

    /**
     * Saves the consumer view and restarts on HomeActivity. NEW_TASK with CLEAR_TASK clears the
     * existing task so HomeActivity becomes its only activity, and finish also ends the caller.
     */
    private static INavigateTo gotoUserSide = new INavigateTo() {
        @Override
        public void doNavigate(Activity activity) {
            AppSettings.saveCurrentView(activity, "consumer");
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("fromProfessional", true);
            activity.startActivity(intent);
            activity.finish();
        }
    };

    /**
     * If the primary user's stored flag allows multiple accounts, the account list opens at once.
     * Otherwise the plan permission decides: when it is disabled, this activity returns RESULT_OK
     * with the block flag and both permission objects and finishes, leaving the block to whichever
     * activity started it for a result.
     */
    private static INavigateTo gotoAccountListScreen = new INavigateTo() {
        @Override
        public void doNavigate(Activity activity) {
            if (AppSettings.SPFPrimaryUser.getValue("add_and_manage_multiple_accounts", false)) {
                proceedToAddAccount(activity);
            } else {
                ProfessionalPlan.PermissionObject permissionObject = ProfessionalPlan.isPermissionEnabled("manage_multiple_professional_accounts");

                // Block this off if permission is not enabled
                if (!permissionObject.enabled) {
                    ProfessionalPlan.ProfessionalPermissions professionalPermissions = permissionObject.permission;

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("SHOW MULTIPLE ACCOUNT BLOCK", true);
                    resultIntent.putExtra("PERMISSION OBJECT", permissionObject);
                    resultIntent.putExtra("PROFESSIONAL PERMISSION", professionalPermissions);
                    activity.setResult(Activity.RESULT_OK, resultIntent);
                    activity.finish();
                } else {
                    proceedToAddAccount(activity);
                }
            }
        }
    };

    /**
     * Opens the settings screen (type 69).
     */
    private static INavigateTo gotoSettingScreen = new INavigateTo() {
        @Override
        public void doNavigate(Activity activity) {
            Intent i =  new Intent(activity, WelcomeActivity.class);
            i.putExtra("type", 69);
            activity.startActivity(i);
        }
    };

    /**
     * Opens the server switch screen directly, with no access check.
     */
    private static INavigateTo gotoSwitchServer = new INavigateTo() {
        @Override
        public void doNavigate(Activity activity) {
            Intent intent = new Intent(activity, ChangeServerActivity.class);
            activity.startActivity(intent);
        }
    };

    /**
     * Opens notifications (type 62) only if the access check reports access in its callback;
     * otherwise nothing happens.
     */
    private static INavigateTo gotoNotificationScreen = new INavigateTo() {
        @Override
        public void doNavigate(Activity activity) {
            AppSettings.hasAccess(activity, new HasAccessCallback() {
                @Override
                public void done(boolean hasAccess) {
                    if (hasAccess) {
                        Intent intent = new Intent(activity, WelcomeActivity.class);
                        intent.putExtra("type", 62);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    };

    /**
     * Uses the same access-gated pattern as notifications, with type 61.
     */
    private static INavigateTo gotoChatScreen = new INavigateTo() {
        @Override
        public void doNavigate(Activity activity) {
            AppSettings.hasAccess(activity, new HasAccessCallback() {
                @Override
                public void done(boolean hasAccess) {
                    if (hasAccess) {
                        Intent intent = new Intent(activity, WelcomeActivity.class);
                        intent.putExtra("type", 61);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    };

    /**
     * Tracks the referral view before opening the invite screen with a localized title.
     */
    private static INavigateTo gotoInviteScreen = new INavigateTo() {
        @Override
        public void doNavigate(Activity activity) {
            Utility.sendEventTracking(activity,"Referral - Free Services Viewed");
            Intent i =  new Intent(activity, WelcomeActivity.class);
            i.putExtra("type", 85);
            i.putExtra("title", activity.getString(R.string.free_beauty_services));
            activity.startActivity(i);
        }
    };

    /**
     * Opens the Zopim chat activity directly.
     */
    private static INavigateTo gotoHelpScreen = new INavigateTo() {
        @Override
        public void doNavigate(Activity activity) {
            activity.startActivity(new Intent(activity, ZopimChatActivity.class));
        }
    };

    /**
     * Opens the business sign-up screen (type 40).
     */
    private static INavigateTo gotoJoinPriviroBusiness = new INavigateTo() {
        @Override
        public void doNavigate(Activity activity) {
            Intent i = new Intent(activity, WelcomeActivity.class);
            i.putExtra("type", 40);
            activity.startActivity(i);
        }
    };

    /**
     * Opens the QR code screen (type 80).
     */
    private static INavigateTo goToMyQrCodeScreen = new INavigateTo() {
        @Override
        public void doNavigate(Activity activity) {
            Intent i = new Intent(activity, WelcomeActivity.class);
            i.putExtra("type", 80);
            activity.startActivity(i);
        }
    };

    public ReactContext reactContext;

    /**
     * Registers the handlers without data and runs the one for screenName at once. An unregistered
     * name makes get return null, so the call throws NullPointerException; names registered only
     * for data, such as VPAY_SCREEN, fail here.
     */
    public NavigationMap(Activity activity, String screenName) {

        hashMap.put(LOGIN_SCREEN, gotoLoginScreen);
        hashMap.put(SWITCH_TO_PRO, gotoProSide);
        hashMap.put(SWITCH_TO_USER, gotoUserSide);
        hashMap.put(LOGIN_EMAIL_SCREEN, gotoLoginEmailScreen);
        hashMap.put(ACCOUNT_LIST_SCREEN, gotoAccountListScreen);
        hashMap.put(SETTINGS_SCREEN, gotoSettingScreen);
        hashMap.put(SWITCH_SERVER, gotoSwitchServer);
        hashMap.put(NOTIFICATION_SCREEN, gotoNotificationScreen);
        hashMap.put(CHAT_SCREEN, gotoChatScreen);
        hashMap.put(INVITE_SCREEN, gotoInviteScreen);
        hashMap.put(HELP_SCREEN, gotoHelpScreen);
        hashMap.put(JOIN_PRIVIRO_BUSINESS_SCREEN, gotoJoinPriviroBusiness);
        hashMap.put(MY_QR_CODE_SCREEN, goToMyQrCodeScreen);

        hashMap.get(screenName).doNavigate(activity);
    }

    /**
     * Registers the data handlers and runs the one for screenName with the payload unchanged; each
     * handler decides whether it reads the payload. Unregistered names throw NullPointerException
     * as in the other constructor.
     */
    public NavigationMap(Activity activity, String screenName, ReadableMap data) {
        hashMapWithData.put(PROFESSIONAL_PROFILE_SCREEN, goToProfessionalProfile);
        hashMapWithData.put(SERVICE_DETAILS_SCREEN, goToServiceDetailScreen);
        hashMapWithData.put(LOGIN_SCREEN, gotoLoginScreenWithData);
        hashMapWithData.put(OPEN_SETTING_SCREEN, gotoOpenSettingScreenWithData);
        hashMapWithData.put(SEND_PHOTO_TO_CHAT, gotoChatScreenWithPhoto);
        hashMapWithData.put(PROFESSIONAL_CALL_SCREEN, goToCallProfessional);
        hashMapWithData.put(CHAT_WITH_PROFESSIONAL_SCREEN, gotoChatScreenWithProfessional);
        hashMapWithData.put(CHAT_WITH_CUSTOMER_SCREEN, gotoChatScreenWithCustomer);
        hashMapWithData.put(GOOGLE_MAPS_SCREEN, goToGoogleMaps);
        hashMapWithData.put(CREDIT_CARD_LIST_SCREEN, goToCreditCardListScreen);
        hashMapWithData.put(CHECKOUT_SCREEN, gotoCheckoutScreen);
        hashMapWithData.put(NO_SHOW_SCREEN, goToNoShowScreen);
        hashMapWithData.put(ARTIST_RESCHEDULE_SCREEN, goToArtistRescheduleScreen);
        hashMapWithData.put(CUSTOMER_RESCHEDULE_SCREEN, goToCustomerRescheduleScreen);
        hashMapWithData.put(SERVICE_BOOK_SCREEN, goToServiceBookingScreen);
        hashMapWithData.put(PRO_OFFER_PREVIEW_SCREEN, goToProOfferPreviewScreen);
        hashMapWithData.put(WRITE_REVIEW_SCREEN, goToWriteReviewScreen);
        hashMapWithData.put(BOOKING_YAY_SCREEN, goToBookingYayScreen);
        hashMapWithData.put(SHOP_OFFERS_SCREEN, goShopOffersScreen);
        hashMapWithData.put(SHOP_REVIEWS_SCREEN, goShopReviewsScreen);
        hashMapWithData.put(MESSAGE_SCREEN, goMessageScreen);
        hashMapWithData.put(VPAY_SCREEN, goVpayScreen);

        hashMapWithData.get(screenName).doNavigate(activity, data);
    }

    /**
     * Opens PriviroReactActivity with the name "AccountListing" and an empty Bundle under
     * "bundle".
     */
    private static void proceedToAddAccount(Activity activity){
        Intent intent = new Intent(activity, PriviroReactActivity.class);
        Bundle props = new Bundle();
        intent.putExtra("bundle" ,props);
        intent.putExtra("name" ,"AccountListing");
        activity.startActivity(intent);
    }

    /**
     * Branches on stored user state. Suspended with no plan id: returns RESULT_OK with "SHOW
     * SUSPENDED BLOCK" and finishes, for the activity that started this one to show. Suspended
     * with a plan id: opens WelcomeActivity type 115. Not suspended: goes to checkProfessional.
     */
    private static void showBlockIfNeeded(Activity activity) {
        // Block this off if pro account has been suspended and no active plan exists
        if (AppSettings.SPFUser.getValue("suspended_at", false) &&
                Utility.isEmpty(AppSettings.SPFUser.getValue("plan_id", ""))) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("SHOW SUSPENDED BLOCK", true);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        } else if (AppSettings.SPFUser.getValue("suspended_at", false) &&
                !Utility.isEmpty(AppSettings.SPFUser.getValue("plan_id", ""))) {
            Intent i = new Intent(activity, WelcomeActivity.class);
            i.putExtra("type", 115);
            activity.startActivity(i);
        } else {
            checkProfessional(activity);
        }
    }

    /**
     * Together the two conditions reduce to "not suspended": suspended with a plan id fails the
     * inner test, and suspended without one fails the outer test, so goToPro runs only when
     * suspended_at is false.
     */
    private static void checkProfessional(Activity activity) {
        // Only switch to the pro side when the pro account is not suspended
        if (!AppSettings.SPFUser.getValue("suspended_at", false) ||
                !Utility.isEmpty(AppSettings.SPFUser.getValue("plan_id", ""))) {
            if (!AppSettings.SPFUser.getValue("suspended_at", false) ||
                    Utility.isEmpty(AppSettings.SPFUser.getValue("plan_id", ""))) {
                goToPro(activity);
            }
        }
    }

    /**
     * Opens MainActivity as the only activity of a cleared task and finishes the caller, but only
     * while the stored view is "artist"; otherwise it does nothing. getCurrentView must not return
     * null here.
     */
    private static void goToPro(Activity activity) {
        if (AppSettings.getCurrentView(activity).equals("artist")) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("bypassRootCheck", true);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
