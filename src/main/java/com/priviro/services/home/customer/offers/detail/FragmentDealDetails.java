/*
 * Shows the detail screen for a single deal and, when the arguments carry a booking id, a card for
 * that booking above it. The deal is fetched, then a chain of requests fills shared fields
 * (collections, reviews, professional, location photos, related deals). After each step the whole
 * discoveryItems list is rebuilt in place through converter.convert and redrawn by the adapter.
 * EventBus subscriptions live between onStart and onStop, and sticky events carry refresh and
 * refund signals in and buy or book requests out to WelcomeActivity. onCreateView must bind views
 * and create the lists, converter and adapter before setupDealInfo runs, because every later step
 * writes into them.
 */
package com.priviro.services.home.customer.offers.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.GalleryDialog;
import com.priviro.services.R;
import com.priviro.services.adapter.DiscoveryItemAdapterV2;
import com.priviro.services.event.BookServiceThroughDealCouponEvent;
import com.priviro.services.event.BuyDealEvent;
import com.priviro.services.event.CalendarItemSelectedEvent;
import com.priviro.services.event.DealBannerGalleryEvent;
import com.priviro.services.event.RefreshDealDetails;
import com.priviro.services.event.RefreshDealsEvent;
import com.priviro.services.event.RefundDealEvent;
import com.priviro.services.home.helpermodals.FragmentHelperModal;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Address;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.CalendarItem;
import com.priviro.services.model.CollectionModel;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.InstructionsModel;
import com.priviro.services.model.Photo;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Review;
import com.priviro.services.model.Service;
import com.priviro.services.model.UserInfo;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Built through create(Bundle). The arguments supply dealId, id (coupon), and optionally
 * bookingId, proId and userId.
 */
public class FragmentDealDetails extends Fragment {

    /**
     * These three "1" values are passed as the last three filter arguments of the review request
     * in fetchReviews.
     */
    final static public String SHOW_WITHOUT_IMAGE = "1";
    final static public String SHOW_WITH_GOOD_RATING = "1";
    final static public String SHOW_WITH_MESSAGE = "1";

    /**
     * Holds the fragment arguments, read in onCreateView and again whenever setupDealInfo has to
     * fetch the deal.
     */
    public Bundle bundle;
    /**
     * A null deal makes setupDealInfo fetch it from the network. A non-null deal makes it rebuild
     * the list from the cached object instead.
     */
    protected Deal deal;
    /**
     * Filled by getBookingInfo; the code casts it to Appointment wherever it reads booking fields.
     * It stays null until that request succeeds, which disables onClickBooking.
     */
    CalendarItem calendarItem;
    /**
     * Location card data built in setupArtistInfo. It is set to null when the professional has no
     * service location or no address, and passed as-is to converter.convert.
     */
    UserInfo locationInfo;
    List<Photo> locationPhotos;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.buy_deal_button)
    protected Button buyDealButton;
    @BindView(R.id.progress)
    protected ProgressBar progress;
    /**
     * Related deals, appended to by getRelatedDeals and getDeals and emptied only by
     * setupDealInfo(true).
     */
    List<Deal> dealsList;
    List<Review> reviewList;
    Professional professional;
    /**
     * dealId and couponId stay empty until setupDealInfo reaches its network branch, which reads
     * them from the arguments.
     */
    String dealId = "";
    String couponId = "";
    String bookingId = "";
    @BindView(R.id.booking_details_container)
    View bookingDetailsContainer;
    @BindView(R.id.booking_layout)
    View bookingLayout;
    /**
     * Created once per view in onCreateView around discoveryItems, so it draws whatever that list
     * holds when notified.
     */
    protected DiscoveryItemAdapterV2 adapter;
    /**
     * The adapter keeps a reference to this exact list. Every update clears and refills it in
     * place rather than assigning a new list, so the adapter keeps seeing the current items.
     */
    protected List<DiscoveryItem> discoveryItems;
    /**
     * Besides building items, the converter carries flags (clearDeals, removeCollection,
     * clearReviews, clearLocationPhotos, totalLocationPhotos). The fetch steps set these before
     * calling convert, and they stay set for later convert calls.
     */
    protected DealDetailResponseConverter converter;
    /**
     * Deal photos, refilled in place from each fetched deal. The banner gallery reads them by
     * position.
     */
    protected List<Photo> photoList;
    protected ArrayList<CollectionModel> collections;
    protected List<DiscoveryItem> extraList;
    /**
     * Titles of collections that contain this deal, filled by getCollectionInfo and passed to
     * every convert call.
     */
    private List<String> collectionNameList;

    /**
     * Opens the full-screen gallery at the tapped banner position. The image URLs are copied from
     * photoList in the same order, so event.pos indexes the same photo shown in the banner.
     */
    @Subscribe
    public void onReceiveBannerGallery(DealBannerGalleryEvent event) {
        // With an empty photoList the array has length zero and the dialog gets no images.
        String[] IMAGE = new String[photoList.size()];
        for (int i = 0; i < photoList.size(); i++) {
            IMAGE[i] = photoList.get(i).image;
        }
        GalleryDialog dialog = GalleryDialog.create(event.pos, IMAGE, true);
        dialog.show(getChildFragmentManager(), "gallery");
    }

    /**
     * Being sticky, a RefreshDealDetails posted while this fragment was stopped is delivered as
     * soon as onStart registers it again.
     */
    @Subscribe(sticky = true)
    public void onReceiveRefreshEvent(RefreshDealDetails refreshEvent) {
        if (!Utility.isEmpty(refreshEvent)) {
            // Clearing deal forces setupDealInfo into its network branch, so the deal is fetched
            // again instead of reused.
            deal = null;
            setupDealInfo(true);
            // Removing the sticky event stops it from being delivered again on the next
            // registration, which would otherwise reload the deal each time the screen returns.
            EventBus.getDefault().removeStickyEvent(refreshEvent);
        }
    }

    /**
     * After a refund this screen closes. A sticky RefreshDealsEvent is left behind so a screen
     * registered later can pick it up and reload its deal list.
     */
    @Subscribe(sticky = true)
    public void onReceiveRefundDealEvent(RefundDealEvent refundDealEvent) {
        if (!Utility.isEmpty(refundDealEvent)) {
            EventBus.getDefault().removeStickyEvent(refundDealEvent);
            // Posted sticky rather than plain so a subscriber that registers after this activity
            // finishes still receives it.
            EventBus.getDefault().postSticky(new RefreshDealsEvent());
            getActivity().finish();
        }
    }

    /**
     * Standard factory that attaches the argument bundle, so onCreateView can read the ids through
     * getArguments.
     */
    public static Fragment create(Bundle b) {
        Fragment fragment = new FragmentDealDetails();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Binds the views and sets up the list plumbing first. It then starts the optional booking
     * request and the deal load, which is the order the rest of the class relies on.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.deal_detail_layout, container, false);
        ButterKnife.bind(this, root);

        bundle = getArguments();

        // Called before setupDealInfo(false), so an override that assigns deal makes the first
        // load use the cached-deal branch.
        setupDeal();

        // Initialize empty lists
        if (Utility.isEmpty(discoveryItems)) {
            // Each list is created only when Utility.isEmpty reports it empty. Lists already held
            // by this fragment instance from an earlier view are kept rather than replaced.
            discoveryItems = new ArrayList<>();
        }
        if (Utility.isEmpty(photoList)) {
            photoList = new ArrayList<>();
        }
        if (Utility.isEmpty(reviewList)) {
            reviewList = new ArrayList<>();
        }
        if (Utility.isEmpty(professional)) {
            professional = new Professional();
        }
        if (Utility.isEmpty(locationPhotos)) {
            locationPhotos = new ArrayList<>();
        }
        if (Utility.isEmpty(dealsList)) {
            dealsList = new ArrayList<>();
        }
        if (Utility.isEmpty(extraList)) {
            extraList = new ArrayList<>();
        }
        if (Utility.isEmpty(collectionNameList)) {
            collectionNameList = new ArrayList<>();
        }

        converter = new DealDetailResponseConverter(getContext());
        // The adapter and the click handler below both index into discoveryItems, so positions in
        // the RecyclerView match positions in that list.
        adapter = new DiscoveryItemAdapterV2(getActivity(), discoveryItems, Glide.with(getContext()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Handles taps on list rows by looking at the tapped item's type code.
        ItemClickSupport.addTo(recyclerView)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        DiscoveryItem discoveryItem = discoveryItems.get(position);
                        // Type code 2 opens the three-step helper; every other type is forwarded
                        // to its view holder.
                        switch (discoveryItem.type) {
                            // Helper item: show the deal instructions
                            case 2: {

                                // The isAdded check guards getString and getActivity, which need
                                // the fragment to be attached.
                                if (isAdded()) {
                                    FragmentHelperModal fragmentHelperModal = FragmentHelperModal.create();
                                    fragmentHelperModal.addInstruction(new InstructionsModel(
                                            getString(R.string.deal_helper_title_one),
                                            getString(R.string.deal_helper_desc_one),
                                            getString(R.string.next_btn),
                                            null));

                                    fragmentHelperModal.addInstruction(new InstructionsModel(
                                            getString(R.string.deal_helper_title_two),
                                            getString(R.string.deal_helper_desc_two),
                                            getString(R.string.next_btn),
                                            null));

                                    fragmentHelperModal.addInstruction(new InstructionsModel(
                                            getString(R.string.deal_helper_title_three),
                                            getString(R.string.deal_helper_desc_three),
                                            getString(R.string.awesome),
                                            null));

                                    // The helper is added to the activity's
                                    // helper_fragment_container and put on the back stack, so
                                    // pressing Back removes it.
                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.add(R.id.helper_fragment_container, fragmentHelperModal);
                                    transaction.addToBackStack("helper_fragment");
                                    transaction.commit();
                                }

                                break;
                            }
                            default: {
                                // findViewHolderForAdapterPosition returns null when the row is
                                // not laid out. In that case the tap is dropped instead of being
                                // passed to a holder.
                                if (!Utility.isEmpty(recyclerView.findViewHolderForAdapterPosition(position))) {
                                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                                    if (viewHolder instanceof BaseViewHolder) {
                                        ((BaseViewHolder)viewHolder).onItemClick(discoveryItem);
                                    }
                                }
                                break;
                            }
                        }
                    }
                });

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.pink500));
        // Pull-to-refresh rebuilds the screen through setupDealInfo(true). When deal is already
        // loaded, that branch rebuilds from the cached deal and fetches reviews again rather than
        // fetching the deal itself.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A loaded deal with an empty publishedAt is not refreshed; the spinner is turned
                // off immediately.
                if (!Utility.isEmpty(deal) && Utility.isEmpty(deal.publishedAt)) {
                     refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setRefreshing(true);
                    setupDealInfo(true);
                }
            }
        });

        // The booking card is shown only when the arguments carry a non-empty bookingId; otherwise
        // the container stays hidden.
        bookingId = bundle.getString("bookingId", "");
        bookingDetailsContainer.setVisibility(View.GONE);
        if (!Utility.isEmpty(bookingId)) {
            // Posted to the layout's queue so the spinner is switched on after the view has been
            // laid out. The spinner is turned off when the deal response arrives.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            bookingDetailsContainer.setVisibility(View.VISIBLE);
            getBookingInfo();
        }

        // The first load never clears, because the lists were just created or kept from an earlier
        // view.
        setupDealInfo(false);

        return root;
    }

    /**
     * Empty hook run before the first load; it sets nothing here.
     */
    protected void setupDeal() {
    }

    /**
     * Registering here, paired with unregistering in onStop, means events arrive only while the
     * fragment is started. Sticky events waiting at this point are delivered on registration.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Runs only after AppSettings.hasAccess reports access. A buyable deal takes precedence over a
     * bookable one, and when the deal is neither, the tap does nothing.
     */
    @OnClick(R.id.buy_deal_button)
    public void onClickBuyDeal() {
        AppSettings.hasAccess(getActivity(), true, true, new HasAccessCallback() {
            @Override
            public void done(boolean hasAccess) {
                if (hasAccess) {
                    // Reads deal, so it depends on the deal having been loaded before the button
                    // is tapped.
                    if (deal.isBuyable == 1) {
                        HashMap<String, String> params = new VaniHashMap<>();
                        params.put("deal_id", dealId);
                        Utility.sendEventTracking(getActivity(), "Offers - Buy Button Clicked", params);
                        // The sticky event is posted before WelcomeActivity starts, so a
                        // subscriber there receives it once it registers. The intent carries type
                        // code 111 and the buy title.
                        EventBus.getDefault().postSticky(new BuyDealEvent(dealId));
                        if (!Utility.isEmpty(getContext())) {
                            Intent intent = new Intent(getContext(), WelcomeActivity.class);
                            intent.putExtra("type", 111);
                            intent.putExtra("title", getString(R.string.buy_deal));
                            startActivity(intent);
                        }
                    } else if (deal.isBookable == 1) {
                        // The booking path also sends campaign_id, the coupon id taken from the
                        // arguments.
                        HashMap<String, String> params = new VaniHashMap<>();
                        params.put("deal_id", dealId);
                        params.put("campaign_id", couponId);
                        Utility.sendEventTracking(getActivity(), "Offers - Book Button Clicked", params);
                        // Carries the deal and coupon ids, the deal's start and end, and the
                        // professional as it stands now. If setupArtistInfo has not finished, that
                        // professional is the empty placeholder from onCreateView.
                        EventBus.getDefault().postSticky(new BookServiceThroughDealCouponEvent(dealId, couponId, deal.startAt, deal.endAt, professional));
                        Intent intent = new Intent(getContext(), WelcomeActivity.class);
                        intent.putExtra("type", 89);
                        intent.putExtra("title", getString(R.string.book_service));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Opens the booking in WelcomeActivity with type code 11. The selected item is handed over as
     * a sticky CalendarItemSelectedEvent, not through the intent.
     */
    @OnClick(R.id.booking_layout)
    public void onClickBooking() {
        // Returns early when the booking has not loaded, for example while getBookingInfo is still
        // running or after it returned no data.
        if (Utility.isEmpty(calendarItem)) {
            return;
        }
        Intent i = new Intent(getContext(), WelcomeActivity.class);
        i.putExtra("isAccount", true);
        EventBus.getDefault().postSticky(new CalendarItemSelectedEvent(calendarItem));
        // The deal and coupon extras are added only when the appointment has a coupon with a deal
        // id; otherwise the intent carries just the booking id.
        if (!Utility.isEmpty(calendarItem) && !Utility.isEmpty(((Appointment) calendarItem).coupon) && !Utility.isEmpty(((Appointment) calendarItem).coupon.dealId)) {
            i.putExtra("deal_id", ((Appointment) calendarItem).coupon.dealId);
            i.putExtra("coupon_id", ((Appointment) calendarItem).coupon.id);
        }
        i.putExtra("type", 11);
        i.putExtra("json", "json");
        i.putExtra("booking_id", calendarItem.id);
        startActivity(i);
    }

    /**
     * Fetches the booking named by bookingId, scoped by proId and userId from the arguments. On
     * success it fills calendarItem and draws the card; errors go to Utility.displayErrors.
     */
    private void getBookingInfo() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // proId and userId are read without defaults, so they are null when the arguments
                // lack them.
                String proId = bundle.getString("proId");
                String userId = bundle.getString("userId");
                RestClient.get().getBooking(bookingId, accessToken, proId, userId).enqueue(new retrofit2.Callback<ResponseWrapper<Appointment>>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty((response.body()))) {
                                calendarItem = response.body().getData();
                                // A successful response with no data hides the booking container
                                // that onCreateView had made visible.
                                if (Utility.isEmpty(calendarItem)) {
                                    bookingDetailsContainer.setVisibility(View.GONE);
                                } else {
                                    bookingDetailsContainer.setVisibility(View.VISIBLE);
                                    setupBookingInfo();
                                }
                            } else {
                                Utility.displayErrors(getContext(), response, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseWrapper<Appointment>> call, Throwable t) {
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getContext(), null, throwable, true);
            }
        });
    }

    /**
     * Fills the booking card inside bookingLayout from the appointment. It expects start and end
     * as "date time" separated by whitespace, with the date part split on hyphens as
     * year-month-day.
     */
    private void setupBookingInfo() {
        Appointment appointment = (Appointment) calendarItem;
        // The review row is only made visible here, never hidden, so it keeps whatever state the
        // layout gives it when no review is needed.
        if (appointment.shouldNeedReview()) {
            View reviewContainer = bookingLayout.findViewById(R.id.rl_review_item_container);
            reviewContainer.setVisibility(View.VISIBLE);
        }
        TextView day = (TextView) bookingLayout.findViewById(R.id.day);
        TextView month = (TextView) bookingLayout.findViewById(R.id.month);
        TextView serviceText = (TextView) bookingLayout.findViewById(R.id.service);
        TextView customer = (TextView) bookingLayout.findViewById(R.id.customer);
        TextView location = (TextView) bookingLayout.findViewById(R.id.location);
        TextView date = (TextView) bookingLayout.findViewById(R.id.date);
        TextView apptId = (TextView) bookingLayout.findViewById(R.id.apptId);
        TextView status = (TextView) bookingLayout.findViewById(R.id.type);
        ImageView photo = (ImageView) bookingLayout.findViewById(R.id.photo);
        Calendar now = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        // The image source is chosen in order: the professional's userImg, then the account image,
        // then the placeholder. When the appointment has no professional, the photo view is left
        // untouched.
        if (!Utility.isEmpty(appointment.professional)) {
            if (!Utility.isEmpty(appointment.professional.userImg)) {
                Glide.with(getContext())
                        .load(appointment.professional.userImg)
                        .crossFade()
                        .placeholder(R.drawable.anonymous_artist_circle)
                        .transform(new CircleTransform(getContext()))
                        .into(photo);
            } else if (!Utility.isEmpty(appointment.professional.getAccount())
                    && !Utility.isEmpty(appointment.professional.getAccount().getImage())) {
                Glide.with(getContext())
                        .load(appointment.professional.getAccount().getImage())
                        .crossFade()
                        .placeholder(R.drawable.anonymous_artist_circle)
                        .transform(new CircleTransform(getContext()))
                        .into(photo);
            } else {
                photo.setImageResource(R.drawable.anonymous_artist_circle);
            }
        }

        // The brand name is preferred over the username. The name is empty when there is no
        // professional.
        String proName;
        if (Utility.isEmpty(appointment.professional)) {
            proName = "";
        } else if (!Utility.isEmpty(appointment.professional.brandname)) {
            proName = appointment.professional.brandname;
        } else {
            proName = appointment.professional.username;
        }
        customer.setText(proName);

        // The address is built from line one, city and postal code as "line1,\ncity postal". It is
        // hidden when vpay is set.
        String addressLocation = appointment.addressAddress1 + ",\n" + appointment.addressCity + " " + appointment.addressPostalCode;
        if (appointment.vpay != null) {
            location.setVisibility(View.GONE);
        } else {
            location.setText(addressLocation);
            location.setVisibility(View.VISIBLE);
        }

        String starting = ((Appointment) calendarItem).start;
        String ending = ((Appointment) calendarItem).end;
        // Splitting on runs of whitespace gives [date, time]. Input without a time part would have
        // no index 1 and would throw.
        String[] startDateTime = starting.split("\\s+");
        String[] endDateTime = ending.split("\\s+");
        String startDate = startDateTime[0];
        String startTime = startDateTime[1];
        String s = endDateTime[0];
        String endTime = endDateTime[1];
        // For a start date part ending "-07-15", index 2 gives day "15" and index 1 gives month
        // "07".
        String startDay = startDate.split("-")[2];
        String startMonth = startDate.split("-")[1];
        day.setText(startDay);

        // The leading zero is stripped, so "07" becomes "7".
        if (startMonth.charAt(0) == '0') {
            startMonth = startMonth.substring(1);
        }
        int monthOfYear = Integer.parseInt(startMonth);
        // The month is parsed and shifted down by one to index month_unit_array, so month 7 picks
        // index 6. The array therefore needs entries for indexes 0 through 11.
        month.setText(getContext().getResources().getTextArray(R.array.month_unit_array)[monthOfYear - 1]);
        // The am or pm suffix is taken from the end time's hour only: an end hour below 12 gives
        // "am", and 12 or above gives "pm".
        String hour = endTime.split(":")[0];
        boolean isAM = false;
        if (Integer.parseInt(hour) < 12) {
            isAM = true;
        }
        // Keeps only hours and minutes of each time. A start of "09:30:00" and an end of
        // "11:00:00" become "09:30", the dash string, "11:00", then " am" because the end hour 11
        // is below 12.
        String toSet = startTime.split(":")[0] + ":" + startTime.split(":")[1] +
                " " + getContext().getString(R.string.dash) + " " +
                endTime.split(":")[0] + ":" + endTime.split(":")[1];

        if (isAM) {
            toSet += " am";
        } else {
            toSet += " pm";
        }
        date.setText(toSet);
        String services = "";
        boolean isFirst = true;

        // Service titles are joined with ", ", so two services A and B give "A, B". When the
        // services are empty or missing, the literal "Services" is shown.
        if (!Utility.isEmpty(appointment.services)) {
            for (Service service : appointment.services) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    services += ", ";
                }
                services += service.title;
            }
        } else {
            services = "Services";
        }

        serviceText.setText(services);
        // Shows "VT" plus the last six characters of the booking id, so an id ending "a1b2c3"
        // shows as "VTa1b2c3". The id must be at least six characters long, or substring throws.
        String shortenedBookingId = "VT" + calendarItem.id.substring(calendarItem.id.length() - 6);
        apptId.setText(shortenedBookingId);

        // Action codes 1 and 2 both show as completed. Every other code gets a status based on
        // time, worked out from the start and end times.
        if (appointment.action == 1 || appointment.action == 2) {
            status.setText(getString(R.string.completed));
            status.setTextColor(ContextCompat.getColor(getContext(), R.color.chartreuse500));
        } else {
            // The start and end are parsed again here with AppSettings.parseDate, separately from
            // the string splitting above.
            start.setTime(AppSettings.parseDate(appointment.start));
            end.setTime(AppSettings.parseDate(appointment.end));

            // diff is compared against millisecond constants below, so it is treated as the
            // milliseconds from now until the start.
            long diff = Utility.datediff(now, start);
            String showDate;
            status.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_300));
            // Before the start, the coarsest unit that fits is chosen. For example, 3 days
            // (259,200,000 ms) is above DAY_IN_MILLIS but below 30 days, giving "in 3 days".
            if (now.before(start)) {
                // 2.592E9 ms is 30 days
                if (diff > 2.592E09F) {
                    showDate = "in " + (int) (diff / 2.592E09F) + " months";
                } else if (diff > DateUtils.DAY_IN_MILLIS) {
                    int numDays = (int) (diff / DateUtils.DAY_IN_MILLIS);
                    // Any diff from just over one day up to under two days truncates to 1 and
                    // reads "tomorrow". That case and the hour and minute cases use the turquoise
                    // colour.
                    if (numDays == 1) {
                        showDate = "tomorrow";
                        status.setTextColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
                    } else {
                        showDate = "in " + numDays + " days";
                    }
                } else if (diff > DateUtils.HOUR_IN_MILLIS) {
                    // Integer division truncates, so 90 minutes (5,400,000 ms) reads "in 1 hours".
                    showDate = "in " + (int) (diff / DateUtils.HOUR_IN_MILLIS) + " hours";
                    status.setTextColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
                } else {
                    showDate = "in " + (int) (diff / 60000) + " mins";
                    status.setTextColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
                }
                status.setText(showDate);
            } else if (now.after(start) && now.before(end)) {
                // Between start and end the booking is shown as ongoing. After the end, when the
                // action is neither 1 nor 2, it is shown as pending checkout.
                status.setText(R.string.booking_ongoing);
                status.setTextColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
            } else {
                status.setText(getString(R.string.offer_pending_checkout));
                status.setTextColor(ContextCompat.getColor(getContext(), R.color.marigold500));
            }
        }
    }

    /**
     * toClear empties the reviews, location photos, related deals and items, and redraws at once
     * so stale rows vanish before reloading. photoList, collectionNameList and extraList are not
     * cleared here.
     */
    protected void setupDealInfo(boolean toClear) {
        if (toClear) {
            reviewList.clear();
            locationPhotos.clear();
            dealsList.clear();
            discoveryItems.clear();
            adapter.notifyDataSetChanged();
        }
        // The cached branch rebuilds the items from the loaded deal and fetches reviews again. It
        // does not re-run the collection request, and the artist, location photo and related deal
        // steps run only through fetchReviews.
        if (deal != null) {
            Timber.d("IDDQDDEALS: IS LOADED");
            getActivity().setTitle(Utility.isEmpty(deal.professional.username)
                    ? getString(R.string.deals) : deal.professional.username);
            // setBuyButton also sets the activity title from the professional's username, so it
            // runs after the title line above and wins over it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setBuyButton();
                }
            });
            discoveryItems.clear();
            // The list is cleared and refilled in place so the adapter's reference stays valid. It
            // is then redrawn through notifyAdapter.
            discoveryItems.addAll(converter.convert(extraList, photoList, deal, collectionNameList, reviewList, professional, locationInfo, locationPhotos, dealsList));
            fetchReviews();
            notifyAdapter();
            refreshLayout.setRefreshing(false);
            getActivity().supportInvalidateOptionsMenu();
        } else {
            // dealId comes from the "dealId" argument and couponId from "id", both defaulting to
            // empty strings.
            dealId = bundle.getString("dealId", "");
            couponId = bundle.getString("id", "");
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    RestClient.get().getDealDetails(dealId, accessToken, AppSettings.getCurrentUserId()).enqueue(new retrofit2.Callback<ResponseWrapper<Deal>>() {
                        @Override
                        public void onResponse(retrofit2.Call<ResponseWrapper<Deal>> call, Response<ResponseWrapper<Deal>> response) {
                            // The spinner stops on any response, including error responses. A
                            // network failure leaves it as it is.
                            refreshLayout.setRefreshing(false);

                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful()) {
                                    if (!Utility.isEmpty((response.body()))) {
                                        // The fetched deal is cached in the field, so later
                                        // refreshes take the cached branch until a
                                        // RefreshDealDetails event clears it.
                                        deal = response.body().getData();
                                        if (!Utility.isEmpty(getActivity())) {
                                            getActivity().setTitle(Utility.isEmpty(deal.professional.username)
                                                    ? getString(R.string.deals) : deal.professional.username);
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setBuyButton();
                                                }
                                            });
                                            // The photos are copied into the existing list rather
                                            // than assigned, so the gallery and converter keep
                                            // using the same list object.
                                            photoList.clear();
                                            for (Photo photo : deal.photoList) {
                                                photoList.add(photo);
                                            }

                                            discoveryItems.clear();
                                            discoveryItems.addAll(converter.convert(extraList, photoList, deal, collectionNameList, reviewList, professional, locationInfo, locationPhotos, dealsList));
                                            // clearDeals is set after this convert when the deal
                                            // has a price breakdown, so it affects only later
                                            // converts.
                                            if (!Utility.isEmpty(deal.priceBreakdown)) {
                                                converter.clearDeals = true;
                                            }
                                            // The collection and review requests start together
                                            // and finish in either order. Each clears and rebuilds
                                            // the full list, so the last one to finish decides
                                            // what is shown.
                                            getCollectionInfo();
                                            fetchReviews();
                                            notifyAdapter();
                                            getActivity().supportInvalidateOptionsMenu();
                                        }
                                    }
                                } else {
                                    Utility.displayErrors(getActivity(), response, null, true);
                                    Timber.d("IDDQD: ID1: " + response);
                                }
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<ResponseWrapper<Deal>> call, Throwable t) {
                            Utility.displayErrors(getActivity(), null, t, true);
                            Timber.d("IDDQD: ID2: " + t);
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    Utility.displayErrors(getActivity(), null, new Exception(msg), true);
                    Timber.d("IDDQD: ID3: " + msg);
                }
            });
        }
    }

    /**
     * Looks up collections that include this deal, with offer_ids_and set to dealId, and rebuilds
     * the list with their titles. On error it only reports the problem.
     */
    private void getCollectionInfo() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                HashMap<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                params.put("offer_ids_and", dealId);
                RestClient.get().getCollections(params).enqueue(new retrofit2.Callback<ResponseWrapper<List<CollectionModel>>>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseWrapper<List<CollectionModel>>> call,
                                           Response<ResponseWrapper<List<CollectionModel>>> response) {
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful()) {
                                // The items are cleared only on success, so an error leaves the
                                // previous rows in place before notifyAdapter redraws them.
                                discoveryItems.clear();
                                if (!Utility.isEmpty(response.body().getData())) {
                                    final List<CollectionModel> collectionList = response.body().getData();
                                    // The titles replace the previous contents of
                                    // collectionNameList rather than adding to them.
                                    collectionNameList.clear();
                                    for (final CollectionModel collectionModel : collectionList) {
                                        collectionNameList.add(collectionModel.title);
                                    }
                                    // removeCollection is reset to false when collections exist
                                    // and set to true when none come back. The converter's
                                    // collection handling follows the latest response.
                                    converter.removeCollection = false;
                                    discoveryItems.addAll(converter.convert(extraList, photoList, deal, collectionNameList, reviewList, professional, locationInfo, locationPhotos, dealsList));
                                } else {
                                    converter.removeCollection = true;
                                    discoveryItems.addAll(converter.convert(extraList, photoList, deal, collectionNameList, reviewList, professional, locationInfo, locationPhotos, dealsList));
                                }
                            } else {
                                Utility.displayErrors(getContext(), response, true);
                            }
                            // The adapter is redrawn for any non-empty response, whether or not
                            // the request succeeded.
                            notifyAdapter();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseWrapper<List<CollectionModel>>> call, Throwable t) {
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getContext(), null, t, true);
            }
        });
    }

    /**
     * Fetches reviews of the deal's professional, passing the numeric arguments 1 and 3 and the
     * three filter constants. On success it rebuilds the list and moves on to setupArtistInfo.
     */
    public void fetchReviews() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override 
            public void success(String accessToken) {
                // Reads deal.professional.id, so it runs only once deal has been loaded.
                RestClient.get().getProfessionalReviewsForDeal(accessToken,
                        deal.professional.id,
                        1,
                        3,
                        SHOW_WITHOUT_IMAGE, SHOW_WITH_GOOD_RATING, SHOW_WITH_MESSAGE).enqueue(new retrofit2.Callback<ResponseWrapper<List<Review>>>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseWrapper<List<Review>>> call, Response<ResponseWrapper<List<Review>>> response) {
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful()) {
                                if (!Utility.isEmpty((response.body()))) {
                                    // The field is replaced with the response list rather than
                                    // refilled. Later toClear calls empty this new list object.
                                    reviewList = response.body().getData();
                                    discoveryItems.clear();

                                    if (reviewList.size() != 0) {
                                        discoveryItems.addAll(converter.convert(extraList, photoList, deal, collectionNameList, reviewList, professional, locationInfo, locationPhotos, dealsList));
                                    } else {
                                        // clearReviews is set when no reviews come back and is not
                                        // reset here. A later non-empty fetch therefore still
                                        // converts with the flag set.
                                        converter.clearReviews = true;
                                        discoveryItems.addAll(converter.convert(extraList, photoList, deal, collectionNameList, reviewList, professional, locationInfo, locationPhotos, dealsList));
                                    }
                                    notifyAdapter();
                                    // Artist info, location photos and related deals load only
                                    // after reviews succeed. A failure at any step stops the steps
                                    // after it.
                                    setupArtistInfo();
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getContext(), response, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseWrapper<List<Review>>> call, Throwable t) {
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getContext(), null, t, true);
            }
        });
    }

    /**
     * Fetches the professional and builds the location card from the professional's first address.
     * It then stores the professional for later converts and continues with getLocationPhotos.
     */
    private void setupArtistInfo() {
        // Single-element arrays let the anonymous callbacks assign these values, since Java lets
        // inner classes capture only effectively final locals.
        final String[] locationDesc = {""};
        final double[] lat = {0};
        final double[] lng = {0};
        final String[] googleMapsUrl = {""};
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getProfessional(deal.professional.id, accessToken).enqueue(new retrofit2.Callback<ResponseWrapper<Professional>>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response) {
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful()) {
                                if (!Utility.isEmpty((response.body()))) {
                                    professional = response.body().getData();
                                    Timber.d("IDDQDMAP: PRO GET");
                                    Timber.d("IDDQDMAP: serviceLocation: " + professional.serviceLocation);
                                    // A location card is built only when serviceLocation is true
                                    // and the address list is non-empty. Otherwise locationInfo
                                    // becomes null and the converter gets no location.
                                    if (professional.serviceLocation) {
                                        Timber.d("IDDQDMAP: serviceLocation: " + (professional.addressList == null ? 0 : professional.addressList.size()));
                                        if (!Utility.isEmpty(professional.addressList)) {
                                            // Only the first address is used; any further
                                            // addresses are ignored.
                                            Address address = professional.addressList.get(0);
                                            String addressLine1 = address.address;
                                            String addressLine2 = address.address2;
                                            String addressCity = address.city;
                                            String addressState = address.state;
                                            String addressPostal = address.postal;
                                            String addressCountry = address.country;
                                            String fullAddress = Utility.formatAddress(addressLine1, addressLine2,
                                                    addressCity, addressState, addressPostal, addressCountry, "");
                                            double latitude = address.latitude;
                                            double longitude = address.longitude;
                                            locationDesc[0] = fullAddress;
                                            lat[0] = latitude;
                                            lng[0] = longitude;
                                            // Builds an Android geo: URI with the coordinates and
                                            // a query of the encoded first address line. Latitude
                                            // 40.5, longitude -73.9 and line one "A B" give
                                            // "geo:40.5,-73.9?q=A%20B".
                                            googleMapsUrl[0] = "geo:" + lat[0] + "," + lng[0] + "?q=" + Uri.encode(addressLine1);
                                            Timber.d("IDDQDMAP: googleMapsUrl[0]: " + googleMapsUrl[0]);
                                            // The static map URL keeps two positional format
                                            // placeholders in its size parameter, left unfilled
                                            // here.
                                            String bgUrl = "http://maps.google.com/maps/api/staticmap?center=" + lat[0] + "," + lng[0] + "&zoom=13&size=%1$sx%2$s&sensor=false";
                                            Timber.d(bgUrl);
                                            Timber.d("Full address: " + fullAddress);
                                            locationInfo = new UserInfo("", "", 0, locationDesc[0]);
                                            locationInfo.bgUrl = bgUrl;
                                            locationInfo.googleMapsUrl = googleMapsUrl[0];
                                            locationInfo.hasHouseCall = professional.houseCall;
                                            // The display string from the server is preferred.
                                            // Otherwise the numeric surcharge is formatted to two
                                            // decimals in the default locale, so 15.5 becomes
                                            // "15.50" where the locale uses a decimal point.
                                            if (!Utility.isEmpty(professional.housecall_surcharge_display)) {
                                                locationInfo.houseCallPrice = professional.housecall_surcharge_display;
                                            } else {
                                                locationInfo.houseCallPrice = String.format(Locale.getDefault(), "%.02f", professional.housecall_surcharge);
                                            }
                                        } else {
                                            locationInfo = null;
                                        }
                                    } else {
                                        locationInfo = null;
                                    }
                                    // The list is rebuilt with the new professional and location
                                    // before location photos are requested.
                                    discoveryItems.clear();
                                    discoveryItems.addAll(converter.convert(extraList, photoList, deal, collectionNameList, reviewList, professional, locationInfo, locationPhotos, dealsList));
                                    // getLocationPhotos starts before this step's notifyAdapter
                                    // call. The redraw request is still posted even though the
                                    // next step will rebuild the list again.
                                    getLocationPhotos();
                                    notifyAdapter();
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getContext(), response, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getContext(), null, t, true);
            }
        });
    }

    /**
     * Requests photos for the deal's professional with the arguments "2", null and 1. It stores
     * them with their server-side total and continues with getRelatedDeals.
     */
    private void getLocationPhotos() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // Like the other steps it reads deal.professional.id, so it depends on the chain
                // having started from a loaded deal.
                RestClient.get().searchPhotos(accessToken, "2", deal.professional.id, null, 1).enqueue(new retrofit2.Callback<ResponseWrapper<List<Photo>>>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseWrapper<List<Photo>>> call, Response<ResponseWrapper<List<Photo>>> response) {
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty((response.body()))) {
                                locationPhotos = response.body().getData();
                                // The total comes from the response body rather than the list
                                // size, and the converter receives it through totalLocationPhotos.
                                int totalLocationPhotos = response.body().total;
                                discoveryItems.clear();

                                converter.totalLocationPhotos = totalLocationPhotos;
                                if (totalLocationPhotos != 0) {
                                    discoveryItems.addAll(converter.convert(extraList, photoList, deal, collectionNameList, reviewList, professional, locationInfo, locationPhotos, dealsList));
                                } else {
                                    // A total of zero sets clearLocationPhotos. The flag is not
                                    // reset here.
                                    converter.clearLocationPhotos = true;
                                    discoveryItems.addAll(converter.convert(extraList, photoList, deal, collectionNameList, reviewList, professional, locationInfo, locationPhotos, dealsList));
                                }
                                notifyAdapter();
                                // Related deals are requested only after location photos succeed.
                                // A failed photo request ends the chain here.
                                getRelatedDeals();
                            } else {
                                Utility.displayErrors(getContext(), response, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseWrapper<List<Photo>>> call, Throwable t) {
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getContext(), null, t, true);
            }
        });
    }

    /**
     * Requests listed deals that share a top-level service category with this deal. When none come
     * back, it falls back to getDeals without the category filter.
     */
    private void getRelatedDeals() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                String serviceCategoryIds = "";
                // Each category id is followed by a comma, so ids 4 and 9 give "4,9," with the
                // trailing comma kept.
                for (Service service : deal.services) {
                    serviceCategoryIds += service.categoryLevel1Id + ",";
                }
                HashMap<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                params.put("status_filter", "listed");
                params.put("user_id", AppSettings.getCurrentUserId());
                params.put("service_category_ids_or", serviceCategoryIds);
                RestClient.get().getFeaturedDeals(params, 1, 10).enqueue(new retrofit2.Callback<ResponseWrapper<List<Deal>>>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseWrapper<List<Deal>>> call, Response<ResponseWrapper<List<Deal>>> response) {
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful()) {
                                if (!Utility.isEmpty(response.body())) {

                                    List<Deal> deals = response.body().getData();
                                    // An empty result triggers the unfiltered getDeals request
                                    // instead of rebuilding here.
                                    if (Utility.isEmpty(deals)) {
                                        getDeals();
                                    } else {
                                        // The current deal is skipped by id so it does not list
                                        // itself. Results are appended to dealsList, which only
                                        // setupDealInfo(true) clears.
                                        for (Deal d : deals) {
                                            if (!d.id.equals(deal.id)) {
                                                dealsList.add(d);
                                            }
                                        }
                                        discoveryItems.clear();
                                        if (dealsList.size() != 0) {
                                            discoveryItems.addAll(converter.convert(extraList, photoList, deal, collectionNameList, reviewList, professional, locationInfo, locationPhotos, dealsList));
                                            notifyAdapter();
                                        } else {
                                            // When every returned deal was the current one,
                                            // clearDeals is set and the related deals are dropped
                                            // from the rebuilt list.
                                            converter.clearDeals = true;
                                            discoveryItems.addAll(converter.convert(extraList, photoList, deal, collectionNameList, reviewList, professional, locationInfo, locationPhotos, dealsList));
                                            notifyAdapter();
                                        }
                                    }
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getContext(), response, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Deal>>> call, Throwable t) {
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getContext(), null, throwable, true);
            }
        });
    }

    /**
     * Same request as getRelatedDeals without the service_category_ids_or filter. It is reached
     * only when the filtered request returned no deals.
     */
    private void getDeals() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                HashMap<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                params.put("status_filter", "listed");
                params.put("user_id", AppSettings.getCurrentUserId());
                RestClient.get().getFeaturedDeals(params, 1, 10).enqueue(new retrofit2.Callback<ResponseWrapper<List<Deal>>>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseWrapper<List<Deal>>> call, Response<ResponseWrapper<List<Deal>>> response) {
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                List<Deal> deals = response.body().getData();
                                // The current deal is again excluded by id, and the results are
                                // appended to dealsList.
                                for (Deal d : deals) {
                                    if (!d.id.equals(deal.id)) {
                                        dealsList.add(d);
                                    }
                                }
                                discoveryItems.clear();
                                if (dealsList.size() != 0) {
                                    discoveryItems.addAll(converter.convert(extraList, photoList, deal, collectionNameList, reviewList, professional, locationInfo, locationPhotos, dealsList));
                                    notifyAdapter();
                                } else {
                                    converter.clearDeals = true;
                                    discoveryItems.addAll(converter.convert(extraList, photoList, deal, collectionNameList, reviewList, professional, locationInfo, locationPhotos, dealsList));
                                    notifyAdapter();
                                }
                            } else {
                                Utility.displayErrors(getContext(), response, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Deal>>> call, Throwable t) {
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getContext(), null, t, true);
            }
        });
    }

    /**
     * The redraw is posted to the UI thread. It is skipped when the fragment has no activity, for
     * example after it is detached, so late responses do not touch a missing activity.
     */
    private void notifyAdapter(){
        if (!Utility.isEmpty(getActivity())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Paired with the registration in onStart, so no events arrive while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With isBuyable non-zero, the button is enabled with the buy text. With isBuyable 0 and
     * isBookable non-zero, it shows the book text and keeps its enabled state. With both 0, it is
     * disabled, greyed and shows the buy text.
     */
    protected void setBuyButton() {
        if (deal.isBuyable == 0) {
            if (deal.isBookable == 0) {
                buyDealButton.setEnabled(false);
                buyDealButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.greyBlue_100));
                buyDealButton.setText(getString(R.string.buy_deal));
            } else {
                buyDealButton.setText(getString(R.string.book));
            }
        } else {
            buyDealButton.setEnabled(true);
            buyDealButton.setText(getString(R.string.buy_deal));
        }
        // Sets the title to the professional's username without the fallback used in
        // setupDealInfo.
        getActivity().setTitle(deal.professional.username);
    }

    /**
     * The share item appears only when the loaded deal has an offerUrl. The
     * supportInvalidateOptionsMenu calls after each deal load rebuild the menu so it can appear.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!Utility.isEmpty(deal) && !Utility.isEmpty(deal.offerUrl)) {
            inflater.inflate(R.menu.menu_share, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Share sends the deal's offerUrl as plain text through ACTION_SEND. Every other item goes to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.share_button) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, deal.offerUrl);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
