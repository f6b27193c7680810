/*
 * Shows a paged list of services from the search endpoint, and falls back to a list of suggested
 * services whenever the search text is empty. Filter choices arrive as EventBus events. Sticky
 * handlers store the choice and set refreshList, which onResume later turns into a reload. The
 * remove handlers reload at once through getSearchResults(true). Both loaders share page,
 * isLoading, isFinish and servicesList, and isLoading keeps a second request from starting while
 * one is running. The fragment receives events only between register in onStart and unregister in
 * onStop.
 */
package com.priviro.services.home.customer.search.services.listing;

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
import com.priviro.services.event.AllCategoryFilterEvent;
import com.priviro.services.event.AllCategoryFilterSetEvent;
import com.priviro.services.event.CategoryFilterEvent;
import com.priviro.services.event.CategoryFilterSetEvent;
import com.priviro.services.event.CustomMaxPriceEvent;
import com.priviro.services.event.CustomMinPriceEvent;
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
import com.priviro.services.event.SortPriceFilterEvent;
import com.priviro.services.event.SortShopFilterEvent;
import com.priviro.services.event.SortShopTypeFilterEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.SearchItemServices;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.CardItemDecoration;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.MapStateManager;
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

import static com.priviro.services.AppSettings.currLat;
import static com.priviro.services.AppSettings.currLng;
import static com.priviro.services.util.Utility.displayErrors;
import static com.priviro.services.util.Utility.isEmpty;
import static com.priviro.services.util.Utility.sendEventTracking;

public class FragmentSearchServices extends Fragment {

    /**
     * Item type tags. SEARCH_RESULT marks every fetched service and SUGGESTED_TEXT marks the
     * header row, and the click handler acts only on SEARCH_RESULT items.
     */
    public static final int EMPTY_TEXT = 0;
    public static final int SUGGESTED_TEXT = 1;
    public static final int SEARCH_RESULT = 2;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_box)
    View emptyBox;
    @BindView(R.id.empty_text)
    TextView emptyText;

    /**
     * Set to true when a request starts and back to false when it responds or fails. Each filter
     * handler also clears it so that the next getSearchResults call is not skipped.
     */
    private boolean isLoading;
    /**
     * Set when a page returns fewer items than requested, which stops scroll paging. Only
     * getSearchResults(true) resets it.
     */
    private boolean isFinish;
    private boolean retailShop, housecall, homeBased;
    /**
     * Cleared when an item is opened, so that coming back from the detail screen does not reload.
     * onResume sets it to true again every time.
     */
    private boolean reloadResults = true;
    /**
     * Set by the sticky filter handlers and consumed by onResume, which reloads page 1 and clears
     * the flag.
     */
    private boolean refreshList;
    /**
     * True while servicesList holds suggested items. The first search response with a non-empty
     * term clears the list when this is set, so search results replace the suggestions.
     */
    private boolean suggestedResult;
    private boolean showEmptyText;
    /**
     * Makes sure the suggested header row is inserted only once, at index 0.
     */
    private boolean suggestedTextAdded;
    private String setCheckedFilter;
    private String setCheckedShopType;
    /**
     * Page counter starting at 1. It is incremented before each request and decremented on a
     * failed request, so the next attempt asks for the same page again.
     */
    private int page;
    /**
     * Page size sent as "results". A page shorter than this marks the end of the list.
     */
    private int results = 10;
    private SearchServiceAdapter adapter;
    private List<SearchItemServices> servicesList;
    private Call<ResponseWrapper<List<SearchItemServices>>> apiCall, suggestedApiCall;
    private String priceFilterName;
    /**
     * Preset price bounds from SortPriceFilterEvent. A maxPrice of 0 means no upper bound is sent.
     */
    private int minPrice, maxPrice;
    /**
     * Typed price bounds. When non-empty they overwrite the preset min_price or max_price keys in
     * the request, and an empty string means none.
     */
    private String customMinPrice, customMaxPrice;
    /**
     * "lat,lng" taken from the location filter. It is null when either coordinate is 0, so the
     * request falls back to AppSettings coordinates.
     */
    private String coord;
    private String coord_range;
    private DiscoveryItem category;
    private EditText searchText;
    private ProgressBar progressBar;
    private MapStateManager mapStateManager;

    /**
     * Clears isLoading so the reload cannot be skipped, then reloads from page 1 with the current
     * text and filters.
     */
    @Subscribe
    public void onSearchIconClick(SearchIconClickEvent event) {
        if (!isEmpty(event)) {
            isLoading = false;
            getSearchResults(true);
        }
    }

    /**
     * Sticky handlers also fire at register() in onStart with the last posted event, so the
     * selection is reapplied when the fragment restarts. The reload waits for onResume, and the
     * SortOrderFilterSetEvent echo keeps the chosen order available as a sticky event.
     */
    @Subscribe(sticky = true)
    public void filterSetEvent(SortOrderFilterEvent event) {
        if (!isEmpty(event)) {
            setCheckedFilter = event.setCheckedFilter;
            isLoading = false;
            refreshList = true;
            EventBus.getDefault().postSticky(new SortOrderFilterSetEvent(setCheckedFilter));
        }
    }

    @Subscribe(sticky = true)
    public void filterSortShopTypeEvent(SortShopFilterEvent event) {
        if (!isEmpty(event)) {
            setCheckedShopType = event.setCheckedShopType;
            isLoading = false;
            refreshList = true;
        }
    }

    /**
     * Choosing a preset range empties both custom strings, because a non-empty custom value would
     * otherwise overwrite the preset in the request.
     */
    @Subscribe(sticky = true)
    public void filterPriceEvent(SortPriceFilterEvent event) {
        if (!isEmpty(event)) {
            minPrice = event.minPrice;
            maxPrice = event.maxPrice;
            priceFilterName = event.priceFilterName;
            customMinPrice = "";
            customMaxPrice = "";
            isLoading = false;
            refreshList = true;
        }
    }

    @Subscribe(sticky = true)
    public void filterShopTypeEvent(SortShopTypeFilterEvent event) {
        if (!isEmpty(event)) {
            retailShop = event.retailShop;
            housecall = event.housecall;
            homeBased = event.homeBased;
            isLoading = false;
            refreshList = true;
        }
    }

    /**
     * Zeroes only the preset minimum. It removes the sticky SortPriceFilterEvent so a later
     * register() cannot restore the preset range, and removes this event so it is not reapplied.
     * Any custom maximum already set is kept.
     */
    @Subscribe(sticky = true)
    public void customMinPrice(CustomMinPriceEvent event) {
        if (!isEmpty(event)) {
            customMinPrice = event.minPrice;
            isLoading = false;
            refreshList = true;
            minPrice = 0;
            EventBus.getDefault().removeStickyEvent(SortPriceFilterEvent.class);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Same as customMinPrice for the upper bound. The preset maximum is zeroed, so the request
     * drops the preset max_price, and the custom value supplies it instead.
     */
    @Subscribe(sticky = true)
    public void customMaxPrice(CustomMaxPriceEvent event) {
        if (!isEmpty(event)) {
            customMaxPrice = event.maxPrice;
            isLoading = false;
            refreshList = true;
            maxPrice = 0;
            EventBus.getDefault().removeStickyEvent(SortPriceFilterEvent.class);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true)
    public void locationFilter(LocationFilterEvent event) {
        if (!isEmpty(event)) {
            // A 0 in either coordinate counts as "no location chosen".
            if (event.currLat != 0 && event.currLng != 0) {
                coord = String.valueOf(event.currLat) + "," + String.valueOf(event.currLng);
            } else {
                coord = null;
            }
            isLoading = false;
            refreshList = true;
        }
    }

    @Subscribe(sticky = true)
    public void radiusEvent(LocationRadiusEvent event) {
        if (!isEmpty(event)) {
            coord_range = event.radius;
            isLoading = false;
            refreshList = true;
            // Passes the slider position on as a sticky SeekbarProgressEvent so a filter screen
            // can restore it.
            EventBus.getDefault().postSticky(new SeekbarProgressEvent(event.progress));
        }
    }

    @Subscribe(sticky = true)
    public void categorySelectionEvent(CategoryFilterEvent event) {
        if (!isEmpty(event)) {
            category = event.item;
            isLoading = false;
            refreshList = true;
            EventBus.getDefault().postSticky(new CategoryFilterSetEvent(category));
        }
    }

    @Subscribe(sticky = true)
    public void allCategorySelectionEvent(AllCategoryFilterEvent event) {
        if (!isEmpty(event)) {
            category = event.item;
            isLoading = false;
            refreshList = true;
            EventBus.getDefault().postSticky(new AllCategoryFilterSetEvent(category));
        }
    }

    /**
     * "See all" clears the category, so no category_ids is sent, and only the item is passed on in
     * the echo event.
     */
    @Subscribe(sticky = true)
    public void seeAllCategoryEvent(SeeAllCategoryFilterEvent event) {
        if (!isEmpty(event)) {
            category = null;
            isLoading = false;
            refreshList = true;
            EventBus.getDefault().postSticky(new SeeAllCategoryFilterSetEvent(event.item));
        }
    }

    /**
     * Removal events are not sticky and reload immediately instead of waiting for onResume.
     */
    @Subscribe
    public void removeSortOrderFilter(RemoveSortOrderFilterEvent event) {
        if (!isEmpty(event)) {
            setCheckedFilter = "";
            isLoading = false;
            getSearchResults(true);
        }
    }

    @Subscribe
    public void removeShopTypeFilter(RemoveShopTypeFilterEvent event) {
        if (!isEmpty(event)) {
            // The name is compared with the localized labels. Any name other than the retail or
            // home-based label clears housecall.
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
        if (!isEmpty(event)) {
            setCheckedShopType = "";
            isLoading = false;
            getSearchResults(true);
        }
    }

    /**
     * Resets every price field, preset and custom, so the request sends min_price 0 and no
     * max_price.
     */
    @Subscribe
    public void removePriceFilter(RemovePriceFilterEvent event) {
        if (!isEmpty(event)) {
            maxPrice = 0;
            minPrice = 0;
            customMinPrice = "";
            customMaxPrice = "";
            priceFilterName = null;
            isLoading = false;
            getSearchResults(true);
        }
    }

    @Subscribe
    public void removeCategoryFilter(RemoveCategoryFilterEvent event) {
        if (!isEmpty(event)) {
            isLoading = false;
            category = null;
            getSearchResults(true);
        }
    }

    /**
     * searchText and progressBar are looked up in the host activity, so its layout must contain
     * both ids. The suggested list is requested on creation, which moves page from 0 to 1.
     */
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frame_search_services, container, false);
        ButterKnife.bind(this, root);
        searchText = (EditText) getActivity().findViewById(R.id.search_text);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progress_bar);
        mapStateManager = new MapStateManager(getContext());
        searchText.clearFocus();
        setupRecyclerView();
        getSuggestedResults(false);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers pending sticky events before onResume checks refreshList, so a
        // filter picked elsewhere is applied on the same return.
        EventBus.getDefault().register(this);
    }

    /**
     * Example: a filter set while away makes refreshList true, and this resume reloads page 1.
     * After an item was opened, reloadResults is false, so refreshList stays set and the reload is
     * deferred to the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (refreshList) {
            if (reloadResults) {
                getSearchResults(true);
                refreshList = false;
            }
        }
        reloadResults = true;
    }

    private void setupRecyclerView() {
        // An existing list is kept when the view is recreated, so the new adapter shows the items
        // already loaded.
        if (isEmpty(servicesList)) {
            servicesList = new ArrayList<>();
        }
        adapter = new SearchServiceAdapter(servicesList, getContext());
        final LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Card spacing of 8 converted to pixels for the current screen.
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
                // Example: with 30 items, 5 on screen and a threshold of 10, the next page loads
                // once the first visible position reaches 15. isFinish and isLoading block
                // repeated or useless requests.
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = manager.getItemCount();
                int firstVisibleItem = manager.findFirstVisibleItemPosition();
                int visibleThreshold = 10;
                if ((((firstVisibleItem) >= totalItemCount - visibleItemCount - visibleThreshold)) &&
                        (!isFinish) &&
                        (!isLoading)) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Paging continues in whichever mode is current: empty text means suggested
                    // pages, otherwise search pages.
                    if (isEmpty(searchText.getText().toString().trim())) {
                        getSuggestedResults(false);
                    } else {
                        getSearchResults(false);
                    }
                }
            }
        });
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                Intent intent;
                // Only SEARCH_RESULT rows react to clicks. The header row falls through the switch
                // and does nothing.
                switch (servicesList.get(position).type) {
                    case SEARCH_RESULT:
                        // Tracking parameters record the keyword, the service, whether it came
                        // from suggestions and the active sort, price and category filters.
                        HashMap<String, String> params = new VaniHashMap<>();
                        params.put("tab_name", "Services");
                        params.put("keyword", searchText.getText().toString().toLowerCase().trim());
                        params.put("service_id", servicesList.get(position).getId());
                        if (suggestedResult) {
                            params.put("suggested", "true");
                        }
                        if (!isEmpty(setCheckedFilter)) {
                            params.put("sort_type", setCheckedFilter);
                        }
                        if (!isEmpty(priceFilterName)) {
                            params.put("filter_type_price", priceFilterName);
                        }
                        if (!isEmpty(category)) {
                            params.put("filter_type_category", category.text);
                        }
                        sendEventTracking(getContext(), "Search Clicked", params);
                        // Keeps onResume from reloading and losing the scroll position when the
                        // user comes back from the opened service.
                        reloadResults = false;
                        intent = new Intent(getContext(), WelcomeActivity.class);
                        // Opens WelcomeActivity with a fixed "type" value plus the service id and
                        // the professional's username as title.
                        intent.putExtra("type", 97);
                        intent.putExtra("id", servicesList.get(position).getId());
                        intent.putExtra("title", servicesList.get(position).getProfessional().username);
                        startActivity(intent);
                        break;
                }
            }
        });
        // Hides the keyboard on any touch of the list. It returns false so scrolling and item
        // clicks are still handled.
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
     * Loads one page of search results using the current text and every filter field. With toClear
     * it first resets paging and empties the list, and it does nothing while another request is
     * loading.
     */
    private void getSearchResults(final boolean toClear) {
        if (!isLoading) {
            isLoading = true;
            // A full reload restarts at page 1 and re-enables paging, and notifyDataSetChanged
            // keeps the adapter in step with the cleared list.
            if (toClear) {
                page = 0;
                isFinish = false;
                servicesList.clear();
                adapter.notifyDataSetChanged();
            }
            page++;
            // The term is captured before the asynchronous token fetch, so the request and the
            // response handling use the same text.
            final String finalSearchTerm = searchText.getText().toString().toLowerCase().trim();
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    params.put("q", finalSearchTerm);
                    params.put("page", String.valueOf(page));
                    params.put("results", String.valueOf(results));

                    // Maps the chosen sort label to server ordering. No choice or an unknown label
                    // falls back to nearest first (location, ascending).
                    if (getString(R.string.search_filter_nearest).equals(setCheckedFilter)) {
                        params.put("order_by", "location");
                        params.put("order", "asc");
                    } else if (getString(R.string.search_filter_popular).equals(setCheckedFilter)) {
                        params.put("order_by", "booking_count");
                    } else if (getString(R.string.search_filter_lowest_price).equals(setCheckedFilter)) {
                        params.put("order_by", "price");
                    } else if (getString(R.string.search_filter_highest_price).equals(setCheckedFilter)) {
                        params.put("order_by", "-price");
                    } else {
                        params.put("order_by", "location");
                        params.put("order", "asc");
                    }

                    if (getString(R.string.search_filter_top_shops).equals(setCheckedShopType)) {
                        params.put("top_only", "1");
                    }
                    if (getString(R.string.search_filter_priviro_awards).equals(setCheckedShopType)) {
                        params.put("is_priviro_awards_winner", "1");
                    }
                    // min_price is always sent and is "0" when unset, while max_price is sent only
                    // when a preset maximum exists. The custom strings below then overwrite
                    // whichever keys they supply.
                    if (maxPrice != 0) {
                        params.put("min_price", String.valueOf(minPrice));
                        params.put("max_price", String.valueOf(maxPrice));
                    } else {
                        params.put("min_price", String.valueOf(minPrice));
                    }
                    if (!isEmpty(customMinPrice)) {
                        params.put("min_price", customMinPrice);
                    }
                    if (!isEmpty(customMaxPrice)) {
                        params.put("max_price", customMaxPrice);
                    }
                    // Coordinate priority: the location filter, then AppSettings currLat and
                    // currLng when both are non-zero, and otherwise a fixed coordinate string.
                    if (!isEmpty(coord)) {
                        params.put("coord", coord);
                    } else {
                        if (currLat != 0 && currLng != 0) {
                            params.put("coord", String.valueOf(currLat) + "," + String.valueOf(currLng));
                        } else {
                            params.put("coord", "1.3521,103.8198");
                        }
                    }
                    if (!isEmpty(coord_range)) {
                        params.put("coord_range", coord_range);
                    }

                    // Joins the selected provider types with commas. For example, retailShop and
                    // housecall without homeBased give "shop,housecall", and no selection omits
                    // the parameter.
                    String providerType = "";

                    if (retailShop) {
                        providerType += "shop";
                    }
                    if (homeBased) {
                        if (!isEmpty(providerType)) {
                            providerType += ",";
                        }
                        providerType += "home";
                    }
                    if (housecall) {
                        if (!isEmpty(providerType)) {
                            providerType += ",";
                        }
                        providerType += "housecall";
                    }
                    if (!isEmpty(providerType)) {
                        params.put("provider_type", providerType);
                    }

                    if (!isEmpty(category)) {
                        params.put("category_ids", category.id);
                    }

                    apiCall = RestClient.get().getSearchItemServices(params);
                    apiCall.enqueue(new Callback<ResponseWrapper<List<SearchItemServices>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<SearchItemServices>>> call, Response<ResponseWrapper<List<SearchItemServices>>> response) {
                            // Responses that arrive after the fragment is detached are ignored,
                            // since the views and getString need an attached fragment.
                            if (isAdded()) {
                                progressBar.setVisibility(View.GONE);
                                if (!isEmpty(response)) {
                                    if (response.isSuccessful() && !isEmpty(response.body())) {
                                        // With an empty term the search results are thrown away.
                                        // If nothing is listed, the page and header state are
                                        // reset and suggestions load, and isLoading is cleared
                                        // first so that call is not skipped.
                                        if (isEmpty(finalSearchTerm)) { //no need to show anything but suggested list
                                            isLoading = false;
                                            if (servicesList.isEmpty()) {
                                                page = 0;
                                                suggestedTextAdded = false;
                                                getSuggestedResults(false);
                                            }
                                        } else {
                                            // The first page of a real search replaces any
                                            // suggested items along with their header.
                                            if (suggestedResult) {
                                                servicesList.clear();
                                                suggestedResult = false;
                                            }
                                            List<SearchItemServices> list = response.body().getData();
                                            for (SearchItemServices listItem : list) {
                                                listItem.type = SEARCH_RESULT;
                                                servicesList.add(listItem);
                                            }

                                            adapter.setData(servicesList);
                                            // A short page, such as 7 of 10, means no more pages,
                                            // so scroll paging stops.
                                            if (list.size() < results) {
                                                isFinish = true;
                                            }
                                            // A search with no results shows the empty box with
                                            // the term, with "+" turned back into spaces.
                                            if (isEmpty(servicesList)) {
                                                servicesList.clear();
                                                if (!isEmpty(finalSearchTerm)) {
                                                    String displayText = finalSearchTerm.replace("+", " ");
                                                    emptyBox.setVisibility(View.VISIBLE);
                                                    emptyText.setText(String.format(getString(R.string.search_empty_text), displayText, getString(R.string.suggested_services_text), getString(R.string.suggested_services_text)));
                                                } else {
                                                    emptyBox.setVisibility(View.GONE);
                                                }
                                            } else {
                                                emptyBox.setVisibility(View.GONE);
                                            }

                                            if (!isEmpty(getActivity())) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Clears the flag on the main thread only after the
                                                        // list and views have been updated.
                                                        isLoading = false;
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        // A rejected or missing response frees the loader and
                                        // steps page back so the same page can be requested again.
                                        isLoading = false;
                                        page--;
                                        displayErrors(getContext(), response, true);
                                    }
                                } else {
                                    isLoading = false;
                                    page--;
                                    displayErrors(getContext(), response, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<SearchItemServices>>> call, Throwable t) {
                            isLoading = false;
                            // A cancelled call only frees the loader and leaves page unchanged.
                            // Other failures step page back and show the error.
                            if (call.isCanceled()) {
                                Timber.d("RETROFIT REQUEST", "REQUEST CANCELLED");
                            } else {
                                Timber.d("RETROFIT REQUEST", "FAILURE");
                                page--;
                                displayErrors(getContext(), null, t, true);
                            }
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    isLoading = false;
                    page--;
                    Throwable throwable = new Throwable(msg);
                    displayErrors(getContext(), null, throwable, true);
                }
            });
        }
    }

    /**
     * Loads the next page of suggested services, which is the endpoint without a query or any
     * filters, and appends them to servicesList. Any earlier suggested call is cancelled before
     * the isLoading check.
     */
    private void getSuggestedResults(final boolean showEmpty) {
        if (!isEmpty(suggestedApiCall)) {
            suggestedApiCall.cancel();
        }
        if (!isLoading) {
            isLoading = true;
            page++;
            emptyBox.setVisibility(View.GONE);
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    // Only the token, the page and a fixed count of 10 are sent, so filters never
                    // affect suggestions.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("access_token", accessToken);
                    params.put("page", String.valueOf(page));
                    params.put("results", String.valueOf(10));
                    suggestedApiCall = RestClient.get().getSearchItemServices(params);
                    suggestedApiCall.enqueue(new Callback<ResponseWrapper<List<SearchItemServices>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<SearchItemServices>>> call, Response<ResponseWrapper<List<SearchItemServices>>> response) {
                            if (isAdded()) {
                                progressBar.setVisibility(View.GONE);
                                if (!isEmpty(response)) {
                                    if (response.isSuccessful() && !isEmpty(response.body())) {
                                        // Marks the list as suggestions so that the next search
                                        // response replaces it rather than appending.
                                        suggestedResult = true;
                                        List<SearchItemServices> list = response.body().getData();
                                        for (SearchItemServices listItem : list) {
                                            listItem.type = SEARCH_RESULT;
                                            servicesList.add(listItem);
                                        }
                                        if (list.size() < 10) {
                                            isFinish = true;
                                        }
                                        // The header is added once, before the first page. For
                                        // example, a first page of 10 items gives 11 rows with the
                                        // header at position 0, and later pages append without
                                        // another header.
                                        if (!suggestedTextAdded) {
                                            suggestedTextAdded = true;
                                            SearchItemServices searchItem = new SearchItemServices();
                                            searchItem.setTitle(String.format(getString(R.string.empty_services_search_suggested), getString(R.string.suggested_services_text)));
                                            searchItem.type = SUGGESTED_TEXT;
                                            servicesList.add(0, searchItem);
                                        }
                                        adapter.setData(servicesList);
                                        isLoading = false;
                                    } else {
                                        isLoading = false;
                                        page--;
                                        displayErrors(getContext(), response, true);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<SearchItemServices>>> call, Throwable t) {
                            // Cancelled requests keep page as it is, and other failures step it
                            // back so scrolling retries the same page.
                            isLoading = false;
                            if (call.isCanceled()) {
                                Timber.d("RETROFIT REQUEST", "REQUEST CANCELLED");
                            } else {
                                Timber.d("RETROFIT REQUEST", "FAILURE");
                                page--;
                                displayErrors(getContext(), null, t, true);
                            }
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    isLoading = false;
                    page--;
                    Throwable throwable = new Throwable(msg);
                    displayErrors(getContext(), null, throwable, true);
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register in onStart, so no events reach the fragment while it is stopped.
        // Sticky events posted meanwhile are delivered at the next start.
        EventBus.getDefault().unregister(this);
    }
}
