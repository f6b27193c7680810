/*
 * Shows one calendar item to a professional user and lets them act on it, with booking, client and
 * photo tabs switched by setPage. The item being shown lives in the shared field s. It arrives
 * from a sticky PreloadCalendarItemEvent, a sticky CalendarItemSelectedEvent or a booking_id
 * argument, and loadAppointment replaces it with the server copy before prepareLayout,
 * preparePhotos and prepareClientLayout redraw the tabs. Cancel, no-show, void, reschedule, note
 * saving and photo upload each fetch an access token, call RestClient and, on success, reload the
 * booking and set RESULT_OK on the host activity. Other screens open through WelcomeActivity with
 * a numeric type that is also the request code, so onActivityResult can tell which screen
 * returned. While an appointment has action 0, a Handler started in onResume refreshes the status
 * text every second until onPause or a BookingStatusChangedEvent stops it.
 */
package com.priviro.services.ui.professional;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.maps.GoogleMap;
import com.priviro.services.AppSettings;
import com.priviro.services.GalleryDialog;
import com.priviro.services.R;
import com.priviro.services.adapter.PhotosAdapter;
import com.priviro.services.event.AppointmentNoShowEvent;
import com.priviro.services.event.BookingStatusChangedEvent;
import com.priviro.services.event.CalendarItemSelectedEvent;
import com.priviro.services.event.CheckoutAppointmentEvent;
import com.priviro.services.event.EditAppointmentEvent;
import com.priviro.services.event.PreloadCalendarItemEvent;
import com.priviro.services.home.artist.home.bookings.FragmentProfessionalAppointments;
import com.priviro.services.home.artist.home.clients.detail.FragmentProfessionalClientsProfile;
import com.priviro.services.home.artist.home.clients.listing.FragmentProfessionalClients;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Address;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.CalendarItem;
import com.priviro.services.model.Campaign;
import com.priviro.services.model.Client;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.ErrorObject;
import com.priviro.services.model.Photo;
import com.priviro.services.model.PrepareClientCallback;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Service;
import com.priviro.services.model.WorkingHour;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.ImageUtils;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.HorizontalListView;
import com.priviro.services.view.ProgressRequestBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.grandcentrix.tray.TrayAppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Items with type 1 are drawn as blocks. Every other item is cast to Appointment in many places,
 * so any non-block item placed in s must be an Appointment instance or those casts throw
 * ClassCastException.
 */
public class FragmentProfessionalBookingDetails extends Fragment {
    public static final int CODE_PICKER = 192;
    /**
     * Base of the link opened when the map frame is tapped; displayMap appends the latitude and
     * longitude of the service address, separated by a comma.
     */
    private static final String GMAPS_URL = "http://maps.google.com/maps?daddr=";
    /**
     * Hours added to the item's end time in setStatusText to get the auto-checkout moment. With 2,
     * an appointment that ends at 3:00 PM counts down to auto-checkout until 5:00 PM and then only
     * shows the awaiting-checkout text.
     */
    private static final int AUTOCHECKOUT_TIME = 2;

    /**
     * Inflated layout kept in a field so onActivityResult can post the reschedule confirmation
     * dialog onto its message queue.
     */
    View root;

    /**
     * Backing list of the photo strip. Once preparePhotos has run, index 0 holds a placeholder
     * whose image is "newType"; the click handler treats it as the add-photo tile, so real photos
     * start at index 1.
     */
    ArrayList<Photo> list;
    PhotosAdapter adapter;
    /**
     * Read from the appointment in prepareLayout. It is only assigned when s is an Appointment, so
     * for any other item it keeps the value from the previous render.
     */
    Coupon coupon;

    @BindView(R.id.notes)
    EditText notes;

    @BindView(R.id.type)
    TextView type;
    @BindView(R.id.client_tabs)
    TextView client_tabs;
    @BindView(R.id.booking_tabs)
    TextView booking_tabs;
    @BindView(R.id.photos_tabs)
    TextView photos_tabs;
    @BindView(R.id.photos_box)
    LinearLayout photos_box;
    @BindView(R.id.photos)
    HorizontalListView photos;
    @BindView(R.id.client_box)
    LinearLayout client_box;
    @BindView(R.id.booking_box)
    LinearLayout booking_box;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.allContent)
    LinearLayout allContent;

    @BindView(R.id.report)
    Button report;
    @BindView(R.id.edit)
    Button edit;
    @BindView(R.id.reschedule)
    Button reschedule;
    @BindView(R.id.checkout)
    Button checkout;
    @BindView(R.id.cancel)
    Button cancel;
    @BindView(R.id.delete)
    Button delete;
    @BindView(R.id.messageBtn)
    Button message;
    @BindView(R.id.save)
    Button save;
    @BindView(R.id.save_progress)
    ProgressBar saveProgress;
    @BindView(R.id.payment_info)
    TextView payment_info;
    @BindView(R.id.payment_services)
    TextView payment_services;
    @BindView(R.id.payment_addons)
    TextView payment_addons;
    @BindView(R.id.payment_cost)
    TextView payment_cost;
    @BindView(R.id.payment_addons_cost)
    TextView payment_addons_cost;
    @BindView(R.id.payment_tax)
    TextView payment_tax;
    @BindView(R.id.payment_total)
    TextView payment_total;
    @BindView(R.id.paid_cost)
    TextView paid_cost;
    @BindView(R.id.paid_card)
    TextView paid_card;
    @BindView(R.id.paid_total)
    TextView paid_total;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.invoice_info)
    TextView invoice_info;
    @BindView(R.id.invoice_box)
    LinearLayout invoice_box;
    @BindView(R.id.invoice_name)
    TextView invoice_name;
    @BindView(R.id.invoice_date)
    TextView invoice_date;
    @BindView(R.id.invoice_time)
    TextView invoice_time;
    @BindView(R.id.invoice_location)
    TextView invoice_location;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.photo)
    ImageView photo;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.name_box)
    LinearLayout nameBox;
    @BindView(R.id.services)
    LinearLayout servicesBox;
    @BindView(R.id.price_btn)
    TextView price_btn;
    @BindView(R.id.price_box)
    RelativeLayout price_box;
    @BindView(R.id.base_price)
    TextView base_price;
    @BindView(R.id.base_price_box)
    RelativeLayout base_price_box;
    @BindView(R.id.additional_price)
    TextView additional_price;
    @BindView(R.id.additional_price_box)
    RelativeLayout additional_price_box;
    @BindView(R.id.housecall_price)
    TextView housecall_price;
    @BindView(R.id.housecall_price_box)
    RelativeLayout housecall_price_box;
    @BindView(R.id.invoice_service)
    TextView invoice_service;
    @BindView(R.id.invoice_addons)
    TextView invoice_addons;
    @BindView(R.id.serivce_info_box)
    LinearLayout serivce_info_box;
    @BindView(R.id.service_name)
    TextView service;
    @BindView(R.id.service_name_title)
    TextView service_name_title;
    @BindView(R.id.service_desc)
    TextView serviceDesc;
    @BindView(R.id.service_location)
    TextView serviceLocation;
    @BindView(R.id.service_location_btn)
    TextView service_location_btn;
    @BindView(R.id.service_location_box)
    RelativeLayout service_location_box;
    /**
     * Child map fragment that displayMap places into R.id.gmap; each call to displayMap replaces
     * it with a new instance.
     */
    ASupportMapFragment gmapFragment;
    @BindView(R.id.gmap)
    FrameLayout gmapFrame;
    GoogleMap gmap;
    /**
     * Built in prepareLayout only to carry the appointment's latitude and longitude to the map
     * fragment and to the directions link. No other Professional data is filled in.
     */
    Professional pro;
    @BindView(R.id.nav_box)
    LinearLayout nav_box;
    @BindView(R.id.duration_desc)
    TextView duration_desc;
    @BindView(R.id.duration_box)
    RelativeLayout duration_box;
    @BindView(R.id.service_rules)
    TextView service_rules;
    @BindView(R.id.open_gmap)
    Button open_gmap;
    @BindView(R.id.cancellation)
    TextView cancellation;
    @BindView(R.id.cancellation_btn)
    TextView cancellationBtn;
    @BindView(R.id.cancellation_box)
    RelativeLayout cancellation_box;
    @BindView(R.id.client_notes_box)
    LinearLayout client_notes_box;
    @BindView(R.id.client_notes)
    TextView client_notes;
    @BindView(R.id.service_booked_on_desc)
    TextView bookedOn;
    @BindView(R.id.booked_on_box)
    RelativeLayout booked_on_box;
    @BindView(R.id.confirmation)
    TextView confirmation;
    @BindView(R.id.review_box)
    LinearLayout review_box;
    @BindView(R.id.review_punctual)
    TextView review_punctual;
    @BindView(R.id.review_friendly)
    TextView review_friendly;
    @BindView(R.id.review_tips)
    TextView review_tips;
    @BindView(R.id.review_again)
    TextView review_again;
    @BindView(R.id.review_notes)
    TextView review_notes;
    @BindView(R.id.customer_reviews_box)
    LinearLayout customer_review_box;
    /**
     * Found inside customer_review_box in onCreateView rather than bound by ButterKnife, so it
     * stays null until the view has been created.
     */
    RatingBar customer_review_rating;
    TextView customer_review;
    @BindView(R.id.review_ask)
    Button review_ask;
    @BindView(R.id.review_ask_box)
    LinearLayout review_ask_box;
    @BindView(R.id.review_ask_desc)
    TextView review_ask_desc;
    /**
     * Both arrays are indexed by appointment.cancellationPolicy, and the expanded cancellation
     * text joins entries at the same index, so the two arrays must line up entry for entry. A
     * policy value outside their range throws ArrayIndexOutOfBoundsException in prepareLayout.
     */
    String[] cancellationPolicy;
    String[] cancellationPolicyDesc;
    /**
     * The status strings are read once in onCreateView and reused by prepareLayout and by
     * setStatusText on every timer tick.
     */
    String cancelText;
    String pendingRescheduleText;
    @BindView(R.id.status)
    TextView status;
    @BindView(R.id.status_box)
    TextView statusBox;
    String checkedOutText;
    String noShowText;
    /**
     * Non-null only while the one-second status refresh is scheduled. onResume creates both
     * fields; onPause and onCheckoutSuccessful remove the callback and null them, which lets a
     * later onResume start a fresh loop.
     */
    Handler timer;
    Runnable timerRunnable;
    @BindView(R.id.void_instructions)
    TextView void_instructions;
    @BindView(R.id.toVoid)
    Button toVoid;
    @BindView(R.id.invoice_title)
    TextView invoice_title;
    @BindView(R.id.housecall_surcharge_box)
    View housecall_surcharge_box;
    @BindView(R.id.housecall_surcharge_line)
    View housecall_surcharge_line;
    @BindView(R.id.housecall_surcharge)
    TextView housecall_surcharge;

    @BindView(R.id.applyCode)
    View couponBox;
    @BindView(R.id.customer_cashback_fee_box)
    LinearLayout customerCashbackFeeBox;
    @BindView(R.id.customer_cashback_fee)
    TextView customerCashbackFee;
    @BindView(R.id.payout_credit_fee_box)
    LinearLayout payout_credit_fee_box;
    @BindView(R.id.payout_credit_fee)
    TextView payout_credit_fee;
    @BindView(R.id.payout_priviro_fee_box)
    LinearLayout payout_priviro_fee_box;
    @BindView(R.id.payout_priviro_fee)
    TextView payout_priviro_fee;
    @BindView(R.id.total_payable_box)
    LinearLayout total_payable_box;
    @BindView(R.id.total_payable)
    TextView total_payable;


    /**
     * These views belong to frame_professional_client_profile_header. onCreateView adds that
     * header to client_box only when isAccount is false, so in account mode they all stay null.
     */
    LinearLayout phonesView;
    LinearLayout emailView;
    LinearLayout addressView;

    LinearLayout dob_box;
    LinearLayout allergies_box;
    LinearLayout notes_box;
    LinearLayout notify_box;

    RelativeLayout profile_frame;
    Button profile_message;

    TextView phone_desc;
    TextView email_desc;
    TextView address_desc;
    TextView dob;
    TextView allergies;
    TextView client_profile_notes;
    /**
     * Fields of the reschedule request layout. They are reassigned each time onClickReschedule
     * inflates that layout.
     */
    EditText rescheduleDate;
    EditText rescheduleMessage;

    ProgressBar client_profile_progress;

    boolean isLoading;
    /**
     * Read from the arguments. When true, the navigation box is hidden, the client header is never
     * built, and prepareClientLayout and preparePhotos return without doing anything. For future
     * bookings, edit and reschedule are hidden while cancel stays available.
     */
    boolean isAccount;
    /**
     * When true, onCreateView hides allContent and fetches the booking before drawing anything;
     * prepareLayout makes allContent visible again.
     */
    boolean toLoad;
    boolean isSuccess;
    /**
     * Deep-link flags. After a successful load, loadAppointment clicks the matching button and
     * clears the flag, so later reloads of the same screen do not repeat the action.
     */
    boolean isDeepLinkReschedule;
    boolean isDeepLinkCancel;
    boolean isDeepLinkReview;

    /**
     * Start time returned by the time-picking screen under the "start" extra.
     * rescheduleAppointment sends it unchanged as the start parameter, so it must be set before
     * that call.
     */
    String rescheduleStart;

    /**
     * Current tab as setPage reads it: 0 is booking, 1 is client and any other value is photos. It
     * starts at 0.
     */
    int selected;
    /**
     * Page number passed to searchPhotos; no code in this class changes it from 1.
     */
    private int page = 1;
    private RequestManager requestManager;

    /**
     * Checkbox inside notify_box, one view shared by the no-show, cancel and void dialogs. Its
     * state becomes the notify_off parameter: "1" when unchecked and "0" when checked.
     */
    CheckBox notify_user;

    /**
     * Loaded client. prepareClientLayout calls loadClient while this is null, and loadClient's
     * callback fills it and calls prepareClientLayout again.
     */
    Client client;
    /**
     * The item being shown. Every render path and request reads it, and loadAppointment replaces
     * it with the server copy.
     */
    CalendarItem s;

    /**
     * The subscription is sticky, so EventBus delivers the last posted CalendarItemSelectedEvent
     * as soon as onStart registers. This can redraw a view that onCreateView has already drawn
     * from another source.
     */
    @Subscribe(sticky = true)
    public void onCalendarItemSelected(CalendarItemSelectedEvent event) {
        if(!Utility.isEmpty(event)) {
            s = event.calendarItem;

            // Remove the sticky event
            EventBus.getDefault().removeStickyEvent(event);

            // Removing the sticky event before drawing means a later onStart registration does not
            // deliver it again and redraw from the same event.
            prepareLayout();
            preparePhotos();

            // Blocks (type 1) have no client, so the client tab is only prepared for other types.
            if(!Utility.isEmpty(s) && s.type != 1) prepareClientLayout();
        }
    }

    /**
     * Also receives the BookingStatusChangedEvent that this fragment posts after a no-show, cancel
     * or void, because the fragment is registered at that time. Stopping the timer first ends the
     * per-second setStatusText loop; onResume restarts it only if the reloaded appointment still
     * has action 0.
     */
    @Subscribe
    public void onCheckoutSuccessful(BookingStatusChangedEvent event) {
        if(timer != null) {
            timer.removeCallbacks(timerRunnable);
            timerRunnable = null;
            timer = null;
        }

        // Blocks are not reloaded from the booking endpoint, so only the refresh spinner is
        // cleared.
        if(s.type != 1) {
            loadAppointment();
        } else refresh.setRefreshing(false);
    }

    /**
     * Stores the bundle as fragment arguments. onCreateView reads toLoad, booking_id, isAccount
     * and the three deep-link booleans from it, but only when no sticky preload event has already
     * supplied an item.
     */
    public static FragmentProfessionalBookingDetails create(Bundle b) {
        FragmentProfessionalBookingDetails fragment = new FragmentProfessionalBookingDetails();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isLoading = false;
        setHasOptionsMenu(true);

        // Get the stored Event
        PreloadCalendarItemEvent event = EventBus.getDefault().getStickyEvent(PreloadCalendarItemEvent.class);

        // The preload event is read without being removed from the sticky store. Its item becomes
        // s before the arguments are consulted.
        if(!Utility.isEmpty(event)) {
            s = event.s;
        }

        cancellationPolicy = getActivity().getResources().getStringArray(R.array.service_cancellation_policy_array);
        cancellationPolicyDesc = getActivity().getResources().getStringArray(R.array.service_cancellation_policy_desc_array);

        cancelText = getString(R.string.appointment_cancelled_small);
        pendingRescheduleText = getString(R.string.appointment_pending_reschedule_small);
        checkedOutText = getString(R.string.appointment_checkouted_small);
        noShowText = getString(R.string.appointment_noshow_small);

        // Keeps the soft keyboard hidden on entry, even though the notes EditText is part of the
        // booking tab.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActivity().setTitle(R.string.frame_title_appointment);

        root = inflater.inflate(R.layout.frame_professional_booking_details, container, false);

        // bind the view using butterknife
        ButterKnife.bind(this, root);
        client_notes_box = (LinearLayout)root.findViewById(R.id.client_notes_box);

        refresh.setColorSchemeResources(R.color.pink500);
        // Pull to refresh reads s.type, so it relies on s having been set by one of the paths in
        // this method before the user can pull.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(s.type != 1) {
                    loadAppointment();
                } else refresh.setRefreshing(false);
            }
        });

        customer_review_rating = (RatingBar)customer_review_box.findViewById(R.id.rating);
        customer_review = (TextView)customer_review_box.findViewById(R.id.customer_review);

        list = new ArrayList<>();
        // One Glide RequestManager, tied to this fragment's lifecycle, is shared by the photo
        // adapter, the coupon image and the client avatar.
        requestManager = Glide.with(this);
        adapter = new PhotosAdapter(getActivity(), list, requestManager);

        adapter.isFixed = true;
        photos.setAdapter(adapter);
        photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // Position 0 is the placeholder tile and calls ImageUtils.selectImage. Any other
                // position opens the gallery dialog on the tapped photo.
                if(pos == 0) {
                    ImageUtils.selectImage(getActivity());
                } else {
                    // The gallery gets every photo except the placeholder, so indexes shift by
                    // one. With a placeholder plus four photos, tapping position 3 builds a
                    // four-entry array and opens it at index 2.
                    String[] allPhotos = new String[list.size() - 1];

                    for(int i = 1; i < list.size(); i++) {
                        allPhotos[i - 1] = list.get(i).image;
                    }

                    GalleryDialog dialog = GalleryDialog.create(pos - 1, allPhotos, true);
                    dialog.show(getChildFragmentManager(), "gallery");
                }
            }
        });

        notes.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The save button appears only when s is an Appointment and the text differs from
                // its stored professionalNotes. After a save, updateAppointment writes the saved
                // text back into professionalNotes, so later edits are compared against the saved
                // value.
                if(!(s instanceof Appointment) || editable.toString().equals(((Appointment) s).professionalNotes)) {
                    save.setVisibility(View.GONE);
                } else {
                    save.setVisibility(View.VISIBLE);
                }
            }
        });

        booking_tabs.setTypeface(AppSettings.getTypeFace(getActivity()));
        client_tabs.setTypeface(AppSettings.getTypeFace(getActivity()));
        photos_tabs.setTypeface(AppSettings.getTypeFace(getActivity()));

        // Shows the tab held in selected. A new fragment starts on the booking tab, and a
        // recreated view on the same fragment instance returns to the last chosen tab.
        setPage(selected);

        // Inflated once and reused by several dialogs. Each dialog detaches it from its previous
        // parent before attaching it.
        notify_box = (LinearLayout)inflater.inflate(R.layout.include_notify_checkbox, container, false);
        notify_user = (CheckBox)notify_box.findViewById(R.id.notify_user);

        // The arguments are only consulted when the preload event supplied no item. A booking_id
        // alone creates a bare Appointment carrying just the id, which loadAppointment then sends
        // to getBooking.
        if (s == null) {
            Bundle b = getArguments();
            if (b != null) {
                toLoad = b.getBoolean("toLoad");
                String booking_id = b.getString("booking_id");
                isAccount = b.getBoolean("isAccount");

                isDeepLinkReschedule = b.getBoolean("isDeepLinkReschedule");
                isDeepLinkCancel = b.getBoolean("isDeepLinkCancel");
                isDeepLinkReview = b.getBoolean("isDeepLinkReview");

                if (booking_id != null) {
                    s = new Appointment();
                    s.id = booking_id;
                }
            }
        }
        if(isAccount) {
            nav_box.setVisibility(View.GONE);
        }

        // The header is created once per fragment instance and only outside account mode. In
        // account mode its view fields stay null, and prepareClientLayout returns early when
        // isAccount is true, so they are never touched.
        if(profile_frame == null && !isAccount) {
            profile_frame = (RelativeLayout)inflater.inflate(R.layout.frame_professional_client_profile_header, client_box, false);
            client_box.addView(profile_frame);

            profile_frame.findViewById(R.id.top_box).setVisibility(View.GONE);
            profile_message = (Button)profile_frame.findViewById(R.id.chatBtn);
            phone_desc = (TextView)profile_frame.findViewById(R.id.phone_desc);
            email_desc = (TextView)profile_frame.findViewById(R.id.email_desc);
            address_desc = (TextView)profile_frame.findViewById(R.id.address_desc);
            dob_box = (LinearLayout)profile_frame.findViewById(R.id.dob_box);
            allergies_box = (LinearLayout)profile_frame.findViewById(R.id.allergies_box);
            notes_box = (LinearLayout)profile_frame.findViewById(R.id.notes_box);
            phonesView = (LinearLayout)profile_frame.findViewById(R.id.phone_box);
            emailView = (LinearLayout)profile_frame.findViewById(R.id.email_box);
            addressView = (LinearLayout)profile_frame.findViewById(R.id.address_box);
            dob = (TextView)profile_frame.findViewById(R.id.dob);
            allergies = (TextView)profile_frame.findViewById(R.id.allergies);
            client_profile_notes = (TextView)profile_frame.findViewById(R.id.notes);
            client_profile_progress = (ProgressBar)profile_frame.findViewById(R.id.progress);

            profile_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToMessageView();
                }
            });
        }

        // With toLoad, the content stays hidden until loadAppointment finishes. Otherwise the item
        // already in s is drawn immediately and the client tab is prepared for non-block items.
        if(toLoad) {
            allContent.setVisibility(View.GONE);
            loadAppointment();
        } else {
            prepareLayout();
            preparePhotos();

            if (!Utility.isEmpty(s) && s.type != 1) prepareClientLayout();
            adapter.notifyDataSetChanged();
        }

        // return the binded view
        return root;
    }

    @Override
    public void onStart() {
        // Registering here and unregistering in onStop means events are only handled while the
        // fragment is started. A waiting sticky CalendarItemSelectedEvent is delivered during the
        // register call.
        super.onStart();

        // Subscribe to the event
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(s instanceof Appointment) {
            Appointment appointment = (Appointment)s;
            // Only appointments still at action 0 get a live status. The timer == null check
            // prevents a second loop from starting while one is already scheduled.
            if(appointment.action == 0 && timer == null) {
                timer = new Handler();
                // The runnable re-posts itself through the timerRunnable field, so removing its
                // callbacks and nulling the field is what ends the chain.
                timerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        setStatusText();

                        // Run the above code block on the main thread after 1 second
                        timer.postDelayed(timerRunnable, 1000);
                    }
                };

                // Run the above code block on the main thread after 1 second
                timer.postDelayed(timerRunnable, 1000);
            }
        }
    }

    /**
     * Opens WelcomeActivity with type 45 and the booking id. Request code 45 makes
     * onActivityResult reload the booking and pass RESULT_OK up when that screen succeeds.
     */
    @OnClick(R.id.review_ask)
    public void onClickReviewAsk() {
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 45);
        i.putExtra("id", s.id);
        startActivityForResult(i, 45);
    }

    /**
     * The appointment reaches the edit screen as a sticky EditAppointmentEvent rather than as an
     * intent extra. The cast runs whenever s is non-empty, so s must be an Appointment here.
     * Request code 42 reloads the booking on RESULT_OK.
     */
    @OnClick(R.id.edit)
    public void onClickEdit() {
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 42);
        if(!Utility.isEmpty(s)) {
            EventBus.getDefault().postSticky(new EditAppointmentEvent((Appointment)s));
        }
        startActivityForResult(i, 42);
    }

    /**
     * Checkout works like edit: the appointment travels in a sticky CheckoutAppointmentEvent, type
     * 51 goes in a Bundle, and request code 51 triggers a reload and passes RESULT_OK up when
     * checkout succeeds.
     */
    @OnClick(R.id.checkout)
    public void onClickCheckout() {
        Bundle b = new Bundle();
        if(!Utility.isEmpty(s)) {
            EventBus.getDefault().postSticky(new CheckoutAppointmentEvent((Appointment)s));
        }
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        b.putInt("type", 51);
        i.putExtras(b);

        startActivityForResult(i, 51);
    }

    @OnClick(R.id.report)
    public void onClickReport() {
        // For bookings without a credit card, confirm the no-show here
        if(s instanceof Appointment && Utility.isEmpty(((Appointment) s).creditCard)) {
            // An Android view can have only one parent, so notify_box is removed from the dialog
            // it last appeared in before setView attaches it again.
            if(notify_box.getParent() != null) ((ViewGroup)notify_box.getParent()).removeView(notify_box);
            new AlertDialog
                    .Builder(getActivity())
                    .setView(notify_box)
                    .setTitle(R.string.appointment_report_title)
                    .setMessage(R.string.appointment_report_desc)
                    .setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            noShowAppointment();
                        }
                    })
                    .setNegativeButton(R.string.no_btn, null).show();
        } else {
            // Bookings with a card go to a separate no-show screen instead. The appointment is
            // passed as a sticky AppointmentNoShowEvent, and request code 52 reloads the booking
            // on RESULT_OK.
            Bundle b = new Bundle();
            if(!Utility.isEmpty(s)) {
                EventBus.getDefault().postSticky(new AppointmentNoShowEvent((Appointment)s));
            }
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            b.putInt("type", 52);
            i.putExtras(b);

            startActivityForResult(i, 52);
        }
    }

    @OnClick(R.id.cancel)
    public void onClickCancel() {
        if(notify_box.getParent() != null) ((ViewGroup)notify_box.getParent()).removeView(notify_box);
        AlertDialog aDialog = new AlertDialog
                .Builder(getActivity())
                .setTitle(R.string.appointment_cancel_title)
                .setMessage(R.string.appointment_cancel_desc)
                .setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelAppointment();
                    }
                })
                .setNegativeButton(R.string.no_btn, null)
                .create();

        // The notify checkbox is only offered for bookings without a card. For card bookings,
        // notify_user keeps whatever state it last had, and cancelAppointment still sends that
        // state as notify_off.
        if(s instanceof Appointment && Utility.isEmpty(((Appointment) s).creditCard)) {
            aDialog.setView(notify_box);
        }

        aDialog.show();
    }

    /**
     * The date field's click and the dialog's positive button start the same time-picking screen
     * (type 43), passing the booking's duration and the current professional id. The chosen start
     * returns through onActivityResult, which asks for confirmation before rescheduleAppointment
     * runs.
     */
    @OnClick(R.id.reschedule)
    public void onClickReschedule() {

        View root = View.inflate(getActivity(), R.layout.frame_request_reschedule, null);

        rescheduleDate = (EditText)root.findViewById(R.id.propose);
        rescheduleDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                i.putExtra("type", 43);
                i.putExtra("duration", s.duration);
                i.putExtra("toReturn", true);
                i.putExtra("toReschedule", true);
                i.putExtra("proId", AppSettings.getCurrentProUserId());
                i.putExtra("choose", true);
                startActivityForResult(i, 43);
            }
        });

        rescheduleMessage = (EditText)root.findViewById(R.id.message);

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.appointment_reschedule_title)
                .setMessage(R.string.appointment_reschedule_desc)
                .setPositiveButton(R.string.appointment_reschedule_request, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getActivity(), WelcomeActivity.class);
                        i.putExtra("type", 43);
                        i.putExtra("duration", s.duration);
                        i.putExtra("toReturn", true);
                        i.putExtra("toReschedule", true);
                        i.putExtra("proId", AppSettings.getCurrentProUserId());
                        i.putExtra("choose", true);
                        startActivityForResult(i, 43);
                    }
                })
                .setNegativeButton(R.string.appointment_reschedule_cancel, null).show();
    }


    @OnClick(R.id.messageBtn)
    public void onClickMessageBtn() {
        goToMessageView();
    }

    @OnClick(R.id.toVoid)
    public void onClickVoid() {
        if(notify_box.getParent() != null) ((ViewGroup)notify_box.getParent()).removeView(notify_box);

        // The checkbox is reset to checked before every void dialog, so voids notify by default
        // unless the user unticks it. The cancel and no-show dialogs keep the previous state
        // instead.
        notify_user.setChecked(true);
        AlertDialog aDialog = new AlertDialog
                .Builder(getActivity())
                .setTitle(R.string.appointment_void_title)
                .setMessage(R.string.appointment_void_desc)
                .setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        voidAppointment();
                    }
                })
                .setNegativeButton(R.string.no_btn, null)
                .create();

        if(s instanceof Appointment && Utility.isEmpty(((Appointment) s).creditCard)) {
            aDialog.setView(notify_box);
        }

        aDialog.show();
    }

    @OnClick(R.id.save)
    public void onClickSave() { updateAppointment(); }

    /**
     * prepareLayout makes the delete button visible only for type 1 items. The confirm button
     * calls deleteWorkingHour.
     */
    @OnClick(R.id.delete)
    public void onClickDelete() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.appointment_delete_block_title)
                .setMessage(R.string.appointment_delete_block_desc)
                .setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { deleteWorkingHour(); }
                })
                .setNegativeButton(R.string.no_btn, null).show();
    }

    @OnClick(R.id.booking_tabs)
    public void onClickBookingTabs() {
        // Each tab handler stores its index in selected before calling setPage, so a view
        // recreated by onCreateView reopens on the same tab.
        selected = 0;
        setPage(selected);
    }

    @OnClick(R.id.client_tabs)
    public void onClickClientTabs() {
        selected = 1;
        setPage(selected);
    }

    @OnClick(R.id.photos_tabs)
    public void onClickPhotoTabs() {
        selected = 2;
        setPage(selected);
    }

    /**
     * Deletes the item through the working-hour endpoint using s.id. On success it finishes the
     * host activity with RESULT_OK rather than redrawing. Every network callback in this class
     * checks isAdded first, so no view or getActivity call runs after the fragment has been
     * detached.
     */
    public void deleteWorkingHour() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().deleteWorkingHour(s.id, accessToken).enqueue(new Callback<ResponseWrapper<WorkingHour>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<WorkingHour>> call, Response<ResponseWrapper<WorkingHour>> response) {
                        if(isAdded()) {
                            if(!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    // Return the refresh flag
                                    getActivity().setResult(Activity.RESULT_OK);
                                    // Close the current activity
                                    getActivity().finish();
                                } else {
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getActivity(), null, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<WorkingHour>> call, Throwable t) {
                        if(isAdded()) {
                            if(!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }

                            Utility.displayErrors(getActivity(), null, t, false);
                        }
                    }
                });
            }

            // A token failure is wrapped in a Throwable, so it goes through the same displayErrors
            // call that network failures use.
            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Saves only the private notes. The trimmed text of the notes field is sent as notes_private
     * with the professional id, and _method=PUT is added to the parameters passed to
     * updateBooking.
     */
    public void updateAppointment() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // The save button is replaced by a spinner before the request starts, so the same
                // text cannot be submitted again while the request is in flight.
                saveProgress.setVisibility(View.VISIBLE);
                save.setVisibility(View.GONE);

                AppSettings.closeKeyboard(getActivity());

                Map<String, String> params = new VaniHashMap<>();
                final String getNotes = notes.getText().toString().trim();

                params.put("access_token", accessToken);
                params.put("professional_id", AppSettings.getCurrentProUserId());
                params.put("notes_private", getNotes);
                params.put("_method", "PUT");

                RestClient.get().updateBooking(s.id, params).enqueue(new Callback<ResponseWrapper<Appointment>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                        if(isAdded()) {
                            if(!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    Toast.makeText(getActivity(), R.string.save_success, Toast.LENGTH_SHORT).show();
                                    // Storing the saved text as professionalNotes keeps the
                                    // TextWatcher's comparison in step with what the server now
                                    // holds.
                                    if(s instanceof Appointment) {
                                        ((Appointment) s).professionalNotes = getNotes;

                                        save.setVisibility(View.GONE);
                                        saveProgress.setVisibility(View.GONE);
                                    }
                                } else {
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getActivity(), null, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                        if(isAdded()) {
                            if(!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }

                            Utility.displayErrors(getActivity(), null, t, false);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Marks the booking as a no-show. All action buttons are hidden before the request starts.
     * After a success, the reload through loadAppointment and prepareLayout decides which buttons
     * come back; after a failure they stay hidden until the next reload.
     */
    public void noShowAppointment() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // This path is only reached from onClickReport's no-card branch, where s has just
                // been checked to be an Appointment.
                final Appointment appointment = (Appointment)s;

                progress.setVisibility(View.VISIBLE);
                edit.setVisibility(View.GONE);
                checkout.setVisibility(View.GONE);
                report.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
                reschedule.setVisibility(View.GONE);
                toVoid.setVisibility(View.GONE);
                void_instructions.setVisibility(View.GONE);

                Map<String, String> params = new VaniHashMap<>();

                params.put("notify_off", !notify_user.isChecked() ? "1" : "0");

                // Without a card, the full priceTotal is sent as price_waive together with
                // payment_method 1. With a card, only payment_method 2 is sent.
                if(Utility.isEmpty(appointment.creditCard)) {
                    params.put("price_waive", String.valueOf(appointment.priceTotal));
                    params.put("payment_method", "1");
                } else {
                    params.put("payment_method", "2");
                }

                RestClient.get().noShowBooking(s.id, accessToken, params).enqueue(new Callback<ResponseWrapper<Appointment>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                        if(isAdded()) {
                            progress.setVisibility(View.GONE);
                            if(!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    // RESULT_OK tells the activity that opened this screen that
                                    // the booking changed. The sticky BookingStatusChangedEvent
                                    // reaches this fragment's own onCheckoutSuccessful, which
                                    // stops the timer and loads again, and it stays in the bus for
                                    // sticky subscribers that register later.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    EventBus.getDefault().postSticky(new BookingStatusChangedEvent());
                                    loadAppointment();
                                } else {
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getActivity(), null, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                        if(isAdded()) {
                            progress.setVisibility(View.GONE);
                            if(!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }

                            Utility.displayErrors(getActivity(), null, t, false);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Cancels the booking with the same hide-buttons, reload-on-success flow as the no-show.
     * Unlike the no-show, price_waive carries priceTotal for every booking, and payment_method is
     * 2 with a card and 1 without.
     */
    public void cancelAppointment() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                progress.setVisibility(View.VISIBLE);
                edit.setVisibility(View.GONE);
                checkout.setVisibility(View.GONE);
                report.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
                reschedule.setVisibility(View.GONE);
                toVoid.setVisibility(View.GONE);
                void_instructions.setVisibility(View.GONE);

                // The cast assumes s is an Appointment; prepareLayout hides the cancel button for
                // type 1 items.
                final Appointment appointment = (Appointment)s;

                Map<String, String> params = new VaniHashMap<>();

                params.put("notify_off", !notify_user.isChecked() ? "1" : "0");
                params.put("price_waive", String.valueOf(appointment.priceTotal));
                params.put("payment_method", !Utility.isEmpty(appointment.creditCard) ? "2" : "1");

                RestClient.get().cancelBooking(s.id, accessToken, params).enqueue(new Callback<ResponseWrapper<Appointment>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                        if(isAdded()) {
                            progress.setVisibility(View.GONE);
                            if(!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    getActivity().setResult(Activity.RESULT_OK);
                                    EventBus.getDefault().postSticky(new BookingStatusChangedEvent());
                                    loadAppointment();
                                } else {
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getActivity(), null, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                        if(isAdded()) {
                            progress.setVisibility(View.GONE);
                            if(!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }
                            Utility.displayErrors(getActivity(), null, t, false);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Voids the booking and sends only notify_off; there is no price or payment method parameter.
     */
    public void voidAppointment() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                progress.setVisibility(View.VISIBLE);
                edit.setVisibility(View.GONE);
                checkout.setVisibility(View.GONE);
                report.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
                reschedule.setVisibility(View.GONE);
                toVoid.setVisibility(View.GONE);
                void_instructions.setVisibility(View.GONE);

                Map<String, String> params = new VaniHashMap<>();
                params.put("notify_off", !notify_user.isChecked() ? "1" : "0");

                RestClient.get().voidBooking(s.id, accessToken, params).enqueue(new Callback<ResponseWrapper<Appointment>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                        if(isAdded()) {
                            progress.setVisibility(View.GONE);
                            if(!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    getActivity().setResult(Activity.RESULT_OK);
                                    EventBus.getDefault().postSticky(new BookingStatusChangedEvent());
                                    loadAppointment();
                                } else {
                                    // Display the errors and inspect the returned error object
                                    ErrorObject errorObject = Utility.displayErrors(getActivity(), response, false);
                                    if (!Utility.isEmpty(errorObject.errorResponseWrapper)) {
                                        Map<String, List<String>> errors = errorObject.errorResponseWrapper.errors;
                                        if (!Utility.isEmpty(errors)) {
                                            // Reload if the booking can no longer be voided
                                            for (String key : errors.keySet()) {
                                                // Error keys are compared, ignoring case, with the
                                                // error_booking_can_not_be_void string. A match
                                                // reloads the booking so the screen shows its
                                                // current state, and the loop stops at the first
                                                // match.
                                                if(getString(R.string.error_booking_can_not_be_void).equalsIgnoreCase(key)) {
                                                    loadAppointment();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                Utility.displayErrors(getActivity(), null, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                        if(isAdded()) {
                            progress.setVisibility(View.GONE);
                            if(!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }
                            Utility.displayErrors(getActivity(), null, t, false);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Opens the chat screen (type 63) only when AppSettings.hasAccess reports access and s is an
     * Appointment. acctId and name are added only when they are non-null, so either extra can be
     * missing from the intent.
     */
    private void goToMessageView() {
        AppSettings.hasAccess(getActivity(), new HasAccessCallback() {
            @Override
            public void done(boolean hasAccess) {
                if(hasAccess && s instanceof Appointment) {
                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 63);
                    i.putExtra("artistPov", true);
                    String acctId = ((Appointment) s).customerUserId;

                    if(acctId != null) {
                        i.putExtra("acctId", acctId);
                    }

                    if(((Appointment) s).guest_firstName != null) {
                        i.putExtra("name", ((Appointment) s).guest_firstName);
                    }
                    startActivity(i);

                }
            }
        });
    }

    /**
     * Fills the client header from client and the booking. When client is still null or s is not
     * an Appointment, it calls loadClient instead; that callback sets client and comes back here,
     * so a first call starts a fetch and the second one draws.
     */
    public void prepareClientLayout() {
        if(isAdded() && !isAccount) {
            if(client != null && s instanceof Appointment) {

                // The last name is appended with a space only when present: firstName "X" and
                // lastName "Y" give "X Y", while an empty lastName leaves just "X".
                name.setText(client.firstName + (Utility.isEmpty(client.lastName) ? "" : " " +client.lastName));

                // The header's chat button is only offered when the customer has a user account id
                // to message.
                if(!Utility.isEmpty(((Appointment)s).customerUserId)) {
                    profile_message.setVisibility(View.VISIBLE);
                } else {
                    profile_message.setVisibility(View.GONE);
                }

                try {
                    // A year of 0 means no birth date, and the box is hidden. Otherwise the parts
                    // are joined as day/month/year, so 7, 3 and 1990 become "7/3/1990" before
                    // AppSettings.dateFormat formats them. An exception clears the text but leaves
                    // dob_box as it was.
                    if(client.getYear() != 0) {
                        dob.setText(AppSettings.dateFormat(getActivity(), client.getDay() + "/" + client.getMonth() + "/" + client.getYear()));
                        dob_box.setVisibility(View.VISIBLE);
                    } else {
                        dob.setText("");
                        dob_box.setVisibility(View.GONE);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    dob.setText("");
                }

                if(!Utility.isEmpty(client.allergies)) {
                    allergies.setText(client.allergies);
                    allergies_box.setVisibility(View.VISIBLE);
                } else {
                    allergies_box.setVisibility(View.GONE);
                }

                // The CalendarItem notes fill the header's notes box, and the Appointment notes
                // fill client_notes_box. The second is checked only for null, so an empty string
                // still shows its box.
                if(!Utility.isEmpty(((CalendarItem) s).notes)) {
                    client_profile_notes.setText(((CalendarItem) s).notes);
                    notes_box.setVisibility(View.VISIBLE);
                } else {
                    notes_box.setVisibility(View.GONE);
                }

                if(((Appointment) s).notes != null) {
                    client_notes.setText(((Appointment) s).notes);
                    client_notes_box.setVisibility(View.VISIBLE);
                } else {
                    client_notes_box.setVisibility(View.GONE);
                }

                phonesView.removeAllViews();

                // When client.phones exists, primaryPhone is inserted at index 0 under the first
                // phone_type_array label, unless some listed number already contains it as a
                // substring. For example, a primary "1234" is not inserted when the list holds "+1
                // 1234".
                if(client.phones != null) {
                    // check if primary_phone is in other phones
                    boolean isDuplicated = false;

                    LinkedHashMap<String, String> primaryPhone = new LinkedHashMap<>();
                    primaryPhone.put(getResources().getStringArray(R.array.phone_type_array)[0], client.primaryPhone);

                    if (!Utility.isEmpty(client.primaryPhone)) {
                        for (Map<String, String> phones : client.phones) {
                            for (String value : phones.values()) {
                                if (value.contains(client.primaryPhone)) {
                                    isDuplicated = true;
                                }
                            }
                        }
                    }

                    // Add if not duplicated
                    if (!isDuplicated) {
                        // This changes client.phones itself. A second call with the same client
                        // finds the primary number already listed and does not insert it again.
                        client.phones.add(0, primaryPhone);
                    }

                    for(Map<String, String> phones : client.phones) {
                        for (Map.Entry<String, String> entry : phones.entrySet()) {
                            String type = entry.getKey();
                            String number = entry.getValue();
                            FragmentProfessionalClientsProfile.addPhoneView(getActivity(), phonesView, type, number, false);
                        }
                    }
                } else {
                    // getResources needs an attached fragment, so attachment is checked again
                    // before this line. Without a phone list only the primary phone is added,
                    // through addView rather than addPhoneView.
                    if(!isAdded()) return;
                    FragmentProfessionalClientsProfile.addView(getActivity(), phonesView, getResources().getStringArray(R.array.phone_type_array)[0], client.primaryPhone, false);
                }

                emailView.removeAllViews();

                // Emails follow the same rule as phones, but the containment check lowercases both
                // sides, so addresses that differ only in letter case count as duplicates.
                if(client.emails != null) {
                    // check if primary_email is in other emails

                    boolean isDuplicated = false;

                    LinkedHashMap<String, String> primaryEmail = new LinkedHashMap<>();
                    primaryEmail.put(getResources().getStringArray(R.array.email_type_array)[0], client.primaryEmail);

                    if (!Utility.isEmpty(client.primaryEmail)) {
                        for (Map<String, String> emails : client.emails) {
                            for (String value : emails.values()) {
                                if (value.toLowerCase().contains(client.primaryEmail.toLowerCase())) {
                                    isDuplicated = true;
                                }
                            }
                        }
                    }

                    // Add if not duplicated
                    if (!isDuplicated) {
                        client.emails.add(0, primaryEmail);
                    }

                    for(Map<String, String> emails : client.emails) {
                        for (Map.Entry<String, String> entry : emails.entrySet()) {
                            String type = entry.getKey();
                            String email = entry.getValue();
                            FragmentProfessionalClientsProfile.addView(getActivity(), emailView, type, email, false);
                        }
                    }
                } else {
                    FragmentProfessionalClientsProfile.addView(getActivity(), emailView, getResources().getStringArray(R.array.email_type_array)[0], client.primaryEmail, false);
                }

                addressView.removeAllViews();
                // Each address's full text is formatted and stored back on its Address object
                // before it is shown. Without an address list no rows are added.
                if(client.addresses != null) {
                    for (Address address : client.addresses) {
                        address.full = Utility.formatAddress(address.address, address.address2, address.city, address.state, address.postal, address.country, address.notes);

                        FragmentProfessionalClientsProfile.addView(getActivity(), addressView, getString(R.string.address), address.full, true);
                    }
                }

                // A section that ends up with no rows hides both its list and its heading.
                if(phonesView.getChildCount() == 0) {
                    phonesView.setVisibility(View.GONE);
                    phone_desc.setVisibility(View.GONE);
                }

                if(emailView.getChildCount() == 0) {
                    emailView.setVisibility(View.GONE);
                    email_desc.setVisibility(View.GONE);
                }

                if(addressView.getChildCount() == 0) {
                    addressView.setVisibility(View.GONE);
                    address_desc.setVisibility(View.GONE);
                }

                client_profile_progress.setVisibility(View.GONE);
            } else {
                loadClient();
            }
        }
    }

    /**
     * Fetches the client by the appointment's customerId, then passes the result through
     * FragmentProfessionalClients.prepareClient. That callback stores the client and redraws the
     * header for non-block items. An exception thrown by prepareClient is printed, and client
     * stays as it was.
     */
    public void loadClient() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                client_profile_progress.setVisibility(View.VISIBLE);

                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);

                RestClient.get().getClient(((Appointment) s).customerId, params).enqueue(new Callback<ResponseWrapper<Client>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Client>> call, Response<ResponseWrapper<Client>> response) {
                        if (isAdded()) {
                            client_profile_progress.setVisibility(View.GONE);
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    final Client tempClient = response.body().getData();

                                    try {
                                        // The callback checks isAdded again because prepareClient
                                        // may call back after the fragment has been detached.
                                        FragmentProfessionalClients.prepareClient(getActivity(), tempClient, new PrepareClientCallback() {
                                            @Override
                                            public void done(Client clientReturned) {
                                                if (isAdded()) {
                                                    client = clientReturned;
                                                    if (s.type != 1) prepareClientLayout();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getActivity(), null, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Client>> call, Throwable t) {
                        if (isAdded()) {
                            client_profile_progress.setVisibility(View.GONE);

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
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Loads the booking's photos once. The guard inside requires a non-empty s, an empty list and
     * a non-block item, so a later call made while the list is not empty, even if it holds only
     * the placeholder, sends no request.
     */
    public void preparePhotos() {
        if(!isAccount) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    // Load photos
                    if ((!Utility.isEmpty(s) && list.size() == 0) && s.type != 1) {
                        // The placeholder goes in before the request so the add tile shows at
                        // once. The response handler clears the list and puts a fresh placeholder
                        // ahead of the results, which keeps it at index 0.
                        Photo newPhoto = new Photo();
                        newPhoto.image = "newType";
                        list.add(newPhoto);
                        adapter.notifyDataSetChanged();

                        // Uses the same "5" and s.id pair that uploadImage passes to createPhoto,
                        // and the page field as the page number.
                        RestClient.get().searchPhotos(accessToken, "5", s.id, null, page).enqueue(new Callback<ResponseWrapper<List<Photo>>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<List<Photo>>> call, Response<ResponseWrapper<List<Photo>>> response) {
                                if (isAdded()) {
                                    if (!Utility.isEmpty(response)) {
                                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                            list.clear();
                                            Photo newPhoto = new Photo();
                                            newPhoto.image = "newType";
                                            list.add(newPhoto);
                                            adapter.notifyDataSetChanged();

                                            List<Photo> results = response.body().getData();
                                            list.addAll(results);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            Utility.displayErrors(getActivity(), response, true);
                                        }
                                    } else {
                                        Utility.displayErrors(getActivity(), null, true);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<List<Photo>>> call, Throwable t) {
                                if (isAdded()) {
                                    if (!Utility.isEmpty(t)) {
                                        t.printStackTrace();
                                    }

                                    Utility.displayErrors(getActivity(), null, t, false);
                                }
                            }
                        });
                    }
                }

                @Override
                public void failure(String msg) {
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });
        }
    }

    /**
     * Fetches the booking for the current professional and makes the prepared result the new s,
     * then redraws all three tabs. The request is only sent when s is non-null, because s.id is
     * needed for the call.
     */
    public void loadAppointment() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                refresh.setRefreshing(true);

                if(s != null) {
                    RestClient.get().getBooking(s.id, accessToken, AppSettings.getCurrentProUserId(), null)
                            .enqueue(new Callback<ResponseWrapper<Appointment>>() {
                                @Override
                                public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                                    if (isAdded()) {
                                        refresh.setRefreshing(false);
                                        if (!Utility.isEmpty(response)) {
                                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                                Appointment appointment = response.body().getData();
                                                // s is replaced by a new object, so state that lived
                                                // only on the old object, such as showDay, is
                                                // rebuilt by the prepareLayout call that follows.
                                                s = FragmentProfessionalAppointments.prepareAppointment(appointment);

                                                prepareLayout();
                                                preparePhotos();
                                                prepareClientLayout();

                                                // A deep-link action is started by simulating a
                                                // button press after the layout is ready, so the
                                                // same dialogs run as for a manual tap. At most one
                                                // runs per load, checked in the order reschedule,
                                                // cancel, review.
                                                if(isDeepLinkReschedule) {
                                                    reschedule.performClick();

                                                    // Revert back to false
                                                    isDeepLinkReschedule = false;
                                                } else if(isDeepLinkCancel) {
                                                    cancel.performClick();

                                                    // Revert back to false
                                                    isDeepLinkCancel = false;
                                                } else if(isDeepLinkReview) {
                                                    review_ask.performClick();

                                                    // Revert back to false
                                                    isDeepLinkReview = false;
                                                }
                                            } else {
                                                // Display the errors and inspect the returned error object
                                                ErrorObject errorObject = Utility.displayErrors(getActivity(), response, true);
                                                // The error keys are searched for the
                                                // invalid_access_token string. Such an error
                                                // finishes the activity only when the screen was
                                                // opened through a deep link; otherwise the errors
                                                // are only displayed.
                                                if (!Utility.isEmpty(errorObject.errorResponseWrapper)) {
                                                    Map<String, List<String>> errors = errorObject.errorResponseWrapper.errors;
                                                    if (!Utility.isEmpty(errors)) {
                                                        // Loop through all errors
                                                        for (String key : errors.keySet()) {
                                                            // Close the screen on an invalid access token when opened from a deep link
                                                            if ( (isDeepLinkReschedule || isDeepLinkCancel || isDeepLinkReview) && getString(R.string.invalid_access_token).equalsIgnoreCase(key)) {
                                                                // Finish
                                                                getActivity().finish();
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        } else {
                                            Utility.displayErrors(getActivity(), null, true);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                                    if (isAdded()) {
                                        refresh.setRefreshing(false);
                                        if (!Utility.isEmpty(t)) {
                                            t.printStackTrace();
                                        }

                                        Utility.displayErrors(getActivity(), null, t, false);
                                    }
                                }
                            });
                }
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Redraws the booking tab from s. It first resets the buttons to a default set, with delete
     * and the void instructions hidden and everything else visible, and then narrows them. Blocks
     * get only delete; booked items follow their action, rescheduled_at, start time and whether a
     * card is on file.
     */
    public void prepareLayout() {
        String services = "";
        String servicesClean = "";

        boolean isFirst = true;

        void_instructions.setVisibility(View.GONE);
        toVoid.setVisibility(View.VISIBLE);

        delete.setVisibility(View.GONE);
        edit.setVisibility(View.VISIBLE);
        checkout.setVisibility(View.VISIBLE);
        report.setVisibility(View.VISIBLE);
        message.setVisibility(View.VISIBLE);
        reschedule.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);
        statusBox.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green));

        // The coupon card shows the campaign name and description when a campaign exists and the
        // coupon image when one is set. The expiry line is always hidden.
        if(!Utility.isEmpty(s) && s instanceof Appointment) coupon = ((Appointment)s).coupon;

        if (coupon != null) {
            if(!Utility.isEmpty(coupon.campaign)) {
                Campaign campaign = coupon.campaign;
                ((TextView)couponBox.findViewById(R.id.title)).setText(campaign.name);
                if(campaign.description == null) couponBox.findViewById(R.id.desc).setVisibility(View.GONE);
                else {
                    ((TextView) couponBox.findViewById(R.id.desc)).setText(campaign.description);
                    couponBox.findViewById(R.id.desc).setVisibility(View.VISIBLE);
                }
            }
            if(coupon.image == null) couponBox.findViewById(R.id.image).setVisibility(View.GONE);
            else {
                requestManager.load(coupon.image).crossFade().centerCrop().into((ImageView) couponBox.findViewById(R.id.image));
                couponBox.findViewById(R.id.image).setVisibility(View.VISIBLE);
            }

            couponBox.findViewById(R.id.expiry).setVisibility(View.GONE);
            couponBox.setVisibility(View.VISIBLE);
        } else {
            couponBox.setVisibility(View.GONE);
        }

        if(!Utility.isEmpty(s)) {
            // Opening the booking dismisses its notification. An id stored under the booking id in
            // TrayAppPreferences is cancelled when it is positive, and a missing entry reads as -1
            // and is skipped.
            NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

            final TrayAppPreferences appPreferences = new TrayAppPreferences(getContext());
            int nId = -1;
            if(!Utility.isEmpty(s.id)) nId = appPreferences.getInt(s.id, -1);
            if(nId > 0) mNotificationManager.cancel(nId);

            invoice_box.setVisibility(View.GONE);
            allContent.setVisibility(View.VISIBLE);
            review_ask_box.setVisibility(View.GONE);
            review_box.setVisibility(View.GONE);

            // A block shows its desc in bold and hides the location, navigation, booked-on,
            // duration and service-info rows.
            if(s.type == 1) {
                Timber.d("Appointment is type block");
                service.setText(Html.fromHtml("<b>" + s.desc + "</b>"));
                serviceLocation.setVisibility(View.GONE);
                nav_box.setVisibility(View.GONE);
                booked_on_box.setVisibility(View.GONE);
                duration_box.setVisibility(View.GONE);
                serivce_info_box.setVisibility(View.GONE);
                service_name_title.setVisibility(View.GONE);
            } else {
                // The confirmation code is "VT" plus the last six characters of the id, so
                // "ab12cd34ef56" becomes "VT34ef56". Ids must have at least six characters, or
                // substring throws.
                final String shortenedBookingId = "VT" + s.id.substring(s.id.length() - 6);

                final Appointment appointment = (Appointment)s;
                SimpleDateFormat format = new SimpleDateFormat("hh:mm a"+getString(R.string.dot)+" E, dd MMM yyyy ", Locale.getDefault());

                bookedOn.setText(format.format(appointment.created_at_parsed));
                duration_desc.setText(s.duration + " mins");
                service_rules.setText(appointment.serviceRules);
                confirmation.setText(shortenedBookingId);
                cancellationBtn.setText(R.string.add_sign);
                cancellation.setText(cancellationPolicy[appointment.cancellationPolicy]);

                // Each tap toggles between the policy name alone and the name plus its
                // description. The sign shown on cancellationBtn is the only record of which state
                // is on screen.
                cancellation_box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cancellationBtn.getText().toString().equals(getString(R.string.subtract_sign))) {
                            cancellationBtn.setText(R.string.add_sign);
                            cancellation.setText(cancellationPolicy[appointment.cancellationPolicy]);
                        } else {
                            cancellationBtn.setText(R.string.subtract_sign);
                            cancellation.setText(cancellationPolicy[appointment.cancellationPolicy] + "\n" + cancellationPolicyDesc[appointment.cancellationPolicy]);
                        }
                    }
                });

                // A saved card marks the booking as online, in orange; otherwise it is shown as
                // manual, in grey. The same creditCard test also decides buttons, dialogs and the
                // auto-checkout text.
                if (!Utility.isEmpty(appointment.creditCard)) {
                    type.setTextColor(ContextCompat.getColor(getActivity(), R.color.orange));
                    type.setText(R.string.online_booking_proper);
                } else {
                    type.setTextColor(ContextCompat.getColor(getActivity(), R.color.mid_grey));
                    type.setText(R.string.manual_booking_proper);
                }

                service.setVisibility(View.GONE);
                servicesBox.removeAllViews();
                servicesBox.setVisibility(View.VISIBLE);

                String serviceId = "";
                int serviceCount = 1;
                Service lastS = null;
                String serviceDesc = "";

                RelativeLayout newServiceBox = null;
                TextView info = null;

                LayoutInflater inflater = LayoutInflater.from(getActivity());

                // Services are grouped by runs of equal ids in list order. For ids A, A, B the
                // loop counts A twice; when B arrives it stores quantity 2 on A, finishes A's row
                // and starts B's. After the loop B gets quantity 1 and its row is added.
                // Non-adjacent repeats such as A, B, A become three rows.
                if (!Utility.isEmpty(appointment.services)) {
                    for (final Service getS : appointment.services) {
                        if (!serviceId.equals(getS.id)) {
                            if (isFirst) {
                                isFirst = false;
                            } else {
                                // The count is written onto the Service object itself, so
                                // setTextViewServiceInfo and the row's click handler can show it
                                // later.
                                lastS.quantity = serviceCount;

                                servicesClean += " x" + serviceCount;
                                servicesClean += "<br>";

                                services += " x" + serviceCount;
                                services += "<br>" + serviceDesc + "<br>";
                                services += "<br>";

                                setTextViewServiceInfo(info, lastS, false);

                                servicesBox.addView(newServiceBox);
                            }

                            lastS = getS;

                            newServiceBox = (RelativeLayout) inflater.inflate(R.layout.list_service_info, servicesBox, false);
                            info = (TextView) newServiceBox.findViewById(R.id.service_info);
                            // The Service is stored as the row's tag, and the click handler reads
                            // it back from the tapped view.
                            newServiceBox.setTag(getS);

                            newServiceBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Service getS = (Service) v.getTag();
                                    // The sign text of the row's button records whether the
                                    // description is shown; each tap flips it and redraws the row
                                    // with or without the description.
                                    TextView infoPraszu = (TextView) v.findViewById(R.id.service_info_btn);
                                    TextView finalInfo = (TextView) v.findViewById(R.id.service_info);

                                    if (infoPraszu.getText().toString().equals(getString(R.string.subtract_sign))) {
                                        infoPraszu.setText(R.string.add_sign);
                                        setTextViewServiceInfo(finalInfo, getS, false);
                                    } else {
                                        infoPraszu.setText(R.string.subtract_sign);
                                        setTextViewServiceInfo(finalInfo, getS, true);
                                    }
                                }
                            });

                            // servicesClean collects the bold titles with counts for the invoice
                            // and payment rows, while services also collects the descriptions.
                            servicesClean += "<b>" + getS.title + "</b>";
                            services += "<b>" + getS.title + "</b>";

                            info.setText(getS.title);

                            serviceId = getS.id;
                            serviceDesc = getS.description;
                            serviceCount = 1;
                        } else {
                            serviceCount++;
                        }
                    }

                    if (lastS != null) lastS.quantity = serviceCount;
                    services += " x" + serviceCount;
                    services += "<br>" + serviceDesc + "<br>";

                    setTextViewServiceInfo(info, lastS, false);

                    if (newServiceBox != null) servicesBox.addView(newServiceBox);

                    // Tapping the name opens the client profile (type 38). The numeric customerId
                    // is turned into a string for the id extra.
                    nameBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (s instanceof Appointment) {
                                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                                i.putExtra("type", 38);
                                i.putExtra("id", appointment.customerId + "");
                                i.putExtra("acctId", appointment.customerUserId);
                                i.putExtra("name", appointment.guest_firstName);
                                startActivityForResult(i, 38);
                            }
                        }
                    });

                    name.setText(appointment.guest_name);
                    requestManager.load(appointment.guest_userImg)
                            .asBitmap()
                            .transform(new CircleTransform(getActivity()))
                            .placeholder(R.drawable.ic_contact)
                            .into(photo);

                    // Reads appointment.address directly, so every non-block booking drawn here
                    // must carry an address.
                    String fullAddress = Utility.formatAddress(appointment.address.name, appointment.address.address, appointment.address.address2, appointment.address.city, appointment.address.state, appointment.address.postal, appointment.address.country,appointment.address.notes);

                    serviceLocation.setText(fullAddress);

                    // The location row toggles the map frame and its open button together and
                    // flips its sign text to match.
                    service_location_box.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (gmapFrame.getVisibility() == View.GONE) {
                                service_location_btn.setText(R.string.subtract_sign);
                                gmapFrame.setVisibility(View.VISIBLE);
                                open_gmap.setVisibility(View.VISIBLE);
                            } else {
                                service_location_btn.setText(R.string.add_sign);
                                gmapFrame.setVisibility(View.GONE);
                                open_gmap.setVisibility(View.GONE);
                            }
                        }
                    });

                    open_gmap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Builds a map query from the latitude, longitude and street line of
                            // the address and hands it to any app that can view the Uri.
                            String geoUri = "http://maps.google.com/maps?q=loc:" + appointment.address.latitude + "," + appointment.address.longitude + " (" + appointment.address.address + ")";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                            getActivity().startActivity(intent);
                        }
                    });

                    // A fresh Professional is built on every render, carrying only the
                    // appointment's coordinates for displayMap.
                    pro = new Professional();
                    pro.service_address_display = new Address();
                    pro.service_address_display.latitude = appointment.address.latitude;
                    pro.service_address_display.longitude = appointment.address.longitude;

                    displayMap();
                    notes.setText(appointment.professionalNotes);

                    price_box.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (price_btn.getText().toString().equals(getString(R.string.subtract_sign))) {
                                price_btn.setText(R.string.add_sign);
                                setPriceBox(false);
                            } else {
                                price_btn.setText(R.string.subtract_sign);
                                setPriceBox(true);
                            }
                        }
                    });

                    // The price breakdown starts collapsed on every render, whatever state it was
                    // in before.
                    price.setText(appointment.priceTotalDisplay);
                    setPriceBox(false);
                }
            }

            // Calendar months are zero-based, so startMonth must already use that numbering.
            // Fields not set here, such as seconds, keep the current time's values.
            Calendar c = Calendar.getInstance();
            c.set(s.startYear, s.startMonth, s.startDay, s.startHour, s.startMin);

            SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy", Locale.getDefault());
            SimpleDateFormat inTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());

            String start = AppSettings.parseTo12(s.startHour, s.startMin);

            // showDay is assigned only for appointments that are not pending a reschedule.
            // onActivityResult later reads it as the old time in the reschedule confirmation.
            if(s instanceof Appointment) {
                Appointment appointment1 = (Appointment) s;
                if(appointment1.rescheduled_at != null) {
                    serviceDesc.setText(getString(R.string.appointment_pending_reschedule_small)+" "+getString(R.string.dot)+" " + dateFormat.format(c.getTime()));
                } else {
                    s.showDay = start + " " + getString(R.string.dot) + " " + dateFormat.format(c.getTime());
                    serviceDesc.setText(s.showDay);
                }
            }

            // This branch reads s.showDay as it was when the item arrived, because the assignment
            // above only happens for appointments.
            if(s.type == 1) {
                Timber.d("Appointment is type block 2");
                Timber.d("Show day: "+s.showDay);
                String toSet = s.showDay + " " + getString(R.string.dot) + " " + dateFormat.format(c.getTime());

                // A block that ends on a different year, month or day gets " - " and the end date
                // appended. A same-day block shows only the start date.
                if((s.startYear != s.endYear) || (s.startMonth != s.endMonth) || (s.startDay != s.endDay)) {
                    Calendar end = Calendar.getInstance();
                    end.set(s.endYear, s.endMonth, s.endDay, s.endHour, s.endMin);
                    toSet += " - " + dateFormat.format(end.getTime());
                }

                serviceDesc.setText(toSet);

                statusBox.setVisibility(View.GONE);
                nameBox.setVisibility(View.GONE);
                price.setVisibility(View.GONE);
                notes.setVisibility(View.GONE);
                save.setVisibility(View.GONE);
                delete.setVisibility(View.VISIBLE);
                edit.setVisibility(View.GONE);
                checkout.setVisibility(View.GONE);
                report.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
                reschedule.setVisibility(View.GONE);
                toVoid.setVisibility(View.GONE);
                void_instructions.setVisibility(View.GONE);
            } else {
                final String shortenedBookingId = "VT" + s.id.substring(s.id.length() - 6);

                Appointment appointment = (Appointment)s;

                // Any nonzero action means the booking has already been acted on. The checks run
                // in order: action 3 first, then a pending reschedule, then action 1 or 2, which
                // also build the invoice.
                if((appointment.action != 0)) {
                    // updatedAt serves as the time of the checkout or no-show, and it is printed
                    // in the invoice's payment line.
                    Date checkoutTime = AppSettings.parseDate(appointment.updatedAt);
                    Calendar now = Calendar.getInstance();
                    Calendar checkoutCal = Calendar.getInstance();
                    checkoutCal.setTime(checkoutTime);

                    long diff = (now.getTimeInMillis() - checkoutCal.getTimeInMillis()) / 1000;
                    int diffInMins = (int)diff / 60;

                    int minsLeft = AUTOCHECKOUT_TIME * 5 - diffInMins;

                    if(appointment.action == 3) {
                        statusBox.setText(cancelText);
                        statusBox.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                        edit.setVisibility(View.GONE);
                        checkout.setVisibility(View.GONE);
                        report.setVisibility(View.GONE);
                        cancel.setVisibility(View.GONE);
                        message.setVisibility(View.GONE);
                        reschedule.setVisibility(View.GONE);
                        setVoidVisibility();
                    } else if(appointment.rescheduled_at != null) {
                        statusBox.setText(pendingRescheduleText);
                        statusBox.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                        edit.setVisibility(View.GONE);
                        checkout.setVisibility(View.GONE);
                        report.setVisibility(View.GONE);
                        cancel.setVisibility(View.VISIBLE);
                        message.setVisibility(View.VISIBLE);
                        reschedule.setVisibility(View.VISIBLE);
                        toVoid.setVisibility(View.GONE);
                        void_instructions.setVisibility(View.GONE);
                    } else if((appointment.action == 1) || (appointment.action == 2)) {
                        setVoidVisibility();

                        invoice_title.setText(getString(R.string.invoice) + " " + shortenedBookingId);
                        invoice_info.setText(getString(R.string.payment_on)+" "+inTime.format(checkoutTime) + " "+getString(R.string.dot)+" "+dateFormat.format(checkoutTime));

                        statusBox.setText(shortenedBookingId + ": " + checkedOutText);
                        statusBox.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dark_green));

                        invoice_box.setVisibility(View.VISIBLE);

                        Calendar to = Calendar.getInstance(c.getTimeZone());
                        to.setTime(c.getTime());

                        to.add(Calendar.MINUTE, appointment.duration);

                        invoice_name.setText(appointment.guest_name);
                        invoice_date.setText(dateFormat.format(c.getTime()));

                        String addressDisplay = Utility.formatAddress(appointment.address.name, appointment.address.address, appointment.address.address2, appointment.address.city, appointment.address.state, appointment.address.postal, appointment.address.country,appointment.address.notes);

                        invoice_location.setText(addressDisplay);

                        invoice_time.setText(inTime.format(c.getTime()));
                        invoice_service.setText(Html.fromHtml(servicesClean));
                        invoice_addons.setText("-");

                        payment_services.setText(Html.fromHtml(servicesClean));
                        payment_cost.setText(String.format("$%.2f", appointment.priceService));
                        payment_addons_cost.setText(String.format("$%.2f", appointment.priceAdditional));
                        payment_tax.setText("");
                        // The total adds the service and additional prices, plus the
                        // professional's housecall surcharge when housecall is set. For example,
                        // 50.0 + 10.0 + 15.0 gives "$75.00".
                        payment_total.setText(String.format("$%.2f", appointment.priceService + appointment.priceAdditional + (appointment.housecall ? appointment.professional.housecall_surcharge : 0.0)));

                        payout_priviro_fee_box.setVisibility(View.GONE);
                        payout_credit_fee_box.setVisibility(View.GONE);
                        customerCashbackFeeBox.setVisibility(View.GONE);
                        total_payable_box.setVisibility(View.GONE);

                        // paymentMethod 2 shows the credit text and the payout breakdown, and 3
                        // the complimentary text. Any other value shows the waived text for a
                        // no-show with a positive priceWaive, and cash otherwise.
                        if(appointment.paymentMethod == 2) {
                            paid_cost.setText(R.string.payment_credit);
                            displayPayout();
                        } else if(appointment.paymentMethod == 3) {
                            paid_cost.setText(R.string.payment_complimentary);
                        } else {
                            if(appointment.action == 2 && appointment.priceWaive > 0) {
                                paid_cost.setText(R.string.payment_noshow_waived);
                            } else {
                                paid_cost.setText(R.string.payment_cash);
                            }
                        }

                        // The paid total is written as zero for every payment method.
                        paid_total.setText(String.format("$%.2f", 0.0f));

                        if(appointment.housecall && !Utility.isEmpty(appointment.priceHousecallDisplay)) {
                            housecall_surcharge_line.setVisibility(View.VISIBLE);
                            housecall_surcharge_box.setVisibility(View.VISIBLE);
                            housecall_surcharge.setText(appointment.priceHousecallDisplay);
                        } else {
                            housecall_surcharge_line.setVisibility(View.GONE);
                            housecall_surcharge_box.setVisibility(View.GONE);
                        }

                        edit.setVisibility(View.GONE);
                        checkout.setVisibility(View.GONE);
                        report.setVisibility(View.GONE);
                        cancel.setVisibility(View.GONE);
                        message.setVisibility(View.GONE);
                        reschedule.setVisibility(View.GONE);

                        // For a no-show, the status replaces the checked-out text set above, and
                        // no review request is offered.
                        if(appointment.action == 2) {
                            statusBox.setText(noShowText);
                            statusBox.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                            edit.setVisibility(View.GONE);
                            checkout.setVisibility(View.GONE);
                            report.setVisibility(View.GONE);
                            cancel.setVisibility(View.GONE);
                            message.setVisibility(View.GONE);
                            reschedule.setVisibility(View.GONE);

                            review_ask_box.setVisibility(View.GONE);
                        } else {
                            // The review request uses the customer's first name, and customer is
                            // cast to Client for that.
                            if(!appointment.hasProfessionalReview) {
                                review_ask_box.setVisibility(View.VISIBLE);

                                String desc = getString(R.string.review_ask, ((Client)appointment.customer).firstName);
                                review_ask_desc.setText(desc);
                            } else {
                                review_ask_box.setVisibility(View.GONE);
                            }

                            if(appointment.hasProfessionalReview) {
                                review_box.setVisibility(View.VISIBLE);

                                review_punctual.setText(appointment.professionalReviewPunctual ? R.string.yes_btn : R.string.no_btn);
                                review_friendly.setText(appointment.professionalReviewFriendly ? R.string.yes_btn : R.string.no_btn);
                                review_tips.setText(appointment.professionalReviewTips ? R.string.yes_btn : R.string.no_btn);
                                // professionalReviewBlock is shown inverted: true displays the no
                                // string and false the yes string.
                                review_again.setText(appointment.professionalReviewBlock ? R.string.no_btn : R.string.yes_btn);
                                review_notes.setText(appointment.professionalReviewMessage);
                            }

                            if(appointment.hasCustomerReview) {
                                customer_review_box.setVisibility(View.VISIBLE);

                                customer_review_rating.setRating(appointment.customerReviewOverall);
                                customer_review.setText(appointment.customerReviewMessage);
                            } else {
                                customer_review_box.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // Action 0: the buttons depend on whether the start time has passed. diff is
                    // the number of seconds until the start, so a positive value means it has not
                    // started yet.
                    Calendar now = Calendar.getInstance();
                    long diff = (c.getTimeInMillis() - now.getTimeInMillis()) / 1000;
                    if(diff > 0) {
                        if(isAccount) {
                            edit.setVisibility(View.GONE);
                            cancel.setVisibility(View.VISIBLE);
                            reschedule.setVisibility(View.GONE);
                        } else {
                            if(Utility.isEmpty(appointment.creditCard)) {
                                reschedule.setVisibility(View.GONE);
                            } else {
                                edit.setVisibility(View.GONE);
                                cancel.setVisibility(View.VISIBLE);

                                if(appointment.customerUserId != null && !appointment.customerUserId.isEmpty()) message.setVisibility(View.VISIBLE);
                                reschedule.setVisibility(View.VISIBLE);
                            }
                        }

                        report.setVisibility(View.GONE);
                        checkout.setVisibility(View.GONE);
                    } else {
                        // Once the start has passed, checkout, report and cancel are offered. Edit
                        // is kept only for bookings without a card, and reschedule only for
                        // bookings with one.
                        checkout.setVisibility(View.VISIBLE);
                        report.setVisibility(View.VISIBLE);
                        cancel.setVisibility(View.VISIBLE);
                        statusBox.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green));

                        if(Utility.isEmpty(appointment.creditCard)) {
                            edit.setVisibility(View.VISIBLE);
                            reschedule.setVisibility(View.GONE);
                            cancel.setVisibility(View.VISIBLE);
                            message.setVisibility(View.GONE);
                        } else {
                            edit.setVisibility(View.GONE);
                            reschedule.setVisibility(View.VISIBLE);
                            cancel.setVisibility(View.VISIBLE);

                            if(appointment.customerUserId != null && !appointment.customerUserId.isEmpty()) message.setVisibility(View.VISIBLE);
                        }
                    }

                    status.setVisibility(View.GONE);
                    toVoid.setVisibility(View.GONE);
                    void_instructions.setVisibility(View.GONE);

                    // Writes the first status text now; the timer started in onResume keeps
                    // rewriting it every second.
                    setStatusText();
                }
            }
        }
    }

    /**
     * Shows the void button and hides its instructions, for cancelled, checked-out and no-show
     * bookings.
     */
    private void setVoidVisibility() {
        void_instructions.setVisibility(View.GONE);
        toVoid.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the status banner from the current time, so it can run on every timer tick. For
     * appointments it picks upcoming, in-progress or awaiting-checkout text, and a nonzero action
     * then replaces that with a fixed text. Items that are not appointments get an empty banner.
     */
    private void setStatusText() {
        String statusText = "";
        Calendar now = Calendar.getInstance();

        Calendar endC = Calendar.getInstance(Locale.getDefault());
        endC.set(s.endYear, s.endMonth, s.endDay, s.endHour, s.endMin, 0);

        Calendar endCAutocheckout = Calendar.getInstance(Locale.getDefault());
        endCAutocheckout.set(s.endYear, s.endMonth, s.endDay, s.endHour, s.endMin, 0);
        // The auto-checkout moment is the end time plus AUTOCHECKOUT_TIME hours. Seconds are set
        // to 0 on both end calendars, so the countdown ends on a whole minute.
        endCAutocheckout.add(Calendar.HOUR, AUTOCHECKOUT_TIME);

        Calendar c = Calendar.getInstance();
        c.set(s.startYear, s.startMonth, s.startDay, s.startHour, s.startMin);

        long diff = (c.getTimeInMillis() - now.getTimeInMillis()) / 1000;

        SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a, dd MMM yyyy", Locale.ENGLISH);
        String dateString = dateFormat.format(endCAutocheckout.getTime());
        String autoCheckout = String.format(getString(R.string.pro_customer_checkout_pre), dateString);

        if(s instanceof Appointment) {
            final Appointment appointment = (Appointment)s;
            final String shortenedBookingId = "VT" + s.id.substring(s.id.length() - 6);

            if(diff > 0) {
                // day, hour and mins each hold the whole interval in that unit, not a remainder,
                // and only the largest nonzero one is shown. 90,000 seconds gives "about 1 day",
                // 7,500 seconds gives day 0, hour 2 and "about 2 hours", and 30 seconds gives
                // "now".
                int day = (int)Math.floor(diff / (60*60*24));
                int hour = (int)Math.floor(diff / (60*60));
                int mins = (int)Math.floor(diff / (60));

                statusText = getString(R.string.appointment_upcoming);
                if(day > 0) {
                    statusText += "about " + day + " day";
                    if(day > 1) statusText += "s";
                } else if(hour > 0) {
                    statusText += "about " + hour + " hour";
                    if(hour > 1) statusText += "s";
                } else if(mins > 0) {
                    statusText += mins + " min";
                    if(mins > 1) statusText += "s";
                } else {
                    statusText += "now";
                }

                // The auto-checkout time is added on a second line only for bookings with a card.
                statusText += (!Utility.isEmpty(appointment.creditCard) ? "\n" + autoCheckout : "");
            } else {
                // Before the end time the booking shows as in progress. Until the auto-checkout
                // moment it awaits checkout with a live countdown, and after that only the
                // awaiting text remains.
                if(now.before(endC)) {
                    statusText = shortenedBookingId + ": " + getString(R.string.inprogress) + (!Utility.isEmpty(appointment.creditCard) ? "\n" + autoCheckout : "");
                } else if(now.before(endCAutocheckout)) {
                    long diffAutoCheckout = (endCAutocheckout.getTimeInMillis() - now.getTimeInMillis()) / 1000;

                    // The parts are formatted with zero-padded minutes and seconds, and a part is
                    // dropped when it is zero. 3,725 seconds give "1:02:05", 65 seconds give
                    // "01:05", and 45 seconds give just "45".
                    int sec = (int)diffAutoCheckout % 60;
                    int min = (int)(diffAutoCheckout % 3600) / 60;
                    int hour = (int)(diffAutoCheckout) / 3600;

                    String showDiff = "";

                    if (hour > 0)
                        showDiff = hour + ":";

                    if(min > 0)
                        showDiff += String.format("%02d", min) + ":";

                    showDiff += String.format("%02d", sec);

                    autoCheckout = String.format(getString(R.string.autocheckoutin), showDiff);

                    statusText = shortenedBookingId + ": " + getString(R.string.appointment_awaiting_checkout_small) + (!Utility.isEmpty(appointment.creditCard) ? "\n" + autoCheckout : "");
                } else {
                    statusText = shortenedBookingId + ": " + getString(R.string.appointment_awaiting_checkout_small);
                }
            }

            // A finished action overrides the time-based text: 3 shows cancelled, 1 checked out
            // with the code, and 2 no-show. A pending reschedule counts only when the action is
            // some other nonzero value.
            if((appointment.action != 0)) {
                if (appointment.action == 3) {
                    statusText = cancelText;
                } else if ((appointment.action == 1)) {
                    statusText = shortenedBookingId + ": " + checkedOutText;
                } else if ((appointment.action == 2))
                    statusText = noShowText;
                else if (appointment.rescheduled_at != null)
                    statusText = pendingRescheduleText;
            }
        }
        statusBox.setText(statusText);
    }

    /**
     * Shows the payout breakdown for card bookings. Each fee row appears only when its display
     * string is non-empty, and for an Appointment the total payable row is always shown, with
     * pricePayoutDisplay.
     */
    public void displayPayout() {
        if(s instanceof Appointment) {
            Appointment appointment = (Appointment)s;

            if(!Utility.isEmpty(appointment.priviroFee)) {
                payout_priviro_fee_box.setVisibility(View.VISIBLE);
                payout_priviro_fee.setText(appointment.priviroFee);
            } else {
                payout_priviro_fee_box.setVisibility(View.GONE);
            }

            if(!Utility.isEmpty(appointment.transactionFee)) {
                payout_credit_fee_box.setVisibility(View.VISIBLE);
                payout_credit_fee.setText(appointment.transactionFee);
            } else {
                payout_credit_fee_box.setVisibility(View.GONE);
            }

            if(!Utility.isEmpty(appointment.customerCashbackFee)) {
                customerCashbackFeeBox.setVisibility(View.VISIBLE);
                customerCashbackFee.setText(appointment.customerCashbackFee);
            } else {
                customerCashbackFeeBox.setVisibility(View.GONE);
            }

            total_payable_box.setVisibility(View.VISIBLE);
            total_payable.setText(appointment.pricePayoutDisplay);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_delete is reported as handled by returning true, and no other work is done for
        // it.
        if (item.getItemId() == R.id.action_delete) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Request codes 51, 52, 45 and 42 come from the checkout, no-show, review and edit screens
     * launched above; on RESULT_OK they reload the booking and pass RESULT_OK up to the host
     * activity. Code 43 carries the chosen reschedule start, and codes 1 and 2 carry an image to
     * upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (((requestCode == 51) || (requestCode == 52) || (requestCode == 45)) && resultCode == Activity.RESULT_OK) {
            loadAppointment();
            getActivity().setResult(Activity.RESULT_OK);
        } else if ((requestCode == 43) && resultCode == Activity.RESULT_OK) {
            // On RESULT_OK the returned intent is expected to hold a "start" extra; missing extras
            // make this line throw.
            rescheduleStart = data.getExtras().getString("start");

            // The dialog is posted to the root view's queue, so it is built after onActivityResult
            // returns. It shows the old time from s.showDay next to the new start as formatted by
            // parseDateToNice.
            root.post(new Runnable() {
                @Override
                public void run() {
                    String outputText = AppSettings.parseDateToNice(getActivity(), rescheduleStart);

                    String rescheduleMessage = String.format(getString(R.string.reschedule_msg), s.showDay, outputText);

                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.appointment_reschedule_title)
                            .setMessage(rescheduleMessage)
                            .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    rescheduleAppointment();
                                }
                            })
                            .setNegativeButton(R.string.appointment_reschedule_cancel, null).show();
                }
            });

        } else if ((requestCode == 42) && (resultCode  == Activity.RESULT_OK)) {
            loadAppointment();
            getActivity().setResult(Activity.RESULT_OK);
        } else if ((requestCode == 2 && resultCode == Activity.RESULT_OK)) {
            // Code 2 returns a content Uri, which is resolved to a file path before uploading.
            // Code 1 reads the path stored in ImageUtils.mCurrentPhotoPath once
            // ImageUtils.getOutputFileUri is non-empty.
            if (!Utility.isEmpty(data)) {
                Uri uri = data.getData();
                if (!Utility.isEmpty(uri)) {
                    String image = ImageUtils.getRealPathFromUri(getActivity(), uri);

                    if(!Utility.isEmpty(image)) {
                        uploadImage(image);
                    }
                }
            }
        } else if ((requestCode == 1 && resultCode == Activity.RESULT_OK)) {
            if (!Utility.isEmpty(ImageUtils.getOutputFileUri())) {
                String image = ImageUtils.mCurrentPhotoPath;

                if(!Utility.isEmpty(image)) {
                    uploadImage(image);
                }
            }
        }
    }

    /**
     * Shows the chosen image at once as a loading tile with a thumbnail scaled with 150, then
     * uploads the compressed bytes. Progress callbacks update the tile's percentage, and a
     * successful response gives it the server id and image and clears isLoading.
     */
    public void uploadImage(String image) {
        final Photo newPhoto = new Photo();

        newPhoto.tempImage = image;
        newPhoto.bitmapThumb = AppSettings.loadScaleBitmap(image, 150);
        newPhoto.isLoading = true;

        // Get the accessToken
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // Inserting at index 1 keeps the add tile at index 0, so the one-place offset in
                // the photo click handler stays correct.
                list.add(1, newPhoto);
                adapter.notifyDataSetChanged();

                if (!Utility.isEmpty(image)) {
                    final byte[] byteImage = ImageUtils.compressImage(image);

                    ProgressRequestBody imageRequestBody = new ProgressRequestBody(
                            byteImage,
                            new ProgressRequestBody.UploadCallbacks() {
                                @Override
                                public void onProgressUpdate(int percentage) {
                                    // The adapter is notified on every progress step, so the tile
                                    // redraws its percentage as the upload goes on.
                                    newPhoto.progress = percentage;
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onError() {

                                }

                                @Override
                                public void onFinish() {
                                    newPhoto.progress = 100;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                    );

                    RestClient.get().createPhoto(accessToken, "5", s.id, null, imageRequestBody, image, "").enqueue(new Callback<ResponseWrapper<Photo>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<Photo>> call, Response<ResponseWrapper<Photo>> response) {
                            if (isAdded()) {
                                if (!Utility.isEmpty(response)) {
                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        Photo tempPhoto = response.body().getData();

                                        if (!Utility.isEmpty(tempPhoto)) {
                                            newPhoto.id = tempPhoto.id;
                                            newPhoto.image = tempPhoto.image;
                                            newPhoto.isLoading = false;

                                            Toast.makeText(getActivity(), getString(R.string.upload_successful), Toast.LENGTH_SHORT).show();
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        Utility.displayErrors(getActivity(), response, true);
                                    }
                                } else {
                                    Utility.displayErrors(getActivity(), null, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<Photo>> call, Throwable t) {
                            if (isAdded()) {
                                if (!Utility.isEmpty(t)) {
                                    t.printStackTrace();
                                }

                                Utility.displayErrors(getActivity(), null, t, false);
                            }
                        }
                    });
                }
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Sends rescheduleStart and the booking's addressId through updateBooking, with _method PUT,
     * and needs onActivityResult to have set rescheduleStart first. On success it reloads and sets
     * RESULT_OK but posts no BookingStatusChangedEvent, so the status timer keeps running until
     * onPause.
     */
    public void rescheduleAppointment() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                progress.setVisibility(View.VISIBLE);
                edit.setVisibility(View.GONE);
                checkout.setVisibility(View.GONE);
                report.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
                reschedule.setVisibility(View.GONE);
                toVoid.setVisibility(View.GONE);
                void_instructions.setVisibility(View.GONE);

                Map<String, String> params = new VaniHashMap<>();

                params.put("access_token", accessToken);
                params.put("professional_id", AppSettings.getCurrentProUserId());
                params.put("address_id", ((Appointment)s).addressId);
                params.put("start", rescheduleStart);
                params.put("_method", "PUT");

                RestClient.get().updateBooking(s.id, params).enqueue(new Callback<ResponseWrapper<Appointment>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                        if (isAdded()) {
                            progress.setVisibility(View.GONE);
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    getActivity().setResult(Activity.RESULT_OK);
                                    loadAppointment();
                                } else {
                                    Utility.displayErrors(getActivity(), response, true);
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
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Renders the bold title followed by " x" and the quantity, adding a line break and the
     * description when showDescription is true; "Cut" with quantity 2 shows bold Cut then x2. The
     * parameter s hides the field s inside this method.
     */
    public void setTextViewServiceInfo(TextView v, Service s, boolean showDescription) {
        if (showDescription) {
            v.setText(Html.fromHtml("<b>" + s.title + "</b> x" + s.quantity + "<br />" + (Utility.isEmpty(s.description) ? "" : s.description)));
        } else {
            v.setText(Html.fromHtml("<b>" + s.title + "</b> x" + s.quantity));
        }
    }

    /**
     * Hides all three boxes and resets every tab to link-colored text on a transparent background,
     * then highlights one: 0 is booking, 1 is client and any other value is photos.
     */
    public void setPage(int position) {
        int linkColor = ContextCompat.getColor(getActivity(), R.color.linkColor);

        booking_box.setVisibility(View.GONE);
        client_box.setVisibility(View.GONE);
        photos_box.setVisibility(View.GONE);

        booking_tabs.setTextColor(linkColor);
        client_tabs.setTextColor(linkColor);
        photos_tabs.setTextColor(linkColor);

        booking_tabs.setBackgroundColor(Color.TRANSPARENT);
        client_tabs.setBackgroundColor(Color.TRANSPARENT);
        photos_tabs.setBackgroundColor(Color.TRANSPARENT);

        if (position == 0) {
            booking_box.setVisibility(View.VISIBLE);

            booking_tabs.setTextColor(Color.WHITE);
            booking_tabs.setBackgroundColor(linkColor);
        } else if (position == 1) {
            client_box.setVisibility(View.VISIBLE);

            client_tabs.setTextColor(Color.WHITE);
            client_tabs.setBackgroundColor(linkColor);
        } else {
            photos_box.setVisibility(View.VISIBLE);

            photos_tabs.setTextColor(Color.WHITE);
            photos_tabs.setBackgroundColor(linkColor);
        }
    }

    /**
     * Expanded, it shows the base and additional prices, and the housecall price only when
     * housecall is set and priceHousecall is above 0. Collapsed, it hides all three rows. For an
     * item that is not an Appointment, expanding changes nothing.
     */
    public void setPriceBox(boolean visible) {
        if (visible) {
            if(s instanceof Appointment) {
                Appointment appointment = (Appointment)s;

                base_price_box.setVisibility(View.VISIBLE);
                base_price.setText(appointment.priceServiceDisplay);

                additional_price_box.setVisibility(View.VISIBLE);
                additional_price.setText(appointment.priceAdditionalDisplay);

                if(appointment.housecall && (appointment.priceHousecall > 0)) {
                    housecall_price_box.setVisibility(View.VISIBLE);
                    housecall_price.setText(String.valueOf(appointment.priceHousecallDisplay));
                } else {
                    housecall_price_box.setVisibility(View.GONE);
                }
            }
        } else {
            base_price_box.setVisibility(View.GONE);
            additional_price_box.setVisibility(View.GONE);
            housecall_price_box.setVisibility(View.GONE);
        }
    }

    /**
     * On one device model, identified through AppSettings.getDeviceName, the map frame is hidden
     * instead of creating the map fragment. Otherwise the child fragment in R.id.gmap is replaced,
     * so repeated renders swap in a new map rather than adding another.
     */
    public void displayMap() {

        if (AppSettings.getDeviceName().equals("samsung SM-N9005")) {
            gmapFrame.setVisibility(View.GONE);
        } else {
            gmapFragment = ASupportMapFragment.create(pro, gmap);
            getChildFragmentManager().beginTransaction().replace(R.id.gmap, gmapFragment).commit();

            // Tapping the map frame opens GMAPS_URL with the coordinates held in pro, in whichever
            // app handles the view intent.
            gmapFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(GMAPS_URL + pro.service_address_display.latitude + "," + pro.service_address_display.longitude));

                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Stops the per-second status refresh; onResume starts it again if the appointment still has
     * action 0.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(timer != null) {
            timer.removeCallbacks(timerRunnable);
            timerRunnable = null;
            timer = null;
        }
    }

    /**
     * Unregisters before calling super.onStop, ending the event delivery that onStart began, so no
     * event handler touches the views while the fragment is stopped.
     */
    @Override
    public void onStop() {
        // Unregister
        EventBus.getDefault().unregister(this);

        super.onStop();
    }
}
