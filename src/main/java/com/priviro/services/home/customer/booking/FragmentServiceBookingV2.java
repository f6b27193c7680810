/*
 * Runs a booking screen. The customer picks a day, a time slot and a place for one professional's
 * services or deal, sees a price calculated by the server (with an optional coupon and link point
 * redemption), and submits the booking. Input arrives as sticky EventBus events, one for a plain
 * service booking and one for a deal booking, which fill the professional, service and deal
 * fields. loadArtistLocation then leads to prepareLayout, preparePrices and loadDateTime; the slot
 * response loads customer addresses and cards, and the address load ends in getPriceCalculation.
 * Click handlers and network callbacks read and overwrite shared fields: chosenDate, chosenTime,
 * chosenLocation, the ChooseObject lists behind the adapters, priceCalculation and coupon.
 * Confirming runs processBooking, which creates the booking, finishes the activity and lets
 * getBooking open the booking detail screen.
 */
package com.priviro.services.home.customer.booking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.event.BookServiceEvent;
import com.priviro.services.event.BookServiceThroughDealCouponEvent;
import com.priviro.services.event.BookingAddressCreatedEvent;
import com.priviro.services.event.CalendarItemSelectedEvent;
import com.priviro.services.event.CouponRedeemedEvent;
import com.priviro.services.event.CreditCardSelectedEvent;
import com.priviro.services.event.RefreshDealDetails;
import com.priviro.services.event.RefreshDealsEvent;
import com.priviro.services.event.RefreshServiceLocationEvent;
import com.priviro.services.home.artist.home.bookings.FragmentProfessionalAppointments;
import com.priviro.services.home.customer.account.wallet.promo.FragmentPromo;
import com.priviro.services.home.settings.account.PaymentAddDialog;
import com.priviro.services.home.settings.account.PaymentListDialog;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Address;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.Campaign;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.CreditCard;
import com.priviro.services.model.Deal;
import com.priviro.services.model.NtucMember;
import com.priviro.services.model.PriceCalculation;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.SearchItemServices;
import com.priviro.services.model.Service;
import com.priviro.services.model.SlotWrapper;
import com.priviro.services.model.Wallet;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.main.FragmentServiceBookingChooseTime;
import com.priviro.services.ui.main.FragmentServiceBookingConfirmation;
import com.priviro.services.ui.professional.FragmentProfessionalMyScheduleMonth;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.HorizontalListView;
import com.priviro.services.view.PriviroBookingDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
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
 * The lists and choices live in fields of the fragment instance, not in the views. Network
 * callbacks therefore write into whatever views are bound when they return, and several of them
 * check isAdded before touching the UI.
 */
public class FragmentServiceBookingV2 extends android.support.v4.app.Fragment {
    /**
     * Shows one entry per day that has open slots. After a slot load, a trailing LOAD_MORE entry
     * can follow the days, and tapping it fetches further days.
     */
    @BindView(R.id.selectDay)
    HorizontalListView selectDate;
    /**
     * Shows the time entries of the chosen day; its adapter is backed by the time list.
     */
    @BindView(R.id.selectTime)
    HorizontalListView selectTime;
    /**
     * Order after loading: the professional's own location first (when it has one), then the
     * customer's house call addresses, then the add-new entry last.
     */
    @BindView(R.id.select_location)
    HorizontalListView selectLocation;
    /**
     * Created in initLists over the dates list, so any change to dates needs notifyDataSetChanged
     * before it shows.
     */
    BoxAdapter dateAdapter;
    BoxAdapter timeAdapter;
    BoxAdapter locationAdapter;
    BoxAdapter paymentAdapter;
    /**
     * Replaces the next button while a price calculation or a booking request is running.
     */
    @BindView(R.id.progress)
    ProgressBar progress;
    /**
     * Shown instead of the main layout while a monthly slot request is running.
     */
    @BindView(R.id.fullProgress)
    View fullProgress;
    @BindView(R.id.dateProgress)
    ProgressBar dateProgress;
    /**
     * Shown while loadLocation fetches the customer's addresses.
     */
    @BindView(R.id.paymentProgress)
    ProgressBar paymentProgress;
    @BindView(R.id.serviceName)
    TextView serviceName;
    @BindView(R.id.selected_day_display)
    TextView selectedDayDisplay;
    @BindView(R.id.notes)
    EditText editNotes;
    /**
     * Key of the chosen day as sent by the slot service; its first four characters are shown as
     * the year. It is the empty string when nothing is chosen, which onNextButtonClick rejects.
     */
    public String chosenDate;
    /**
     * Hour and minute of the chosen slot. ":00" is appended to it when the start time is built, so
     * "14:30" becomes "14:30:00" after the date.
     */
    public String chosenTime;
    /**
     * Sorted day entries, each carrying its times in child. The last entry may be the LOAD_MORE
     * placeholder, which has no real date.
     */
    ArrayList<ChooseObject> dates;
    /**
     * Filled with clear and addAll, never reassigned, because timeAdapter holds this same list
     * object.
     */
    ArrayList<ChooseObject> time;
    /**
     * Entries the location click handler reads by position; the add-new entry must stay last
     * because the last position opens the address screen.
     */
    ArrayList<ChooseObject> location;
    ArrayList<CreditCard> cardList;
    /**
     * Set while a createBooking request is in flight so processBooking ignores further calls;
     * onCreateView also uses it to choose between the spinner and the button.
     */
    boolean isLoading;
    @BindView(R.id.next)
    Button next;
    boolean isSuccess;
    /**
     * Placeholder entry for adding an address; shiftAddNewLocationDown finds it by identity to
     * move it back to the end.
     */
    ChooseObject addNewAddress;
    @BindView(R.id.serviceDetails)
    View serviceDetails;
    @BindView(R.id.serviceDetailsDivider)
    View serviceDetailsDivider;
    @BindView(R.id.card_view_deal)
    CardView cardView;
    @BindView(R.id.deal_image)
    ImageView dealImage;
    @BindView(R.id.original_price)
    TextView dealOriginalPrice;
    @BindView(R.id.discounted_price)
    TextView dealDiscountedPrice;
    @BindView(R.id.deal_title)
    TextView dealTitle;
    /**
     * Latest calculateBooking result; null until the first successful response, and read by the
     * price button, the confirmation dialog and processBooking.
     */
    private PriceCalculation priceCalculation;
    CreditCard chosenCard;
    int month;
    int year;
    @BindView(R.id.main)
    View main;
    @BindView(R.id.dateBox)
    View dateBox;
    @BindView(R.id.scroll)
    ScrollView scroll;
    @BindView(R.id.address_desc)
    TextView addressDesc;
    @BindView(R.id.current_card_box)
    View currentCardBox;
    @BindView(R.id.current_card)
    TextView currentCard;
    @BindView(R.id.promo_icon)
    ImageView promoIcon;
    @BindView(R.id.add_promo)
    TextView promoText;
    @BindView(R.id.promo_next)
    ImageView promoNextIcon;
    @BindView(R.id.promo_box)
    View promoBox;
    @BindView(R.id.promo_divider)
    View promoDivider;
    @BindView(R.id.link_points_toggle)
    View linkPointsToggle;
    @BindView(R.id.link_points_title)
    TextView linkPointsTitle;
    @BindView(R.id.link_points_desc)
    TextView linkPointsDesc;
    @BindView(R.id.ntuc_divider)
    View ntucDivider;
    @BindView(R.id.ntuc_box)
    View ntucBox;
    @BindView(R.id.ntuc_text)
    TextView ntucText;
    @BindView(R.id.ntuc_member_container)
    View ntucMemberContainer;
    @BindView(R.id.service_cancellation_policy)
    TextView service_cancellation_policy;
    @BindView(R.id.service_cancellation_policy_desc)
    TextView service_cancellation_policy_desc;
    @BindView(R.id.service_cancellation_policy_box)
    LinearLayout service_cancellation_policy_box;
    /**
     * Position of the address chosen through the address-created event.
     */
    int chosenLocationPos;
    Bundle args;
    boolean hideLocation;
    /**
     * Request code checked in onActivityResult; a result for it reloads member data and credits.
     */
    private static final int TYPE_NTUC = 133;
    /**
     * Copied from the professional. preparePrices adds it to totalServicePrice while isHouseCall
     * is set, and displayHousecallAddressDesc shows it with trailing decimals cut off when it is a
     * whole number.
     */
    double houseCallSurcharge;
    /**
     * Only the part before the first whitespace is sent as the slot search's end_date.
     */
    String dealEndAt;
    String service_cancellation;
    String service_cancellation_desc;
    /**
     * A deal's slot search starts at this time or at the present, whichever is later.
     */
    String dealStartAt;
    String userCreditsDisplay;
    /**
     * Service ids of the loaded deal. Request maps key them service_ids[0], service_ids[1] and so
     * on, so they replace regular services stored under the same keys.
     */
    List<String> dealServices;
    Double userCredits;
    double creditsRemaining;
    /**
     * When set, services holds SearchItemServices objects and only the first one is sent to the
     * server.
     */
    private boolean fromSearch;
    public boolean toReturn;
    /**
     * True between onPause and onResume; addPayment skips showing its dialog then, since a dialog
     * fragment shown after state is saved throws.
     */
    boolean isPaused;
    String concatenatedServiceNames;
    Professional professional;
    String proId;
    String proName;
    /**
     * Whether the selected location counts as a house call. It is recomputed on every location
     * change and combined with hasHouseCall to build is_housecall.
     */
    boolean isHouseCall;
    /**
     * Whether the professional offers house calls at all. When false, loadLocation fetches no
     * customer addresses and location taps are ignored.
     */
    boolean hasHouseCall;
    String creditsRemainingDisplay;
    private RequestManager requestManager;
    String finalPriceDisplay;
    Double finalPrice;
    Double linkPointCreditUsable;
    String linkPointCreditUsableDisplay;
    Double linkPointUsable;
    Double linkPointBalanceTotal;
    /**
     * Set from the loaded deal; -1 means no deal data yet. Only 1 or -1 lets customer addresses
     * and the add-new entry into the list and lets taps on locations through.
     */
    int acceptHousecall = -1;
    /**
     * Sent as use_credits and picks which payment note text is built on confirmation; turned back
     * on after a card-selection result.
     */
    boolean useCredits = true;
    private NtucMember member;
    /**
     * Reset and rebuilt by preparePrices from the services, plus the house call surcharge at the
     * end.
     */
    double totalServicePrice;
    int totalServiceDuration;
    int totalDuration;
    /**
     * Number of extra months requested through load-more taps and empty-month retries; the
     * load-more entry is offered while it is 12 or less.
     */
    private int count = 0;

    /**
     * The professional's own addresses. When this is empty, every selected location is treated as
     * a house call.
     */
    List<Address> proAddresses;

    List<Service> services;
    /**
     * Comma-joined service ids sent as "services" in the slot request; for ids a and b it is
     * "a,b".
     */
    String serviceIds;

    /**
     * Id of the placeholder day entry; the date click handler matches it to load more days instead
     * of selecting one.
     */
    public static final String LOAD_MORE = "load_more";
    /**
     * Sent as coupon_id whenever dealId is set, taking precedence over coupon.
     */
    String dealCouponId;
    String dealId;
    public String chosenLocation;
    /**
     * Last day covered by the previous slot response; a load-more tap parses it as yyyy-MM-dd and
     * starts the next search from there.
     */
    private String endDate;
    private Deal deal;
    /**
     * Latest monthly slot request, kept so it can be cancelled before a new one starts or when
     * deal data arrives; its failure callback logs a cancelled call without showing an error.
     */
    private Call<ResponseWrapper<SlotWrapper>> apiCall;
    int maxBookingLeadTime;
    /**
     * When false, preparePrices recomputes totals without reloading slots, so a location change
     * keeps the chosen day and time. Nothing in this class sets it back to true, so after the
     * first location pick later preparePrices calls keep the loaded slots.
     */
    private boolean refreshslots = true;
    /**
     * Whether the price button shows the price with link points applied; also sent as use_ntuc
     * when booking.
     */
    boolean useLinkPoints = true;

    /**
     * Makes setupLinkPointsView apply its one-time switch and visibility rules only on the first
     * price result.
     */
    boolean firstLinkPointsLoad = true;


    /**
     * Reloads both the professional's locations and the customer's addresses after clearing the
     * list and the address text. Both requests run at once, and their callbacks rebuild the list.
     */
    @Subscribe(sticky = true)
    public void refreshServiceLocationEvent(RefreshServiceLocationEvent event) {
        if (!Utility.isEmpty(event)) {
            addressDesc.setText("");
            location.clear();
            locationAdapter.notifyDataSetChanged();
            loadArtistLocation();
            loadLocation();
            // Removing the sticky copy stops the event being delivered again on the next register
            // in onStart.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Appends a newly created address as a house call entry and selects it, then updates the
     * address text and the totals without reloading slots.
     */
    @Subscribe(sticky = true)
    public void receiveBookingAddressCreatedEvent(BookingAddressCreatedEvent event) {
        if (!Utility.isEmpty(event)) {
            Address address = event.address;
            if (!Utility.isEmpty(address)) {
                if (Utility.isEmpty(address.notes)) {
                    address.notes = "";
                }
                // A missing full line is built from the address parts, with notes set to "" first
                // so they are not formatted as null.
                if (Utility.isEmpty(address.full)) {
                    address.full = Utility.formatAddress(
                            address.address,
                            address.address2,
                            address.city,
                            address.state,
                            address.postal,
                            address.country, address.notes);
                }
                ChooseObject co = new ChooseObject();
                co.id = address.id;
                co.info = "Housecall: " + address.name;
                co.address = address;
                location.add(co);

                // After the append, the new address and the add-new entry are swapped. [pro, home,
                // add-new] plus new becomes [pro, home, new, add-new].
                shiftAddNewLocationDown();

                // With more than one entry, the new address sits just before the add-new entry
                // (index 2 in the example); when it is the only entry it is at index 0.
                int positionSelected;
                if (location.size() > 1) {
                    positionSelected = location.size() - 2;
                } else {
                    positionSelected = location.size() - 1;
                }

                isHouseCall = Utility.isEmpty(proAddresses)
                        || location.get(positionSelected).address.name.startsWith("Housecall: ") || location.get(positionSelected).info.startsWith("Housecall: ");

                chosenLocationPos = positionSelected;
                chosenLocation = location.get(positionSelected).id;
                locationAdapter.setChosenLocation(chosenLocation);
                locationAdapter.notifyDataSetChanged();
                // Keeps the chosen day and time: preparePrices below then only recomputes totals
                // and the surcharge.
                refreshslots = false;
                displayHousecallAddressDesc(address);
                preparePrices();
                locationAdapter.notifyDataSetChanged();

            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Handles a plain service booking: it copies the professional, services and totals from the
     * event, works out the cancellation policy text, and starts loading the professional's
     * locations.
     */
    @Subscribe(sticky = true)
    public void receiveBookServiceEvent(BookServiceEvent event) {
        if (!Utility.isEmpty(event)) {
            Timber.d("Received book service event");
            professional = event.professional;
            concatenatedServiceNames = event.concatenatedServiceNames;
            totalServicePrice = event.totalServicePrice;
            totalServiceDuration = event.totalServiceDuration;
            totalDuration = event.totalDuration;
            maxBookingLeadTime = event.maxBookingLeadTime;
            services = event.selectedList;
            // Only a true flag sets fromSearch; a later event without it leaves an earlier true
            // value in place.
            if (event.fromSearchResult) fromSearch = true;
            next.setText(getString(R.string.action_book));
            if (!Utility.isEmpty(professional)) {
                proId = professional.id;
                proName = professional.brandname;
                hasHouseCall = professional.houseCall;
                houseCallSurcharge = professional.housecall_surcharge;
                int cancellation = professional.policy;
                String[] policies = getResources().getStringArray(R.array.service_cancellation_policy_array);
                String[] policiesDesc = getResources().getStringArray(R.array.service_cancellation_policy_desc_array);
                // A negative policy value leaves the policy strings null, so prepareLayout hides
                // the policy box; otherwise the value indexes both string arrays.
                if (cancellation > -1) {
                    service_cancellation = getString(R.string.service_cancellation_policy) + " - " + policies[cancellation];
                    service_cancellation_desc = policiesDesc[cancellation];
                }
                hideLocation = professional.maskAddress;
                loadArtistLocation();
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Handles a deal booking. It copies the professional and the deal coupon and time window,
     * fetches the deal, and loads the professional's locations; professional must be non-null here
     * because its fields are read directly.
     */
    @Subscribe(sticky = true)
    public void receiveServiceBookThroughDeal(BookServiceThroughDealCouponEvent event) {
        if (!Utility.isEmpty(event)) {
            dealCouponId = event.dealCouponId;
            dealId = event.dealId;
            dealStartAt = event.startAt;
            dealEndAt = event.endAt;
            professional = event.professional;
            proId = professional.id;
            proName = professional.brandname;
            hasHouseCall = professional.houseCall;
            houseCallSurcharge = professional.housecall_surcharge;
            int cancellation = professional.policy;
            String[] policies = getResources().getStringArray(R.array.service_cancellation_policy_array);
            String[] policiesDesc = getResources().getStringArray(R.array.service_cancellation_policy_desc_array);
            if (cancellation > -1) {
                service_cancellation = getString(R.string.service_cancellation_policy) + " - " + policies[cancellation];
                service_cancellation_desc = policiesDesc[cancellation];
            }
            // The deal response fills acceptHousecall and dealServices and then runs
            // preparePrices, which needs the deal before it can join service ids.
            getDeal(dealId);
            next.setText(getString(R.string.book));
            hideLocation = professional.maskAddress;
            loadArtistLocation();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * One selectable entry in the day, time or location list. A day entry carries its times in
     * child, and a location entry carries its Address.
     */
    public class ChooseObject implements Comparable<ChooseObject> {
        public static final String TYPE_NEW = "ADD_NEW";
        public String id;
        public String info;
        public String info2;
        ArrayList<ChooseObject> child;
        boolean isChosen;
        public Address address;

        /**
         * Compares ids as strings, so sorting days and times follows the text of their keys; a
         * null id would throw here.
         */
        @Override
        public int compareTo(@NonNull ChooseObject another) {
            return id.compareTo(another.id);
        }
    }

    /**
     * Arguments are required: onCreateView finishes the activity when they are missing.
     */
    public static FragmentServiceBookingV2 create(Bundle args) {
        FragmentServiceBookingV2 frame = new FragmentServiceBookingV2();
        frame.setArguments(args);
        return frame;
    }

    /**
     * Binds the views, wires the three list click handlers and the link point switch, creates the
     * lists and adapters, and may run prepareLayout once; it also requests member data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppSettings.suppressKeyboard(getActivity());
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.frame_title_book_services_schedule);
        View root = inflater.inflate(R.layout.frame_professional_booking_v2, container, false);

        // Views must be bound before any sticky event arrives, which works because onStart
        // registers with the event bus after this method returns.
        ButterKnife.bind(this, root);

        requestManager = Glide.with(this);

        args = getArguments();

        // Without arguments the activity finishes. The rest of the setup is skipped and the
        // unbound list fields stay null.
        if (args == null) {
            getActivity().finish();
        } else {

            // Restores the spinner when a booking request is still running from before the view
            // was recreated.
            if (isLoading) {
                progress.setVisibility(View.VISIBLE);
                next.setVisibility(View.GONE);
            } else {
                progress.setVisibility(View.GONE);
                next.setVisibility(View.VISIBLE);
            }

            editNotes.addTextChangedListener(new TextWatcher() {
                int flag = 0;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (flag == 0) {
                        flag++;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // A tap on a day either fetches more days (the placeholder) or selects that day and
            // its first time.
            selectDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (dates.get(position).id.equals(LOAD_MORE)) {
                        count++;
                        Calendar now = Calendar.getInstance();
                        // Without a stored end date, or when it fails to parse, the next search
                        // starts from today.
                        if (!Utility.isEmpty(endDate)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            try {
                                now.setTime(sdf.parse(endDate));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // loadMore true makes loadDateTime drop the trailing placeholder first and
                        // append the new days after the existing ones.
                        loadDateTime(now, 0, true);
                    } else {
                        chosenDate = dates.get(position).id;
                        dateAdapter.setChosenDate(chosenDate);
                        dateAdapter.notifyDataSetChanged();
                        // Shows the formatted day text followed by the first four characters of
                        // its key as the year.
                        selectedDayDisplay.setText(dates.get(position).info + " " + dates.get(position).id.substring(0, 4));
                        // The previous time belongs to another day, so it is cleared before the
                        // new day's times are copied in.
                        chosenTime = "";
                        time.clear();
                        time.addAll(dates.get(position).child);
                        timeAdapter.notifyDataSetChanged();
                        if (!timeAdapter.isEmpty()) {
                            selectTime.setSelection(0);
                            chosenTime = timeAdapter.getItem(0).id;
                        }
                    }

                }
            });

            // A tap on a time only changes chosenTime; price and location are unaffected.
            selectTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    chosenTime = time.get(position).id;
                    timeAdapter.setChosenTime(chosenTime);
                    timeAdapter.notifyDataSetChanged();
                    FragmentServiceBookingChooseTime.trackHasTime(getActivity(), proId);
                }
            });

            // Ignores taps when the professional has no house calls or a loaded deal rules them
            // out (acceptHousecall other than 1 or -1).
            selectLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!hasHouseCall || (!(acceptHousecall == 1 || acceptHousecall == -1)))
                        return;
                    // The last position is the add-new entry, which opens the address creation
                    // screen instead of selecting anything.
                    if (position == location.size() - 1) {
                        gotoLocationSearch();
                    } else {
                        chosenLocation = location.get(position).id;
                        locationAdapter.setChosenLocation(chosenLocation);
                        locationAdapter.notifyDataSetChanged();
                        // An entry is a house call when the professional has no own address or
                        // when its name or label carries the "Housecall: " prefix that
                        // loadLocation and the address-created event add; the name check is
                        // skipped for entries without a name.
                        if (!Utility.isEmpty(location.get(position).address.name)) {
                            isHouseCall =
                                    Utility.isEmpty(proAddresses) ||
                                            location.get(position).address.name.startsWith("Housecall: ")
                                            || location.get(position).info.startsWith("Housecall: ");
                        } else {
                            isHouseCall = Utility.isEmpty(proAddresses) || location.get(position).info.startsWith("Housecall: ");
                        }
                        // The professional's entry holds the Address taken from proAddresses, so
                        // every selectable entry has one here.
                        Address address = location.get(position).address;
                        displayHousecallAddressDesc(address);
                        // Keeps the loaded slots, then asks the server for a new price because
                        // is_housecall may have changed.
                        refreshslots = false;
                        getPriceCalculation();
                    }
                }
            });

            // Must run before prepareLayout, which reads the lists and sets selections on the
            // adapters' views.
            initLists();

            // A "json" argument equal to "isBooking" (any case) skips this early prepareLayout;
            // loadArtistLocation runs it later in either case.
            if (args.containsKey("json")) {
                String json = args.getString("json", "");
                if (Utility.isEmpty(json) || !"isBooking".equalsIgnoreCase(json)) {
                    prepareLayout();
                }
            } else {
                prepareLayout();
            }

            // Toggling only changes which price the button shows; no new price is requested.
            Switch switchLinkPoints = (Switch) ntucBox.findViewById(R.id.link_points_toggle);
            switchLinkPoints.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    useLinkPoints = isChecked;
                    prepareButtonPrice();
                }
            });

            getNtucMemberData();
        }
        return root;
    }

    /**
     * Asks the server for the booking price with the current services, coupon or deal coupon, and
     * house call flag. It stores the result and then refreshes the link point view and the price
     * button.
     */
    public void getPriceCalculation() {
        progress.setVisibility(View.VISIBLE);
        next.setVisibility(View.GONE);

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                String isHousecallText;
                // Both the professional's offer and the chosen location must be house calls for
                // "1" to be sent.
                if (hasHouseCall && isHouseCall) {
                    isHousecallText = "1";
                } else {
                    isHousecallText = "0";
                }
                // Search results send only their first service; otherwise services are keyed by
                // index as service_ids[0], service_ids[1] and so on.
                HashMap<String, String> serviceIds = new HashMap<>();
                if (!Utility.isEmpty(services)) {
                    if (fromSearch) {
                        serviceIds.put("service_ids[0]", ((SearchItemServices) services.get(0)).id);
                    } else {
                        for (int i = 0; i < services.size(); i++) {
                            serviceIds.put("service_ids[" + i + "]", services.get(i).id);
                        }
                    }
                }
                // Written after the regular services, so a deal's ids replace those with the same
                // index.
                if (!Utility.isEmpty(dealServices)) {
                    for (int i = 0; i < dealServices.size(); i++) {
                        serviceIds.put("service_ids[" + i + "]", dealServices.get(i));
                    }
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", accessToken);
                params.put("user_id", AppSettings.getCurrentUserId());
                // A user coupon is sent only when there is no deal; with a deal the deal coupon is
                // sent instead.
                if (!Utility.isEmpty(coupon) && Utility.isEmpty(dealId)) {
                    params.put("coupon_id", coupon.id);
                } else if (!Utility.isEmpty(dealId)) {
                    params.put("coupon_id", dealCouponId);
                }
                params.put("professional_id", proId);
                // Sent as "1" whatever the switch says, so the result always includes the link
                // point figures; the switch only affects the button text and the booking request.
                params.put("use_ntuc", "1");
                params.put("is_housecall", isHousecallText);
                // The progress spinner stays visible if the token request fails, because only the
                // request callbacks hide it.
                RestClient.get().calculateBooking(params, serviceIds).enqueue(new Callback<ResponseWrapper<PriceCalculation>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<PriceCalculation>> call, Response<ResponseWrapper<PriceCalculation>> response) {
                        progress.setVisibility(View.GONE);
                        next.setVisibility(View.VISIBLE);
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful()) {
                                if (!Utility.isEmpty(response.body())) {
                                    priceCalculation = response.body().getData();
                                    // Link point fields must be set before the button text, since
                                    // the switch changes made there can call prepareButtonPrice
                                    // through its listener.
                                    setupLinkPointsView();
                                    prepareButtonPrice();
                                }
                            } else {
                                Utility.displayErrors(getActivity(), response, true);
                            }
                        } else {
                            Utility.displayErrors(getActivity(), null, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<PriceCalculation>> call, Throwable t) {
                        progress.setVisibility(View.GONE);
                        next.setVisibility(View.VISIBLE);
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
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
     * Copies the price result into fields and fills the link point title and description. It turns
     * the switch on or off by how many points can be used.
     */
    public void setupLinkPointsView() {
        // On the first result only, the switch starts off when less than 1 of credit can be
        // redeemed, and the whole box is hidden when the balance is below 1.
        if (firstLinkPointsLoad) {
            if (priceCalculation.linkPointCreditUsable < 1) {
                Switch switchLinkPoints = (Switch) ntucBox.findViewById(R.id.link_points_toggle);
                switchLinkPoints.setChecked(false);
            }

            if (priceCalculation.linkPointBalanceTotal < 1) {
                ntucBox.setVisibility(View.GONE);
                ntucDivider.setVisibility(View.GONE);
            }

            firstLinkPointsLoad = false;
        }

        // Shown with two decimals: a balance of 250.5 reads "250.50 LinkPoints Available".
        userCredits = priceCalculation.userCredits;
        userCreditsDisplay = priceCalculation.userCreditsDisplay;
        finalPrice = priceCalculation.finalPrice;
        finalPriceDisplay = priceCalculation.finalPriceDisplay;

        linkPointBalanceTotal = priceCalculation.linkPointBalanceTotal;
        linkPointCreditUsable = priceCalculation.linkPointCreditUsable;
        linkPointCreditUsableDisplay = priceCalculation.linkPointCreditUsableDisplay;
        linkPointUsable = priceCalculation.linkPointUsable;

        String titleToDisplay = String.format(Locale.getDefault(), "%.2f", linkPointBalanceTotal) + " LinkPoints Available";
        String descToDisplay = "Redeem " + String.format(Locale.getDefault(), "%.2f", linkPointUsable) + " LinkPoints for " + linkPointCreditUsableDisplay;

        linkPointsTitle.setText(titleToDisplay);
        linkPointsDesc.setText(descToDisplay);

        // Below 1 usable point redemption is forced off and the toggle stops taking clicks;
        // otherwise it is switched on again on each result, replacing the user's earlier choice.
        if (priceCalculation.linkPointUsable < 1) {
            useLinkPoints = false;
            Switch switchLinkPoints = (Switch) linkPointsToggle.findViewById(R.id.link_points_toggle);
            switchLinkPoints.setChecked(false);
            linkPointsToggle.setClickable(false);
        } else {
            useLinkPoints = true;
            Switch switchLinkPoints = (Switch) linkPointsToggle.findViewById(R.id.link_points_toggle);
            switchLinkPoints.setChecked(true);
            linkPointsToggle.setClickable(true);
        }
    }

    /**
     * Registering delivers any pending sticky booking or address events to the subscribers above
     * right away.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Picks up a coupon chosen on another screen through a pending CouponRedeemedEvent. It then
     * updates the promo row and the price.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;

        CouponRedeemedEvent couponRedeemedEvent = EventBus.getDefault().getStickyEvent(CouponRedeemedEvent.class);
        if (!Utility.isEmpty(couponRedeemedEvent)) {
            coupon = couponRedeemedEvent.coupon;
            EventBus.getDefault().removeStickyEvent(couponRedeemedEvent);
            // A coupon whose creditsTotal is above zero is not kept; toggleCoupon then shows the
            // no-coupon state.
            if (coupon.creditsTotal > 0) coupon = null;
            toggleCoupon();
        }
    }

    /**
     * Checks that a day, time and location are chosen, in that order, and shows the first missing
     * one as a toast. It then opens the confirmation dialog, and confirming there runs
     * processBooking.
     */
    @OnClick(R.id.next)
    public void onNextButtonClick() {
        // These fields start as "" in initLists, so the length checks work before anything is
        // chosen.
        if (chosenDate.length() == 0) {
            Toast.makeText(getActivity(), R.string.error_missing_choose_date, Toast.LENGTH_SHORT).show();
            return;
        }
        if (chosenTime.length() == 0) {
            Toast.makeText(getActivity(), R.string.error_missing_choose_time, Toast.LENGTH_SHORT).show();
            return;
        }
        if (chosenLocation.length() == 0) {
            Toast.makeText(getActivity(), R.string.error_missing_location, Toast.LENGTH_SHORT).show();
            return;
        }

        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy, EEEE, h:mm a", Locale.getDefault());

        int redColor = ContextCompat.getColor(getActivity(), R.color.red);
        String cc_payment_notification;
        if (useCredits) {
            cc_payment_notification = Utility.getInstance().formatStringColor(
                    getString(R.string.cc_payment_with_credits_notification), redColor);
        } else {
            cc_payment_notification = Utility.getInstance().formatStringColor(
                    getString(R.string.cc_payment_notification), redColor);
        }

        String desc;

        if (Utility.isEmpty(proName)) {
            proName = getString(R.string.confirm_booking_no_professional);
        }

        if (!Utility.isEmpty(dealId)) {
            desc = String.format(
                    getString(R.string.confirmBookingThoughDealDesc),
                    proName,
                    df.format(AppSettings.parseDate(chosenDate + ' ' + chosenTime + ":00")));
            desc = desc + "<br/><br/>" + getString(R.string.addition_info);
            desc = desc.replace("\n", "<br/>");
        } else {
            desc = String.format(
                    getString(R.string.confirmBookingDesc),
                    totalServicePrice,
                    df.format(AppSettings.parseDate(chosenDate + ' ' + chosenTime + ":00")),
                    proName);
            desc = desc + "<br/><br/>" + cc_payment_notification;
            desc = desc.replace("\n", "<br/>");
        }


        // Date and time are joined to "key hh:mm:00" and parsed; a time of "14:30" is shown in the
        // dialog as "02:30 PM".
        Date parseDate = AppSettings.parseDate(chosenDate + ' ' + chosenTime + ":00");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        final String bookingDate = dateFormat.format(parseDate);
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        final String bookingStartTime = timeFormat.format(parseDate);

        // professional must be set by one of the booking events before this point, because its
        // username and cash back percentage are read.
        PriviroBookingDialog.create(getContext())
                .setTitle(String.format(getString(R.string.confirm_your_booking_with), professional.username))
                .setCashBackEligible(professional.cashBackPercentageNormalBooking, dealId)
                .setBookingDetails(
                        bookingDate,
                        bookingStartTime,
                        String.valueOf(addressDesc.getText()),
                        String.format("Pay at store"),
                        priceCalculation,
                        !Utility.isEmpty(dealId),
                        useLinkPoints,
                        null
                )
                .setPositiveButton(null, new PriviroBookingDialog.OnClick() {
                    @Override
                    public void onClick(PriviroBookingDialog dialog, View which) {
                        dialog.dismiss();

                        // An empty card string is passed; on success the deal list and deal
                        // details screens get sticky refresh events.
                        processBooking("", new FragmentServiceBookingConfirmation.OnBookingCompleted() {
                            @Override
                            public void onBookingCompleted(boolean status) {
                                if (status) {
                                    EventBus.getDefault().postSticky(new RefreshDealsEvent());
                                    EventBus.getDefault().postSticky(new RefreshDealDetails());
                                }
                            }
                        });

                    }
                }).setNegativeButton(null, new PriviroBookingDialog.OnClick() {
            @Override
            public void onClick(PriviroBookingDialog dialog, View which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Without a coupon the row opens the coupon picker; with one, a tap removes it and
     * recalculates the price.
     */
    @OnClick(R.id.promo_box)
    public void onClickPromoBox() {
        if (Utility.isEmpty(coupon)) {
            getCoupons(false);
        } else {
            coupon = null;
            toggleCoupon();
        }
    }

    @OnClick(R.id.ntuc_member_container)
    public void onClickNtucMemberContainer() {
    }

    /**
     * Creates each list only once, so choices survive a view recreation while the fragment
     * instance lives. The adapters are recreated on every call with the current choices.
     */
    private void initLists() {
        // A new list also resets its choice to "", which the validation in onNextButtonClick
        // relies on.
        if (dates == null) {
            dates = new ArrayList<>();
            chosenDate = "";
        }
        if (time == null) {
            time = new ArrayList<>();
            chosenTime = "";
        }
        if (location == null) {
            location = new ArrayList<>();
            chosenLocation = "";
        }
        if (cardList == null) {
            cardList = new ArrayList<>();
        }
        // The three adapters share the constructor; the last argument selects which list kind each
        // one shows.
        dateAdapter = new BoxAdapter(getActivity(), 0, dates, chosenDate, chosenTime, chosenLocation, 1);
        selectDate.setAdapter(dateAdapter);

        timeAdapter = new BoxAdapter(getActivity(), 0, time, chosenDate, chosenTime, chosenLocation, 2);
        selectTime.setAdapter(timeAdapter);

        locationAdapter = new BoxAdapter(getActivity(), 0, location, chosenDate, chosenTime, chosenLocation, 3);
        selectLocation.setAdapter(locationAdapter);
    }

    /**
     * Swaps the add-new entry with the current last entry so it stays last after an append;
     * nothing happens when it is absent.
     */
    private void shiftAddNewLocationDown() {
        if (!Utility.isEmpty(addNewAddress) && location.contains(addNewAddress)) {
            int pos = location.indexOf(addNewAddress);
            Collections.swap(location, (location.size() - 1), pos);
        }
    }

    /**
     * Replaces line breaks in the professional's address names with "<br>" so multi-line names
     * keep their breaks in the list.
     */
    private void processProAddresses() {
        for (Address a : proAddresses) {
            if (!Utility.isEmpty(a.name))
                a.name = a.name.replace("\n", "<br>");
        }
    }

    /**
     * Fetches the deal, stores its house call rule and service ids, and rebuilds prices and slots.
     * Failures and token errors are ignored.
     */
    private void getDeal(final String dealId) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getDealDetails(dealId, accessToken, AppSettings.getCurrentUserId()).enqueue(new Callback<ResponseWrapper<Deal>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Deal>> call, Response<ResponseWrapper<Deal>> response) {
                        if (!Utility.isEmpty(response) && response.isSuccessful() && !Utility.isEmpty(response.body())) {
                            // A slot request started before the deal arrived used no deal service
                            // ids, so it is cancelled; preparePrices starts a fresh one.
                            if (!Utility.isEmpty(apiCall)) {
                                apiCall.cancel();
                            }
                            deal = response.body().getData();
                            acceptHousecall = deal.acceptHousecall;
                            dealServices = deal.serviceList;
                            preparePrices();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Deal>> call, Throwable t) {

                    }
                });
            }

            @Override
            public void failure(String msg) {

            }
        });
    }

    /**
     * Fetches the professional's own addresses by professional id. Both a response and a network
     * failure go on to updateLocationUI and prepareLayout, so the screen continues even without
     * them.
     */
    private void loadArtistLocation() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getUserAddresses(accessToken, null, proId, null).
                        enqueue(new Callback<ResponseWrapper<List<Address>>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<List<Address>>> call, Response<ResponseWrapper<List<Address>>> response) {
                                if (!Utility.isEmpty(response) &&
                                        response.isSuccessful() &&
                                        !Utility.isEmpty(response.body())) {
                                    // A response that is not successful leaves proAddresses
                                    // unchanged and skips the layout step.
                                    proAddresses = response.body().getData();

                                    if (!Utility.isEmpty(proAddresses)) {
                                        processProAddresses();
                                    }
                                    // The professional's entry must be in place before
                                    // prepareLayout selects position 0 of the location list.
                                    updateLocationUI();
                                    prepareLayout();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<List<Address>>> call, Throwable t) {
                                if (!Utility.isEmpty(t)) {
                                    t.printStackTrace();
                                }
                                updateLocationUI();
                                prepareLayout();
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
     * Loads the current user's member record and passes whether it is activated and
     * mobile-verified to addNtucView. The fragment must be added before the request and again when
     * it returns.
     */
    private void getNtucMemberData() {
        if (isAdded()) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    RestClient.get().getNtucMemberData(
                            AppSettings.getCurrentUserId(),
                            accessToken)
                            .enqueue(new Callback<ResponseWrapper<List<NtucMember>>>() {
                                @Override
                                public void onResponse(
                                        Call<ResponseWrapper<List<NtucMember>>> call,
                                        Response<ResponseWrapper<List<NtucMember>>> response) {
                                    if (isAdded() && !Utility.isEmpty(response) && response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        List<NtucMember> ntucMemberList = response.body().getData();
                                        if (!Utility.isEmpty(ntucMemberList)) {
                                            // Only the first record of the list is used.
                                            member = ntucMemberList.get(0);
                                            addNtucView(!Utility.isEmpty(member.activatedAt) && !Utility.isEmpty(member.mobileNoVerifiedAt));
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(
                                        Call<ResponseWrapper<List<NtucMember>>> call,
                                        Throwable t) {
                                    if (isAdded()) {
                                        Utility.displayErrors(getContext(), null, t, true);
                                    }
                                }
                            });
                }

                @Override
                public void failure(String msg) {
                    if (isAdded()) {
                        Throwable t = new Throwable(msg);
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                }
            });

        }
    }

    /**
     * The member container is hidden in both cases; only toShow also fills the member text.
     */
    private void addNtucView(boolean toShow) {
        if (toShow) {
            ntucMemberContainer.setVisibility(View.GONE);
            ntucText.setText(Html.fromHtml(getString(R.string.ntuc_booking_text)));
        } else {
            ntucMemberContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the button text from the latest price. With link points the server's display string is
     * used; without them the raw final price is formatted.
     */
    private void prepareButtonPrice() {
        String priceString = null;

        if (!Utility.isEmpty(priceCalculation)) {
            if (useLinkPoints) {
                priceString = priceCalculation.finalPriceDisplay;
            } else {
                // Formatted with two decimals: a final price of 45.5 shows as "$45.50 - BOOK NOW &
                // PAY LATER".
                priceString = "$" + String.format(Locale.getDefault(), "%.2f", priceCalculation.finalPrice);
            }
        }

        final String finalPrice = priceString;
        String creditCardChargedString = finalPrice + " - BOOK NOW & PAY LATER";

        next.setText(creditCardChargedString);
    }

    /**
     * Selects the first day, time and location, shows or hides the cancellation policy, and
     * auto-applies a coupon. It also rebuilds prices and records tracking for the professional. It
     * returns early when the fragment is no longer added, since it is called from network
     * callbacks.
     */
    private void prepareLayout() {
        if (isAdded()) {
            // Sets chosen values without touching the adapters' highlights; the slot and address
            // callbacks set those.
            if (!dates.isEmpty()) {
                selectDate.setSelection(0);
                chosenDate = dates.get(0).id;
            }
            if (!time.isEmpty()) {
                selectTime.setSelection(0);
                chosenTime = time.get(0).id;
            }
            if (!location.isEmpty()) {
                selectLocation.setSelection(0);
                chosenLocation = location.get(0).id;
            }

            // A policy text is set only when the professional's policy value is not negative.
            if (service_cancellation == null || service_cancellation.isEmpty()) {
                service_cancellation_policy_box.setVisibility(View.GONE);
            } else {
                service_cancellation_policy.setText(service_cancellation);
                service_cancellation_policy_desc.setText(service_cancellation_desc);
            }

            // Runs before toggleCoupon, whose price request goes out without a coupon; the coupon
            // lookup's own toggleCoupon call later requests the price again with it.
            getCoupons(true);
            toggleCoupon();
            preparePrices();
            Utility.trackHasAccount(getActivity(), proId);
            Utility.trackHasMobile(getActivity(), proId);
        }
    }

    /**
     * Fetches a month of open slots from a start day and turns the keys into day entries with
     * sorted time children. A month with no days moves the start one month ahead, up to 12 times.
     * loadMore appends to the existing days instead of replacing them.
     */
    private void loadDateTime(Calendar now, final int retries, final boolean loadMore) {

        // With loadMore the last entry must be the placeholder, which is removed here so the new
        // days go in before a new one is added.
        if (loadMore) dates.remove(dates.size() - 1);

        if (now == null) {
            now = Calendar.getInstance();
        }

        final Calendar finalNow;

        // A deal cannot be booked before its start, so the search begins at the later of the deal
        // start and the given time.
        if (!Utility.isEmpty(dealId)) {
            Calendar dealStartTime = java.util.Calendar.getInstance();
            dealStartTime.setTime(AppSettings.parseDate(dealStartAt));
            finalNow = dealStartTime.before(now) ? now : dealStartTime;

            // With no joined ids yet, preparePrices builds them from the deal. When the deal is
            // loaded and refreshslots is on, it also starts its own slot load.
            if (Utility.isEmpty(serviceIds)) {
                preparePrices();
            }
        } else {
            finalNow = now;
        }

        // Formats the start day as yyyy-MM-dd for the "date" parameter.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        final String date = format1.format(finalNow.getTime());


        final Calendar finalNow1 = finalNow;
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {

                // Main content is hidden until the response arrives, so the user cannot pick from
                // stale lists meanwhile.
                dateBox.setVisibility(View.GONE);
                dateProgress.setVisibility(View.VISIBLE);
                main.setVisibility(View.GONE);
                fullProgress.setVisibility(View.VISIBLE);

                HashMap<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                // Comma-joined ids from preparePrices; empty when no services were set.
                params.put("services", serviceIds);
                params.put("date", date);

                if (!Utility.isEmpty(dealId)) {
                    // For a deal end time written as "day time", only the day part is sent,
                    // capping the search at the deal's end.
                    params.put("end_date", dealEndAt.split("\\s+")[0]);
                }

                // Stored before enqueueing so a later preparePrices or deal response can cancel
                // this request.
                apiCall = RestClient.get().getMonthlyOpenSlots(proId, params);

                apiCall.enqueue(new Callback<ResponseWrapper<SlotWrapper>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<SlotWrapper>> call, Response<ResponseWrapper<SlotWrapper>> response) {
                        // Runs on every response, error or not, so the customer addresses and
                        // cards reload with each slot load, load-more included.
                        loadLocation();
                        loadCards();

                        dateBox.setVisibility(View.VISIBLE);
                        dateProgress.setVisibility(View.GONE);
                        main.setVisibility(View.VISIBLE);
                        fullProgress.setVisibility(View.GONE);

                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                if (isAdded()) {
                                    SlotWrapper slotWrapper = response.body().getData();
                                    endDate = slotWrapper.endDate;
                                    // A fresh load replaces the days; a load-more keeps them and
                                    // appends.
                                    if (!loadMore) dates.clear();
                                    if (!Utility.isEmpty(slotWrapper)) {
                                        Map<String, List<String>> slots = slotWrapper.slots;

                                        if (!Utility.isEmpty(slots)) {
                                            // Parses month and year from the first key only; a key
                                            // without a "-" would throw here.
                                            int currMonth = 0;
                                            for (String key : slots.keySet()) {
                                                if (currMonth == 0) {
                                                    String[] keySplit = key.split("-");
                                                    currMonth = Integer.parseInt(keySplit[1]);
                                                    Integer.parseInt(keySplit[0]);
                                                }

                                                // The next batch starts at the previous end date, so
                                                // keys equal to the two last existing days are
                                                // skipped to avoid duplicates. The check needs more
                                                // than two days in the list.
                                                if (loadMore && !Utility.isEmpty(dates) && dates.size() > 2) {
                                                    if (key.equals(dates.get(dates.size() - 2).id) || key.equals(dates.get(dates.size() - 1).id)) {
                                                        continue;
                                                    }
                                                }

                                                ChooseObject date = new ChooseObject();
                                                date.id = key;

                                                // A day is shown as weekday, day and month; the year
                                                // is added separately from the key.
                                                SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM", Locale.getDefault());
                                                date.info = df.format(AppSettings.parseDate(key + " 00:00:00"));
                                                date.child = new ArrayList<>();

                                                // Days whose time list is empty are not added at
                                                // all.
                                                List<String> timings = slots.get(key);
                                                if (!Utility.isEmpty(timings)) {
                                                    for (int i = 0; i < timings.size(); i++) {
                                                        ChooseObject co = new ChooseObject();
                                                        co.id = timings.get(i);

                                                        // A time such as "14:30" is split into 14 and 30 and
                                                        // converted to 12-hour text; its id stays "14:30".
                                                        String[] getTime = timings.get(i).split(":");
                                                        co.info = AppSettings.parseTo12(Integer.parseInt(getTime[0]), Integer.parseInt(getTime[1]));
                                                        date.child.add(co);
                                                    }
                                                    // Times and days are sorted as strings through
                                                    // ChooseObject.compareTo.
                                                    Collections.sort(date.child);
                                                    dates.add(date);
                                                }
                                            }

                                            Collections.sort(dates);
                                            if (dates.size() > 0) {
                                                // Only empty choices are filled, so a load-more
                                                // keeps the current day and time.
                                                if (chosenDate.length() <= 0) {
                                                    chosenDate = dates.get(0).id;
                                                    FragmentProfessionalMyScheduleMonth.trackHasDate(getActivity(), proId);
                                                }
                                                // Fills the time list from the first day and selects
                                                // its first time.
                                                if (chosenTime.length() <= 0) {
                                                    time.clear();
                                                    time.addAll(dates.get(0).child);
                                                    timeAdapter.notifyDataSetChanged();
                                                    if (!timeAdapter.isEmpty()) {
                                                        chosenTime = timeAdapter.getItem(0).id;
                                                        timeAdapter.setChosenTime(chosenTime);
                                                        FragmentServiceBookingChooseTime.trackHasTime(getActivity(), proId);
                                                    }
                                                }
                                            }

                                            // Adds the placeholder after sorting so it stays last.
                                            // It is added only while fewer than 13 extra months
                                            // were requested and the list holds days.
                                            if ((count <= 12) && !dateAdapter.isEmpty()) {
                                                ChooseObject plusButton = new ChooseObject();
                                                plusButton.info = getString(R.string.booking_screen_date_load_more);
                                                plusButton.child = new ArrayList<>();
                                                plusButton.id = LOAD_MORE;
                                                dates.add(plusButton);
                                            }

                                            timeAdapter.notifyDataSetChanged();
                                            // A fresh load re-selects the first day and shows its
                                            // text with the year from the first four characters of
                                            // its key.
                                            if (!dateAdapter.isEmpty()) {
                                                if (!loadMore) {
                                                    chosenDate = dateAdapter.getItem(0).id;
                                                    dateAdapter.setChosenDate(chosenDate);
                                                    selectedDayDisplay.setText(dateAdapter.getItem(0).info + " " + dateAdapter.getItem(0).id.substring(0, 4));
                                                }
                                            } else if (retries < 12) {
                                                finalNow1.add(Calendar.MONTH, 1);
                                                count++;
                                                loadDateTime(finalNow1, retries + 1, false);
                                            }
                                            dateAdapter.notifyDataSetChanged();

                                        }
                                    }
                                }
                            } else {
                                Utility.displayErrors(getActivity(), response, true);
                            }
                        } else {
                            Utility.displayErrors(getActivity(), null, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<SlotWrapper>> call, Throwable t) {
                        // On failure the cards still reload but the addresses do not.
                        loadCards();

                        dateBox.setVisibility(View.VISIBLE);
                        dateProgress.setVisibility(View.GONE);
                        main.setVisibility(View.VISIBLE);
                        fullProgress.setVisibility(View.GONE);

                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                        // Requests cancelled by preparePrices or the deal response land here and
                        // are logged only.
                        if (call.isCanceled()) {
                            Timber.d("MONTHLY SLOT : API CALL CANCELLED");
                        } else {
                            Timber.d("MONTHLY SLOT : API CALL FAILURE");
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
     * Loads the customer's addresses as house call entries after the professional's entry, selects
     * one and adds the add-new entry. It then recalculates the price; it does nothing when the
     * professional offers no house calls.
     */
    private void loadLocation() {

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // Without house calls the list keeps only the professional's entry, and the price
                // comes from the toggleCoupon call in prepareLayout.
                if (hasHouseCall) {
                    paymentProgress.setVisibility(View.VISIBLE);

                    RestClient.get().getUserAddresses(accessToken, AppSettings.getCurrentUserId(), null, null)
                            .enqueue(new Callback<ResponseWrapper<List<Address>>>() {
                                @Override
                                public void onResponse(Call<ResponseWrapper<List<Address>>> call, Response<ResponseWrapper<List<Address>>> response) {
                                    paymentProgress.setVisibility(View.GONE);
                                    // Scrolls to the top once the addresses arrive, whether or not
                                    // the request succeeded.
                                    scroll.fullScroll(ScrollView.FOCUS_UP);
                                    if (!Utility.isEmpty(response)) {
                                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                            List<Address> addresses = response.body().getData();
                                            ChooseObject co = new ChooseObject();

                                            // When the professional has its own address, its entry
                                            // at index 0 is kept and the rest is rebuilt;
                                            // otherwise the list is cleared completely.
                                            if (!Utility.isEmpty(location)) {
                                                if (!Utility.isEmpty(proAddresses)) {
                                                    ChooseObject coMask = location.get(0);
                                                    location.clear();
                                                    location.add(coMask);
                                                } else {
                                                    location.clear();
                                                }
                                            } else {
                                                location.clear();
                                            }

                                            // The "Housecall: " prefix added here is what the
                                            // isHouseCall checks look for later; a nameless
                                            // address gets the default name text after it.
                                            for (int i = 0; i < addresses.size(); i++) {
                                                Address address = addresses.get(i);
                                                if (Utility.isEmpty(address.name)) {
                                                    address.name = "Housecall: " + getString(R.string.address_default);
                                                } else {
                                                    address.name = "Housecall: " + address.name;
                                                }

                                                // Missing fields become "" so the concatenations
                                                // below never insert the text null.
                                                if (Utility.isEmpty(address.floor)) {
                                                    address.floor = "";
                                                }
                                                if (Utility.isEmpty(address.unit)) {
                                                    address.unit = "";
                                                }
                                                if (Utility.isEmpty(address.notes)) {
                                                    address.notes = "";
                                                }
                                                if (Utility.isEmpty(address.full)) {
                                                    address.full = "";
                                                }
                                                // Notes are appended after a line break: full "X"
                                                // with notes "Y" becomes "X<br>Y".
                                                if (!Utility.isEmpty(address.notes)) {
                                                    address.full = address.full + "<br>" + address.notes;
                                                }

                                                co = new ChooseObject();
                                                co.id = address.id;
                                                // The label is the prefixed name, followed by " — "
                                                // and the full address when there is one.
                                                co.info = address.name + (Utility.isEmpty(address.full) ? "" : (" — " + address.full));
                                                co.address = address;
                                                // Addresses are left out when a loaded deal rules
                                                // out house calls.
                                                if (acceptHousecall == 1 || acceptHousecall == -1) {
                                                    location.add(co);
                                                }
                                            }

                                            // A choice already made, such as the professional's
                                            // entry from updateLocationUI, is kept; only an empty
                                            // choice takes the first entry.
                                            if (location.size() > 0) {
                                                if (Utility.isEmpty(chosenLocation)) {
                                                    chosenLocation = location.get(0).id;
                                                    isHouseCall = Utility.isEmpty(proAddresses) ||
                                                            location.get(0).address.name.startsWith("Housecall: ")
                                                            || location.get(0).info.startsWith("Housecall: ");
                                                }
                                                // Finds the chosen entry by id and shows its address
                                                // text with the surcharge when it is a house call.
                                                locationAdapter.setChosenLocation(chosenLocation);
                                                for (int i = 0; i < location.size(); i++) {
                                                    if (chosenLocation.equals(location.get(i).id)) {
                                                        Address address = location.get(i).address;
                                                        displayHousecallAddressDesc(address);
                                                    }
                                                }
                                            }

                                            // Last entry opens the new-address screen when clicked
                                            addNewAddress = new ChooseObject();
                                            addNewAddress.id = "newAddr";
                                            addNewAddress.info = "+ Add new location";
                                            addNewAddress.address = new Address();
                                            if (acceptHousecall == 1 || acceptHousecall == -1) {
                                                location.add(addNewAddress);
                                            }

                                            locationAdapter.notifyDataSetChanged();

                                            // House call status may have changed, so the server
                                            // price is requested again.
                                            getPriceCalculation();
                                        } else {
                                            Utility.displayErrors(getActivity(), response, true);
                                        }
                                    } else {
                                        Utility.displayErrors(getActivity(), null, true);
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<List<Address>>> call, Throwable t) {
                                    paymentProgress.setVisibility(View.GONE);
                                    scroll.fullScroll(ScrollView.FOCUS_UP);
                                    if (!Utility.isEmpty(t)) {
                                        t.printStackTrace();
                                    }
                                    Utility.displayErrors(getActivity(), null, t, false);
                                }
                            });
                }
            }

            @Override
            public void failure(String msg) {
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, t, true);
            }
        });

    }

    /**
     * Shows the given address on one line, prefixed with the house call label and the surcharge
     * when the current location is a house call.
     */
    private void displayHousecallAddressDesc(Address address) {
        String addressDescription = Utility.formatAddress(
                address.address,
                address.address2,
                address.city,
                address.state,
                address.postal,
                address.country,
                address.notes);

        final String finalHouseCallSurchargeDisplay;
        // A whole surcharge drops everything from the first "." of the display text: "$10.00"
        // becomes "$10", while 12.5 keeps "$12.50".
        if (houseCallSurcharge % 1 == 0) {
            finalHouseCallSurchargeDisplay = professional.housecall_surcharge_display.split("\\.")[0];
        } else {
            finalHouseCallSurchargeDisplay = professional.housecall_surcharge_display;
        }

        String houseCallPrice = "(+" + finalHouseCallSurchargeDisplay + ")";

        // House call text reads "<house call label> (+$10) • <address>"; otherwise only the
        // address is shown.
        if (isHouseCall) {
            addressDesc.setText(getString(R.string.housecall) + " " + houseCallPrice + " • " + addressDescription);
        } else {
            addressDesc.setText(addressDescription);
        }
    }

    /**
     * Inserts the first of the professional's addresses at index 0 of the location list and
     * selects it. It uses the address name or a default label and shows the formatted address;
     * other professional addresses are not listed.
     */
    private void updateLocationUI() {
        if (isAdded()) {
            ChooseObject co = new ChooseObject();
            // With no professional address, nothing is inserted and loadLocation later selects the
            // first house call entry.
            if (!Utility.isEmpty(proAddresses)) {
                Address address = proAddresses.get(0);
                co.id = address.id;
                co.address = address;
                if (!Utility.isEmpty(address.name)) {
                    co.info = address.name;
                    location.add(0, co);
                } else {
                    co.info = getString(R.string.artist_location);
                    location.add(0, co);
                }
                // Choosing the professional's location here means loadLocation keeps it as the
                // choice instead of picking a house call address.
                chosenLocation = co.id;
                locationAdapter.setChosenLocation(chosenLocation);
                locationAdapter.notifyDataSetChanged();

                String addressDescription = Utility.formatAddress(
                        address.address,
                        address.address2,
                        address.city,
                        address.state,
                        address.postal,
                        address.country,
                        address.notes
                );
                addressDesc.setText(addressDescription);
            }
        }
    }

    /**
     * Recomputes the service totals and the comma-joined service ids. It switches the layout
     * between service details and the deal card, reloads slots when refreshslots allows, and adds
     * the house call surcharge last.
     */
    private void preparePrices() {
        totalServicePrice = 0;
        totalServiceDuration = 0;
        // Without a deal, prices and durations are summed: services a and b at 30 and 20 give
        // serviceIds "a,b" and a total of 50.
        if (Utility.isEmpty(dealId)) {
            promoDivider.setVisibility(View.GONE);
            promoBox.setVisibility(View.GONE);
            serviceDetailsDivider.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.GONE);
            serviceDetails.setVisibility(View.VISIBLE);

            // An empty services list returns here, before any slot reload or surcharge.
            serviceIds = "";
            if (Utility.isEmpty(services)) return;
            for (Service s : services) {
                // For search results each pass assigns rather than adds, and ids are appended
                // without commas, which suits a single selected service.
                if (fromSearch) {
                    totalServicePrice = ((SearchItemServices) s).price;
                    totalServiceDuration = ((SearchItemServices) s).duration;
                    serviceIds += ((SearchItemServices) s).id;
                } else {
                    totalServicePrice += s.price;
                    totalServiceDuration += s.duration;
                    if (serviceIds.length() > 0) {
                        serviceIds += ",";
                    }
                    serviceIds += s.id;
                }
            }
            serviceName.setText(concatenatedServiceNames);
        } else {
            // Until the deal arrives nothing is changed; getDeal runs this method again when it
            // does.
            if (Utility.isEmpty(deal)) return;

            serviceIds = "";
            // A deal uses its own coupon, so any user coupon is dropped and the promo row is
            // hidden.
            coupon = null;
            promoDivider.setVisibility(View.GONE);
            promoBox.setVisibility(View.GONE);
            serviceDetailsDivider.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);
            serviceDetails.setVisibility(View.GONE);

            // Without a context the deal card is left unfilled and slots are not reloaded.
            if (Utility.isEmpty(getContext())) return;
            Glide.with(getContext())
                    .load(deal.photoList.get(0).image).crossFade()
                    .placeholder(R.drawable.logo_placeholder_card)
                    .into(dealImage);

            // Deal service ids are joined the same way, with commas between ids.
            for (String service : dealServices) {
                if (serviceIds.length() > 0) {
                    serviceIds += ",";
                }
                serviceIds += service;
            }

            dealTitle.setText(deal.title);
            dealDiscountedPrice.setText(deal.discountedPriceDisplay);
            dealOriginalPrice.setText(deal.originalPriceDisplay);
            // Strikes through the original price next to the discounted one.
            dealOriginalPrice.setPaintFlags(dealOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Drop any pending slot request before reloading the slots
        if (!Utility.isEmpty(apiCall)) apiCall.cancel();
        // Skipped after a location change so the chosen day and time stay put.
        if (refreshslots) loadDateTime(null, 0, false);

        // Added after the reset at the top, so repeated calls do not stack the surcharge: 50 plus
        // a 10 surcharge gives 60 each time.
        if (isHouseCall && houseCallSurcharge > 0) {
            totalServicePrice += houseCallSurcharge;
        }
    }

    /**
     * Chosen through the picker, auto-selected by getCoupons or set in onResume; ignored in
     * requests while a deal is being booked.
     */
    Coupon coupon;

    /**
     * Sets the promo row to its empty or applied look and always asks the server for a new price
     * with the current coupon.
     */
    public void toggleCoupon() {
        if (coupon == null) {
            promoIcon.setImageResource(R.drawable.ic_promo_inactive);
            promoText.setText(getString(R.string.redeem_use_promo));
            promoNextIcon.setImageResource(R.drawable.ic_chevron);
        } else {
            // A coupon without a campaign keeps the previous promo text.
            if (!Utility.isEmpty(coupon.campaign)) {
                Campaign c = coupon.campaign;
                promoText.setText(c.name);
            }
            promoIcon.setImageResource(R.drawable.ic_promo_active);
            promoNextIcon.setImageResource(R.drawable.ic_close_black_24dp);
        }
        // Called on every coupon change, including removal, so the button price matches the
        // coupon.
        getPriceCalculation();
    }

    /**
     * Opens the add-card dialog, which reloads the card list when a card is added.
     */
    public void addPayment() {
        PaymentAddDialog dialog = PaymentAddDialog.create(new PaymentListDialog.OnAddCard() {
            @Override
            public void onAddCard() {
                loadCards();
            }

            @Override
            public void onPaymentMethodNonce(String payment_method_nonce) {

            }
        }, null, false);
        // Dialog is not shown between onPause and onResume.
        if (!isPaused) dialog.show(getChildFragmentManager(), "paymentAdd");
    }

    /**
     * Replaces the contents of cardList with the server's cards and refreshes the payment line.
     * Results are dropped when the fragment is no longer added.
     */
    private void loadCards() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getCards(accessToken, AppSettings.getCurrentUserId()).enqueue(new Callback<ResponseWrapper<List<CreditCard>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<CreditCard>>> call, Response<ResponseWrapper<List<CreditCard>>> response) {
                        if (isAdded()) {
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    // Contents are replaced in place so other holders of the list
                                    // see the new cards.
                                    cardList.clear();
                                    cardList.addAll(response.body().getData());
                                    setupCreditCardView();
                                } else {
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getActivity(), null, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<CreditCard>>> call, Throwable t) {
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                        Utility.displayErrors(getActivity(), null, t, false);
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
     * Writes the pay-at-store line and appends the remaining credits when there are some. When no
     * credits display text is known yet, it loads the credits and runs again with the result.
     */
    private void setupCreditCardView() {
        if (creditsRemaining > 0) {
            currentCard.setText("Pay at store. " + " • " + getString(R.string.credits) + " " + creditsRemainingDisplay);
        } else {
            currentCard.setText("Pay at store. ");
        }

        // loadCredits stores the display text before calling back, so the second run of this
        // method skips this branch unless the server sent empty text.
        if (Utility.isEmpty(creditsRemainingDisplay)) {
            loadCredits(new GetCreditsCallback() {
                @Override
                public void success(String creditsRemainingDisplay) {
                    FragmentServiceBookingV2.this.creditsRemainingDisplay = creditsRemainingDisplay;
                    setupCreditCardView();
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The save action is reported as handled without doing anything further.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the paused state that addPayment checks.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Unregisters in the matching stop step. Sticky events posted while stopped stay pending and
     * are delivered on the next onStart.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Handles results from the address screen (request code 34), card selection (request code 101)
     * and the member screen (TYPE_NTUC). Results for other codes go straight to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result for code 34 triggers no work here; the new address comes in through
        // BookingAddressCreatedEvent when one is posted.
        if (requestCode == 34 && resultCode == Activity.RESULT_OK) {
            if (!Utility.isEmpty(data)) {
                Bundle extras = data.getExtras();
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // The selected card arrives as a sticky event, which is consumed here so it is read
            // only once.
            CreditCardSelectedEvent e = EventBus.getDefault().getStickyEvent(CreditCardSelectedEvent.class);
            if (!Utility.isEmpty(e)) {
                EventBus.getDefault().removeStickyEvent(e);
                chosenCard = e.selectedCard;
            }
            // After a card choice, credits are turned back on and the cards, member data and
            // credits are reloaded.
            useCredits = true;
            loadCards();
            getNtucMemberData();
            loadCredits(new GetCreditsCallback() {
                @Override
                public void success(String creditsRemainingDisplay) {
                    FragmentServiceBookingV2.this.creditsRemainingDisplay = creditsRemainingDisplay;
                    setupCreditCardView();
                }
            });
        } else if (requestCode == 34) {
            // An unsuccessful address result shows its error_message extra, or the unknown error
            // text when that extra is empty.
            if (!Utility.isEmpty(data)) {
                Bundle extras = data.getExtras();
                if (!Utility.isEmpty(extras) && extras.containsKey("error_message")) {
                    String errorString = extras.getString("error_message");
                    if (Utility.isEmpty(errorString)) {
                        errorString = getString(R.string.unknown_error);
                    }
                    Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == TYPE_NTUC) {
            // Returning from the member screen reloads member data and credits, which changes the
            // payment line.
            getNtucMemberData();
            loadCredits(new GetCreditsCallback() {
                @Override
                public void success(String creditsRemainingDisplay) {
                    FragmentServiceBookingV2.this.creditsRemainingDisplay = creditsRemainingDisplay;
                    setupCreditCardView();
                }
            });
        }
        // Passed on after handling so child fragments and the superclass still see the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With autoSelect false, opens the coupon picker for result with request code 73. With true,
     * fetches the first page of discount coupons and applies the first one found.
     */
    public void getCoupons(final boolean autoSelect) {
        Map<String, String> params = new VaniHashMap<>();
        // The picker's choice is read in onResume from a pending CouponRedeemedEvent, not from the
        // activity result.
        if (!autoSelect) {
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            i.putExtra("type", 73);
            i.putExtra("toReturn", true);
            i.putExtra("only_coupon_type", "bookings");
            startActivityForResult(i, 73);
        } else {
            // The parameter map is built before the token arrives and filled inside the callback.
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    params.put("access_token", accessToken);
                    params.put("user_id", AppSettings.getCurrentUserId());
                    params.put("discount_coupon", FragmentPromo.DISCOUNT_COUPON);

                    Call<ResponseWrapper<List<Coupon>>> call = RestClient.get().getCoupons(params, 1, null);

                    call.enqueue(new Callback<ResponseWrapper<List<Coupon>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Coupon>>> call, Response<ResponseWrapper<List<Coupon>>> response) {
                            if (isAdded()) {
                                if (response.isSuccessful() && response.body() != null) {
                                    ResponseWrapper<List<Coupon>> couponsResponseWrapper = response.body();
                                    List<Coupon> coupons = couponsResponseWrapper.getData();
                                    // An empty or missing list leaves the current coupon unchanged
                                    // and sends no price request.
                                    if (coupons != null && !coupons.isEmpty()) {
                                        coupon = coupons.get(0);
                                        toggleCoupon();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Coupon>>> call, Throwable throwable) {
                            if (isAdded()) {
                                if (throwable != null)
                                    throwable.printStackTrace();
                                else Timber.d("throwable is NULL");
                            }
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    Timber.d("Failure to get access token: " + msg);
                }
            });
        }
    }

    /**
     * Loads the user's wallet, stores the remaining credits and their display text, and only then
     * calls the callback. The callback is not called on errors or a missing wallet.
     */
    private void loadCredits(final GetCreditsCallback getCreditsCallback) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getCredits(accessToken, AppSettings.getCurrentUserId()).enqueue(new Callback<ResponseWrapper<Wallet>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Wallet>> call, Response<ResponseWrapper<Wallet>> response) {
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                Wallet wallet = response.body().getData();
                                if (!Utility.isEmpty(wallet)) {
                                    creditsRemainingDisplay = wallet.creditsRemainingDisplay;
                                    creditsRemaining = wallet.creditsRemaining;
                                    // Fields are set before the callback, so code it runs reads
                                    // the new values.
                                    getCreditsCallback.success(creditsRemainingDisplay);
                                }
                            } else {
                                Utility.displayErrors(getActivity(), response, true);
                            }
                        } else {
                            Utility.displayErrors(getActivity(), null, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Wallet>> call, Throwable t) {
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                            Utility.displayErrors(getActivity(), null, t, false);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Timber.d("Failure to get access token: " + msg);
            }
        });
    }

    /**
     * Opens the address creation screen; its result comes back to onActivityResult with request
     * code 34.
     */
    public void gotoLocationSearch() {
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 34);
        i.putExtra("title", getString(R.string.frame_title_create_new_address));
        i.putExtra("from_booking", true);
        startActivityForResult(i, 34);
    }

    /**
     * Sends the booking as a multipart request with the services, start time, location, notes,
     * coupon and credit and link point choices. On success it tracks the purchase, finishes the
     * activity and opens the booking details. The creditCard argument is not read.
     */
    public void processBooking(final String creditCard, final FragmentServiceBookingConfirmation.OnBookingCompleted onBookingCompleted) {
        // Ignored while an earlier booking is still in flight; the flag itself is set only once
        // the token arrives.
        if (!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    // Notes are trimmed, so notes made only of whitespace are sent as an empty
                    // string.
                    isLoading = true;
                    final String notes = editNotes.getText().toString().trim();

                    String start = "";

                    // A LinkedHashMap keeps service parts in insertion order; keys are
                    // service_ids[0], service_ids[1] and so on.
                    LinkedHashMap<String, RequestBody> serviceIds = new LinkedHashMap<>();
                    if (!Utility.isEmpty(services)) {
                        if (fromSearch) {
                            RequestBody requestBody = RequestBody.create(
                                    MediaType.parse("text/plain"),
                                    ((SearchItemServices) services.get(0)).id);
                            serviceIds.put("service_ids[0]", requestBody);
                        } else {
                            for (int i = 0; i < services.size(); i++) {
                                RequestBody requestBody = RequestBody.create(
                                        MediaType.parse("text/plain"),
                                        services.get(i).id);
                                serviceIds.put("service_ids[" + i + "]", requestBody);
                            }
                        }
                    }

                    // Deal ids are put after the regular services and replace those with the same
                    // index key.
                    if (!Utility.isEmpty(dealServices)) {
                        for (int i = 0; i < dealServices.size(); i++) {
                            RequestBody requestBody = RequestBody.create(
                                    MediaType.parse("text/plain"),
                                    dealServices.get(i));
                            serviceIds.put("service_ids[" + i + "]", requestBody);
                        }
                    }

                    // Start is "day key hh:mm:00", the same text onNextButtonClick parsed for the
                    // dialog.
                    start = chosenDate + " " + chosenTime + ":00";

                    // The loading flag is cleared before returning so a later attempt is not
                    // blocked.
                    if (chosenLocation == null) {
                        isLoading = false;
                        Toast.makeText(getActivity(), R.string.error_missing_address, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Both the professional's offer and the chosen location must be house calls
                    // for "1".
                    final String isHousecallText;
                    if (hasHouseCall && isHouseCall) {
                        isHousecallText = "1";
                    } else {
                        isHousecallText = "0";
                    }

                    getActivity().setProgressBarIndeterminateVisibility(true);
                    progress.setVisibility(View.VISIBLE);
                    next.setVisibility(View.GONE);

                    Map<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    params.put("professional_id", proId);
                    params.put("customer_user_id", AppSettings.getCurrentUserId());
                    params.put("is_housecall", isHousecallText);
                    params.put("address_id", chosenLocation);
                    params.put("start", start);
                    params.put("notes", notes);


                    // Deal coupon first, then a user coupon; only one coupon_id is sent.
                    if (!Utility.isEmpty(dealId)) {
                        params.put("coupon_id", dealCouponId);
                    } else if (!Utility.isEmpty(coupon)) {
                        params.put("coupon_id", coupon.id);
                    }

                    // use_ntuc follows the switch here, unlike the price request, which always
                    // sends "1".
                    params.put("use_credits", useCredits ? "1" : "0");
                    params.put("use_ntuc", useLinkPoints ? "1" : "0");
                    if (!Utility.isEmpty(priceCalculation)) {
                        // The redeemable credit is sent as the double's text, so 5 becomes "5.0";
                        // it is omitted when no price result exists.
                        params.put("ntuc_credit_redeem", String.valueOf(priceCalculation.linkPointCreditUsable));
                    }

                    // The finish and the detail screen depend on the response: on success
                    // getBooking runs first, then tracking, a toast, RESULT_OK and finish.
                    RestClient.get().createBooking(params, serviceIds).enqueue(new Callback<ResponseWrapper<Appointment>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                            if (isAdded()) {
                                isLoading = false;
                                getActivity().setProgressBarIndeterminateVisibility(false);
                                progress.setVisibility(View.GONE);
                                if (!Utility.isEmpty(response)) {
                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        Appointment appointment = response.body().getData();
                                        try {
                                            // getBooking takes the application context right away,
                                            // so its later callback can still open the detail
                                            // screen after this activity finishes.
                                            getBooking(appointment.id);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        // Purchase tracking sends the service price, the
                                        // appointment id and the currency code of the created
                                        // appointment.
                                        Map<String, Object> eventValue = new VaniHashMap<>();
                                        eventValue.put("af_revenue", appointment.priceService);
                                        eventValue.put("af_content_type", "booking");
                                        eventValue.put("af_content_id", appointment.id);
                                        eventValue.put("af_currency", appointment.currencyCode);
                                        AppsFlyerLib.getInstance().trackEvent(
                                                getActivity(),
                                                "af_purchase",
                                                eventValue);
                                        Toast.makeText(getActivity(), R.string.booking_success, Toast.LENGTH_SHORT).show();

                                        // The calling screen gets RESULT_OK before this activity
                                        // closes; the completion callback runs after that.
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();

                                        // The callback is optional; a null callback is skipped.
                                        if (onBookingCompleted != null) {
                                            onBookingCompleted.onBookingCompleted(true);
                                        }
                                    } else {
                                        // On an error response the callback gets false and the
                                        // server's errors are shown.
                                        isSuccess = false;
                                        if (onBookingCompleted != null) {
                                            onBookingCompleted.onBookingCompleted(false);
                                        }
                                        Utility.displayErrors(getActivity(), response, true);
                                    }
                                    // Brings the next button back after a failed request; nothing
                                    // sets isSuccess to true in this class.
                                    if (!isSuccess) {
                                        next.setVisibility(View.VISIBLE);
                                    }
                                } else {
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
                                // Network failure clears the in-flight flag and restores the
                                // button so the user can try again.
                                isLoading = false;
                                getActivity().setProgressBarIndeterminateVisibility(false);
                                progress.setVisibility(View.GONE);
                                next.setVisibility(View.VISIBLE);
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
    }

    /**
     * Fetches the created booking and prepares it for display. It reports its total to the
     * tracking helpers, posts it as a sticky CalendarItemSelectedEvent and opens the booking
     * detail screen.
     */
    private void getBooking(final String bookingId) throws IOException {
        // Taken before any request, while the activity still exists, because processBooking
        // finishes the activity right after calling this.
        final Context appContext = getActivity().getApplicationContext();
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getBooking(
                        bookingId,
                        accessToken,
                        proId,
                        null
                ).enqueue(new Callback<ResponseWrapper<Appointment>>() {
                    @Override
                    public void onResponse(
                            Call<ResponseWrapper<Appointment>> call,
                            Response<ResponseWrapper<Appointment>> response) {
                        // Failures and unsuccessful responses end here silently; the booking
                        // itself already exists.
                        if (!Utility.isEmpty(response) && response.isSuccessful()) {
                            ResponseWrapper<Appointment> bookingWrapper = response.body();
                            if (!Utility.isEmpty(bookingWrapper)) {
                                Appointment appointment = bookingWrapper.getData();
                                // Null after preparation skips the tracking and the navigation.
                                appointment = FragmentProfessionalAppointments.prepareAppointment(appointment);

                                if (!Utility.isEmpty(appointment)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putDouble("price", appointment.priceTotal);
                                    // The first tracking call runs only when the appointment has a
                                    // currency code.
                                    if (!Utility.isEmpty(appointment.currencyCode)) {
                                        bundle.putString("currency", appointment.currencyCode);
                                        Utility.facebookTracking(
                                                getActivity(),
                                                bundle,
                                                "Booking Created", true
                                        );
                                    }

                                    // The second tracking call needs the fragment still attached,
                                    // since it passes getActivity().
                                    if (isAdded()) {
                                        Utility.googleAdsTracking(
                                                getActivity(),
                                                2,
                                                appointment.priceTotal,
                                                null
                                        );
                                    }
                                    // Started from the application context, which needs
                                    // FLAG_ACTIVITY_NEW_TASK to launch an activity outside an
                                    // activity context.
                                    Intent i = new Intent(appContext, PriviroReactActivity.class);
                                    Bundle props = new Bundle();
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    // Posted sticky before the screen starts, so the detail screen
                                    // can still read the appointment when it subscribes later.
                                    EventBus.getDefault().postSticky(new CalendarItemSelectedEvent(appointment));

                                    props.putBoolean("artistPOV", false);
                                    props.putString("bookingId", bookingId);
                                    props.putBoolean("showYayScreen", true);

                                    i.putExtra("bundle", props);
                                    i.putExtra("name", "BookingDetail");
                                    // The extras open the "BookingDetail" screen for the customer
                                    // view, with the booking id and the success screen flag set.
                                    appContext.startActivity(i);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable throwable) {
                        if (!Utility.isEmpty(throwable))
                            throwable.printStackTrace();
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
}
