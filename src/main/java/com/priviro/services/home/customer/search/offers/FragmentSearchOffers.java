/*
 * Shows a paged list of offers for the text in the activity's search box, loaded through Retrofit
 * and narrowed by filters. Filter screens post sticky EventBus events; the subscriber methods copy
 * them into fields and set refreshList, and onResume then reloads from page one, while
 * remove-filter events reload at once. With an empty search box a suggested-offers list topped by
 * a header row is shown instead, and scrolling near the end loads the next page of whichever list
 * is active. The shared isLoading, isFinish and page fields allow one request at a time and stop
 * paging after a short page.
 */
package com.priviro.services.home.customer.search.offers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.event.AllCategoryFilterEvent;
import com.priviro.services.event.AllCategoryFilterSetEvent;
import com.priviro.services.event.CategoryFilterEvent;
import com.priviro.services.event.CategoryFilterSetEvent;
import com.priviro.services.event.CustomMaxPriceOffersEvent;
import com.priviro.services.event.CustomMinPriceOffersEvent;
import com.priviro.services.event.LocationFilterEvent;
import com.priviro.services.event.LocationRadiusEvent;
import com.priviro.services.event.RemoveCategoryFilterEvent;
import com.priviro.services.event.RemovePriceFilterEvent;
import com.priviro.services.event.RemoveShopFilterEvent;
import com.priviro.services.event.RemoveShopTypeFilterEvent;
import com.priviro.services.event.RemoveSortOrderFilterEvent;
import com.priviro.services.event.SearchIconClickEvent;
import com.priviro.services.event.SeeAllCategoryFilterEvent;
import com.priviro.services.event.SeeAllCategoryFilterSetEvent;
import com.priviro.services.event.SeekbarProgressEvent;
import com.priviro.services.event.SortOrderFilterEvent;
import com.priviro.services.event.SortOrderFilterSetEvent;
import com.priviro.services.event.SortPriceFilterForOffersEvent;
import com.priviro.services.event.SortShopFilterEvent;
import com.priviro.services.event.SortShopTypeFilterEvent;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.CardItemDecoration;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.MapStateManager;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Events reach this fragment only between onStart and onStop. Sticky events posted while it was
 * stopped are replayed when it registers again, so filter choices made on other screens are picked
 * up then.
 */
public class FragmentSearchOffers extends Fragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.empty_box)
    View emptyBox;

    @BindView(R.id.empty_text)
    TextView emptyText;

    /**
     * Built over dealsList, so both must be kept in step: code that changes the list must also
     * refresh the adapter.
     */
    private SearchOffersAdapter adapter;
    /**
     * Holds search results or suggested deals, never both after a search response arrives. Rows
     * with type 1 are the suggestion header; rows with type 2 are deals.
     */
    private List<Deal> dealsList;
    private EditText searchText;
    /**
     * Set before the token request and cleared on every completion path, so scrolling cannot start
     * a second request while one is pending.
     */
    private boolean isLoading;
    /**
     * Set when a page returns fewer rows than requested; only a cleared search resets it, which
     * stops further scroll loads.
     */
    private boolean isFinish;
    private Call<ResponseWrapper<List<Deal>>> apiCall;
    /**
     * Page number of the last request, raised before each call and lowered again on failure so the
     * next scroll asks for the same page.
     */
    private int page;
    /**
     * Page size sent with each search, and also the size below which a page counts as the last
     * one.
     */
    private int results = 10;
    private ProgressBar progressBar;
    /**
     * Label of the chosen sort option, matched against string resources in getSearchResults; empty
     * or unmatched means sort by location.
     */
    private String setCheckedFilter;
    private MapStateManager mapStateManager;
    /**
     * Label of the chosen shop-type option; only the top-shops and awards labels add a request
     * parameter.
     */
    private String setCheckedShopType;
    private boolean retailShop;
    private boolean housecall, homeBased;
    private DiscoveryItem category;
    /**
     * refreshList is set by filter events and consumed in onResume. reloadResults is cleared
     * before opening an offer so that coming back from it does not reload the list.
     */
    private boolean refreshList, reloadResults = true;
    /**
     * Preset price range; a maxPrice of 0 means no upper bound is sent.
     */
    private int minPrice, maxPrice;
    /**
     * Prices typed by the user. When non-empty they override the preset range in the request.
     */
    private String customMinPrice, customMaxPrice;
    private String priceFilterName;
    /**
     * Kept so that a new suggestion request can cancel the previous one.
     */
    private Call<ResponseWrapper<List<Deal>>> suggestedApiCall;
    private boolean showEmptyText;
    /**
     * Ensures the suggestion header row is inserted only once per suggested list.
     */
    private boolean suggestedTextAdded;
    /**
     * True while dealsList holds suggestions; the next search response clears them before adding
     * its own rows.
     */
    private boolean suggestedResult;
    /**
     * coord is a "lat,lng" string from the location filter, and null means use a fallback
     * location. coord_range is passed through to the request unchanged.
     */
    private String coord_range, coord;

    /**
     * Starts a new search from page one with the current text.
     */
    @Subscribe
    public void onSearchIconClick(SearchIconClickEvent event) {
        if (!Utility.isEmpty(event)) {
            getSearchResults(true);
        }
    }

    /**
     * Clearing isLoading lets the reload in onResume run even if an earlier request is still
     * pending. The choice is re-posted as a sticky SortOrderFilterSetEvent for other subscribers.
     */
    @Subscribe(sticky = true)
    public void filterSetEvent(SortOrderFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            setCheckedFilter = event.setCheckedFilter;
            isLoading = false;
            refreshList = true;
            EventBus.getDefault().postSticky(new SortOrderFilterSetEvent(setCheckedFilter));
        }
    }

    /**
     * Stores the shop option; the list is reloaded on the next onResume.
     */
    @Subscribe(sticky = true)
    public void filterSortShopTypeEvent(SortShopFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            setCheckedShopType = event.setCheckedShopType;
            isLoading = false;
            refreshList = true;
        }
    }

    /**
     * A preset range replaces any typed prices, so the two price inputs never apply together.
     */
    @Subscribe(sticky = true)
    public void filterPriceEvent(SortPriceFilterForOffersEvent event) {
        if (!Utility.isEmpty(event)) {
            minPrice = event.minPrice;
            maxPrice = event.maxPrice;
            priceFilterName = event.priceFilterName;
            customMinPrice = "";
            customMaxPrice = "";
            isLoading = false;
            refreshList = true;
        }
    }

    /**
     * Each flag adds its own request parameter, so several shop kinds can be selected at once.
     */
    @Subscribe(sticky = true)
    public void filterShopTypeEvent(SortShopTypeFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            retailShop = event.retailShop;
            housecall = event.housecall;
            homeBased = event.homeBased;
            isLoading = false;
            refreshList = true;
        }
    }

    /**
     * A typed minimum replaces the preset one, so the sticky preset event is removed to keep it
     * from being replayed on the next register. This event is removed too, so it is applied only
     * once.
     */
    @Subscribe(sticky = true)
    public void customMinPrice(CustomMinPriceOffersEvent event) {
        if (!Utility.isEmpty(event)) {
            customMinPrice = event.minPriceValue;
            isLoading = false;
            refreshList = true;
            minPrice = 0;
            EventBus.getDefault().removeStickyEvent(SortPriceFilterForOffersEvent.class);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Same as the minimum case: a typed maximum clears the preset maxPrice, and both sticky events
     * are dropped.
     */
    @Subscribe(sticky = true)
    public void customMaxPrice(CustomMaxPriceOffersEvent event) {
        if (!Utility.isEmpty(event)) {
            customMaxPrice = event.maxPriceValue;
            isLoading = false;
            refreshList = true;
            maxPrice = 0;
            EventBus.getDefault().removeStickyEvent(SortPriceFilterForOffersEvent.class);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * A zero latitude or longitude counts as no location. For example, lat 0 with lng 103 sets
     * coord to null, and the request falls back to the device location.
     */
    @Subscribe(sticky = true)
    public void locationFilter(LocationFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            if (event.currLat != 0 && event.currLng != 0) {
                coord = event.currLat + "," + event.currLng;
            } else {
                coord = null;
            }
            isLoading = false;
            refreshList = true;
        }
    }

    /**
     * Stores the radius and re-posts the slider position as a sticky SeekbarProgressEvent.
     */
    @Subscribe(sticky = true)
    public void radiusEvent(LocationRadiusEvent event) {
        if (!Utility.isEmpty(event)) {
            coord_range = event.radius;
            isLoading = false;
            refreshList = true;
            EventBus.getDefault().postSticky(new SeekbarProgressEvent(event.progress));
        }
    }

    /**
     * The chosen category is echoed back as a sticky CategoryFilterSetEvent.
     */
    @Subscribe(sticky = true)
    public void categorySelectionEvent(CategoryFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            category = event.item;
            isLoading = false;
            refreshList = true;
            EventBus.getDefault().postSticky(new CategoryFilterSetEvent(category));
        }
    }

    @Subscribe(sticky = true)
    public void allCategorySelectionEvent(AllCategoryFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            category = event.item;
            isLoading = false;
            refreshList = true;
            EventBus.getDefault().postSticky(new AllCategoryFilterSetEvent(category));
        }
    }

    /**
     * Selecting see-all clears the category filter but still forwards the item in the echoed
     * event.
     */
    @Subscribe(sticky = true)
    public void seeAllCategoryEvent(SeeAllCategoryFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            category = null;
            isLoading = false;
            refreshList = true;
            EventBus.getDefault().postSticky(new SeeAllCategoryFilterSetEvent(event.item));
        }
    }

    /**
     * Remove events are not sticky, so they reload immediately instead of waiting for onResume.
     */
    @Subscribe
    public void removeSortOrderFilter(RemoveSortOrderFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            setCheckedFilter = "";
            isLoading = false;
            getSearchResults(true);
        }
    }

    /**
     * The name is matched against string resources; any name other than retail or home-based
     * clears the housecall flag.
     */
    @Subscribe
    public void removeShopTypeFilter(RemoveShopTypeFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            if (event.filterName.equals(getString(R.string.search_filter_retail_shop))) {
                retailShop = false;
            } else if (event.filterName.equals(getString(R.string.search_filter_home_based_shop))) {
                homeBased = false;
            } else {
                housecall = false;
            }

            isLoading = false;
            getSearchResults(true);
        }
    }

    @Subscribe
    public void removeShopFilter(RemoveShopFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            setCheckedShopType = "";
            isLoading = false;
            getSearchResults(true);
        }
    }

    /**
     * Resets both the preset and the typed prices, and drops the sticky preset event so it is not
     * replayed later.
     */
    @Subscribe
    public void removePriceFilter(RemovePriceFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            minPrice = 0;
            maxPrice = 0;
            customMinPrice = "";
            customMaxPrice = "";
            priceFilterName = "";
            EventBus.getDefault().removeStickyEvent(SortPriceFilterForOffersEvent.class);
            isLoading = false;
            getSearchResults(true);
        }
    }

    /**
     * Clears the category and reloads at once.
     */
    @Subscribe
    public void removeCategoryFilter(RemoveCategoryFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            isLoading = false;
            category = null;
            getSearchResults(true);
        }
    }

    /**
     * The search box and progress bar are looked up in the host activity's layout, not in this
     * fragment's view. The first load shows suggestions.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frame_search_services, container, false);
        ButterKnife.bind(this, root);
        searchText = (EditText) getActivity().findViewById(R.id.search_text);
        mapStateManager = new MapStateManager(getContext());
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progress_bar);
        searchText.clearFocus();
        setupRecyclerView();
        getSuggestedResults(false);
        return root;
    }

    /**
     * Registering replays any sticky filter events before onResume runs.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Reloads at most once per filter change. Returning from an offer detail skips the reload
     * once, and reloadResults is then set back to true.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (refreshList && reloadResults) {
            getSearchResults(true);
            refreshList = false;
        }

        reloadResults = true;
    }

    /**
     * An existing dealsList is reused when the view is recreated, so rows loaded earlier stay
     * visible.
     */
    private void setupRecyclerView() {

        if (Utility.isEmpty(dealsList)) {
            dealsList = new ArrayList<>();
        }

        adapter = new SearchOffersAdapter(dealsList, getContext());
        final LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        CardItemDecoration itemDecoration = new CardItemDecoration((int) AppSettings.getPixel(getContext(), 8));
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = manager.getItemCount();
                int firstVisibleItem = manager.findFirstVisibleItemPosition();
                // Example: with 20 items, 5 children visible and a threshold of 10, the next page
                // loads once the first visible position reaches 5.
                int visibleThreshold = 10;

                if (firstVisibleItem >= totalItemCount - visibleItemCount - visibleThreshold) {
                    if (!isFinish && !isLoading) {
                        progressBar.setVisibility(View.VISIBLE);
                        // The next page comes from whichever list matches the search box:
                        // suggestions if it is empty, search results otherwise.
                        if (Utility.isEmpty(searchText.getText().toString().trim())) {
                            getSuggestedResults(false);
                        } else {
                            getSearchResults(false);
                        }
                    }
                }
            }
        });

        ItemClickSupport.addTo(recyclerView)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // Type 1 is the suggestion header row, which opens nothing.
                        if (dealsList.get(position).type == 1) {
                            return;
                        }
                        HashMap<String, String> params = new VaniHashMap<>();
                        params.put("tab_name", "Offers");
                        params.put("keyword", searchText.getText().toString().toLowerCase().trim());
                        params.put("deal_id", dealsList.get(position).id);

                        if (suggestedResult) {
                            params.put("suggested", "true");
                        }

                        if (!Utility.isEmpty(setCheckedFilter)) {
                            params.put("sort_type", setCheckedFilter);
                        }

                        if (!Utility.isEmpty(priceFilterName)) {
                            params.put("filter_type_price", priceFilterName);
                        }

                        if (!Utility.isEmpty(category)) {
                            params.put("filter_type_category", category.text);
                        }

                        Utility.sendEventTracking(getContext(), "Search Clicked", params);
                        // Stops onResume from reloading the list when the user returns from the
                        // detail screen.
                        reloadResults = false;
                        Intent intent = new Intent(getContext(), PriviroReactActivity.class);
                        Bundle props = new Bundle();
                        props.putString("offerId", dealsList.get(position).id);
                        props.putString("professional_name", dealsList.get(position).professional.username);
                        intent.putExtra("bundle", props);
                        intent.putExtra("name", "OfferDetail");
                        startActivity(intent);
                    }
                });

        // Any touch on the list hides the keyboard. Returning false leaves scrolling and item
        // clicks to their own handlers.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
    }

    /**
     * toClear starts over: page 0, paging re-enabled and the list emptied, before the page counter
     * is raised to 1.
     */
    private void getSearchResults(final boolean toClear) {
        if (!isLoading) {

            isLoading = true;
            if (toClear) {
                page = 0;
                isFinish = false;
                dealsList.clear();
                adapter.notifyDataSetChanged();
            }

            page++;
            // The text is read once here, so typing during the request does not change how the
            // response is handled.
            final String finalSearchTerm = searchText.getText().toString().toLowerCase().trim();
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(final String accessToken) {
                    // The token arrives later; if the fragment has been detached by then,
                    // getString and the views are unusable, so the request is skipped.
                    if (!isAdded()) {
                        return;
                    }

                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    params.put("status_filter", "listed");
                    params.put("q", finalSearchTerm);

                    // Sort labels map to order_by and order. An empty or unknown label falls into
                    // the last branch: nearest first.
                    if (getString(R.string.search_filter_nearest).equals(setCheckedFilter)) {
                        params.put("order_by", "location");
                        params.put("order", "asc");
                    } else if (getString(R.string.search_filter_popular).equals(setCheckedFilter)) {
                        params.put("order_by", "redeem_count");
                    } else if (getString(R.string.search_filter_lowest_price).equals(setCheckedFilter)) {
                        params.put("order_by", "service_discounted_price");
                        params.put("order", "asc");
                    } else if (getString(R.string.search_filter_highest_price).equals(setCheckedFilter)) {
                        params.put("order_by", "service_discounted_price");
                        params.put("order", "desc");
                    } else {
                        params.put("order_by", "location");
                        params.put("order", "asc");
                    }


                    if (getString(R.string.search_filter_top_shops).equals(setCheckedShopType)) {
                        params.put("is_service_by_top_artist", "1");
                    }

                    if (getString(R.string.search_filter_priviro_awards).equals(setCheckedShopType)) {
                        params.put("is_priviro_awards_winner", "1");
                    }

                    // Example: a min of 50 with a max of 0 sends only min_price=50, while 50 and
                    // 200 send both. Typed prices are applied afterwards and overwrite these keys.
                    if (maxPrice != 0) {
                        params.put("min_price", String.valueOf(minPrice));
                        params.put("max_price", String.valueOf(maxPrice));
                    } else {
                        params.put("min_price", String.valueOf(minPrice));
                    }

                    if (!Utility.isEmpty(customMinPrice)) {
                        params.put("min_price", customMinPrice);
                    }

                    if (!Utility.isEmpty(customMaxPrice)) {
                        params.put("max_price", customMaxPrice);
                    }

                    // Location priority: the filter's coordinates, then the stored current
                    // location when both parts are non-zero, then a fixed default pair.
                    if (!Utility.isEmpty(coord)) {
                        params.put("coord", coord);
                    } else if (AppSettings.currLat != 0 && AppSettings.currLng != 0) {
                        params.put("coord", AppSettings.currLat + "," + AppSettings.currLng);
                    } else {
                        params.put("coord", "1.3521,103.8198");
                    }
                    if (!Utility.isEmpty(coord_range)) {
                        params.put("coord_range", coord_range);
                    }

                    if (retailShop) {
                        params.put("is_shop", "1");
                    }

                    if (homeBased) {
                        params.put("is_home", "1");
                    }

                    if (housecall) {
                        params.put("is_housecall", "1");
                    }

                    if (!Utility.isEmpty(category)) {
                        params.put("service_category_ids_or", category.id);
                    }

                    // page and results select the slice; the call is kept in apiCall.
                    apiCall = RestClient.get().getFeaturedDeals(params, page, results);
                    apiCall.enqueue(new Callback<ResponseWrapper<List<Deal>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Deal>>> call, Response<ResponseWrapper<List<Deal>>> response) {
                            if (!isAdded()) {
                                return;
                            }

                            progressBar.setVisibility(View.GONE);
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {

                                    // With an empty search term the returned rows are not added.
                                    // If the list is empty, paging restarts and suggestions load
                                    // with a fresh header.
                                    if (Utility.isEmpty(finalSearchTerm)) {
                                        isLoading = false;
                                        if (dealsList.isEmpty()) {
                                            page = 0;
                                            suggestedTextAdded = false;
                                            getSuggestedResults(false);
                                        }
                                    } else {

                                        // The first search page replaces the suggestions shown
                                        // before it.
                                        if (suggestedResult) {
                                            dealsList.clear();
                                            suggestedResult = false;
                                        }

                                        List<Deal> list = response.body().getData();
                                        for (Deal deal : list) {
                                            deal.type = 2;
                                            dealsList.add(deal);
                                        }
                                        adapter.setData(dealsList);

                                        // A short page, such as 7 rows when 10 were asked for,
                                        // marks the end, and scrolling stops requesting.
                                        if (list.size() < results) {
                                            isFinish = true;
                                        }

                                        // An empty list after the response shows the empty box
                                        // with the search term. Any '+' in the term is shown as a
                                        // space.
                                        if (Utility.isEmpty(dealsList)) {
                                            dealsList.clear();

                                            if (!Utility.isEmpty(finalSearchTerm)) {
                                                String displayText = finalSearchTerm.replace("+", " ");
                                                emptyBox.setVisibility(View.VISIBLE);
                                                emptyText.setText(String.format(getString(R.string.search_empty_text), displayText, getString(R.string.suggested_offers_text), getString(R.string.suggested_offers_text)));
                                            } else {
                                                emptyBox.setVisibility(View.GONE);
                                            }

                                        } else {
                                            emptyBox.setVisibility(View.GONE);
                                        }

                                        // isLoading is cleared on the UI thread, the same thread
                                        // the scroll listener reads it on.
                                        if (!Utility.isEmpty(getActivity())) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    isLoading = false;
                                                }
                                            });
                                        }
                                    }

                                } else {
                                    // An unsuccessful response undoes the page increment so the
                                    // same page is requested again.
                                    isLoading = false;
                                    page--;
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            } else {
                                isLoading = false;
                                page--;
                                Utility.displayErrors(getContext(), response, true);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Deal>>> call, Throwable t) {
                            isLoading = false;
                            // A cancelled call is not an error: no message is shown and page is
                            // left unchanged.
                            if (call.isCanceled()) {
                                Timber.d("RETROFIT REQUEST", "REQUEST CANCELLED");
                            } else {
                                Timber.d("RETROFIT REQUEST", "FAILURE");
                                page--;
                                Utility.displayErrors(getContext(), null, t, true);
                            }
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    isLoading = false;
                    page--;
                    Throwable t = new Throwable(msg);
                    Utility.displayErrors(getContext(), null, t, true);
                }
            });
        }
    }

    /**
     * Any previous suggestion request is cancelled first, then a new one starts only if no other
     * load is running.
     */
    private void getSuggestedResults(final boolean showEmpty) {
        if (!Utility.isEmpty(suggestedApiCall)) {
            suggestedApiCall.cancel();
        }

        if (!isLoading) {

            isLoading = true;
            // Shares the page counter with the search path; it is lowered again on failure.
            page++;
            emptyBox.setVisibility(View.GONE);
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    params.put("status_filter", "listed");
                    params.put("page", String.valueOf(page));
                    params.put("results", "10");

                    // Asks the featured-deals endpoint for suggestions with no search term,
                    // filters or location.
                    suggestedApiCall = RestClient.get().getFeaturedDeals(params, 1, 10);
                    suggestedApiCall.enqueue(new Callback<ResponseWrapper<List<Deal>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Deal>>> call, Response<ResponseWrapper<List<Deal>>> response) {
                            if (!isAdded()) {
                                return;
                            }

                            progressBar.setVisibility(View.GONE);

                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {

                                    suggestedResult = true;

                                    List<Deal> list = response.body().getData();
                                    for (Deal deal : list) {
                                        deal.type = 2;
                                        dealsList.add(deal);
                                    }

                                    // Fewer than 10 suggestions means no more pages, so scroll
                                    // loading stops.
                                    if (list.size() < 10) {
                                        isFinish = true;
                                    }

                                    // The header row goes at index 0, above all suggestions, and
                                    // is added only once until a new empty-term search resets the
                                    // flag.
                                    if (!suggestedTextAdded) {
                                        suggestedTextAdded = true;
                                        Deal deal = new Deal();
                                        deal.title = String.format(getString(R.string.empty_services_search_suggested), getString(R.string.suggested_offers_text));
                                        deal.type = 1;
                                        dealsList.add(0, deal);
                                    }

                                    isLoading = false;
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // A failed suggestion response undoes the page increment and
                                    // shows the error.
                                    isLoading = false;
                                    page--;
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Deal>>> call, Throwable t) {
                            isLoading = false;
                            if (call.isCanceled()) {
                                Timber.d("RETROFIT REQUEST", "REQUEST CANCELLED");
                            } else {
                                Timber.d("RETROFIT REQUEST", "FAILURE");
                                page--;
                                Utility.displayErrors(getContext(), null, t, true);
                            }
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    isLoading = false;
                    page--;
                    Throwable t = new Throwable(msg);
                    Utility.displayErrors(getContext(), null, t, true);
                }
            });
        }
    }

    /**
     * After this no events are delivered; sticky ones posted meanwhile wait for the next onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
