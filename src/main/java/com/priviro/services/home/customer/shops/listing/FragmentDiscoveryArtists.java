package com.priviro.services.home.customer.shops.listing;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.squareup.pollexor.Thumbor;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.DiscoveryItemAdapterV2;
import com.priviro.services.event.ChangeTopArtistText;
import com.priviro.services.event.DiscoveryArtistsEvent;
import com.priviro.services.event.DiscoveryFilterSearchEvent;
import com.priviro.services.event.DiscoveryFilterSetEvent;
import com.priviro.services.event.FavoriteProfessionalEvent;
import com.priviro.services.event.GetPremiumListingEvent;
import com.priviro.services.event.GoToFilterActivity;
import com.priviro.services.event.GoToSubcategoryFilterActivity;
import com.priviro.services.event.LoadCategoriesEvent;
import com.priviro.services.event.QuerySelectedSubcategoryEvent;
import com.priviro.services.event.ScrollToTopArtistsEvent;
import com.priviro.services.event.SearchResultsDiscoveryArtistsEvent;
import com.priviro.services.event.SelectAllSubcategoryEvent;
import com.priviro.services.event.SubcategoriesSelectionUpdateEvent;
import com.priviro.services.event.SubcategoryFilterEvent;
import com.priviro.services.event.ToggleCustomLoadingIconEvent;
import com.priviro.services.home.customer.shops.filter.DiscoveryFilterActivity;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Photo;
import com.priviro.services.model.Professional;
import com.priviro.services.model.Relationship;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Service;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.main.SearchResultsDiscoveryActivity;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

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

public class FragmentDiscoveryArtists extends Fragment {
    /**
     * Scroll distance, in the units of onScrolled's dy, that must build up in the list before
     * toolbar elevation and the fab are turned on.
     */
    static final float MINIMUM = 25f;

    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rcv_discovery_artists)
    RecyclerView professionalsView;
    @BindView(R.id.empty_box)
    View emptyView;
    @BindView(R.id.empty_text)
    TextView emptyText;
    @BindView(R.id.empty_button)
    Button emptyButton;

    /**
     * Glide request manager tied to this fragment, created in initVariables; the adapter receives
     * it in setupRecyclerView, so initVariables must run first.
     */
    private RequestManager requestManager;
    /**
     * Fragment arguments, read in onCreateView for showFilter and later in the request builders
     * for the order, shop, category and level keys.
     */
    Bundle bundle;

    View root;

    private DiscoveryItemAdapterV2 discoveryAdapter;
    /**
     * Created in initList and passed to the adapter in setupRecyclerView; the code adds to it and
     * clears it in place, then calls notifyDataSetChanged.
     */
    private List<DiscoveryItem> professionalList;
    /**
     * Result of the sponsored request; indexForSponsoredShop walks through it, taking one entry
     * for each loaded page.
     */
    private List<Professional> sponsoredProfessionalList;
    private List<DiscoveryItem> prePrep;
    private StaggeredGridLayoutManager slm;

    /**
     * Number of the last page requested; it goes up before each request and back down when a
     * request fails, so a retry asks for the same page again.
     */
    private int page;
    /**
     * Expected page size: a response with fewer professionals than this marks the listing as
     * finished.
     */
    private int result = 10;
    /**
     * Adapter item count recorded when the previous load was seen to arrive; the scroll listener
     * compares against it to clear isLoading.
     */
    private int previousTotal = 0;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    /**
     * How many items before the end of the list the next page is requested.
     */
    private int visibleThreshold = 9;

    /**
     * Scroll distance built up in one direction since the toolbar state last changed.
     */
    private int scrollDist = 0;
    /**
     * Whether toolbar elevation and the fab are currently switched on by this fragment.
     */
    private boolean isVisible = false;

    private String categoryId;
    private String categoryName;
    private String visualCategoriesId;
    private String searchTerm;
    private Map<String, String> filterParams;

    /**
     * Set while a token and page request is in flight, so getProfessionals ignores overlapping
     * calls.
     */
    private boolean isLoading;
    /**
     * True only until the first load starts; that load shows the custom loading icon instead of
     * the swipe spinner.
     */
    private boolean isFirstSearch;
    /**
     * Shop flag copied onto each professional row; each professional that has a locationType
     * overwrites it.
     */
    private boolean shop;
    /**
     * When true, scrolling near the end does not request another page.
     */
    private boolean isFinish;
    /**
     * Set by a single subcategory selection; it forces level 2 as the last parameter of every page
     * request.
     */
    private boolean searchingSubcategory;

    /**
     * Starts at -1 because it is pre-incremented before use, so the first page takes sponsored
     * entry 0.
     */
    private int indexForSponsoredShop = -1;

    private List<DiscoveryItem> subcategoriesFilter;

    /**
     * Kept so that a new getProfessionals call can cancel a sponsored request that is still
     * pending.
     */
    private Call<ResponseWrapper<List<Professional>>> sponsoredApiCall;

    /**
     * Sticky, so a value posted before this fragment registered is still applied in onStart.
     */
    @Subscribe(sticky = true)
    public void receiveTextTopArtistEvent(ChangeTopArtistText event) {
        if (!Utility.isEmpty(event)) {
            shop = event.shop;
        }
    }

    /**
     * Carries the access token from getProfessionals to receiveLoadProfesionalEvent; it is posted
     * sticky so it also reaches this fragment if it registers later.
     */
    public class LoadProfesionalEvent {
        String accessToken;

        public LoadProfesionalEvent(String accessToken) {
            this.accessToken = accessToken;
        }
    }

    /**
     * Runs the page load on the UI thread, whatever thread posted the event.
     */
    @Subscribe(sticky = true)
    public void receiveLoadProfesionalEvent(final LoadProfesionalEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadProfessionals(event.accessToken);
                // Removing the sticky event stops the next onStart registration from loading the
                // same page again.
                EventBus.getDefault().removeStickyEvent(event);
            }
        });
    }

    @Subscribe
    public void receiveScrollToTopEvent(ScrollToTopArtistsEvent event) {
        if (!Utility.isEmpty(event)) {
            // Posted to the view so the scroll runs on its message queue; the toolbar and scroll
            // counters are reset there too, as at the top of the list.
            professionalsView.post(new Runnable() {
                @Override
                public void run() {
                    professionalsView.smoothScrollToPosition(0);
                    if( !Utility.isEmpty(getActivity()) &&  getActivity() instanceof SearchResultsDiscoveryActivity)  {
                        ((SearchResultsDiscoveryActivity) getActivity()).toggleToolbarElevationAndFab(false);
                    }
                    scrollDist = 0;
                    isVisible = false;
                }
            });

            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * The category id falls back to categoryId and the name to categoryName when id or text is
     * null.
     */
    @Subscribe(sticky = true)
    public void receiveDiscoveryArtistsCategory(DiscoveryArtistsEvent event) {
        if (!Utility.isEmpty(event)) {
            categoryId = event.getSelectedCategory().id != null ? event.getSelectedCategory().id : event.getSelectedCategory().categoryId;
            categoryName = event.getSelectedCategory().text != null ? event.getSelectedCategory().text : event.getSelectedCategory().categoryName;
            Timber.d("Received discovery artists category: " + categoryId);

            // For category "-3" the category text also becomes the search term, so
            // loadProfessionals sends it as q.
            if( !Utility.isEmpty(categoryId) && categoryId.equals("-3")) {
                searchTerm = event.getSelectedCategory().text;
            }
            // resetVariables clears isLoading so that getProfessionals is not skipped while an
            // older load is still pending.
            resetVariables();
            getProfessionals(true);
            EventBus.getDefault().removeStickyEvent(event);

        }
    }

    /**
     * Sends the follow change only when AppSettings reports access; otherwise the event is
     * dropped.
     */
    @Subscribe
    public void receiveDiscoveryArtistFavoritedEvent(final FavoriteProfessionalEvent event) {
        if (!Utility.isEmpty(event)) {
            AppSettings.hasAccess(getActivity(), new HasAccessCallback() {
                @Override
                public void done(boolean hasAccess) {
                    if (hasAccess) {
                        postFollowProfessional(event.isFollowed(), event.getSelectedPosition(), event.getItem());
                    }
                }
            });
        }
    }

    /**
     * The category is replaced only when the event carries one; the filter parameters always
     * replace the previous ones.
     */
    @Subscribe(sticky = true)
    public void DiscoveryFilterSearchEvent(DiscoveryFilterSearchEvent event) {
        if (!Utility.isEmpty(event) ) {
            if (!Utility.isEmpty(event.getSelectedCategory())) {
                categoryId = event.getSelectedCategory().id;
                categoryName = event.getSelectedCategory().text;
            }
            subcategoriesFilter = event.getSubcategoriesFilter();

            // EventBus delivers in the posting thread by default, so posting
            // QuerySelectedSubcategoryEvent here runs queryAllSubcatEvent on this registered
            // fragment before the lines below.
            if( !Utility.isEmpty(subcategoriesFilter) )
            {
                EventBus.getDefault().removeStickyEvent(SelectAllSubcategoryEvent.class);
                EventBus.getDefault().postSticky(new QuerySelectedSubcategoryEvent());
            }
            // These filter values are read only to be posted again below as a sticky
            // DiscoveryFilterSetEvent, with null in its second argument.
            String orderByFilter = event.getOrderByFilter();
            String[] locationFilter = event.getLocationFilter();
            int housecallFilter = event.getHousecallFilter();
            int shopFilter = event.getShopFilter();
            int indieFilter = event.getIndieFilter();
            int topArtist = event.getIsTopArtistFilter();
            filterParams = event.getFilterParams();
            resetVariables();
            getProfessionals(true);

            // The search event is removed before the filter state is posted, so it is not handled
            // again on the next registration.
            EventBus.getDefault().removeStickyEvent(DiscoveryFilterSearchEvent.class);
            EventBus.getDefault().postSticky(new DiscoveryFilterSetEvent(subcategoriesFilter, null, orderByFilter, locationFilter, housecallFilter, shopFilter, indieFilter, topArtist));

        }
    }

    /**
     * The term is always stored and the event always removed, but the list reloads only when the
     * term is non-empty.
     */
    @Subscribe(sticky = true)
    public void receiveSearchTerms(SearchResultsDiscoveryArtistsEvent event) {
        if (!Utility.isEmpty(event)) {
            Timber.d("Received Search term");
            searchTerm = event.getTerm();
            event.getSort();

            if (!Utility.isEmpty(searchTerm)) {
                resetVariables();
                getProfessionals(true);
            }

            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Keeps the visual category ids that replace category "-2" in both request builders.
     */
    @Subscribe(sticky = true)
    public void receiveAllCategories( LoadCategoriesEvent event ) {
        if( !Utility.isEmpty(event) ) {
            visualCategoriesId = event.getVisualCategoriesIds();
            Timber.d("Subscribe visualCategoriesId:"+visualCategoriesId);
        }
    }

    /**
     * Does not call resetVariables, so while a load is in flight getProfessionals does nothing.
     * The sticky event stays until queryAllSubcatEvent or onAllSubcategorySelectEvent removes it.
     */
    @Subscribe(sticky = true)
    public void receiveSubcategoryEvent( SubcategoryFilterEvent event ) {
        if( !Utility.isEmpty(event) ) {
            categoryId = event.categoryId;
            categoryName = event.subcategory.text;
            searchingSubcategory = true;
            getProfessionals(true);
        }
    }

    /**
     * Only clears the subcategory state and sets the category; it does not reload the list.
     */
    @Subscribe(sticky = true)
    public void onAllSubcategorySelectEvent( SelectAllSubcategoryEvent event ) {
        if( !Utility.isEmpty(event) ) {
            //remove other subcategory select events
            resetFilters();
            //set strings for new query
            EventBus.getDefault().removeStickyEvent(SubcategoryFilterEvent.class);
            EventBus.getDefault().removeStickyEvent(QuerySelectedSubcategoryEvent.class);
            categoryId = event.selectedCategory.id;
            categoryName = event.selectedCategory.text;
            searchingSubcategory = false;
        }
    }

    /**
     * Joins the selected subcategory ids with commas into categoryId and builds a shortened label.
     * It expects subcategoriesFilter to hold at least one item, and the filter handler posts this
     * event only in that case.
     */
    @Subscribe(sticky = true)
    public void queryAllSubcatEvent (QuerySelectedSubcategoryEvent event) {
        if( !Utility.isEmpty(event) ) {
            String names = "";
            int i;
            categoryId = "";
            // The loop stops before the last item so that the last id and name are added without a
            // trailing separator.
            for (i = 0; i < subcategoriesFilter.size() - 1; i++) {
                categoryId += subcategoriesFilter.get(i).id + ",";
                names += subcategoriesFilter.get(i).text + ", ";
            }
            names += subcategoriesFilter.get(i).text;
            categoryId += subcategoriesFilter.get(i).id;
            // Example: names "Cut, Color, Nails, Spa" split into 4 parts and become "Cut, Color,
            // and 2 more"; two names are left as they are.
            String[] trimmed = names.split(",");
            if (trimmed.length > 2)
                names = trimmed[0].trim() + ", " + trimmed[1].trim() + ", and " + (trimmed.length - 2) + " more";
            categoryName = names;
            getProfessionals(true);
            EventBus.getDefault().removeStickyEvent(SubcategoryFilterEvent.class);
        }

    }

    /**
     * Opens the filter screen each time this sticky event is delivered.
     */
    @Subscribe(sticky = true)
    public void goToSubcategoryFilterEvent(GoToSubcategoryFilterActivity event) {
        if (!Utility.isEmpty(event)) {
            Intent i = new Intent(getActivity(), DiscoveryFilterActivity.class);
            getActivity().startActivity(i);
        }
    }

    /**
     * The sticky event is removed first, so registering again in onStart does not open the screen
     * a second time.
     */
    @Subscribe(sticky = true)
    public void goToFilterActivity(GoToFilterActivity event) {
        if (!Utility.isEmpty(event)) {
            EventBus.getDefault().removeStickyEvent(GoToFilterActivity.class);
            Intent intent = new Intent(getActivity(), DiscoveryFilterActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * The event is removed before loading, so it is handled only once.
     */
    @Subscribe(sticky = true)
    public void getPremiumListing(GetPremiumListingEvent event) {
        if (!Utility.isEmpty(event)) {
            EventBus.getDefault().removeStickyEvent(event);
            categoryId = event.categoryId;
            // A category name equal to the discover tab title leaves the current categoryName
            // unchanged.
            if( !getString(R.string.home_page_discover_tab).equals(event.categoryName))
                categoryName = event.categoryName;
            getProfessionals(true);
        }
    }

    /**
     * Factory that stores the bundle as arguments; onCreateView reads it back as this.bundle.
     */
    public static Fragment create(Bundle bundle) {
        FragmentDiscoveryArtists fragmentDiscoveryArtists = new FragmentDiscoveryArtists();
        fragmentDiscoveryArtists.setArguments(bundle);
        return fragmentDiscoveryArtists;

    }

    public FragmentDiscoveryArtists() {

    }

    /**
     * The order matters: views are bound first, the list and Glide manager exist before the
     * adapter is built, and sticky filter events are cleared before any load.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_discovery_artists, container, false);

        ButterKnife.bind(this, root);

        this.bundle = getArguments();
        if (bundle != null && bundle.containsKey("showFilter")) {
            setHasOptionsMenu(true);
        }

        // resetFilters clears the subcategory selection events left from an earlier screen.
        initList();
        initVariables();
        resetFilters();

        emptyView.setVisibility(View.GONE);

        setupSwipeRefresh();
        setupRecyclerView();

        // Reads the sticky LoadCategoriesEvent directly, because this fragment only registers for
        // events in onStart.
        getVisualCategories();

        return root;
    }


    /**
     * Sticky events posted while the fragment was stopped are delivered here, when it registers.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * Removes the sticky subcategory selection events so they are not applied to the next query.
     */
    private void resetFilters()
    {
        EventBus.getDefault().removeStickyEvent(SubcategoriesSelectionUpdateEvent.class);
        EventBus.getDefault().removeStickyEvent(SelectAllSubcategoryEvent.class);

    }

    private void getVisualCategories() {
        LoadCategoriesEvent event = EventBus.getDefault().getStickyEvent(LoadCategoriesEvent.class);
        if( !Utility.isEmpty(event) ) {
            visualCategoriesId = event.getVisualCategoriesIds();
            Timber.d("getVisualCategories visualCategoriesId:"+visualCategoriesId);
        }
    }

    /**
     * Clears the in-flight flag and stops scroll paging until the next cleared load sets isFinish
     * back to false.
     */
    private void resetVariables() {
        isLoading = false;
        isFinish = true;
    }



    private void initList() {
        professionalList = new ArrayList<>();
    }

    private void initVariables() {
        isFirstSearch = true;
        requestManager = Glide.with(this);
    }

    /**
     * A pull restarts the listing from page 1, but only if no load is already in flight.
     */
    private void setupSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeResources(R.color.pink500);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getProfessionals(true);
            }
        });
    }

    /**
     * Builds the adapter over professionalList and adds a scroll listener that handles
     * pull-to-refresh, paging and the toolbar state.
     */
    private void setupRecyclerView() {
        discoveryAdapter = new DiscoveryItemAdapterV2(getActivity(), professionalList, requestManager);

        slm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        professionalsView.setHasFixedSize(true);
        professionalsView.setAdapter(discoveryAdapter);
        professionalsView.setLayoutManager(slm);
        professionalsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while the first child's top is at or below the
                // top edge, so it does not take over scrolls in the middle of the list.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = slm.getItemCount();
                // The staggered manager returns one position for each span; the first span's
                // position is used.
                firstVisibleItem = slm.findFirstVisibleItemPositions(null)[0];

                // A load counts as arrived once the item count grows past the count recorded for
                // the previous load.
                if (isLoading) {
                    if (totalItemCount > previousTotal) {
                        isLoading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: with 30 items, 6 visible children and threshold 9, the next page is
                // requested once the first visible position reaches 15.
                if (firstVisibleItem >= totalItemCount - visibleItemCount - visibleThreshold) {
                    if (!isFinish && !isLoading) {
                        getProfessionals(false);
                    }
                }


                // Once the downward distance passes MINIMUM, elevation and the fab are turned on,
                // and the counter restarts.
                if (!isVisible && scrollDist > MINIMUM) {
                    if( !Utility.isEmpty(getActivity()) && getActivity() instanceof SearchResultsDiscoveryActivity )
                        ((SearchResultsDiscoveryActivity)getActivity()).toggleToolbarElevationAndFab(true);

                    scrollDist = 0;
                    isVisible = true;
                }
                // Only downward scrolling builds up while they are off and only upward scrolling
                // while they are on; hiding happens only at the top of the list or on the
                // scroll-to-top event.
                if ((isVisible && dy < 0) || (!isVisible && dy > 0)) {
                    scrollDist += dy;
                }

                if( firstVisibleItem == 0 ) {
                    if( !Utility.isEmpty(getActivity()) && getActivity() instanceof SearchResultsDiscoveryActivity )
                        ((SearchResultsDiscoveryActivity)getActivity()).toggleToolbarElevationAndFab(false);

                    scrollDist = 0;
                    isVisible = false;
                }
            }
        });
        // Clears the flag so that the first getProfessionals call after setup is not blocked.
        isLoading = false;
    }

    /**
     * Builds the page request from the search term, filters, category and bundle, sends it, and
     * turns each professional into list rows.
     */
    private void loadProfessionals( String accessToken ) {
        // After a clear, page is 0, so the first request asks for page 1.
        page++;
        Map<String, String> params = new VaniHashMap<>();
        params.put("page", String.valueOf(page));


        if (!Utility.isEmpty(searchTerm)) {
            params.put("q", searchTerm);
        }

        // Filter parameters replace the default published status filter.
        if( !Utility.isEmpty(filterParams) ) {
            params.putAll(filterParams);
        } else {
            params.put("status_filter", "published");
        }

        String trackCatId = null;
        // Category "-1" adds no category parameters and sends no category id to tracking.
        if( !"-1".equals(categoryId)) {
            trackCatId = categoryId;
            // Category parameters are added here only when the filters gave no level.
            if( !params.containsKey("level") && !Utility.isEmpty(categoryId) ) {
                params.put("level", "1");

                // "-2" is replaced by the visual category ids in the field itself, so later pages
                // send those ids directly.
                if (categoryId.equals("-2")) {
                    categoryId = visualCategoriesId;
                }
                params.put("category_id", categoryId);
            }

        }

        params.put("access_token", accessToken);

        // Bundle values are added after the ones above, so the bundle's category_id and level
        // overwrite them.
        if (bundle != null && bundle.containsKey("order")) {
            params.put("order", bundle.getString("order"));
        }

        if (bundle != null && bundle.containsKey("order_by")) {
            params.put("order_by", bundle.getString("order_by"));
        }

        if (bundle != null && bundle.containsKey("duplicated")) {
            params.put("duplicated", bundle.getString("duplicated"));
        }

        if (bundle != null && bundle.containsKey("shop")) {
            params.put("shop", bundle.getString("shop"));
        }

        if (bundle != null && bundle.containsKey("home")) {
            params.put("home", bundle.getString("home"));
        }

        if (bundle != null && bundle.containsKey("category_id")) {
            params.put("category_id", bundle.getString("category_id"));
        }

        if (bundle != null && bundle.containsKey("top_artist_category_ids")) {
            params.put("top_artist_category_ids", bundle.getString("top_artist_category_ids"));
        }

        if (bundle != null && bundle.containsKey("level")) {
            params.put("level", bundle.getString("level"));
        }
        if (bundle != null && bundle.containsKey("priviro_award_2016")) {
            params.put("priviro_award_2016", bundle.getString("priviro_award_2016"));
        }

        // Subcategory mode sets level 2 last, which overrides any level set earlier.
        if( searchingSubcategory ) {
            params.put("level","2");
        }

        Utility.setViewSearchParams(getContext(), "track_discovery_artist", params);

        Timber.d("trackParams --- trackCategoryId : "+trackCatId+", categoryName : "+categoryName);

        String event = Utility.getEventCategoryName(trackCatId, categoryName);
        if( !Utility.isEmpty(event)) {
        }

        // The stored screen tracking is sent once and then cleared, so only the first load after
        // it was set reports it.
        if( !Utility.isEmpty(AppSettings.track) ) {
            HashMap<String, String> trackParams = new VaniHashMap<>();
            trackParams.put("view_name", AppSettings.track.viewName);
            trackParams.put("section", AppSettings.track.section);
            Utility.sendEventTracking(getActivity(), "Screen - Professional Listing Viewed", trackParams);
            AppSettings.track = null;
        }



        RestClient.get().searchProfessionals(params).enqueue(new Callback<ResponseWrapper<List<Professional>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<List<Professional>>> call, Response<ResponseWrapper<List<Professional>>> response) {
                // Results are ignored if the fragment is no longer added, since its views and
                // context may be gone.
                if( isAdded() ) {

                    EventBus.getDefault().post(new ToggleCustomLoadingIconEvent(false));
                    swipeRefreshLayout.setRefreshing(false);

                    // A failed response lowers page again so that the next request retries the
                    // same page.
                    if (!Utility.isEmpty(response) && response.isSuccessful()) {
                        if (!Utility.isEmpty(response.body())) {
                            Thumbor thumbor = AppSettings.getThumbor();
                            List<Professional> professionalListResponse = response.body().getData();
                            List<DiscoveryItem> resultsToAppend = new ArrayList<>();

                            if (!Utility.isEmpty(professionalListResponse)) {
                                for (Professional professional : professionalListResponse) {
                                    if (!Utility.isEmpty(professional.getPhotos())) {
                                        for (Photo photo : professional.getPhotos()) {
                                            // Each photo gets a 300 by 300 Thumbor thumbnail URL
                                            // before the rows are built.
                                            String thumborUrl = thumbor.buildImage(photo.image).resize(300, 300).toUrl();
                                            photo.thumborImageThumb = thumborUrl;
                                        }
                                    }
                                    DiscoveryItem discoveryItem = new DiscoveryItem();
                                    // regular professional entry
                                    discoveryItem.type = 8;
                                    discoveryItem.professional = professional;
                                    discoveryItem.padding = (int) AppSettings.getPixel(getContext(), 16f);

                                    // Professionals without a locationType keep the shop value set
                                    // by the last one that had it.
                                    if( !Utility.isEmpty(professional.locationType))
                                        shop = professional.locationType.equals("1");

                                    discoveryItem.shop = shop;
                                    // Records the category the professional was loaded under.
                                    discoveryItem.professional.currentCategory = new DiscoveryItem();
                                    discoveryItem.professional.currentCategory.id = categoryId;
                                    // Tapping a row only sends a tracking event with the
                                    // professional id.
                                    discoveryItem.clickHandler = new DiscoveryItem.ClickHandler<Professional>() {
                                        @Override
                                        public void onClick(Professional item) {
                                            HashMap<String, String> track = new VaniHashMap<>();
                                            track.put("professional_id", item.id);
                                            track.put("view_name", "Professional Listing");
                                            track.put("section", "Regular");
                                            Utility.sendEventTracking(getActivity(), "Screen - Professional Viewed", track);
                                        }
                                    };


                                    resultsToAppend.add(
                                            discoveryItem
                                    );

                                    //Add service items listing for every professional.
                                    addServiceListing(professional, resultsToAppend, false);
                                }

                                // Example: with two sponsored professionals, page 1 gets entry 0
                                // and page 2 gets entry 1; later pages get none, because the index
                                // keeps rising past the size.
                                if (!Utility.isEmpty(sponsoredProfessionalList) && ++indexForSponsoredShop < sponsoredProfessionalList.size()) {
                                    DiscoveryItem extra = new DiscoveryItem();
                                    // sponsored professional entry, shown first
                                    extra.type = 106;
                                    extra.professional = sponsoredProfessionalList.get(indexForSponsoredShop);
                                    resultsToAppend.add(0, extra);
                                    // With extra set, the sponsored professional's service rows
                                    // are inserted directly after it at the front of the batch.
                                    addServiceListing(sponsoredProfessionalList.get(indexForSponsoredShop), resultsToAppend, true);
                                }

                                if (Utility.isEmpty(professionalList) && !Utility.isEmpty(prePrep)) {
                                    professionalList.addAll(prePrep);
                                }

                                // New rows are appended after earlier pages, so all pages together
                                // form one continuous list.
                                professionalList.addAll(resultsToAppend);
                                discoveryAdapter.notifyDataSetChanged();

                                // Example: a page of 7 professionals is fewer than 10, so
                                // scrolling stops asking for more.
                                if (professionalListResponse.size() < result) {
                                    isFinish = true;
                                }
                            } else {
                                // An empty page shows the empty view only when nothing is listed
                                // yet.
                                if( professionalList.size() == 0) {
                                    displayEmptyState();
                                }

                            }
                        }
                    } else {
                        // A successful response with no body leaves page unchanged.
                        page--;
                    }
                    isLoading = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<List<Professional>>> call, Throwable t) {
                // page goes back down so that the next load asks for the same page again.
                EventBus.getDefault().post(new ToggleCustomLoadingIconEvent(false));
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                page--;
            }
        });
    }

    /**
     * Shows the empty view, which onCreateView hides at startup.
     */
    private void displayEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a load: with toClear, the list and paging restart from page 1; otherwise the next
     * page is added. The actual page request always goes through a sticky LoadProfesionalEvent.
     */
    private void getProfessionals(final boolean toClear) {

        // A pending sponsored request is cancelled even if the isLoading check below ends up
        // skipping this call.
        if( !Utility.isEmpty(sponsoredApiCall) ) {
            sponsoredApiCall.cancel();
        }

        if (isLoading == false) {
            isLoading = true;

            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(final String accessToken) {
                    // Clearing happens only after the token arrives, so the old rows stay visible
                    // until then.
                    if (toClear) {
                        isFinish = false;
                        professionalList.clear();
                        page = 0;
                        previousTotal = 0;
                        indexForSponsoredShop = -1;
                        discoveryAdapter.notifyDataSetChanged();
                    }

                    // If the user started a pull, the swipe spinner is already showing and the
                    // custom icon is hidden; otherwise the first load uses the custom icon and
                    // later loads use the swipe spinner.
                    if (!swipeRefreshLayout.isRefreshing()) {
                        if (isFirstSearch) {
                            EventBus.getDefault().post(new ToggleCustomLoadingIconEvent(true));
                        } else {
                            swipeRefreshLayout.setRefreshing(true);
                        }
                    } else {
                        EventBus.getDefault().post(new ToggleCustomLoadingIconEvent(false));
                    }


                    isFirstSearch = false;

                    // Sponsored professionals are fetched only for a fresh load that has a
                    // category but no search term.
                    if( toClear && Utility.isEmpty(searchTerm) && !Utility.isEmpty(categoryId)) {
                        Map<String, String> params = new VaniHashMap<>();
                        params.put("access_token", accessToken);

                        if( !params.containsKey("level") && !Utility.isEmpty(categoryId) && !"-1".equals(categoryId) ) {

                            params.put("level", "1");

                            // "-2" becomes the visual category ids at level 1; a level in the
                            // bundle gives level 2; any other category gives level 1.
                            if (categoryId.equals("-2")) {
                                categoryId = visualCategoriesId;
                                params.put("category_id", categoryId);
                            } else if ( bundle != null && bundle.containsKey("level") ) {
                                params.put("level", "2");
                                params.put("category_id", categoryId);
                            } else if( !"-1".equals(categoryId)) {
                                params.put("level", "1");
                                params.put("category_id", categoryId);
                            }
                        }

                        // Asks the sponsored endpoint for paid listings only.
                        params.put("only_paid", "1");
                        sponsoredApiCall = RestClient.get().getSponsoredProfessionals(params);
                        sponsoredApiCall.enqueue(new Callback<ResponseWrapper<List<Professional>>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<List<Professional>>> call, Response<ResponseWrapper<List<Professional>>> response) {
                                if( isAdded() ) {
                                    // On success the sponsored list is replaced; otherwise it
                                    // keeps its old value.
                                    if (!Utility.isEmpty(response) && response.isSuccessful()) {
                                        if (!Utility.isEmpty(response.body())) {
                                            prePrep = new ArrayList<>();
                                            sponsoredProfessionalList = response.body().getData();
                                            discoveryAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    // The page load follows whether or not the sponsored request
                                    // worked, but only while the fragment is added.
                                    EventBus.getDefault().postSticky(new LoadProfesionalEvent(accessToken));
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<List<Professional>>> call, Throwable t) {
                                // A failed or cancelled sponsored request still starts the page
                                // load with the same token.
                                EventBus.getDefault().postSticky(new LoadProfesionalEvent(accessToken));
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    } else {
                        EventBus.getDefault().postSticky(new LoadProfesionalEvent(accessToken));
                    }
                }

                @Override
                public void failure(String msg) {
                    // Clearing isLoading lets a later call try to get the token again.
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Adds up to three service preview rows, each followed by a divider, and then a row counting
     * the services not shown. With extra, rows are inserted at positions 1, 2 and so on, after the
     * sponsored row at index 0.
     */
    private void addServiceListing(final Professional professional, final List<DiscoveryItem> list, final boolean extra)
    {

        // Example with extra: 2 previews and 5 total services give sponsored at 0, service 1,
        // divider 2, service 3, divider 4, and count "3" at 5.
        int count = 0;
        if (!Utility.isEmpty(professional.servicePreviewList)) {
            int i = 0;
            int previewCount = 3;
            for (Service service : professional.servicePreviewList) {
                if (++count <= previewCount) {
                    DiscoveryItem serviceDiscoveryItem = new DiscoveryItem();
                    // service preview entry
                    serviceDiscoveryItem.type = 20;
                    serviceDiscoveryItem.service = service;
                    serviceDiscoveryItem.professional = professional;

                    // i is pre-incremented, so the first inserted row goes to index 1.
                    if(extra)
                        list.add(i += 1, serviceDiscoveryItem);
                    else
                        list.add(serviceDiscoveryItem);


                    final DiscoveryItem divider = new DiscoveryItem();
                    // divider entry
                    divider.type = 14;
                    if(extra)
                        list.add(i+=1, divider);
                    else
                        list.add(divider);
                } else {
                    break;
                }
            }

            // The count compares against the preview list size, not the rows shown: 4 previews and
            // 6 total show 3 previews and "2".
            int diff = professional.totalServices - professional.servicePreviewList.size();
            if ((diff) > 0) {
                DiscoveryItem discoveryItem = new DiscoveryItem();
                // remaining service count entry
                discoveryItem.type = 21;
                discoveryItem.text = String.valueOf(diff);
                discoveryItem.professional = professional;
                if( extra )
                    list.add(i+=1, discoveryItem);
                else

                list.add(discoveryItem);
            }

        }
    }

    /**
     * Sends a follow or unfollow request for a professional and updates the bookmark at its
     * position. The position is found from the item when -1 is passed.
     */
    private void postFollowProfessional(final boolean isFollowed, final int getPositionSelected, final DiscoveryItem item) {

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(final String accessToken) {
                DiscoveryItem discoveryItem = null;
                Professional professional = null;
                int positionSelected = -1;
                // With -1, the position comes from indexOf and is -1 if the item is not in the
                // list.
                if (getPositionSelected == -1) {
                    professional = item.professional;
                    positionSelected = professionalList.indexOf(item);
                } else {
                    discoveryItem = professionalList.get(getPositionSelected);
                    professional = discoveryItem.professional;
                    positionSelected = getPositionSelected;
                }


                Map<String, String> params = new VaniHashMap<>();

                params.put("access_token", accessToken);

                // Tracking
                Map<String, String> track = params;
                // The tracking map is the same object as params, so view_name and professional_id
                // are sent with the follow request.
                track.put("view_name", Utility.getViewName(getContext()));
                track.put("professional_id", professional.getId());

                // Status "1" follows the professional and "0" unfollows.
                if (isFollowed) {
                    params.put("status", "1");
                } else {
                    params.put("status", "0");
                }

                final int i = positionSelected;
                // The position is copied into a final local so the callback can pass it to the
                // adapter.
                RestClient.get().followProfessional(professional.getId(), params).enqueue(new Callback<ResponseWrapper<Relationship>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Relationship>> call, Response<ResponseWrapper<Relationship>> response) {
                        if (!isAdded()) {
                            return;
                        }
                        // A missing body and an unsuccessful response both show an error and a
                        // toast that matches the direction of the change.
                        if (!Utility.isEmpty(response) && !Utility.isEmpty(response.body())) {
                            if (response.isSuccessful()) {
                                discoveryAdapter.updateBookmarkStatus(isFollowed, i, false);
                            } else {
                                Utility.displayErrors(getActivity(), response, false);
                                if (!isFollowed) {
                                    Toast.makeText(getActivity(), getString(R.string.delete_following_failed), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.create_following_failed), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Utility.displayErrors(getActivity(), null, false);
                            if (!isFollowed) {
                                Toast.makeText(getActivity(), getString(R.string.delete_following_failed), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.create_following_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Relationship>> call, Throwable t) {
                        if (!isAdded()) {
                            return;
                        }
                        // Network failures print the stack trace when there is one, then show the
                        // same error and toast as a failed response.
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                        Utility.displayErrors(getActivity(), null, t, false);
                        if (!isFollowed) {
                            Toast.makeText(getActivity(), getString(R.string.delete_following_failed), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.create_following_failed), Toast.LENGTH_SHORT).show();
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
     * Called only when the arguments contain showFilter, since only then does onCreateView call
     * setHasOptionsMenu; the search item is hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filter, menu);
        menu.findItem(R.id.action_search).setVisible(false);
    }

    /**
     * The filter item opens the filter screen; any other item is passed to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {

            case R.id.action_filter:
                Intent filterIntent = new Intent(getContext(), DiscoveryFilterActivity.class);
                startActivity(filterIntent);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }


        return handled;
    }
}
