/*
 * Shows a paged vertical list of deals fetched over REST, with a strip of category chips above it
 * that narrow the query. onCreateView reads the arguments bundle into shared filter fields and
 * builds the lists, adapters and banner. Only then does it register with EventBus, whose sticky
 * events from other screens change those fields and start reloads. loadDeal turns the fields into
 * a request map and appends each page to dealsList. prepareLayout merges the banner, the optional
 * ad deal and dealsList into list, which is what the deals adapter shows. The page, isLoading and
 * isFinish fields coordinate the scroll listener, pull-to-refresh and the event handlers so that
 * only one request runs at a time.
 */
package com.priviro.services.home.customer.offers.listing;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.DiscoveryItemAdapterV2;
import com.priviro.services.event.DiscoveryFilterSearchEvent;
import com.priviro.services.event.DiscoveryFilterSetEvent;
import com.priviro.services.event.FilterDealsEvent;
import com.priviro.services.event.FilterDealsEventCheckAll;
import com.priviro.services.event.SendFeedbackToZopimEvent;
import com.priviro.services.event.SetOfferListingTitleEvent;
import com.priviro.services.event.SetSelectedCategoryEvent;
import com.priviro.services.home.customer.shops.filter.DiscoveryFilterActivity;
import com.priviro.services.home.helpermodals.FragmentHelperModal;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.InstructionsModel;
import com.priviro.services.model.Photo;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.util.VerticalSpaceItemDecoration;
import com.zopim.android.sdk.api.ChatApi;
import com.zopim.android.sdk.api.ZopimChatApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentAllDeals extends Fragment {

    /**
     * Intent extra key that onOptionsItemSelected sets to true when it opens
     * DiscoveryFilterActivity.
     */
    public static final String HIDE_BROWSE = "Hide Browse Button";

    /**
     * Read from the bundle. loadDeal sends maxPrice as max_price and blanks it when a housecall,
     * first-time-customer or ending-soon chip is chosen or a title event cleared filters. Once
     * blanked it stays empty for later loads and for chip preselection in loadCategories.
     */
    private String maxPrice;
    private String minPrice;
    /**
     * Fills the second chip label and becomes max_price when that chip is selected. It is also
     * copied onto every deal item. If it is empty, loadCategories drops that chip.
     */
    private String priceUnder;
    /**
     * When non-empty, limits the deal query to this professional_id.
     */
    String proId;
    private String coord;
    private String isHousecall;
    private String query;
    private String orderBy;
    /**
     * loadDeal maps "distance", "booking_count" and "last_booked_at" to server ordering keys. A
     * null or other value adds no ordering parameters.
     */
    private String orderByFilter;
    private String isShop;
    private String isHome;
    private String isTopArtist;
    private String isVaWinner;
    /**
     * Shown as the toolbar title, formatted into the first chip label and passed to
     * WelcomeActivity.
     */
    private String categoryName;
    /**
     * Empty or null means no service_category_ids_or restriction on the query.
     */
    String categoryId;
    /**
     * Label text of the selected chip. toggleFilter and loadDeal compare it by exact string
     * equality with the chip labels.
     */
    private String subcategoryName;
    private boolean checkAll;
    /**
     * Extra request parameters from the filter screen. loadDeal merges them after the ordering
     * keys.
     */
    private Map<String, String> filterParams;
    /**
     * These four ints come from DiscoveryFilterSearchEvent and default to 0. loadDeal sends them
     * as strings only when the matching flag key is still empty, so "0" is sent when nothing else
     * set it.
     */
    private int topArtist;
    private int housecallFilter;
    private int shopFilter;
    private int indieFilter;
    /**
     * Only stored and re-posted in DiscoveryFilterSetEvent; it is not added to the deal request.
     */
    private String[] locationFilter;
    /**
     * One-shot flag set by a title event. The next loadDeal strips the chip-specific keys, blanks
     * maxPrice and resets this flag to false.
     */
    private boolean clearAllFilters;
    /**
     * Page size sent to the server. A page with fewer items than this marks the end of the
     * listing.
     */
    int result = 10;
    /**
     * Page requested most recently. loadDeal resets it to 0 on a clear and then increments it, so
     * the first request asks for page 1.
     */
    int page;
    /**
     * When true, loadCategories removes the price chip even if priceUnder is set.
     */
    private boolean removePriceUnder;
    /**
     * When true, onCreateView skips its initial load of deals.
     */
    private boolean nearbyOffers;

    private String setCheckedId;

    @BindView(R.id.recycler_view)
    RecyclerView dealsRecyclerView;
    /**
     * Bound to list, not to dealsList, so any change to dealsList appears only after
     * prepareLayout.
     */
    DiscoveryItemAdapterV2 dealsAdapter;
    /**
     * Deal items accumulated across pages, plus an end marker of type 75 after the last page.
     */
    List<DiscoveryItem> dealsList;

    @BindView(R.id.category_recycler_view)
    RecyclerView categoryRecyclerView;
    /**
     * categoryList holds the single wrapper item of type 35 that the category adapter shows.
     * categories holds the chip items inside that wrapper.
     */
    DiscoveryItemAdapterV2 categoryAdapter;
    List<DiscoveryItem> categoryList;
    List<DiscoveryItem> categories;

    /**
     * Built once from the first portfolio photo of the current pro user. While it is null, no ad
     * row is shown.
     */
    DiscoveryItem adDealItem;
    DiscoveryItem staticBannerItem;
    /**
     * Combined rows for the deals adapter and the list that click positions index into;
     * prepareLayout rebuilds it.
     */
    List<DiscoveryItem> list;

    @BindView(R.id.tb_home)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    /**
     * Guard against overlapping requests. loadDeal sets it, and it is cleared after a successful
     * page is shown or in onDealsLoadFailed.
     */
    boolean isLoading;
    /**
     * Set once a short page arrives. It stops scroll-driven loads until a clearing load resets it.
     */
    boolean isFinish;

    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    private int previousTotal = 0;
    /**
     * The next page loads once the first visible row is within this many rows of the last visible
     * window.
     */
    private int visibleThreshold = 10;
    /**
     * Passed to the category wrapper item so its grid can restore a scroll position.
     */
    private int scrollToPosition;

    /**
     * Chip tap event. It checks the chip whose text matches the event category and reloads from
     * page 1. The sticky copy is removed so the same tap is not delivered again on a later
     * registration.
     */
    @Subscribe(sticky = true)
    public void onEventFilterDeals(FilterDealsEvent event) {
        if(!Utility.isEmpty(event)) {
            subcategoryName = event.category.text;
            toggleFilter(false);
            loadDeal(true);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Select-all event: blanks the subcategory so no chip-specific key is sent, checks only the
     * first chip and reloads from page 1.
     */
    @Subscribe(sticky = true)
    public void onEventCheckAll(FilterDealsEventCheckAll event) {
        if(!Utility.isEmpty(event)) {
            subcategoryName = "";
            toggleFilter(true);
            loadDeal(true);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Result of the filter screen. The values are stored, and a DiscoveryFilterSetEvent carrying
     * them is posted as sticky so the filter screen can read them back later. Removing by class
     * drops whatever sticky search event is stored before the list reloads.
     */
    @Subscribe(sticky = true)
    public void DiscoveryFilterSearchEvent(DiscoveryFilterSearchEvent event) {
        if(!Utility.isEmpty(event)) {
            this.orderByFilter =  event.getOrderByFilter();
            this.locationFilter = event.getLocationFilter();
            this.housecallFilter = event.getHousecallFilter();
            this.shopFilter = event.getShopFilter();
            this.indieFilter = event.getIndieFilter();
            this.topArtist = event.getIsTopArtistFilter();
            this.filterParams = event.getLocationFilterParams();
            EventBus.getDefault().removeStickyEvent(DiscoveryFilterSearchEvent.class);
            EventBus.getDefault().postSticky(new DiscoveryFilterSetEvent(null, null, orderByFilter, locationFilter, housecallFilter, shopFilter, indieFilter, topArtist));
            loadDeal(true);
        }
    }

    /**
     * Forwards the feedback text of the event into a chat session started for this activity, then
     * drops the sticky event.
     */
    @Subscribe(sticky = true)
    public void sendFeedbackEvent(SendFeedbackToZopimEvent event){
        if(!Utility.isEmpty(event)) {
            ChatApi chat = ZopimChatApi.start(getActivity());
            chat.send(event.feedback);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Stores the category id from the event and drops the sticky event.
     */
    @Subscribe(sticky = true)
    public void setSelectedCategory(SetSelectedCategoryEvent event){
        if(!Utility.isEmpty(event)) {
            setCheckedId = event.categoryId;
            EventBus.getDefault().removeStickyEvent(event);
        }
    }


    /**
     * Removes the sticky event before doing the work so it is not handled twice. If the first
     * whitespace-separated word of the name matches the R.string.all text, ignoring case, the
     * generic offers name is used and categoryId is blanked, which drops the category restriction.
     * The chips are then rebuilt with only the first checked, and a cleared load follows with
     * clearAllFilters pending.
     */
    @Subscribe(sticky = true)
    public void setTitleEvent(SetOfferListingTitleEvent event){
        if(!Utility.isEmpty(event)) {
            EventBus.getDefault().removeStickyEvent(event);
            toolbarTitle.setText(event.filter.getName());
            categoryName = event.filter.getName();
            if(categoryName.split("\\s+")[0].equalsIgnoreCase(getString(R.string.all))) {
                categoryName = getString(R.string.home_page_subcategory_offers);
                categoryId = "";
            } else {
                categoryId = event.filter.id;
            }

            clearAllFilters = true;
            // A price-under value from the filter keeps the price chip. Without one, the chip is
            // removed on the rebuild.
            if(!Utility.isEmpty(event.filter.priceUnder)) {
                priceUnder = event.filter.priceUnder;
                removePriceUnder = false;
            } else {
                priceUnder = "";
                removePriceUnder = true;
            }

            loadCategories(true);
            loadDeal(true);
        }
    }

    /**
     * Factory that attaches the bundle. onCreateView reads it through getArguments and needs it to
     * be non-null.
     */
    public static Fragment create(Bundle b) {
        FragmentAllDeals fragmentAllDeals = new FragmentAllDeals();
        fragmentAllDeals.setArguments(b);
        return fragmentAllDeals;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity's current action bar is hidden here. setupToolbar then installs the
        // fragment's own toolbar as the support action bar.
        View root = inflater.inflate(R.layout.fragment_all_deals_layout, container, false);
        ButterKnife.bind(this, root);
        setHasOptionsMenu(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();

        Bundle bundle = getArguments();
        // Bundle Variables
        categoryId = bundle.getString("category_id");
        categoryName = bundle.containsKey("categoryName") ? bundle.getString("categoryName") : "";
        if(!Utility.isEmpty(categoryName)) {
            // Appends the successor text to a non-empty name, so a name "Hair" becomes "Hair "
            // followed by that string. The toolbar then shows this longer text instead of the
            // title.
            categoryName = categoryName + " " + getString(R.string.offer_listing_offers_successor_text);
        } else {
            categoryName = "";
        }
        setupToolbar(bundle.getString("title"));

        proId = bundle.getString("professional_id");
        query = bundle.containsKey("q") ? bundle.getString("q") : "";
        orderBy = bundle.containsKey("order_by") ? bundle.getString("order_by") : "";
        isShop = bundle.containsKey("is_shop") ? bundle.getString("is_shop") : "";
        isHome = bundle.containsKey("is_home") ? bundle.getString("is_home") : "";
        isHousecall = bundle.containsKey("is_housecall") ? bundle.getString("is_housecall") : "";
        isTopArtist = bundle.containsKey("is_service_by_top_artist") ? bundle.getString("is_service_by_top_artist") : "";
        isVaWinner = bundle.containsKey("is_priviro_awards_winner") ? bundle.getString("is_priviro_awards_winner") : "";
        minPrice = bundle.containsKey("min_price") ? bundle.getString("min_price") : "";
        maxPrice = bundle.containsKey("max_price") ? bundle.getString("max_price") : "";
        priceUnder = bundle.containsKey("price_under") ? bundle.getString("price_under") : "";
        checkAll = bundle.containsKey("checkAll") ? bundle.getBoolean("checkAll") : false;
        subcategoryName = bundle.containsKey("subcategoryName") ? bundle.getString("subcategoryName") : "";

        // A true "param" orders deals by distance from the saved coordinates and a false one by
        // booking count. Without the key, orderByFilter stays null and no ordering is sent.
        if(getArguments().containsKey("param")) {
            boolean hasLocation = getArguments().getBoolean("param");
            if(hasLocation) {
                coord = String.valueOf(AppSettings.currLat) + "," + String.valueOf(AppSettings.currLng);
                orderByFilter = "distance";
            } else {
                orderByFilter = "booking_count";
            }
        }

        // Must run before loadCategories and before registration, because both use the lists and
        // adapters created here.
        setupRecyclerView();
        setupSwipeToRefresh();

        // The lists live in fields that survive view recreation, so the chips are built only when
        // categories is still empty.
        if(categories.size() == 0) {
            loadCategories(checkAll);
        }
        // EventBus delivers stored sticky events during this call. Those handlers touch the
        // toolbar, the chips and loadDeal, so views, lists and adapters must already exist.
        EventBus.getDefault().register(this);

        // The banner item must exist before the first prepareLayout so it is the first row.
        setupStaticBanner();
        loadAdDeal();

        // Loads the first page only when there is nothing cached. A recreated view reuses the
        // deals it already has.
        if(dealsList.size() == 0 && !nearbyOffers) {
            loadDeal(true);
        }

        return root;
    }

    @OnClick(R.id.category_icon)
    public void onClickToolbar() {
        // Opens WelcomeActivity with a type extra of 100 and the current category name as the
        // toolbar text.
        Intent intent = new Intent(getContext(), WelcomeActivity.class);
        intent.putExtra("type", 100);
        intent.putExtra("toolbar_text", categoryName);
        startActivity(intent);
    }

    private void setupStaticBanner() {
        // Banner row of type 2. The click listener in setupRecyclerView treats a tap on any type 2
        // row as a request to open the helper modal. The 16 dp padding is converted to pixels.
        staticBannerItem = new DiscoveryItem();
        staticBannerItem.type = 2;
        staticBannerItem.text = getContext().getString(R.string.shop_confidently_refund_deals_any_time);
        staticBannerItem.button = false;
        staticBannerItem.hasColor = true;
        staticBannerItem.padding = (int)AppSettings.getPixel(getContext(), 16);
    }

    private void setupToolbar(String title) {
        // The category-based name wins over the title passed in the bundle; the title is shown
        // only when no category name was given.
        if(Utility.isEmpty(categoryName)) {
            toolbarTitle.setText(title);
        } else {
            toolbarTitle.setText(categoryName);
        }
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setupRecyclerView() {
        // Each list is created only when null, so data survives a recreated view while new
        // adapters are bound to the same lists.
        if(list == null) {
            list = new ArrayList<>();
        }
        if(categoryList == null) {
            categoryList = new ArrayList<>();
        }
        if(dealsList == null) {
            dealsList = new ArrayList<>();
        }
        if(categories == null) {
            categories = new ArrayList<>();
        }

        VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration((int)AppSettings.getPixel(getContext(), 16));
        dealsRecyclerView.addItemDecoration(itemDecoration);
        dealsRecyclerView.setHasFixedSize(true);

        // Backed by list, so adapter positions match list indexes for the click and scroll
        // handlers below.
        dealsAdapter = new DiscoveryItemAdapterV2(getActivity(), list, Glide.with(getContext()));
        final LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        dealsRecyclerView.setLayoutManager(manager);
        dealsRecyclerView.setAdapter(dealsAdapter);

        categoryAdapter = new DiscoveryItemAdapterV2(getActivity(), categoryList, Glide.with(getContext()));
        // Two-column staggered grid for the category adapter. It holds the single type 35 wrapper
        // item that carries the chips.
        StaggeredGridLayoutManager slm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        categoryRecyclerView.setLayoutManager(slm);
        categoryRecyclerView.setAdapter(categoryAdapter);

        ItemClickSupport.addTo(dealsRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The position indexes the combined list, so the banner and ad rows count too.
                DiscoveryItem discoveryItem = list.get(position);
                switch (discoveryItem.type) {
                    case 2:
                        if(isAdded()) {
                            // Queues three instruction pages on a helper modal and adds it on top
                            // as a back-stack entry. isAdded guards getString and getActivity
                            // after the fragment is detached.
                            FragmentHelperModal fragmentHelperModal = FragmentHelperModal.create();
                            fragmentHelperModal.addInstruction(new InstructionsModel(getString(R.string.deal_helper_title_one), getString(R.string.deal_helper_desc_one), getString(R.string.next_btn), null));
                            fragmentHelperModal.addInstruction(new InstructionsModel(getString(R.string.deal_helper_title_two), getString(R.string.deal_helper_desc_two), getString(R.string.next_btn), null));
                            fragmentHelperModal.addInstruction(new InstructionsModel(getString(R.string.deal_helper_title_three), getString(R.string.deal_helper_desc_three), getString(R.string.awesome), null));

                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.add(R.id.helper_fragment_container, fragmentHelperModal);
                            transaction.addToBackStack("helper_fragment");
                            transaction.commit();
                        }
                        break;
                    default:
                        // Other row types delegate to their view holder when it is a
                        // BaseViewHolder. A null holder, or a holder of another type, ignores the
                        // click.
                        if (!Utility.isEmpty(recyclerView.findViewHolderForAdapterPosition(position))) {
                            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                            if (viewHolder instanceof BaseViewHolder) {
                                ((BaseViewHolder) viewHolder).onItemClick(discoveryItem);
                            }
                        }
                        break;
                }
            }
        });

        dealsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = manager.getItemCount();
                firstVisibleItem = manager.findFirstVisibleItemPosition();

                // Example: 30 rows in total, 5 attached views and a threshold of 10 give 30 - 5 -
                // 10 = 15, so the next page starts once the first visible position reaches 15. The
                // banner and ad rows are included in these counts.
                if( firstVisibleItem >= totalItemCount - visibleItemCount - visibleThreshold) {
                    // onScrolled fires many times during one fling, and isLoading keeps those
                    // calls to a single request. isFinish stops paging after the last page.
                    if(!isFinish && !isLoading) {
                        loadDeal(false);
                    }
                }
            }
        });

    }

    private void setupSwipeToRefresh() {
        refreshLayout.setColorSchemeResources(R.color.pink500);
        // Posted so the spinner is switched on after the layout is attached. A refresh gesture
        // restarts from page 1.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDeal(true);
            }
        });
    }

    private void loadAdDeal() {
        // Runs only when no ad item exists yet and a current pro user id is set. The chain is:
        // access token, then the professional, then a photo search, then the first photo as the ad
        // image. Any failure only logs, so the list shows without an ad row.
        if(adDealItem == null && !Utility.isEmpty(AppSettings.getCurrentProUserId())){
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(final String accessToken) {
                    RestClient.get().getProfessional(AppSettings.getCurrentProUserId(), accessToken).enqueue(new Callback<ResponseWrapper<Professional>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response) {
                            if(!Utility.isEmpty(response)) {
                                if(response.isSuccessful()) {
                                    if(!Utility.isEmpty(response.body())) {
                                        final Professional professional = response.body().getData();
                                        RestClient.get().searchPhotos(accessToken,"1", professional.id, null, 1).enqueue(new Callback<ResponseWrapper<List<Photo>>>() {
                                            @Override
                                            public void onResponse(Call<ResponseWrapper<List<Photo>>> call, Response<ResponseWrapper<List<Photo>>> response) {
                                                if(!Utility.isEmpty(response)) {
                                                    if(response.isSuccessful()) {
                                                        if(!Utility.isEmpty(response.body())) {
                                                            List<Photo> portfolioPhotos = response.body().getData();
                                                            // Skipped when no photos come back or the fragment
                                                            // has no activity, so no ad item is created and a
                                                            // later call tries again.
                                                            if(!Utility.isEmpty(portfolioPhotos) && !Utility.isEmpty(getActivity())) {
                                                                Deal adDeal = new Deal();
                                                                adDeal.image = portfolioPhotos.get(0).image;
                                                                // Wraps the premium deal in a type 62 row, the same
                                                                // row type loadDeal uses for ordinary deals. The
                                                                // layout is rebuilt so the ad appears between the
                                                                // banner and the deals.
                                                                adDeal.type = Deal.TYPE_PREMIUM_DEAL;
                                                                adDeal.professional = professional;

                                                                adDealItem = new DiscoveryItem();
                                                                adDealItem.type = 62;
                                                                adDealItem.deal = adDeal;

                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        prepareLayout();
                                                                    }
                                                                });

                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseWrapper<List<Photo>>> call, Throwable t) {
                                                Timber.d("Cannot get Portfolio Photos -> FragmentAllDeals");
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
                            Timber.d("Cannot get Professional -> FragmentAllDeals");
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    Timber.d("Cannot get Access Token -> FragmentAllDeals");
                }
            });
        }

    }

    private void loadCategories(boolean checkAll) {
        // The local array hides the subcategoryName field, and the parameter hides the checkAll
        // field. The first label is formatted with categoryName and the second with priceUnder.
        String[] subcategoryName = {
                String.format(getString(R.string.offer_listing_subcategory_all_offers), categoryName),
                String.format(getString(R.string.offer_listing_subcategory_under_100), priceUnder),
                getString(R.string.offer_listing_subcategory_ending_soon),
                getString(R.string.offer_listing_subcategory_first_time_customer),
                getString(R.string.offer_listing_subcategory_accepts_housecall)
        };

        categories.clear();
        categoryList.clear();

        for (int i = 0; i < subcategoryName.length; i++) {
            DiscoveryItem item = new DiscoveryItem();
            item.text = subcategoryName[i];
            // Initial checks: the first chip when maxPrice is empty, otherwise the second (price)
            // chip. The toggleFilter call below then overrides them.
            if (i == 0) {
                item.categoryType = 101;
                item.categoryText = categoryName;
                if (Utility.isEmpty(maxPrice)) {
                    item.isChecked = true;
                }
            } else if (i == 1 && !Utility.isEmpty(maxPrice)) {
                item.isChecked = true;
            }
            categories.add(item);
        }

        // Dropping the price chip leaves four chips, so after this index 1 is the ending-soon
        // chip.
        if(removePriceUnder || Utility.isEmpty(priceUnder)) {
            categories.remove(1);
        }

        // With checkAll true only the first chip stays checked. Otherwise only a chip whose text
        // equals the current subcategoryName is checked, and none is checked if nothing matches.
        toggleFilter(checkAll);

        DiscoveryItem categoryItem = new DiscoveryItem();
        categoryItem.type = 35;
        categoryItem.subcategories = new ArrayList<>();
        // The wrapper holds the same chip objects as categories, so later toggleFilter calls
        // change the wrapper's chips too.
        categoryItem.subcategories.addAll(categories);
        categoryItem.scrollToPosition = scrollToPosition;
        categoryList.add(categoryItem);

        categoryAdapter.notifyDataSetChanged();
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    private void toggleFilter(boolean checkAll) {
        // Example: if subcategoryName equals the ending-soon label, that chip becomes the only
        // checked one. An empty or null categories list is left alone.
        if(!checkAll) {
            if(!Utility.isEmpty(categories)) {
                for (DiscoveryItem category : categories) {
                    if(category.text.equals(subcategoryName)) {
                        category.isChecked = true;
                    } else {
                        category.isChecked = false;
                    }
                }
            }
        } else {
            if(!Utility.isEmpty(categories)) {
                for (DiscoveryItem category : categories) {
                    category.isChecked = false;
                }
                // Select-all always checks the first chip, which is the all-offers chip.
                categories.get(0).isChecked = true;
            }
        }
    }

    private void loadDeal(boolean toClear) {
        // The call does nothing while a request is in flight, including a clearing call from an
        // event or a refresh.
        if (!isLoading) {
            isLoading = true;

            // A clear resets paging and empties the deal rows right away, leaving only the banner
            // and ad rows on screen until the new page arrives.
            if (toClear) {
                page = 0;
                isFinish = false;
                dealsList.clear();
                dealsAdapter.notifyDataSetChanged();
                prepareLayout();
            }
            // Incremented before the request; onDealsLoadFailed undoes it so a retry asks for the
            // same page.
            page++;
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {

                    final HashMap<String,String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    params.put("status_filter", "listed");

                    if(!Utility.isEmpty(categoryId)) {
                        params.put("service_category_ids_or", categoryId);
                    }

                    // Each special chip adds its own flag and blanks maxPrice, so its results are
                    // not also limited by the bundle price.
                    if(subcategoryName.equals(getString(R.string.offer_listing_subcategory_accepts_housecall))) {
                        params.put("is_housecall", "1");
                        maxPrice = "";
                    } else if (subcategoryName.equals(getString(R.string.offer_listing_subcategory_first_time_customer))) {
                        params.put("is_first_time_customer_only", "1");
                        maxPrice = "";
                    } else if (subcategoryName.equals(getString(R.string.offer_listing_subcategory_ending_soon))) {
                        params.put("ending_soon", "1");
                        maxPrice = "";
                    } else if (subcategoryName.equals(categories.get(1).text)) {
                        params.put("max_price", priceUnder);
                    }

                    // After a title event, the chip-specific keys set above are removed and
                    // maxPrice is blanked for this and later loads.
                    if(clearAllFilters) {
                        params.remove("is_housecall");
                        params.remove("is_first_time_customer_only");
                        params.remove("ending_soon");
                        maxPrice = "";
                        clearAllFilters = false;
                    }

                    if(!Utility.isEmpty(proId)){
                        params.put("professional_id", proId);
                    }

                    if(!Utility.isEmpty(orderByFilter) && orderByFilter.equals("distance")) {
                        // Distance ordering needs both saved coordinates to be non-zero; otherwise
                        // it falls back to redeem count, descending.
                        if(AppSettings.currLng != 0.0 && AppSettings.currLat != 0.0) {
                            params.put("coord", String.valueOf(AppSettings.currLat) + "," + String.valueOf(AppSettings.currLng));
                            params.put("order_by", "location");
                            params.put("order", "asc");
                        } else {
                            params.put("order_by", "redeem_count");
                            params.put("order", "desc");
                        }
                    } else if (!Utility.isEmpty(orderByFilter) && orderByFilter.equals("booking_count")) {
                        params.put("order_by", "redeem_count");
                        params.put("order", "desc");
                    }
                    else if (!Utility.isEmpty(orderByFilter) && orderByFilter.equals("last_booked_at")) {
                        params.put("order_by", "last_redeemed_at");
                        params.put("order", "desc");
                    }

                    // Merged after the ordering keys, so filter-screen values replace them when
                    // keys collide. The bundle flags below in turn replace any filter-screen value
                    // for the same key.
                    if(!Utility.isEmpty(filterParams)) {
                        params.putAll(filterParams);
                    }

                    if(!Utility.isEmpty(query)) {
                        params.put("q", query);
                    }

                    if(!Utility.isEmpty(isShop)){
                        params.put("is_shop", isShop);
                    }
                    if(!Utility.isEmpty(isHome)){
                        params.put("is_home", isHome);
                    }
                    if(!Utility.isEmpty(isHousecall)){
                        params.put("is_housecall", isHousecall);
                    }
                    if(!Utility.isEmpty(isTopArtist)){
                        params.put("is_service_by_top_artist", isTopArtist);
                    }
                    if(!Utility.isEmpty(isVaWinner)){
                        params.put("is_priviro_awards_winner", isVaWinner);
                    }
                    if(!Utility.isEmpty(minPrice)){
                        params.put("min_price", minPrice);
                    }
                    // Written after the price chip's value, so a non-empty maxPrice replaces the
                    // priceUnder value in max_price.
                    if(!Utility.isEmpty(maxPrice)){
                        params.put("max_price", maxPrice);
                    }
                    // Fallbacks are used only when the key is still missing or empty. Example:
                    // with no chip and no bundle flag, a housecallFilter of 0 is sent as
                    // is_housecall "0".
                    if(Utility.isEmpty(params.get("is_service_by_top_artist"))){
                        params.put("is_service_by_top_artist", String.valueOf(topArtist));
                    }
                    if(Utility.isEmpty(params.get("is_housecall"))){
                        params.put("is_housecall", String.valueOf(housecallFilter));
                    }
                    if(Utility.isEmpty(params.get("is_home"))){
                        params.put("is_home", String.valueOf(indieFilter));
                    }
                    if(Utility.isEmpty(params.get("is_shop"))){
                        params.put("is_shop", String.valueOf(shopFilter));
                    }
                    params.put("user_id", AppSettings.getCurrentUserId());

                    RestClient.get().getFeaturedDeals(params, page, result).enqueue(new Callback<ResponseWrapper<List<Deal>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Deal>>> call, Response<ResponseWrapper<List<Deal>>> response) {
                            // A missing response, a failed status, an empty body or a detached
                            // fragment all go through onDealsLoadFailed, which restores page and
                            // isLoading.
                            if(Utility.isEmpty(response) || !response.isSuccessful() || Utility.isEmpty(response.body()) || Utility.isEmpty(getActivity())) {
                                onDealsLoadFailed();
                                return;
                            }
                            if(!Utility.isEmpty(response)) {
                                if (response.isSuccessful()) {
                                    if(!Utility.isEmpty(response.body())) {
                                        List<Deal> deals = response.body().getData();
                                        if(!Utility.isEmpty(getActivity())) {
                                            // Each deal becomes a type 62 row carrying priceUnder.
                                            // Its click handler sends an "Offer Viewed" tracking
                                            // event with the deal id and the "Offer Listing" view
                                            // name.
                                            for (Deal deal : deals) {
                                                DiscoveryItem item = new DiscoveryItem();
                                                item.type = 62;
                                                item.deal = deal;
                                                item.priceUnder = priceUnder;
                                                item.horizontal = false;
                                                item.clickHandler = new DiscoveryItem.ClickHandler<DiscoveryItem>() {
                                                    @Override
                                                    public void onClick(DiscoveryItem item) {
                                                        HashMap<String, String> params = new VaniHashMap<>();
                                                        params.put("deal_id", item.deal.id);
                                                        params.put("view_name", "Offer Listing");
                                                        Utility.sendEventTracking(getActivity(), "Screen - Offer Viewed", params);
                                                    }
                                                };
                                                dealsList.add(item);
                                            }
                                            // Example: a page of 7 deals with result 10 marks the
                                            // end and appends a type 75 marker row. A final page
                                            // of exactly 10 leads to one more request, which
                                            // returns fewer items and adds the marker then.
                                            if(deals.size() < result) {
                                                isFinish = true;
                                                DiscoveryItem item  = new DiscoveryItem();
                                                item.type = 75;
                                                dealsList.add(item);
                                            }

                                            // isLoading is cleared in the same runnable, after the
                                            // rows are rebuilt and the spinner is stopped.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    refreshLayout.setRefreshing(false);
                                                    prepareLayout();
                                                    isLoading = false;
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Deal>>> call, Throwable t) {
                            onDealsLoadFailed();
                            Timber.d("Failed to load deals listing vertical -> FragmentAllDeals");
                        }
                    });

                }

                @Override
                public void failure(String msg) {
                    onDealsLoadFailed();
                    Timber.d("Cannot get Access Token -> FragmentAllDeals");
                }
            });
        }
    }

    private void onDealsLoadFailed() {
        // Example: a failed request for page 3 leaves page at 2, so the next scroll asks for page
        // 3 again. The spinner is stopped through a post on the refresh layout.
        page--;
        isLoading = false;
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the filter menu and hides its search item, so only the filter action is usable.
        inflater.inflate(R.menu.menu_filter, menu);
        menu.findItem(R.id.action_search).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_filter:
                // The choices come back through the sticky DiscoveryFilterSearchEvent that this
                // fragment handles.
                Intent filterIntent = new Intent(getContext(), DiscoveryFilterActivity.class);
                filterIntent.putExtra(HIDE_BROWSE, true);
                startActivity(filterIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView. Sticky events posted after this stay
        // stored until the next registration.
        EventBus.getDefault().unregister(this);
    }

    public void prepareLayout() {
        // Clears list before refilling it, so repeated calls never duplicate rows. Rows go in this
        // order: banner, ad, deals. Example: banner, ad and 10 deals make 12 rows, with each deal
        // two positions after its index in dealsList.
        list.clear();
        if (!Utility.isEmpty(staticBannerItem)) {
            list.add(staticBannerItem);
        }

        if (!Utility.isEmpty(adDealItem)) {
            list.add(adDealItem);
        }

        list.addAll(dealsList);
        dealsAdapter.notifyDataSetChanged();
    }

}
