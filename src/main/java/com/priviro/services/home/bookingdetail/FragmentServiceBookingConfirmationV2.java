/*
 * onCreateView reads the arguments, shows a booking passed as JSON at once, then calls
 * loadBooking, which fetches a fresh copy with an access token and hands it to showBooking.
 * showBooking redraws everything from the booking field: the header through showOtherParty, the
 * list through a converter chosen by artistPOV, and the action buttons from the booking's action
 * and start time. A handler refreshes the checkout countdown every minute while the fragment is
 * resumed. The action handlers start other screens, mostly after posting a sticky event with the
 * booking, and onActivityResult reloads and passes RESULT_OK on when one of them succeeds.
 */
package com.priviro.services.home.bookingdetail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.priviro.services.AppSettings;
import com.priviro.services.BookActivity;
import com.priviro.services.R;
import com.priviro.services.adapter.DiscoveryItemAdapterV2;
import com.priviro.services.event.AppointmentNoShowEvent;
import com.priviro.services.event.CheckoutAppointmentEvent;
import com.priviro.services.event.GoToPendingBookingsEvent;
import com.priviro.services.event.RescheduleBookingEvent;
import com.priviro.services.home.bookingdetail.artist.ProfessionalBookingResponseConverter;
import com.priviro.services.home.bookingdetail.customer.CustomerBookingResponseConverter;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Service;
import com.priviro.services.model.UserInfo;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * A booking's details, for the customer or (with the argument "artistPOV") for the professional: the
 * other party at the top with buttons to call and chat, the booking's boxes (info, location, services,
 * prices, payout or rewards, review) from the booking converters in a list, and the actions the booking
 * allows at the bottom: check out and no-show for the professional, reschedule and cancel while it is
 * upcoming, book again once it is done.
 * <p>
 * Arguments: "booking_id" (required unless "json" holds the booking), "artistPOV" (boolean), "json" (the
 * booking as JSON, shown before the fresh copy is loaded).
 */
public class FragmentServiceBookingConfirmationV2 extends Fragment {

    /** {@link Appointment#action}: the booking is still to come. */
    private static final int ACTION_UPCOMING = 0;
    /** {@link Appointment#action}: the booking has been checked out. */
    private static final int ACTION_CHECKED_OUT = 1;

    /**
     * Request codes for the screens this fragment starts. The checkout, no-show and professional
     * reschedule codes also go into the "type" extra, and any of the four coming back with
     * RESULT_OK triggers a reload in onActivityResult.
     */
    private static final int REQUEST_CHECKOUT = 51;
    private static final int REQUEST_NO_SHOW = 52;
    private static final int REQUEST_RESCHEDULE_PRO = 43;
    private static final int REQUEST_RESCHEDULE_CUSTOMER = 11007;

    /**
     * One minute in milliseconds: the timer's period and the unit that span counts in.
     */
    private static final long MINUTE = 60 * 1000L;

    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.fullname)
    TextView fullname;
    @BindView(R.id.icon_call)
    ImageView call;
    @BindView(R.id.call_tv)
    TextView callTv;
    @BindView(R.id.icon_chat)
    ImageView chat;
    @BindView(R.id.chat_tv)
    TextView chatTv;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.checkout_box)
    View checkoutBox;
    @BindView(R.id.checkout_timer)
    TextView checkoutTimer;
    @BindView(R.id.checkout_btn)
    TextView checkoutBtn;
    @BindView(R.id.noshow_btn)
    TextView noshowBtn;
    @BindView(R.id.reschedule_btn)
    TextView rescheduleBtn;
    @BindView(R.id.cancel_btn)
    TextView cancelBtn;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.coordinator_layout)
    View coordinatorLayout;
    @BindView(R.id.rebook_box)
    View rebookContainer;
    @BindView(R.id.rebook_btn)
    Button rebookBtn;
    @BindView(R.id.booking_error_display)
    View bookingErrorDisplay;
    @BindView(R.id.booking_error_display_title)
    TextView bookingErrorDisplayTitle;

    /**
     * Released in onDestroyView, which sets the bound view fields to null; that is why later
     * network callbacks check refreshLayout.
     */
    private Unbinder unbinder;
    private DiscoveryItemAdapterV2 adapter;
    /**
     * The adapter holds this same list, so showBooking refills it in place and notifies, rather
     * than creating a new adapter.
     */
    private final List<DiscoveryItem> items = new ArrayList<>();

    private String bookingId;
    private boolean artistPOV;
    private Appointment booking;
    /**
     * Keeps a pull-to-refresh from starting a second request while one is running; every callback
     * path clears it.
     */
    private boolean isLoading;

    private final Handler timerHandler = new Handler();
    /**
     * Refreshes the countdown and schedules itself again a minute later. onResume starts it and
     * onPause removes it, so it runs only while the fragment is resumed.
     */
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            updateCheckoutTimer();
            timerHandler.postDelayed(this, MINUTE);
        }
    };

    public static FragmentServiceBookingConfirmationV2 create(Bundle b) {
        FragmentServiceBookingConfirmationV2 fragment = new FragmentServiceBookingConfirmationV2();
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frame_service_booking_confirmation_v2, container, false);
        unbinder = ButterKnife.bind(this, root);

        getActivity().setTitle(R.string.booking_detail_title);

        Bundle args = getArguments();
        if (args != null) {
            bookingId = args.getString("booking_id");
            artistPOV = args.getBoolean("artistPOV", false);
            String json = args.getString("json");
            if (!Utility.isEmpty(json)) {
                try {
                    // A booking passed as JSON is shown before the network answer and supplies the
                    // id when "booking_id" is missing. If parsing fails, the error is logged and
                    // only the id from the arguments remains.
                    booking = Utility.getObjectMapper().readValue(json, Appointment.class);
                    if (Utility.isEmpty(bookingId)) {
                        bookingId = booking.id;
                    }
                } catch (IOException e) {
                    Timber.e(e, "Could not read the booking");
                }
            }
        }

        // Glide is tied to this fragment, so image loads follow its lifecycle.
        adapter = new DiscoveryItemAdapterV2(getActivity(), items, Glide.with(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.pink500);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBooking();
            }
        });

        // The cached booking is drawn first and replaced when loadBooking returns; without an id,
        // loadBooking does nothing.
        if (booking != null) {
            showBooking();
        }
        loadBooking();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the first tick right away; the tick then repeats every minute.
        timerHandler.post(timerTick);
    }

    @Override
    public void onPause() {
        // Removed before the fragment pauses, so the runnable stops touching the views.
        timerHandler.removeCallbacks(timerTick);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // ButterKnife sets the bound fields to null here.
            unbinder.unbind();
            unbinder = null;
        }
    }

    /** Loads the booking from the server and shows it. */
    public void loadBooking() {
        // A refresh while a request is running, or with no id, only stops the spinner that the
        // swipe started.
        if (isLoading || Utility.isEmpty(bookingId)) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        isLoading = true;
        refreshLayout.setRefreshing(true);

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // The professional's view asks with the current professional id and no user id;
                // the customer's view asks with the user id only.
                String professionalId = artistPOV ? AppSettings.getCurrentProUserId() : null;
                String userId = artistPOV ? null : AppSettings.getCurrentUserId();
                RestClient.get().getBooking(bookingId, accessToken, professionalId, userId)
                        .enqueue(new Callback<ResponseWrapper<Appointment>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                                // Cleared before the isAdded check, so a later load can still run
                                // if the fragment was detached in the meantime.
                                isLoading = false;
                                // After onDestroyView the views are null, so the answer is
                                // dropped.
                                if (!isAdded() || refreshLayout == null) {
                                    return;
                                }
                                refreshLayout.setRefreshing(false);
                                // Needs a success status, a body and data inside it. Anything else
                                // shows the server's errors and keeps the current booking on
                                // screen.
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())
                                        && !Utility.isEmpty(response.body().getData())) {
                                    booking = response.body().getData();
                                    showBooking();
                                } else {
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                                isLoading = false;
                                if (!isAdded() || refreshLayout == null) {
                                    return;
                                }
                                refreshLayout.setRefreshing(false);
                                Utility.displayErrors(getActivity(), null, t, true);
                            }
                        });
            }

            @Override
            public void failure(String msg) {
                // A token failure also clears the flag, but shows errors only while the fragment
                // is attached.
                isLoading = false;
                if (isAdded() && refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    Utility.displayErrors(getActivity(), null, new Throwable(msg), true);
                }
            }
        });
    }

    private void showBooking() {
        showOtherParty();

        // A new converter each time, because convert appends to the converter's own list.
        BookingConfirmationResponseConverter converter = artistPOV
                ? new ProfessionalBookingResponseConverter(getActivity())
                : new CustomerBookingResponseConverter(getActivity());
        items.clear();
        items.addAll(converter.convert(booking, locationInfo(), artistPOV));
        adapter.notifyDataSetChanged();

        // For example, the professional on a booking with action 0 whose start has passed sees
        // checkout, no-show, reschedule and cancel. A customer on action 1 sees only the rebook
        // box, and any other action hides all of these.
        boolean upcoming = booking.action == ACTION_UPCOMING;
        checkoutBox.setVisibility(artistPOV && upcoming ? View.VISIBLE : View.GONE);
        noshowBtn.setVisibility(artistPOV && upcoming && hasStarted() ? View.VISIBLE : View.GONE);
        rescheduleBtn.setVisibility(upcoming ? View.VISIBLE : View.GONE);
        cancelBtn.setVisibility(upcoming ? View.VISIBLE : View.GONE);
        rebookContainer.setVisibility(!artistPOV && booking.action == ACTION_CHECKED_OUT ? View.VISIBLE : View.GONE);
        // Called after the checkout box's visibility is set, because updateCheckoutTimer does
        // nothing while the box is hidden.
        updateCheckoutTimer();

        // The payment warning is shown only to the customer, on an upcoming booking whose card
        // status reads as failed.
        boolean paymentProblem = !artistPOV && upcoming && booking.creditCard != null
                && isFailedStatus(booking.creditCard.getStatus());
        bookingErrorDisplay.setVisibility(paymentProblem ? View.VISIBLE : View.GONE);
    }

    /** The professional for the customer, the customer for the professional. */
    private void showOtherParty() {
        String name;
        String handle;
        String photo;
        if (artistPOV) {
            // The guest fields on the booking take precedence over the linked customer's.
            name = firstNonEmpty(booking.guest_name, booking.customer == null ? null : booking.customer.name);
            handle = firstNonEmpty(booking.guest_email, booking.customer == null ? null : booking.customer.email);
            photo = firstNonEmpty(booking.guest_userImg, booking.customer == null ? null : booking.customer.userImg);
        } else {
            // Brand name first, from the booking and then from the professional, then the
            // professional's name.
            name = firstNonEmpty(booking.professional_brandname,
                    booking.professional == null ? null : booking.professional.brandname, booking.professional_name);
            String user = firstNonEmpty(booking.professional_username,
                    booking.professional == null ? null : booking.professional.username);
            // The handle gets an "@" in front, so "studio" becomes "@studio"; with no username it
            // is blank.
            handle = Utility.isEmpty(user) ? "" : "@" + user;
            photo = firstNonEmpty(booking.professional_userImg,
                    booking.professional == null ? null : booking.professional.getUserImg());
        }
        fullname.setText(name);
        username.setText(handle);

        // With no photo, the image view keeps whatever it showed before.
        if (!Utility.isEmpty(photo)) {
            Glide.with(this)
                    .load(photo)
                    .placeholder(R.drawable.review_cat)
                    .centerCrop()
                    .transform(new CircleTransform(getContext()))
                    .into(image);
        }

        // The call icon is dimmed to 40% when there is no number, but it stays clickable;
        // callArtist then shows a toast.
        boolean canCall = !Utility.isEmpty(phoneNumber());
        call.setAlpha(canCall ? 1f : 0.4f);
        callTv.setAlpha(canCall ? 1f : 0.4f);
    }

    private UserInfo locationInfo() {
        // The display address wins; otherwise the non-empty lines are joined, so "A", null and "C"
        // give "A, C".
        String address = firstNonEmpty(booking.addressDisplay,
                join(booking.addressAddress1, booking.addressAddress2, booking.addressPostalCode));
        // Null tells the converter to leave out the map.
        if (Utility.isEmpty(address)) {
            return null;
        }
        // The place name falls back to the screen title.
        UserInfo info = new UserInfo(firstNonEmpty(booking.addressName, getString(R.string.booking_detail_title)),
                address, 0, booking.addressNotes);
        info.hasHouseCall = booking.housecall;
        // Locale.US keeps a dot as the decimal mark whatever the device's language; %f writes six
        // decimals, so 1.5 becomes 1.500000.
        info.googleMapsUrl = String.format(Locale.US, "https://maps.google.com/maps?q=%f,%f",
                booking.addressLatitude, booking.addressLongitude);
        return info;
    }

    private void updateCheckoutTimer() {
        // Nothing to do when the views are unbound, no booking is loaded, or the checkout box is
        // hidden.
        if (checkoutTimer == null || booking == null || checkoutBox.getVisibility() != View.VISIBLE) {
            return;
        }
        Date start = AppSettings.parseDate(booking.start);
        // An unparseable start shows a general hint instead of a time.
        if (start == null) {
            checkoutTimer.setText(R.string.booking_detail_checkout_hint);
            return;
        }
        // Positive means the start is still ahead: 90 minutes ahead reads "starts in" with "1 h 30
        // min", and a start 3 days ago reads "started" with "3 days". A difference of exactly zero
        // counts as started.
        long diff = start.getTime() - System.currentTimeMillis();
        String span = span(Math.abs(diff));
        checkoutTimer.setText(getString(diff > 0 ? R.string.booking_detail_starts_in : R.string.booking_detail_started, span));
    }

    private static String span(long millis) {
        // Counts are truncated: 59,999 ms gives "0 min", 47 h 59 min still uses hours and minutes,
        // and 3,000 minutes is 50 hours, which gives "2 days".
        long minutes = millis / MINUTE;
        if (minutes < 60) {
            return minutes + " min";
        }
        long hours = minutes / 60;
        if (hours < 48) {
            return hours + " h " + (minutes % 60) + " min";
        }
        return (hours / 24) + " days";
    }

    private boolean hasStarted() {
        Date start = AppSettings.parseDate(booking.start);
        // An unparseable start counts as not started, which keeps the no-show button hidden.
        return start != null && start.getTime() <= System.currentTimeMillis();
    }

    private static boolean isFailedStatus(String status) {
        if (status == null) {
            return false;
        }
        // Lower-cased substring checks, so "Card_Declined" matches through "declin" and "expired"
        // through "expire"; null never matches.
        String s = status.toLowerCase(Locale.US);
        return s.contains("fail") || s.contains("declin") || s.contains("expire");
    }

    private String phoneNumber() {
        if (booking == null) {
            return null;
        }
        if (artistPOV) {
            // Same order of sources as showOtherParty: the booking's own fields first, then the
            // linked person's.
            return firstNonEmpty(booking.guest_mobile_no, booking.customer == null ? null : booking.customer.primaryPhone);
        }
        return firstNonEmpty(booking.professional_mobile_no, booking.professional == null ? null : booking.professional.mobileNo);
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            // Skips null, empty and whitespace-only values, so (" ", "x") gives "x"; if none
            // qualifies, the result is null.
            if (!Utility.isEmpty(value) && value.trim().length() > 0) {
                return value;
            }
        }
        return null;
    }

    private static String join(String... parts) {
        StringBuilder b = new StringBuilder();
        for (String part : parts) {
            // Empty parts are dropped without leaving a stray comma; with every part empty, the
            // builder stays empty.
            if (!Utility.isEmpty(part)) {
                if (b.length() > 0) {
                    b.append(", ");
                }
                b.append(part);
            }
        }
        return b.toString();
    }

    @OnClick(R.id.image)
    public void goToArtistProfile() {
        // Only the customer can open the professional's profile from the photo.
        if (booking == null || artistPOV) {
            return;
        }
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 57);
        i.putExtra("proId", booking.professionalId);
        startActivity(i);
    }

    @OnClick(R.id.icon_call)
    public void callArtist() {
        String number = phoneNumber();
        if (Utility.isEmpty(number)) {
            Toast.makeText(getActivity(), R.string.booking_detail_no_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    @OnClick(R.id.icon_chat)
    public void chatWithArtist() {
        if (booking == null) {
            return;
        }
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 63);
        // The professional chats with the customer's account; the customer chats with the
        // professional's account and also passes the professional's id and names.
        if (artistPOV) {
            i.putExtra("acctId", booking.customerUserId);
            i.putExtra("name", booking.guest_name);
            i.putExtra("artistPov", true);
        } else {
            i.putExtra("proAccId", booking.professionalUserId);
            i.putExtra("proId", booking.professionalId);
            i.putExtra("brandname", booking.professional_brandname);
            i.putExtra("name", booking.professional_name);
        }
        startActivity(i);
    }

    @OnClick(R.id.checkout_box)
    public void onCheckoutBoxClick() {
        // The whole box acts as the checkout button.
        onClickCheckoutButton();
    }

    @OnClick(R.id.checkout_btn)
    public void onClickCheckoutButton() {
        if (booking == null) {
            return;
        }
        // Posted sticky before the screen starts, so a subscriber that registers later still
        // receives the booking.
        EventBus.getDefault().postSticky(new CheckoutAppointmentEvent(booking));
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", REQUEST_CHECKOUT);
        startActivityForResult(i, REQUEST_CHECKOUT);
    }

    @OnClick(R.id.noshow_btn)
    public void onClickNoshowButton() {
        if (booking == null) {
            return;
        }
        // A confirmation comes first; only "yes" posts the event and opens the no-show screen.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.booking_detail_noshow_title)
                .setMessage(R.string.booking_detail_noshow_message)
                .setPositiveButton(R.string.yes_btn, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        EventBus.getDefault().postSticky(new AppointmentNoShowEvent(booking));
                        Intent i = new Intent(getActivity(), WelcomeActivity.class);
                        i.putExtra("type", REQUEST_NO_SHOW);
                        startActivityForResult(i, REQUEST_NO_SHOW);
                    }
                })
                .setNegativeButton(R.string.no_btn, null)
                .show();
    }

    @OnClick(R.id.reschedule_btn)
    public void onClickRescheduleButton() {
        if (booking == null) {
            return;
        }
        if (artistPOV) {
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            i.putExtra("type", REQUEST_RESCHEDULE_PRO);
            // The professional picks a new time on a screen of their own, given the booking's
            // duration and the current professional id.
            i.putExtra("duration", booking.duration);
            i.putExtra("toReturn", true);
            i.putExtra("toReschedule", true);
            i.putExtra("proId", AppSettings.getCurrentProUserId());
            i.putExtra("choose", true);
            startActivityForResult(i, REQUEST_RESCHEDULE_PRO);
            return;
        }

        // The customer picks a new time for the same services
        Bundle b = new Bundle();
        b.putBoolean("reschedule", true);
        b.putString("proId", booking.professionalId);
        b.putString("booking_id", booking.id);
        b.putDouble("lat", booking.addressLatitude);
        b.putDouble("lng", booking.addressLongitude);

        int bookingLeadTime = 0;
        int duration = 0;
        int serviceDuration = 0;
        double servicePrice = 0;
        StringBuilder serviceName = new StringBuilder();
        StringBuilder serviceIds = new StringBuilder();
        // For example, a 60-minute service with 15 minutes of buffer after it plus a 30-minute
        // service with none give service_duration 90 and duration 105; the lead time is the
        // largest among the services.
        if (booking.services != null) {
            for (Service s : booking.services) {
                // Each service is marked selected on the booking's own objects before they are
                // passed on.
                s.isSelected = true;
                serviceDuration += s.duration;
                duration += s.duration + s.bufferTimePost;
                if (serviceName.length() > 0) {
                    serviceName.append(", ");
                }
                serviceName.append(s.title);
                // A missing price adds nothing to the sum.
                servicePrice += s.price == null ? 0 : s.price;
                if (serviceIds.length() > 0) {
                    serviceIds.append(",");
                }
                // Ids are joined with a bare comma; names are joined with a comma and a space.
                serviceIds.append(s.id);
                bookingLeadTime = Math.max(bookingLeadTime, s.getLeadTimeBooking());
            }
        }
        b.putString("service_name", serviceName.toString());
        b.putDouble("service_price", servicePrice);
        b.putString("service_ids", serviceIds.toString());
        b.putInt("booking_lead_time", bookingLeadTime);
        b.putInt("service_duration", serviceDuration);
        b.putInt("duration", duration);
        b.putBoolean("isBooking", true);
        try {
            // If writing the JSON fails, the bundle goes out without "json".
            b.putString("json", Utility.getObjectMapper().writeValueAsString(booking));
        } catch (JsonProcessingException e) {
            Timber.e(e, "Could not write the booking");
        }

        // Sticky, so the booking screen can still pick the booking up after it starts.
        EventBus.getDefault().postSticky(new RescheduleBookingEvent(booking));

        Intent i = new Intent(getActivity(), BookActivity.class);
        i.putExtra("type", REQUEST_RESCHEDULE_CUSTOMER);
        i.putExtras(b);
        startActivityForResult(i, REQUEST_RESCHEDULE_CUSTOMER);
    }

    @OnClick(R.id.cancel_btn)
    public void onClickCancelButton() {
        if (booking == null) {
            return;
        }
        // Cancelling needs a confirmation first.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.booking_detail_cancel_title)
                .setMessage(R.string.booking_detail_cancel_message)
                .setPositiveButton(R.string.yes_btn, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        cancelBooking();
                    }
                })
                .setNegativeButton(R.string.no_btn, null)
                .show();
    }

    private void cancelBooking() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                Map<String, String> params = new VaniHashMap<>();
                params.put("notify_off", "0");
                RestClient.get().cancelBooking(booking.id, accessToken, params)
                        .enqueue(new Callback<ResponseWrapper<Appointment>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                                if (!isAdded()) {
                                    return;
                                }
                                // A success shows a toast, sets the host activity's result to OK,
                                // and reloads to show the booking's new state.
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    Toast.makeText(getActivity(), R.string.booking_detail_cancelled, Toast.LENGTH_SHORT).show();
                                    getActivity().setResult(Activity.RESULT_OK);
                                    loadBooking();
                                } else {
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                                if (isAdded()) {
                                    Utility.displayErrors(getActivity(), null, t, true);
                                }
                            }
                        });
            }

            @Override
            public void failure(String msg) {
                Utility.displayErrors(getActivity(), null, new Throwable(msg), true);
            }
        });
    }

    @OnClick(R.id.rebook_btn)
    public void onClickRebookBtn() {
        if (booking == null) {
            return;
        }
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 57);
        i.putExtra("proId", booking.professionalId);
        // Same screen type as the profile link, plus "isBookNow" set to the string "1".
        i.putExtra("isBookNow", "1");
        startActivity(i);
    }

    @OnClick(R.id.booking_error_display)
    public void onBookingErrorDisplayClick() {
        // Hides the banner, posts a request on the bus to show pending bookings, and finishes the
        // host activity.
        bookingErrorDisplay.setVisibility(View.GONE);
        EventBus.getDefault().post(new GoToPendingBookingsEvent());
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any of the four requests coming back with OK passes RESULT_OK on to the host activity
        // and reloads; all other results go to the base class.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CHECKOUT || requestCode == REQUEST_NO_SHOW
                || requestCode == REQUEST_RESCHEDULE_PRO || requestCode == REQUEST_RESCHEDULE_CUSTOMER)) {
            getActivity().setResult(Activity.RESULT_OK);
            loadBooking();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
