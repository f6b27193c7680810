/*
 * Shows one service booking and drives its actions. A new booking is built from fragment arguments
 * and confirmed through a payment dialog. An existing booking is fetched from the server or
 * delivered by a sticky calendar event, and can then be cancelled, rescheduled, reviewed, shared,
 * chatted about or rebooked. Arguments, the fetched appointment or the event fill a set of shared
 * fields: prepareLatLng and prepareHour copy booking data into them, and prepareLayout reads them
 * to rebuild every view, so those two must run before it. Every network call first asks
 * AppSettings for an access token and reports errors through Utility.displayErrors. Between
 * onResume and onPause a one-second Handler loop refreshes the auto-checkout countdown.
 */
package com.priviro.services.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.gms.maps.GoogleMap;
import com.priviro.services.AppSettings;
import com.priviro.services.PaymentDialog;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.event.CalendarItemSelectedEvent;
import com.priviro.services.event.ReviewBookingEvent;
import com.priviro.services.home.artist.home.bookings.FragmentProfessionalAppointments;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Address;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.Campaign;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.ErrorObject;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Service;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.professional.ASupportMapFragment;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Two modes share this fragment, chosen in onCreateView by whether the arguments carry a non-empty
 * booking_id. isBooking marks the new-booking mode, and prepareLayout switches most of its
 * visibility rules on it.
 */
public class FragmentServiceBookingConfirmation extends Fragment {

    /**
     * Container that prepareLayout empties and refills on every call: one row per service, an
     * optional house-call surcharge row, a total row and, for paid bookings with a coupon,
     * discount and final-amount rows.
     */
    @BindView(R.id.service_box)
    LinearLayout serviceBox;
    /**
     * Deal card, shown only when the booking's coupon has a non-empty dealId.
     */
    @BindView(R.id.card_view_deal)
    CardView cardViewDeal;
    @BindView(R.id.deal_title)
    TextView dealTitle;
    @BindView(R.id.discounted_price)
    TextView dealDiscountedPrice;
    @BindView(R.id.original_price)
    TextView dealOriginalPrice;
    @BindView(R.id.deal_image)
    ImageView dealImage;
    @BindView(R.id.expiry_deal_date)
    TextView expiryDealDate;
    /**
     * Relative start label on the deal card, such as "in 3 days" or "in progress", set only inside
     * the deal branch of prepareLayout.
     */
    @BindView(R.id.status)
    TextView status;
    /**
     * Coloured banner with the short booking id and the booking state. It is hidden in new-booking
     * mode.
     */
    @BindView(R.id.status_box)
    TextView statusBox;
    /**
     * Auto-checkout notice for card bookings that have no action yet. Its text is rewritten by
     * setAutoCheckoutText once from prepareLayout and then every second by the timer.
     */
    @BindView(R.id.cc_payment)
    TextView ccPaymentNotification;
    @BindView(R.id.location_address)
    TextView address;
    /**
     * Editable notes, visible only in new-booking mode; processBooking reads and trims its text
     * when sending the booking.
     */
    @BindView(R.id.edit_notes)
    EditText editNotes;
    /**
     * Read-only notes for an existing booking, showing "-" when the notes are null or empty.
     */
    @BindView(R.id.notes)
    TextView showNotes;
    @BindView(R.id.payment_name)
    TextView payment;
    @BindView(R.id.payment_no)
    TextView paymentDesc;
    @BindView(R.id.payment_box)
    RelativeLayout paymentBox;
    @BindView(R.id.time_calendar)
    Button timeCalendar;
    @BindView(R.id.time_time)
    TextView timeTime;
    @BindView(R.id.time_date)
    TextView timeDate;
    @BindView(R.id.gmap)
    FrameLayout gmapFrame;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.user_subname)
    TextView userSubName;
    @BindView(R.id.user_username)
    TextView userUsername;
    @BindView(R.id.user_contact)
    TextView userContact;
    @BindView(R.id.user_Box)
    RelativeLayout userBox;
    @BindView(R.id.user_image)
    ImageView proImg;
    /**
     * One button with two roles: it opens the PaymentDialog for a new booking, and in reschedule
     * mode it asks for confirmation and then calls updateBooking.
     */
    @BindView(R.id.next)
    Button confirm;
    @BindView(R.id.cancel)
    Button cancel;
    @BindView(R.id.reschedule)
    Button reschedule;
    @BindView(R.id.service_rules)
    TextView serviceRulesText;
    @BindView(R.id.cancellation_policy)
    TextView cancellationPolicyText;
    @BindView(R.id.call_number)
    TextView callNumber;
    @BindView(R.id.call_box)
    RelativeLayout callBox;
    @BindView(R.id.call_line)
    View callLine;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.payment_line)
    View paymentLine;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.chat)
    Button chat;
    @BindView(R.id.rebook)
    Button rebook;
    @BindView(R.id.location_section)
    View locationSection;
    /**
     * Facebook share button, filled by prepareFacebookShare only for completed bookings that
     * already have a customer review.
     */
    @BindView(R.id.shareButton)
    ShareButton shareButton;
    /**
     * Coupon panel, hidden unless the loaded booking carries a coupon.
     */
    @BindView(R.id.applyCode)
    View applyCode;
    @BindView(R.id.user_review)
    LinearLayout user_review;
    @BindView(R.id.rating_overall)
    RatingBar rating_overall;
    @BindView(R.id.review)
    TextView review;
    @BindView(R.id.review_photo)
    ImageView review_photo;
    @BindView(R.id.review_photo_layout)
    LinearLayout review_photo_layout;
    /**
     * Two-step review prompt, shown for completed bookings without a customer review. The
     * hasAnswered flag switches its buttons from a first answer to a final action.
     */
    @BindView(R.id.review_ask_box)
    LinearLayout review_ask_box;
    @BindView(R.id.review_ask_desc)
    TextView review_ask_desc;
    @BindView(R.id.review_ask_no)
    Button review_ask_no;
    @BindView(R.id.review_ask_yes)
    Button review_ask_yes;
    /**
     * Views hidden together with the location section when the booking has vpay set.
     */
    @BindView(R.id.hide_if_vpay)
    View hideIfVPay;

    /**
     * isLoading keeps processBooking from sending a second create request while one is in flight.
     * The three deep-link flags are read from the arguments and each is cleared after its action
     * fires once in loadBooking.
     */
    boolean isLoading, isDeepLinkReschedule, isDeepLinkCancel, isDeepLinkReview;
    /**
     * Used only as a holder for service_address_display, the latitude, longitude and address
     * handed to the map fragment and to the location-address click.
     */
    Professional proLatLng;
    Bundle arguments;
    GoogleMap gmap;
    /**
     * json holds a serialized Appointment after loadBooking, but in new-booking mode the json
     * argument is a list of Service. start is the "date time:00" string sent to the server as the
     * booking start.
     */
    String json, start, service_address_name, service_address, notes;
    /**
     * Display and request fields filled either from arguments (new booking) or from the booking in
     * prepareHour, then read by prepareLayout and the request methods.
     */
    String addr_id, addr_floor_no, addr_unit_no, addr_notes, pro_image, pro_name, pro_username, pro_mobile_no, pro_email, cancellationPolicyDesc, cancellationPolicy, serviceRules, booking_id;
    /**
     * Resource string arrays indexed by cancellation policy: 1-based argument values minus one in
     * new-booking mode, and the booking's 0-based value in prepareHour.
     */
    String[] cancellationPolicies, cancellationPoliciesDesc;
    private RequestManager requestManager;
    /**
     * service_price is recomputed in prepareLayout as the sum of service prices plus any
     * surcharge, and is the amount passed to the PaymentDialog.
     */
    double service_price, houseCallSurcharge;
    /**
     * The month field is 1-based here; prepareLayout subtracts one before handing it to Calendar.
     */
    int service_duration, year, month, day, hour, min;
    /**
     * isSuccess stays true after a successful create so the confirm button is not shown again.
     * hasAnswered marks that the first review-prompt answer was given.
     */
    boolean isHouseCall, isBooking, isSuccess, hasAnswered;
    public String proId;
    ASupportMapFragment gmapFragment;
    String userId;
    /**
     * Null in new-booking mode. Set by the calendar event or by loadBooking, and read by every
     * action handler.
     */
    Appointment booking;
    /**
     * True when the arguments ask to reschedule: the date and time then come from the arguments
     * rather than from the booking, and a confirm-reschedule flow is shown.
     */
    boolean isReschedule; //DEFAULT = FALSE
    List<Service> services;
    /**
     * Payment dialog created by the confirm button. onActivityResult pushes a chosen coupon into
     * it.
     */
    PaymentDialog dialog;

    /**
     * The Handler and its self-reposting Runnable make the countdown loop. Both are nulled in
     * onPause so onResume can build a new pair.
     */
    Handler timer;
    Runnable timerRunnable;

    /**
     * Sticky, so an event posted before this fragment registers in onStart is delivered as soon as
     * it registers. proLatLng is already set by then, because onCreateView runs before onStart.
     */
    @Subscribe(sticky = true)
    public void onCalendarItemSelected(CalendarItemSelectedEvent event) {
        if (!Utility.isEmpty(event)) {

            Timber.d("received calendaritemselectedevent");
            // Assumes the event's calendar item is an Appointment; any other type throws
            // ClassCastException.
            booking = (Appointment) event.calendarItem;

            // Removing the sticky event keeps a later registration, for example after the fragment
            // is stopped and started again, from applying the same booking twice.
            EventBus.getDefault().removeStickyEvent(event);

            if (proLatLng.service_address_display == null) {
                proLatLng.service_address_display = new Address();
            }

            if (!Utility.isEmpty(booking)) {
                booking_id = booking.id;
                proLatLng.service_address_display.latitude = booking.addressLatitude;
                proLatLng.service_address_display.longitude = booking.addressLongitude;
                proLatLng.service_address_display.address = booking.addressDisplay;
                // Also sets the full address, which prepareLatLng below does not touch;
                // prepareLatLng then rewrites latitude, longitude and address with the same
                // booking values.
                proLatLng.service_address_display.full = booking.addressDisplay;

                // Same three-step order as loadBooking: copy the location, copy the booking
                // fields, then rebuild the views from them.
                prepareLatLng();
                prepareHour();
                prepareLayout();
            }
        }
    }

    /**
     * Factory that attaches the argument bundle; onCreateView reads it back through getArguments.
     */
    public static FragmentServiceBookingConfirmation create(Bundle b) {
        FragmentServiceBookingConfirmation fragment = new FragmentServiceBookingConfirmation();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isLoading = false;
        requestManager = Glide.with(this);
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.service_confirmation);
        cancellationPolicies = getActivity().getResources().getStringArray(R.array.service_cancellation_policy_array);
        cancellationPoliciesDesc = getActivity().getResources().getStringArray(R.array.service_cancellation_policy_desc_array);

        View root = inflater.inflate(R.layout.frame_service_booking_confirmation, container, false);
        ButterKnife.bind(this, root);
        // The calendar button is never shown on this screen.
        timeCalendar.setVisibility(View.GONE);
        TextView callImage = ((TextView) root.findViewById(R.id.call_image));
        callImage.setTypeface(AppSettings.getTypeFace(getActivity()));

        //RESET
        serviceBox.removeAllViews();
        // Action buttons start hidden; prepareLayout shows the ones the current mode and booking
        // state allow.
        progress.setVisibility(View.GONE);
        confirm.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        reschedule.setVisibility(View.GONE);

        proLatLng = new Professional();
        arguments = getArguments();

        if (arguments != null) {
            // Defaults to "" so a missing key selects the new-booking branch.
            booking_id = arguments.getString("booking_id", "");
            isReschedule = arguments.getBoolean("reschedule", false);
            if (!Utility.isEmpty(booking_id)) {
                // The short id is "VT" plus the last six characters of the id, for example
                // "5a1b2c3d4e5f" gives "VT3d4e5f". The id must be at least six characters long, or
                // substring throws.
                String shortenedBookingId = "VT" + booking_id.substring(booking_id.length() - 6);
                if (isReschedule) {
                    getActivity().setTitle(getString(R.string.booking_reschedule_no) + " " + shortenedBookingId);
                } else {
                    getActivity().setTitle(getString(R.string.booking_no) + " " + shortenedBookingId);
                }
                isDeepLinkReschedule = arguments.getBoolean("isDeepLinkReschedule", false);
                isDeepLinkCancel = arguments.getBoolean("isDeepLinkCancel", false);
                isDeepLinkReview = arguments.getBoolean("isDeepLinkReview", false);
                json = arguments.getString("json");
                // When a json argument is present no fetch is made, and the views are filled only
                // when a CalendarItemSelectedEvent arrives.
                if (json == null)
                    loadBooking();
            } else {
                // New-booking mode: everything needed comes from the argument bundle.
                isBooking = true;
                serviceRules = arguments.getString("serviceRules", "");
                // The cancellationPolicy argument is 1-based and clamped at the bottom: a missing
                // or zero value maps to index 0, and 2 maps to index 1. There is no upper clamp,
                // so a value above the array size throws.
                cancellationPolicy = cancellationPolicies[arguments.getInt("cancellationPolicy") - 1 < 0 ? 0 : arguments.getInt("cancellationPolicy") - 1];
                cancellationPolicyDesc = cancellationPoliciesDesc[arguments.getInt("cancellationPolicy") - 1 < 0 ? 0 : arguments.getInt("cancellationPolicy") - 1];
                proId = arguments.getString("proId");
                houseCallSurcharge = arguments.getDouble("houseCallSurcharge");
                // For a house call the selected address id, floor, unit and notes are taken from
                // their own keys; otherwise addr_id stays null and is sent as such by
                // processBooking.
                isHouseCall = arguments.getBoolean("housecall");

                if (isHouseCall) {
                    //set all those house call info
                    addr_id = arguments.getString("housecall_addr_id");
                    addr_floor_no = arguments.getString("housecall_floor_no");
                    addr_unit_no = arguments.getString("housecall_unit_no");
                    addr_notes = arguments.getString("housecall_notes");
                }

                // Fills year, month, day, hour, min and start from the "date" and "time"
                // arguments.
                setBundleDateTime();

                // userId and proId both come from the same "proId" key.
                userId = arguments.getString("proId");
                pro_name = arguments.getString("professional_name", "");
                pro_username = arguments.getString("professional_username", "").trim();
                pro_image = arguments.getString("professional_image");
                // The text shown as the professional's sub-name and used as the dial number comes
                // from the "professional_title" key.
                pro_mobile_no = arguments.getString("professional_title");
                pro_email = "";
                service_address_name = arguments.getString("service_address_name");
                service_address = arguments.getString("service_address");
                Timber.d("JSON: " + arguments.getString("json"));
                try {
                    if (!Utility.isEmpty(arguments.getString("json"))) {
                        // In this mode the json argument is a list of the selected services,
                        // unlike the serialized Appointment used for existing bookings.
                        services = (List) Utility.getObjectMapper().readValue(arguments.getString("json"), new TypeReference<List<Service>>() {
                        });
                    }

                    if (proLatLng.service_address_display == null) {
                        proLatLng.service_address_display = new Address();
                    }

                    // getDouble returns 0.0 when the key is missing, so the map falls back to
                    // coordinates 0,0.
                    proLatLng.service_address_display.latitude = arguments.getDouble("latitude");
                    proLatLng.service_address_display.longitude = arguments.getDouble("longitude");
                    proLatLng.service_address_display.address = service_address;
                    proLatLng.service_address_display.full = service_address;

                    // prepareLayout runs inside the try, so a json that fails to parse skips the
                    // whole layout and leaves only the reset views.
                    prepareLayout();
                } catch (IOException e) {
                    // The parse error is only printed; the fragment stays on screen with empty
                    // sections.
                    e.printStackTrace();
                }

            }
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here, paired with unregister in onStop, is what lets the sticky calendar
        // event reach onCalendarItemSelected.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (booking != null) {
            if (timer == null) {
                timer = new Handler();

                timerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        setAutoCheckoutText();
                        // Re-posting from inside run keeps a steady one-second tick until onPause
                        // removes the callback.
                        timer.postDelayed(timerRunnable, 1000);
                    }
                };
                timer.postDelayed(timerRunnable, 1000);

            }
        }

        if (!Utility.isEmpty(booking_id) && !isReschedule) {
            Map<String, String> trackPram = new VaniHashMap<>();
            trackPram.put("booking_id", booking_id);

        }
    }

    @OnClick(R.id.reschedule)
    public void onClickReschedule() {
        for (Service s : booking.services) {
            s.isSelected = true;
        }

        Bundle bundle = new Bundle();
        if (!Utility.isEmpty(booking)) {
            try {
                Timber.d("Booking: " + Utility.getObjectMapper().writeValueAsString(booking));
                // On a serialization failure the bundle simply has no json and the rest of the
                // bundle is still sent.
                bundle.putString("json", Utility.getObjectMapper().writeValueAsString(booking));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }

        bundle.putBoolean("reschedule", true);
        bundle.putString("proId", booking.professionalId);
        bundle.putString("booking_id", booking.id);
        bundle.putDouble("lat", booking.addressLatitude);
        bundle.putDouble("lng", booking.addressLongitude);
        // The address coordinates are passed both in the bundle as "lat" and "lng" and as direct
        // arguments.
        FragmentServiceBooking.prepareGotoNext(this, booking.addressLatitude, booking.addressLongitude, bundle, booking.services, true, booking);
    }

    @OnClick(R.id.location_address)
    public void onClickLocationAddress() {
        String geoUri = "http://maps.google.com/maps?q=loc:" + proLatLng.service_address_display.latitude + "," + proLatLng.service_address_display.longitude + " (" + proLatLng.service_address_display.address + ")";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.chat)
    public void onClickChat() {
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 63);
        i.putExtra("proAccId", booking.professionalUserId);
        i.putExtra("proId", booking.professionalId);
        i.putExtra("brandname", booking.professional_brandname);
        i.putExtra("name", booking.professional_name);
        startActivity(i);
    }

    @OnClick(R.id.rebook)
    public void onClickRebook() {
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 57);
        i.putExtra("proId", booking.professionalId);
        startActivity(i);
    }

    @OnClick(R.id.call_number)
    public void onClickCallNumber() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + pro_mobile_no));
        Map<String, String> trackPram = new VaniHashMap<>();
        trackPram.put("booking_id", booking_id);
        startActivity(intent);
    }

    @OnClick(R.id.user_Box)
    public void onClickUserBox() {

        HashMap<String, String> params = new VaniHashMap<>();
        params.put("professional_id", proId);
        params.put("view_name", "Booking Details");
        Utility.sendEventTracking(getActivity(), "Screen - Professional Viewed", params);

        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 57);
        i.putExtra("proId", booking.professionalId);
        startActivity(i);
    }

    @OnClick(R.id.cancel)
    public void onClickCancel() {

        // Starts from the booking total. For example, with a total of 80 and policy 2 more than
        // three days before start, the fee is halved to 40, so cancelling is refused.
        double fee = booking.priceTotal;

        // A booking that has already been rescheduled can always be cancelled without a fee.
        if (booking.rescheduled_at != null) {
            fee = 0;
        } else {

            // Policies 0 and 1 waive the fee outside their window (checkPolicy false) and keep the
            // full fee inside it. Any policy value other than 0, 1 or 2 keeps the full fee.
            if (booking.cancellationPolicy == 0) {
                if (!checkPolicy()) {
                    fee = 0;
                }
            } else if (booking.cancellationPolicy == 1) {
                if (!checkPolicy()) {
                    fee = 0;
                }
            } else if (booking.cancellationPolicy == 2) {
                if (!checkPolicy()) {
                    fee = fee * 0.5;
                }
            }
            String showFeeStr;
            if (fee == (int) fee) {
                showFeeStr = String.format(Locale.getDefault(), "$%.0f", fee);
            } else {
                showFeeStr = String.format(Locale.getDefault(), "$%.2f", fee);
            }
        }

        // Default text, used only in the fee-free case.
        String cancelMessage = getString(R.string.booking_cancel_desc);
        if (fee > 0) {
            // The message names the policy window: policy 0 and 1 get their 24- and 72-hour texts,
            // and every other policy the no-cancellation text.
            if (booking.cancellationPolicy == 0) {
                cancelMessage = getString(R.string.cancellation_policy_error_24_hours);
            } else if (booking.cancellationPolicy == 1) {
                cancelMessage = getString(R.string.cancellation_policy_error_72_hours);
            } else {
                cancelMessage = getString(R.string.cancellation_policy_error_no);
            }

            // The OK button has no listener, so this dialog only informs the user.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.booking_cancel_title)
                    .setMessage(cancelMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.booking_cancel_title)
                    .setMessage(cancelMessage)
                    .setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cancelBooking();
                        }
                    })
                    .setNegativeButton(R.string.no_btn, null)
                    .show();
        }
    }

    @OnClick(R.id.review_ask_no)
    public void onClickReviewAskNo() {
        if (hasAnswered) {
            Animation animOut = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    // The height is read again on every frame and scaled by 1 - interpolatedTime,
                    // so each step shrinks the already-reduced height. The box collapses faster
                    // than linearly but still reaches zero height when interpolatedTime reaches 1.
                    FragmentServiceBookingConfirmation.this.review_ask_box.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (review_ask_box.getHeight() * (1 - interpolatedTime))));
                }
            };
            animOut.setDuration(500);
            review_ask_box.startAnimation(animOut);
        } else {
            hasAnswered = true;
            updateReviewBox(false);
        }
    }

    @OnClick(R.id.review_ask_yes)
    public void onClickReviewAskYes() {

        if (hasAnswered) {
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            i.putExtra("type", 65);
            i.putExtra("id", "" + booking.id);
            i.putExtra("proId", "" + booking.professionalId);

            // Posted sticky before the screen starts, so the review screen can receive the booking
            // when it registers.
            EventBus.getDefault().postSticky(new ReviewBookingEvent(booking));

            // A RESULT_OK from this screen makes onActivityResult reload the booking, which then
            // shows the review instead of the prompt.
            startActivityForResult(i, 65);
        } else {
            hasAnswered = true;
            updateReviewBox(true);
        }
    }

    /**
     * Builds the share link content, adding each of URL, title, image and description only when
     * its string is not empty, and installs it on the share button.
     */
    private void prepareFacebookShare(String contentUrl, String title, String imageUrl, String contentDescription) {

        ShareLinkContent.Builder content = new ShareLinkContent.Builder();

        //To add a title/URL/description/image, set a value
        Uri parseContentUri = Uri.parse(contentUrl);
        // Comparing against "" with equalsIgnoreCase works the same as an emptiness check and
        // returns false for null.
        if (!"".equalsIgnoreCase(contentUrl)) {
            content.setContentUrl(parseContentUri);
        }

        if (!"".equalsIgnoreCase(title))
            content.setContentTitle(title);

        Uri parseImageUri = Uri.parse(imageUrl);
        Timber.d(parseImageUri == null ? "NULL" : parseImageUri.toString());
        // An empty image URL, as for reviews without a photo, leaves the share content without an
        // image.
        if (!"".equalsIgnoreCase(imageUrl))
            content.setImageUrl(parseImageUri);

        if (!"".equalsIgnoreCase(contentDescription))
            content.setContentDescription(contentDescription);

        shareButton.setShareContent(content.build());
    }

    /**
     * Parses the "date" argument split on "-" into year, month and day, and the "time" argument
     * split on ":" into hour and minute. Only NumberFormatException is caught, so empty strings
     * leave the fields unchanged and start unset, while a date with fewer than three parts throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setBundleDateTime() {
        String getDate = arguments.getString("date", "");
        String getTime = arguments.getString("time", "");
        String[] dateArray = getDate.split("-");
        String[] timeArray = getTime.split(":");

        try {
            year = Integer.parseInt(dateArray[0]);
            // The month stays 1-based as given, matching the month - 1 that prepareLayout applies
            // before calling Calendar.set.
            month = Integer.parseInt(dateArray[1]);
            day = Integer.parseInt(dateArray[2]);

            hour = Integer.parseInt(timeArray[0]);
            min = Integer.parseInt(timeArray[1]);

            // Appends seconds to the time, so a time of "09:30" makes start "<date> 09:30:00".
            // This is the start value processBooking and updateBooking send.
            start = getDate + " " + getTime + ":00";

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the booking for booking_id and renders it. The scroll view stays hidden until
     * rendering is done, and afterwards at most one pending deep-link action fires. It is also
     * called after a cancel and after returning from the review or request-code 11007 screens.
     */
    public void loadBooking() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                scrollView.setVisibility(View.GONE);
                RestClient.get().getBooking(booking_id, accessToken, null, AppSettings.getCurrentUserId()).enqueue(new Callback<ResponseWrapper<Appointment>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                        // The response can arrive after the fragment is detached; isAdded keeps
                        // the callback from touching views or the activity then.
                        if (isAdded()) {
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    ResponseWrapper<Appointment> body = response.body();
                                    Appointment appointment = body.getData();
                                    // The server appointment is passed through
                                    // FragmentProfessionalAppointments.prepareAppointment, and its
                                    // result becomes the booking every handler reads.
                                    booking = FragmentProfessionalAppointments.prepareAppointment(appointment);
                                    if (!Utility.isEmpty(booking)) {
                                        try {
                                            // Keeps json in step with the fresh booking as a
                                            // serialized Appointment.
                                            json = Utility.getObjectMapper().writeValueAsString(booking);
                                        } catch (JsonProcessingException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // prepareLatLng and prepareHour fill the fields that
                                    // prepareLayout reads, so they must run first.
                                    prepareLatLng();
                                    prepareHour();
                                    prepareLayout();

                                    scrollView.setVisibility(View.VISIBLE);

                                    // Deep links are checked in the order reschedule, cancel,
                                    // review, and only the first one set fires. Its flag is
                                    // cleared so later reloads, such as the one after a cancel, do
                                    // not repeat it.
                                    if (isDeepLinkReschedule) {
                                        reschedule.performClick();
                                        isDeepLinkReschedule = false;
                                    } else if (isDeepLinkCancel) {
                                        cancel.performClick();
                                        isDeepLinkCancel = false;
                                    } else if (isDeepLinkReview) {
                                        // Setting hasAnswered and the "yes" texts first makes the
                                        // simulated tap take the second-step path and open the
                                        // review screen directly.
                                        hasAnswered = true;
                                        updateReviewBox(true);
                                        review_ask_yes.performClick();
                                        isDeepLinkReview = false;
                                    }
                                } else {
                                    ErrorObject errorObject = Utility.displayErrors(getActivity(), response, true);
                                    if (!Utility.isEmpty(errorObject.errorResponseWrapper)) {
                                        Map<String, List<String>> errors = errorObject.errorResponseWrapper.errors;
                                        if (!Utility.isEmpty(errors)) {
                                            for (String key : errors.keySet()) {
                                                // An error keyed by the invalid-access-token message
                                                // closes the whole activity instead of leaving an
                                                // empty screen.
                                                if (getString(R.string.error_invalid_access_token).equalsIgnoreCase(key)) {
                                                    getActivity().finish();
                                                    return;
                                                }
                                            }

                                        }
                                    }
                                }
                            } else {
                                // A null response is reported as a generic error, and the scroll
                                // view stays hidden.
                                Utility.displayErrors(getActivity(), null, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                        if (isAdded()) {
                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }

                            Utility.displayErrors(getActivity(), null, t, false);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable t = new Throwable(msg);
                // A token failure only shows an error; no request is made and the scroll view
                // state is unchanged.
                Utility.displayErrors(getActivity(), null, t, true);
            }
        });
    }

    /**
     * Copies the booking's coordinates and display address into the map holder, creating the
     * holder's address object on first use; the full-address field is left as it was.
     */
    public void prepareLatLng() {
        if (proLatLng.service_address_display == null) {
            proLatLng.service_address_display = new Address();
        }

        proLatLng.service_address_display.latitude = booking.addressLatitude;
        proLatLng.service_address_display.longitude = booking.addressLongitude;
        proLatLng.service_address_display.address = booking.addressDisplay;
    }

    /**
     * Copies booking data into the shared fields used by prepareLayout and the request methods. It
     * needs booking and booking.professional to be non-null.
     */
    public void prepareHour() {
        serviceRules = booking.serviceRules;
        // Here the booking's cancellationPolicy is used directly as a 0-based index into the
        // resource arrays.
        cancellationPolicy = cancellationPolicies[booking.cancellationPolicy];
        cancellationPolicyDesc = cancellationPoliciesDesc[booking.cancellationPolicy];
        proId = booking.professionalId;
        houseCallSurcharge = booking.priceHousecall;
        isHouseCall = booking.housecall;

        if (isHouseCall) {
            addr_id = booking.addressId;
            addr_floor_no = booking.floor;
            addr_unit_no = booking.unit;
        }


        // In reschedule mode the date and time come from the newly chosen slot in the arguments;
        // otherwise they come from the booking itself.
        if (isReschedule) {
            setBundleDateTime();
        } else {
            year = booking.startYear;
            // startMonth is 0-based (checkPolicy passes it straight to Calendar.MONTH), so one is
            // added to match the 1-based month field.
            month = booking.startMonth + 1;
            day = booking.startDay;
            hour = booking.startHour;
            min = booking.startMin;
            // showStart becomes the start string, which is what the reschedule confirmation
            // formats when not in reschedule mode.
            start = booking.showStart;
        }

        userId = booking.professionalId;
        pro_name = booking.professional.name;
        pro_username = booking.professional.username;
        pro_image = booking.professional.userImg;
        pro_mobile_no = booking.professional.mobileNo;
        pro_email = booking.professional.email;
        service_address_name = booking.addressName;
        service_address = booking.addressDisplay;
        services = booking.services;
        notes = ((Appointment) booking).notes;
    }

    /**
     * Rebuilds every view from the shared fields and booking: map, service rows and totals, coupon
     * and deal cards, the professional block, date and time, address, payment, status banner,
     * action buttons and the review section. It may be called several times, so it resets its
     * totals and the rows it adds.
     */
    public void prepareLayout() {
        //hide sections if VPay booking
        if (booking != null && !Utility.isEmpty(booking.vpay)) {
            locationSection.setVisibility(View.GONE);
            hideIfVPay.setVisibility(View.GONE);
        } else {
            locationSection.setVisibility(View.VISIBLE);
            hideIfVPay.setVisibility(View.VISIBLE);
        }

        // Posting defers the map fragment until the frame has been laid out.
        // commitAllowingStateLoss avoids an exception if the activity state was already saved, and
        // the finishing check skips the transaction when the activity is closing.
        gmapFrame.post(new Runnable() {
            @Override
            public void run() {
                gmapFragment = ASupportMapFragment.create(proLatLng, gmap);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getFragmentManager().beginTransaction().replace(R.id.gmap, gmapFragment).commitAllowingStateLoss();
                }
            }
        });

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Indexed by each service's showDurationTimeUnit to label its duration.
        String[] timeUnit = getActivity().getResources().getStringArray(R.array.time_unit_array);

        // Reset so that repeated calls, such as after a failed cancel, do not add the same
        // services again.
        service_price = 0;
        service_duration = 0;
        serviceRulesText.setText(serviceRules);
        // Policy name and description on two lines, taken from the resource arrays earlier.
        cancellationPolicyText.setText(cancellationPolicy + "\n" + cancellationPolicyDesc);

        //RESET
        serviceBox.removeAllViews();
        review_ask_box.setVisibility(View.GONE);
        user_review.setVisibility(View.GONE);

        // With no services, no rows are drawn at all, including the total row.
        if (services != null) {
            for (Service s : services) {
                RelativeLayout sLayout = (RelativeLayout) inflater.inflate(R.layout.list_service, serviceBox, false);
                sLayout.findViewById(R.id.button_box).setVisibility(View.GONE);
                sLayout.findViewById(R.id.service_short_desc).setVisibility(View.GONE);
                sLayout.findViewById(R.id.imageBox).setVisibility(View.GONE);

                ((TextView) sLayout.findViewById(R.id.service_name)).setText(s.title);
                sLayout.findViewById(R.id.service_short_desc).setVisibility(View.GONE);
                ((TextView) sLayout.findViewById(R.id.service_time)).setText(s.showDurationTime + " " + timeUnit[s.showDurationTimeUnit]);
                ((TextView) sLayout.findViewById(R.id.service_price)).setText(String.format("$%.02f", s.price));
                serviceBox.addView(sLayout);
                // The total sums each service's price and its duration field, not the display
                // duration; for example, 30 and 45 give "75 mins".
                service_price += s.price;
                service_duration += s.duration;
            }

            // The surcharge row appears only for house calls with a positive surcharge, and adds
            // to the price but not to the duration.
            if (isHouseCall) {
                if (houseCallSurcharge > 0) {
                    RelativeLayout surchargeLayout = (RelativeLayout) inflater.inflate(R.layout.list_service, serviceBox, false);
                    surchargeLayout.findViewById(R.id.button_box).setVisibility(View.GONE);
                    surchargeLayout.findViewById(R.id.service_short_desc).setVisibility(View.GONE);
                    surchargeLayout.findViewById(R.id.imageBox).setVisibility(View.GONE);

                    ((TextView) surchargeLayout.findViewById(R.id.service_name)).setText(R.string.surcharge_text_lit);
                    surchargeLayout.findViewById(R.id.service_time_icon).setVisibility(View.GONE);
                    surchargeLayout.findViewById(R.id.service_time).setVisibility(View.GONE);
                    ((TextView) surchargeLayout.findViewById(R.id.service_price)).setText(String.format("$%.02f", houseCallSurcharge));
                    serviceBox.addView(surchargeLayout);
                    service_price += houseCallSurcharge;
                }
            }

            // Total row. For example, services of 40 and 25 with a 10 surcharge show "$75.00".
            RelativeLayout totalLayout = (RelativeLayout) inflater.inflate(R.layout.list_service, serviceBox, false);
            totalLayout.findViewById(R.id.imageBox).setVisibility(View.GONE);
            totalLayout.findViewById(R.id.button_box).setVisibility(View.GONE);
            totalLayout.findViewById(R.id.service_short_desc).setVisibility(View.GONE);

            ((TextView) totalLayout.findViewById(R.id.service_name)).setText(R.string.checkout_total);
            ((TextView) totalLayout.findViewById(R.id.service_time)).setText(service_duration + " mins");
            ((TextView) totalLayout.findViewById(R.id.service_price)).setText(String.format("$%.02f", service_price));
            serviceBox.addView(totalLayout);
        }

        //short booking id from the last 6 characters of the id
        String shortenedBookingId = booking != null ? "VT" + booking.id.substring(booking.id.length() - 6) : "";

        if (booking != null) {
            if (booking.coupon != null) {
                applyCode.setVisibility(View.VISIBLE);
                Coupon coupon = booking.coupon;
                TextView title = (TextView) applyCode.findViewById(R.id.title);
                TextView desc = (TextView) applyCode.findViewById(R.id.desc);
                ImageView image = (ImageView) applyCode.findViewById(R.id.image);
                TextView expiry = (TextView) applyCode.findViewById(R.id.expiry);

                // Title and description come from the coupon's campaign when there is one; a null
                // description hides its line.
                if (!Utility.isEmpty(coupon.campaign)) {
                    Campaign campaign = coupon.campaign;
                    title.setText(campaign.name);
                    if (campaign.description == null) {
                        desc.setVisibility(View.GONE);
                    } else {
                        desc.setVisibility(View.VISIBLE);
                        desc.setText(campaign.description);
                    }
                }

                if (coupon.expiryDateDisplay == null) {
                    expiry.setVisibility(View.GONE);
                } else {
                    expiry.setVisibility(View.VISIBLE);
                    // The "expires on" string is joined to the display date with no separator, so
                    // any spacing must come from the resource.
                    expiry.setText(getString(R.string.expires_on) + coupon.expiryDateDisplay);
                }

                if (coupon.image != null) {
                    // The coupon image is loaded through Glide and cropped to fill the view;
                    // without an image the view is hidden.
                    requestManager.load(coupon.image).crossFade().centerCrop().into(image);
                    image.setVisibility(View.VISIBLE);
                } else {
                    image.setVisibility(View.GONE);
                }

                // The deal card needs a non-empty dealId, a campaign and at least one entry in
                // dealPhotoList, because get(0) is read.
                if (!Utility.isEmpty(coupon.dealId)) {

                    Calendar start = Calendar.getInstance();
                    Calendar now = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

                    cardViewDeal.setVisibility(View.VISIBLE);
                    requestManager.load(coupon.dealPhotoList.get(0).image)
                            .crossFade()
                            .placeholder(R.drawable.logo_placeholder_card)
                            .into(dealImage);

                    dealTitle.setText(coupon.campaign.name);
                    dealDiscountedPrice.setText(coupon.serviceDiscountedPriceDisplay);
                    dealOriginalPrice.setText(coupon.serviceOriginalPriceDisplay);
                    // OR-ing the flag keeps the existing paint flags and adds a strike-through to
                    // the original price.
                    dealOriginalPrice.setPaintFlags(dealOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    status.setVisibility(View.VISIBLE);

                    // A deal coupon with no linked appointment marks the banner as cancelled.
                    if (Utility.isEmpty(coupon.appointment)) {
                        statusBox.setBackgroundResource(R.color.red);
                        statusBox.setText(shortenedBookingId + ": " + getString(R.string.appointment_cancelled));
                    } else {
                        // The date part before the first whitespace is parsed again with a
                        // midnight time so it can be shown as "dd MMM yyyy".
                        String[] date = coupon.appointment.start.split("\\s+");
                        // Appointment action 1 or 2 counts as completed for the deal card and
                        // shows the checkout date.
                        if (coupon.appointment.action == 1 || coupon.appointment.action == 2) {
                            status.setText(getString(R.string.completed));
                            status.setTextColor(ContextCompat.getColor(getContext(), R.color.chartreuse500));
                            expiryDealDate.setText(getString(R.string.booking_checkout_on) + " " + dateFormat.format(AppSettings.parseDate(date[0] + " 00:00:00")));
                        } else {
                            start.setTime(AppSettings.parseDate(coupon.appointment.start));

                            // Utility.datediff gives the gap between now and the appointment
                            // start, which is then bucketed into months, days, hours or minutes.
                            long diff = Utility.datediff(now, start);

                            status.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_300));

                            if (now.before(start)) {
                                String showDate;
                                // Buckets are checked from largest to smallest. A gap of 75 days
                                // shows "in 2 months" (2.5 cut down to 2), 36 hours gives numDays
                                // 1 and "tomorrow", 50 hours gives "in 2 days", and 90 minutes
                                // gives "in 1 hours".
                                if (diff > 30 * ONE_DAY) {
                                    showDate = "in " + (int) (diff / (30 * ONE_DAY)) + " months";
                                } else if (diff > DateUtils.DAY_IN_MILLIS) {
                                    int numDays = (int) (diff / DateUtils.DAY_IN_MILLIS);
                                    if (numDays == 1) {
                                        showDate = "tomorrow";
                                        status.setTextColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
                                    } else {
                                        showDate = "in " + numDays + " days";
                                    }
                                } else if (diff > DateUtils.HOUR_IN_MILLIS) {
                                    showDate = "in " + (int) (diff / DateUtils.HOUR_IN_MILLIS) + " hours";
                                    status.setTextColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
                                } else {
                                    showDate = "in " + (int) (diff / DateUtils.MINUTE_IN_MILLIS) + " mins";
                                    status.setTextColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
                                }

                                status.setText(showDate);

                            } else {
                                // Once the start has passed, the deal shows "in progress" instead
                                // of a countdown.
                                status.setText(getString(R.string.in_progress));
                                status.setTextColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
                            }

                            expiryDealDate.setText(getString(R.string.booking_on) + " " + dateFormat.format(AppSettings.parseDate(date[0] + " 00:00:00")));
                        }
                    }
                } else {
                    cardViewDeal.setVisibility(View.GONE);
                }

            } else {
                applyCode.setVisibility(View.GONE);
            }

            // A card booking with no action yet shows the auto-checkout notice. Its text is set
            // here once; the onResume loop keeps it updated.
            if (!Utility.isEmpty(booking.creditCard) && Utility.isEmpty(booking.action)) {
                ccPaymentNotification.setVisibility(View.VISIBLE);
                setAutoCheckoutText();
            } else {
                ccPaymentNotification.setVisibility(View.GONE);
            }

        } else {
            applyCode.setVisibility(View.GONE);
        }

        //Set Layouts
        requestManager
                .load(pro_image)
                .placeholder(R.drawable.ic_contact)
                .transform(new CircleTransform(getActivity().getApplicationContext()))
                .into(proImg);
        // Professional block: a circular-cropped photo, the name, an optional "· @username" suffix
        // and the mobile number as the sub-name.
        userName.setText(pro_name);

        // The username suffix is added only when it is non-empty; on the new-booking path it was
        // trimmed, with "" as the default.
        if (pro_username.length() > 0) {
            userUsername.setText(" " + getString(R.string.dot) + " @" + pro_username);
        }

        userSubName.setText(pro_mobile_no);
        AppSettings.prepareUrl(getActivity(), userSubName);
        userContact.setVisibility(View.GONE);

        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, so the 1-based month field is reduced by one. Seconds keep
        // the current time's values, but only hours and minutes are shown.
        c.set(year, month - 1, day, hour, min);

        SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        String date = formatDate.format(c.getTime());
        timeDate.setText(date);
        // The time is lowercased, so for example hour 14 and minute 5 are shown as "02:05 pm" in
        // an English locale.
        String time = formatTime.format(c.getTime()).toLowerCase();
        timeTime.setText(time.trim());

        if (service_address == null) {
            service_address = "";
        }

        // The address text becomes HTML: the address name in bold, a line break, then the address.
        if (service_address_name != null) {
            service_address = "<b>" + service_address_name + "</b><br>" + service_address;
        }

        // nextLine records whether a floor was added. With floor "05" and unit "12" the address
        // gains "<br>#05-12"; with only unit "12" it gains "<br>12". The literal string "null" is
        // treated the same as missing.
        boolean nextLine = true;
        if (addr_floor_no != null && addr_floor_no.length() > 0 && !addr_floor_no.equals("null")) {
            nextLine = false;
            service_address += "<br>" + "#" + addr_floor_no;
        }

        if (addr_unit_no != null && addr_unit_no.length() > 0 && !addr_unit_no.equals("null")) {
            if (nextLine)
                service_address += "<br>";
            else
                service_address += "-";

            service_address += addr_unit_no;
        }

        address.setText(Html.fromHtml(service_address));

        // Cancel and payment are hidden first and re-shown below only where the mode and state
        // allow.
        cancel.setVisibility(View.GONE);
        paymentBox.setVisibility(View.GONE);
        paymentLine.setVisibility(View.GONE);

        // New-booking mode: no call box or status banner, editable notes, and a confirm button
        // that opens the payment dialog.
        if (isBooking) {
            callBox.setVisibility(View.GONE);
            callLine.setVisibility(View.GONE);
            showNotes.setVisibility(View.GONE);
            editNotes.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.VISIBLE);
            statusBox.setVisibility(View.GONE);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the service_price total just computed in this pass.
                    dialog = PaymentDialog.create(FragmentServiceBookingConfirmation.this, pro_name, service_price);
                    dialog.show(getChildFragmentManager(), "payment");
                }
            });
        } else {
            // Chat and rebook are offered for existing bookings except while rescheduling.
            if (!isReschedule) {
                chat.setVisibility(View.VISIBLE);
                rebook.setVisibility(View.VISIBLE);
            } else {
                chat.setVisibility(View.GONE);
                rebook.setVisibility(View.GONE);
            }
            callBox.setVisibility(View.VISIBLE);
            callLine.setVisibility(View.VISIBLE);
            callNumber.setText(pro_mobile_no);
            paymentBox.setVisibility(View.VISIBLE);
            paymentLine.setVisibility(View.VISIBLE);

            // A non-null creditCardId selects the card label, with the vpay suffix for such
            // bookings. The description shows the issuer and the card number with its X characters
            // removed, so "XXXXXXXXXXXX1234" shows as "1234".
            if (booking.creditCardId != null) {
                if (!Utility.isEmpty(booking.vpay)) { //indicate priviro pay payment method if vpay booking
                    payment.setText(getString(R.string.payment_credit) + getString(R.string.priviro_pay));
                } else
                    payment.setText(R.string.payment_credit);

                paymentDesc.setText(booking.creditCard.getIssuer() + "-" + booking.creditCard.getCreditCardNo().replace("X", ""));
                paymentDesc.setVisibility(View.VISIBLE);
            } else {
                payment.setText(R.string.payment_cash);
                paymentDesc.setVisibility(View.GONE);
            }

            showNotes.setVisibility(View.VISIBLE);
            if (notes != null) {
                showNotes.setText(notes.length() > 0 ? notes : "-");
            } else {
                showNotes.setText("-");
            }

            editNotes.setVisibility(View.GONE);
            statusBox.setVisibility(View.VISIBLE);

            // Banner by action: 3 is cancelled, 2 is no-show, an empty action is confirmed or
            // pending reschedule, and any other value is paid. The completed-booking review
            // section below handles action 1.
            if (booking.action == 3) {
                statusBox.setBackgroundResource(R.color.red);
                statusBox.setText(shortenedBookingId + ": " + getString(R.string.appointment_cancelled));

            } else {
                if (booking.action == 2) {
                    statusBox.setBackgroundResource(R.color.red);
                    statusBox.setText(shortenedBookingId + ": " + getString(R.string.appointment_noshow));
                } else if (Utility.isEmpty(booking.action)) { //'confirmed' if action is empty
                    statusBox.setBackgroundResource(R.color.orange);
                    statusBox.setText(shortenedBookingId + ": " + getString(R.string.appointment_confirmed).toUpperCase());
                    // Reschedule mode: a red banner, the new date and time in bold green, and a
                    // confirm button that shows the new start and then calls updateBooking.
                    if (isReschedule) {
                        statusBox.setBackgroundResource(R.color.red);
                        statusBox.setText(getString(R.string.appointment_confirm_reschedule).toUpperCase());

                        timeTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        timeTime.setTypeface(null, Typeface.BOLD);
                        timeDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        timeDate.setTypeface(null, Typeface.BOLD);

                        confirm.setText(R.string.action_confirm_reschedule);
                        confirm.setVisibility(View.VISIBLE);
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // start was set from the arguments by setBundleDateTime, so the
                                // dialog names the newly chosen slot.
                                String rescheduleDateString = AppSettings.parseDateToNice(getActivity(), start);
                                String rescheduleMessage = String.format(getString(R.string.action_reschedule_booking), rescheduleDateString);
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.action_reschedule)
                                        .setMessage(rescheduleMessage)
                                        .setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                updateBooking();
                                            }
                                        })
                                        .setNegativeButton(R.string.no_btn, null)
                                        .show();
                            }
                        });
                    } else {
                        // A booking already rescheduled once is labelled as pending reschedule.
                        if (booking.rescheduled_at != null) {
                            statusBox.setBackgroundResource(R.color.red);
                            statusBox.setText(shortenedBookingId + ": " + getString(R.string.appointment_pending_reschedule_small).toUpperCase());
                        }
                        //Reschedule button property
                        if (checkPolicy() || booking.cancellationPolicy == 2) {
                            reschedule.setVisibility(booking.rescheduled_at == null ? View.GONE : View.VISIBLE);
                        } else {
                            reschedule.setVisibility(View.VISIBLE);
                        }
                        // Cancel is always offered for a confirmed booking outside reschedule
                        // mode; onClickCancel decides whether a fee blocks it.
                        cancel.setVisibility(View.VISIBLE);
                    }
                } else {
                    statusBox.setBackgroundResource(R.color.dark_green);
                    String type;
                    // The paid label checks vpay first, then paymentMethod: 1 is cash, 2 is credit
                    // card, and any other value is complimentary.
                    if (!Utility.isEmpty(booking.vpay)) {
                        type = "PRIVIRO PAY";
                    } else if (booking.paymentMethod == 1) {
                        type = "CASH";
                    } else if (booking.paymentMethod == 2) {
                        type = "CREDIT CARD";
                    } else {
                        type = "COMPLIMENTARY";
                    }

                    statusBox.setText(shortenedBookingId + ": " + String.format(getString(R.string.status_paid), type));
                    // With a coupon, a discount row and a final-amount row are appended after the
                    // total row, using the server's display strings rather than a computed value.
                    if (booking.coupon != null) {

                        RelativeLayout discountLayout = (RelativeLayout) inflater.inflate(R.layout.list_service, serviceBox, false);
                        discountLayout.findViewById(R.id.imageBox).setVisibility(View.GONE);
                        discountLayout.findViewById(R.id.button_box).setVisibility(View.GONE);
                        discountLayout.findViewById(R.id.service_short_desc).setVisibility(View.GONE);

                        ((TextView) discountLayout.findViewById(R.id.service_name)).setText(R.string.checkout_discount);
                        discountLayout.findViewById(R.id.service_time_icon).setVisibility(View.GONE);
                        discountLayout.findViewById(R.id.service_time).setVisibility(View.GONE);
                        ((TextView) discountLayout.findViewById(R.id.service_price)).setText(booking.priceDiscountDisplay);
                        serviceBox.addView(discountLayout);

                        RelativeLayout finalTotalLayout = (RelativeLayout) inflater.inflate(R.layout.list_service, serviceBox, false);
                        finalTotalLayout.findViewById(R.id.imageBox).setVisibility(View.GONE);
                        finalTotalLayout.findViewById(R.id.button_box).setVisibility(View.GONE);
                        finalTotalLayout.findViewById(R.id.service_short_desc).setVisibility(View.GONE);

                        ((TextView) finalTotalLayout.findViewById(R.id.service_name)).setText(R.string.checkout_final_amount);
                        finalTotalLayout.findViewById(R.id.service_time_icon).setVisibility(View.GONE);
                        finalTotalLayout.findViewById(R.id.service_time).setVisibility(View.GONE);
                        ((TextView) finalTotalLayout.findViewById(R.id.service_price)).setText(booking.priceFinalDisplay);
                        serviceBox.addView(finalTotalLayout);
                    }
                }

                // Outside reschedule mode a second line with the booking date, formatted as "E dd
                // MMM yyyy, hh:mm a", is added under the banner text.
                if (!isReschedule) {
                    //date string in statusbox
                    SimpleDateFormat format = new SimpleDateFormat("E dd MMM yyyy, hh:mm a", Locale.getDefault());
                    String dateToDisplay = booking.start;
                    statusBox.setText(statusBox.getText() + "\n" + getText(R.string.booking_date) + ": " + format.format(AppSettings.parseDate(dateToDisplay + " 00:00:00")));
                }

                // For completed bookings, an existing customer review is shown with its rating,
                // optional photo and a share link; otherwise the review prompt is offered.
                if (booking.action == 1) { //SHOW-ONLY COMPLETED BOOKING
                    if (booking.hasCustomerReview) {
                        review_ask_box.setVisibility(View.GONE);
                        // The share link is the app's base URL followed by the professional's
                        // username.
                        String professionalProfileLink = AppSettings.BASE_URL + booking.professional.username;
                        String title = getString(R.string.app_name);
                        // Stays empty unless a review photo is shown, so prepareFacebookShare then
                        // adds no image.
                        String reviewImageUrl = "";

                        //date string in ShareLinkContent
                        SimpleDateFormat format = new SimpleDateFormat("E dd MMM yyyy, hh:mm a", Locale.getDefault());
                        String dateToDisplay = booking.start;

                        //share message
                        String content = getString(R.string.booking_id) + ": " + shortenedBookingId + "\n" + getString(R.string.booking_date) + ": " + format.format(AppSettings.parseDate(dateToDisplay + " 00:00:00")) + "\n" + booking.customerReviewMessage;

                        user_review.setVisibility(View.VISIBLE);
                        review.setText(booking.customerReviewMessage);

                        // The photo is shown only when the booking has reviews and a non-empty
                        // review image.
                        if (!Utility.isEmpty(booking.reviews)) {
                            if (!Utility.isEmpty(booking.customerReviewImage)) {
                                requestManager.load(booking.customerReviewImage)
                                        .crossFade()
                                        .into(review_photo);

                                review_photo_layout.setVisibility(View.VISIBLE);
                                reviewImageUrl = booking.customerReviewImage;
                            } else {
                                review_photo_layout.setVisibility(View.GONE);
                            }
                        } else {
                            review_photo_layout.setVisibility(View.GONE);
                        }

                        prepareFacebookShare(professionalProfileLink, title, reviewImageUrl, content);
                        rating_overall.setRating(booking.customerReviewOverall);

                    } else {
                        review_ask_box.setVisibility(View.VISIBLE);
                        // The prompt text is a format string that takes the professional's
                        // username.
                        review_ask_desc.setText(String.format(getString(R.string.review_ask), booking.professional.username));
                        user_review.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Sends the cancel request, hiding the cancel and reschedule buttons while it runs. On
     * success, or on an "already cancelled" error, it reloads the booking and marks the activity
     * result OK; on any other server error, prepareLayout re-shows the buttons.
     */
    private void cancelBooking() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {

                progress.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);
                reschedule.setVisibility(View.GONE);

                Map<String, String> params = new VaniHashMap<>();
                // payment_method is "1" when the booking has no credit card and "2" when it has
                // one.
                params.put("payment_method", Utility.isEmpty(booking.creditCard) ? "1" : "2");
                // The whole booking total is sent as the amount to waive.
                params.put("price_waive", String.valueOf(booking.priceTotal));
                RestClient.get().cancelBooking(booking.id, accessToken, params).enqueue(new Callback<ResponseWrapper<Appointment>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                        if (isAdded()) {
                            progress.setVisibility(View.GONE);
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    Map<String, String> trackPram = new VaniHashMap<>();
                                    trackPram.put("booking_id", booking.id);
                                    // loadBooking fetches by booking_id, so it is pointed at this
                                    // booking before the reload.
                                    FragmentServiceBookingConfirmation.this.booking_id = booking.id;
                                    loadBooking();
                                    getActivity().setResult(Activity.RESULT_OK);
                                } else {
                                    ErrorObject errorObject = Utility.displayErrors(getActivity(), response, true);
                                    if (!Utility.isEmpty(errorObject.errorResponseWrapper)) {
                                        Map<String, List<String>> errors = errorObject.errorResponseWrapper.errors;
                                        if (!Utility.isEmpty(errors)) {
                                            for (String key : errors.keySet()) {
                                                // A server error keyed by the "already cancelled"
                                                // message is handled as a success: the booking is
                                                // reloaded and the result set to OK.
                                                if (getString(R.string.error_booking_already_cancelled).equalsIgnoreCase(key)) {
                                                    FragmentServiceBookingConfirmation.this.booking_id = booking.id;
                                                    loadBooking();
                                                    getActivity().setResult(Activity.RESULT_OK);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    // Rebuilding the layout restores the buttons hidden at the
                                    // start, following the booking's current state.
                                    prepareLayout();
                                }
                            } else {
                                Utility.displayErrors(getActivity(), null, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                        if (isAdded()) {
                            progress.setVisibility(View.GONE);

                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }

                            Utility.displayErrors(getActivity(), null, t, false);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, t, true);
            }
        });
    }

    /**
     * Sends the new start chosen for a reschedule. On success it shows a toast, sets RESULT_OK and
     * closes the activity; on an error it shows the confirm button again.
     */
    private void updateBooking() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {

                confirm.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                // The professional id sent here comes from AppSettings.getCurrentProUserId, not
                // from the booking.
                params.put("professional_id", AppSettings.getCurrentProUserId());
                params.put("start", start);
                // The _method field asks the server to treat the request as a PUT.
                params.put("_method", "PUT");
                RestClient.get().updateBooking(booking.id, params).enqueue(new Callback<ResponseWrapper<Appointment>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                        if (isAdded()) {
                            progress.setVisibility(View.GONE);
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    Map<String, String> trackPram = new VaniHashMap<>();
                                    trackPram.put("booking_id", booking.id);
                                    Toast.makeText(getActivity(), R.string.action_reschedule_confirmed, Toast.LENGTH_SHORT).show();
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                    // Returning here skips re-showing the confirm button on an
                                    // activity that is already finishing.
                                    return;
                                } else {
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getActivity(), null, true);
                            }
                            confirm.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                        if (isAdded()) {
                            progress.setVisibility(View.GONE);
                            confirm.setVisibility(View.VISIBLE);
                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }

                            Utility.displayErrors(getActivity(), null, t, false);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, t, true);
            }
        });
    }

    /**
     * Acts only after the first answer: the prompt text becomes the yes or no follow-up, filled
     * with the professional's username, and both buttons get their second-step labels.
     */
    private void updateReviewBox(boolean answer) {
        if (hasAnswered) {
            String s = answer ? getString(R.string.review_ask_yes) : getString(R.string.review_ask_no);
            review_ask_desc.setText(String.format(s, booking.professional.username));
            review_ask_yes.setText(getString(R.string.review_ask_1_btn_yes));
            review_ask_no.setText(getString(R.string.review_ask_1_btn_no));
        }
    }

    /**
     * Returns true when the booking start is no further away than the policy window: one day for
     * policy 0 and three days for policies 1 and 2. It also returns true once the start has
     * passed, because the gap is then negative, and it returns false for any other policy. For
     * example, a start 30 hours away gives false under policy 0 and true under policy 1.
     */
    public boolean checkPolicy() {
        boolean enforce = false;
        Calendar c = Calendar.getInstance();
        c.set(booking.startYear, booking.startMonth, booking.startDay, booking.startHour, booking.startMin);

        Calendar cal = Calendar.getInstance(Locale.getDefault());
        Calendar calService = Calendar.getInstance(Locale.getDefault());
        // startMonth is used as given for Calendar.MONTH, which is 0-based. Seconds and
        // milliseconds keep the current time's values.
        calService.set(Calendar.YEAR, booking.startYear);
        calService.set(Calendar.MONTH, booking.startMonth);
        calService.set(Calendar.DAY_OF_MONTH, booking.startDay);
        calService.set(Calendar.HOUR_OF_DAY, booking.startHour);
        calService.set(Calendar.MINUTE, booking.startMin);

        // Milliseconds from now to the start; the long is widened to float when compared with the
        // float constants.
        long diff = (calService.getTimeInMillis() - cal.getTimeInMillis());

        if (booking.cancellationPolicy == 0) {
            if (diff <= ONE_DAY) {
                enforce = true;
            } else {
                enforce = false;
            }
        } else if (booking.cancellationPolicy == 1) {
            if (diff <= THREE_DAYS) {
                enforce = true;
            } else {
                enforce = false;
            }
        } else if (booking.cancellationPolicy == 2) {
            if (diff <= THREE_DAYS) {
                enforce = true;
            } else {
                enforce = false;
            }
        }
        return enforce;
    }

    /**
     * Creates the booking with the chosen card id and reports the outcome to the optional
     * callback. On success it opens the booking-detail screen, closes this activity and calls back
     * with true; on a server error or a failed call it calls back with false.
     */
    public void processBooking(final String creditCard, final OnBookingCompleted onBookingCompleted) {
        if (isLoading)
            return;

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // The flag is set only after the token arrives, and is cleared in both response
                // and failure callbacks.
                isLoading = true;

                notes = editNotes.getText().toString().trim();

                // LinkedHashMap keeps insertion order, so two services are sent as parts
                // "service_ids[0]" and "service_ids[1]" in list order.
                LinkedHashMap<String, RequestBody> serviceIds = new LinkedHashMap<>();

                if (!Utility.isEmpty(services)) {
                    for (int i = 0; i < services.size(); i++) {

                        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), services.get(i).id);
                        serviceIds.put("service_ids[" + i + "]", requestBody);
                    }
                }

                // The house-call flag is sent as "1" or "0".
                String isHousecallText = isHouseCall ? "1" : "0";

                // Both the activity's indeterminate indicator and the local progress bar are
                // shown, and the confirm button is hidden so it cannot be tapped again.
                getActivity().setProgressBarIndeterminateVisibility(true);
                progress.setVisibility(View.VISIBLE);
                confirm.setVisibility(View.GONE);
                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                params.put("professional_id", proId);
                params.put("customer_user_id", AppSettings.getCurrentUserId());
                params.put("is_housecall", isHousecallText);
                params.put("address_id", addr_id);
                params.put("start", start);
                params.put("notes", notes);
                // The credit card id is whatever the caller passes in; processBooking does not
                // read it from any field.
                params.put("credit_card_id", creditCard);
                RestClient.get().createBooking(params, serviceIds).enqueue(new Callback<ResponseWrapper<Appointment>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                        if (isAdded()) {
                            isLoading = false;
                            getActivity().setProgressBarIndeterminateVisibility(false);
                            progress.setVisibility(View.GONE);
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    // Set before the activity finishes so the check below does not
                                    // show the confirm button again.
                                    isSuccess = true;
                                    ResponseWrapper<Appointment> body = response.body();
                                    Appointment data = body.getData();

                                    Intent i = new Intent(getActivity(), PriviroReactActivity.class);
                                    Bundle props = new Bundle();
                                    // Starts the booking-detail screen in a new task, passing the
                                    // new booking id and artistPOV false in a nested "bundle"
                                    // extra.
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    props.putBoolean("artistPOV", false);
                                    props.putString("bookingId", data.id);
                                    i.putExtra("bundle", props);
                                    i.putExtra("name", "BookingDetail");
                                    startActivity(i);

                                    Toast.makeText(getActivity(), R.string.booking_success, Toast.LENGTH_SHORT).show();
                                    getActivity().setResult(Activity.RESULT_OK);
                                    // finish only schedules closing the activity, so the callback
                                    // below still runs afterwards.
                                    getActivity().finish();

                                    if (onBookingCompleted != null) {
                                        onBookingCompleted.onBookingCompleted(true);
                                    }
                                } else {
                                    if (onBookingCompleted != null) {
                                        onBookingCompleted.onBookingCompleted(false);
                                    }
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getActivity(), null, true);
                            }

                            // After any failure path the confirm button comes back so the user can
                            // try again.
                            if (!isSuccess) {
                                confirm.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                        if (isAdded()) {

                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }

                            isLoading = false;
                            getActivity().setProgressBarIndeterminateVisibility(false);
                            progress.setVisibility(View.GONE);
                            if (!isSuccess) {
                                confirm.setVisibility(View.VISIBLE);
                            }

                            if (onBookingCompleted != null) {
                                onBookingCompleted.onBookingCompleted(false);
                            }

                            Utility.displayErrors(getActivity(), null, t, false);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, t, true);
            }
        });
    }

    /**
     * Request 73 brings a coupon back to the payment dialog, and requests 11007 and 65 reload the
     * booking and pass RESULT_OK up to the activity. Any other request goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 73 && resultCode == Activity.RESULT_OK) {
            // Assumes data is non-null whenever the request is 73 with RESULT_OK.
            Bundle extras = data.getExtras();

            try {
                if (!Utility.isEmpty(extras.getString("json"))) {
                    // Without a json extra, the dialog's coupon is left as it was, but its coupon
                    // layout is still refreshed.
                    dialog.coupon = Utility.getObjectMapper().readValue(extras.getString("json"), Coupon.class);
                }
                dialog.prepareCouponLayout();
                // Returning stops request 73 from reaching the branches below. If parsing throws,
                // control falls through to them and reaches the superclass.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (requestCode == 11007 && resultCode == Activity.RESULT_OK) {
            loadBooking();
            getActivity().setResult(Activity.RESULT_OK);

        } else if (requestCode == 65 && resultCode == Activity.RESULT_OK) {
            loadBooking();
            getActivity().setResult(Activity.RESULT_OK);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the WelcomeActivity type-73 screen in return mode; its result is handled as request 73
     * in onActivityResult.
     */
    public void getCoupons() {
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 73);
        i.putExtra("toReturn", true);
        startActivityForResult(i, 73);
    }

    /**
     * Number of hours after the booking's end until the auto-checkout deadline.
     */
    private final static int AUTOCHECKTOUT_TIME = 2;
    /**
     * One day in milliseconds, 86,400,000, held as a float.
     */
    private final static float ONE_DAY = 24 * 60 * 60 * 1000f;
    /**
     * Three days in milliseconds, 259,200,000.
     */
    private final static float THREE_DAYS = 3 * ONE_DAY;

    /**
     * Sets the notice to the default text, or, between the booking start and two hours after its
     * end, to a red countdown to that deadline.
     */
    private void setAutoCheckoutText() {
        String autoCheckout_html = getString(R.string.cc_payment_notification);

        Calendar now = Calendar.getInstance();
        Calendar endC = Calendar.getInstance(Locale.getDefault());
        endC.set(booking.endYear, booking.endMonth, booking.endDay, booking.endHour, booking.endMin, 0);

        Calendar endCAutocheckout = Calendar.getInstance(Locale.getDefault());
        endCAutocheckout.set(booking.endYear, booking.endMonth, booking.endDay, booking.endHour, booking.endMin, 0);
        // The deadline is the booking's end time plus AUTOCHECKTOUT_TIME hours.
        endCAutocheckout.add(Calendar.HOUR, AUTOCHECKTOUT_TIME);

        Calendar c = Calendar.getInstance();
        c.set(booking.startYear, booking.startMonth, booking.startDay, booking.startHour, booking.startMin);

        // Seconds from now until the start; a negative value means the booking has begun.
        long diffStart = (c.getTimeInMillis() - now.getTimeInMillis()) / 1000;

        if (diffStart < 0 && now.before(endCAutocheckout)) {
            long diffAutoCheckout = (endCAutocheckout.getTimeInMillis() - now.getTimeInMillis()) / 1000;

            // With 3909 seconds left, sec is 9, min 5 and hour 1, which shows "1:05:09". An hour
            // or minute part of zero is left out, so 42 seconds shows as "42".
            int sec = (int) diffAutoCheckout % 60;
            int min = ((int) (diffAutoCheckout % (60 * 60))) / 60;
            int hour = (int) diffAutoCheckout / 3600;
            String showDiff = "";

            if (hour > 0) {
                showDiff += (hour + ":");
            }

            if (min > 0) {
                showDiff += (String.format("%02d", min) + ":");
            }

            showDiff += (String.format("%02d", sec));

            String autoCheckout = String.format(getString(R.string.customer_autocheckout), showDiff);
            int color = ContextCompat.getColor(getActivity(), R.color.red);
            // The countdown sentence is wrapped in the red colour markup; Html.fromHtml below
            // renders it.
            autoCheckout_html = Utility.getInstance().formatStringColor(autoCheckout, color);
        }

        // The default notice text is also passed through Html.fromHtml, so it may contain markup.
        ccPaymentNotification.setText(Html.fromHtml(autoCheckout_html));
    }

    @Override
    public void onPause() {
        super.onPause();

        if (timer != null) {
            timer.removeCallbacks(timerRunnable);
            timerRunnable = null;
            timer = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        Glide.clear(proImg);
        super.onStop();
    }

    /**
     * Callback for processBooking: true is passed only after a successful create, and false after
     * a server error or a failed call.
     */
    public interface OnBookingCompleted {
        void onBookingCompleted(boolean success);
    }
}
