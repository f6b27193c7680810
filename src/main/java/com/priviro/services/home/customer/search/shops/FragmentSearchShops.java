/*
 * Shows a paged list of shop professionals. When the shared search box is empty it loads suggested
 * results, and otherwise it runs a keyword search narrowed by sort, shop type, location, radius
 * and category filters. Filter choices arrive as EventBus events, mostly sticky. Each one stores
 * its value in a field and sets refreshList so that onResume reloads the list, while remove-filter
 * events reload at once. Both loaders share page, isLoading, isFinish and professionalList with
 * the scroll listener, which asks for the next page near the end of the list. The fragment is on
 * the bus only between onStart and onStop.
 */
package com.priviro.services.home.customer.search.shops;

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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.AllCategoryFilterEvent;
import com.priviro.services.event.AllCategoryFilterSetEvent;
import com.priviro.services.event.CategoryFilterEvent;
import com.priviro.services.event.CategoryFilterSetEvent;
import com.priviro.services.event.FavoriteProfessionalEvent;
import com.priviro.services.event.LocationFilterEvent;
import com.priviro.services.event.LocationRadiusEvent;
import com.priviro.services.event.RemoveCategoryFilterEvent;
import com.priviro.services.event.RemoveShopFilterEvent;
import com.priviro.services.event.RemoveShopTypeFilterEvent;
import com.priviro.services.event.RemoveSortOrderFilterEvent;
import com.priviro.services.event.SearchIconClickEvent;
import com.priviro.services.event.SeeAllCategoryFilterEvent;
import com.priviro.services.event.SeeAllCategoryFilterSetEvent;
import com.priviro.services.event.SeekbarProgressEvent;
import com.priviro.services.event.SortOrderFilterEvent;
import com.priviro.services.event.SortOrderFilterSetEvent;
import com.priviro.services.event.SortShopFilterEvent;
import com.priviro.services.event.SortShopTypeFilterEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Professional;
import com.priviro.services.model.Relationship;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.CardItemDecoration;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.MapStateManager;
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

public class FragmentSearchShops extends Fragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * page is the last page number requested: each loader increments it before a request and
     * decrements it again on a failed one, so a retry asks for the same page; results is both the
     * page size sent to the search endpoint and the count below which a page ends paging.
     */
    private int page, results = 10;

    /**
     * isFinish stops paging after a short page, refreshList is set by filter events and consumed
     * in onResume, suggestedTextAdded keeps the header card to one, suggestedResult marks the list
     * as holding suggestions, and reloadResults is cleared while a professional view is open.
     */
    private boolean isFinish, refreshList, suggestedTextAdded, suggestedResult, reloadResults = true, showEmptyText;
    /**
     * This same list instance is given to the adapter and changed in place by both loaders, so
     * clearing or adding here changes what the list shows once the adapter is notified.
     */
    private List<Professional> professionalList;
    /**
     * suggestedApiCall is kept so that a pending suggestion request can be cancelled before a new
     * one starts.
     */
    private Call<ResponseWrapper<List<Professional>>> apiCall, suggestedApiCall;

    /**
     * searchText and progressBar are looked up in the host activity's layout, not in this
     * fragment's view, so that layout must hold both ids.
     */
    private EditText searchText;
    private ProgressBar progressBar;
    private SearchShopsAdapter adapter;
    /**
     * coord is "lat,lng" from the location filter, or null when none is set; coord_range is passed
     * to the search unchanged.
     */
    private String coord, coord_range;

    @BindView(R.id.empty_box) View emptyBox;
    @BindView(R.id.empty_text) TextView emptyText;

    /**
     * Each shop-type flag adds its own "1" parameter to the search; isLoading stops a second page
     * request from starting while one is in flight.
     */
    private boolean retailShop, housecall, homeBased, isLoading;
    /**
     * A null category means no category filter is applied.
     */
    private DiscoveryItem category;
    /**
     * Both strings are compared against string resources when building or tracking a search, and
     * an empty string means the filter was removed.
     */
    private String setCheckedFilter;
    private String setCheckedShopType;

    private MapStateManager mapStateManager;

    @Subscribe
    public void receiveDiscoveryArtistFavoritedEvent(final FavoriteProfessionalEvent event) {
        // Ignores events that Utility.isEmpty reports as empty, as every handler here does.
        if (!Utility.isEmpty(event)) {
            AppSettings.hasAccess(getActivity(), new HasAccessCallback() {
                @Override
                public void done(boolean hasAccess) {
                    if (hasAccess) {
                        // isFollowed is the card's current state, so the request sent below
                        // toggles it.
                        postFollowProfessional(event.isFollowed(), event.getSelectedPosition());
                    }
                }
            });
        }
    }

    @Subscribe
    public void onSearchIconClick(SearchIconClickEvent event) {
        if (!Utility.isEmpty(event)) {
            // true restarts paging from page 1 and clears the shown list.
            getSearchResults(true);
        }
    }

   // ----------------------SORT BY filter section-------------------
    @Subscribe(sticky = true)
    public void filterSetEvent(SortOrderFilterEvent event) {
        // As a sticky subscriber, this handler also receives the last posted sort order each time
        // the fragment registers in onStart, so a filter chosen elsewhere is applied when the user
        // comes back.
        if (!Utility.isEmpty(event)) {
            setCheckedFilter = event.setCheckedFilter;
            // Clearing isLoading first lets the reload in onResume pass the guard in
            // getSearchResults, even if an earlier request never released it.
            isLoading = false;
            refreshList = true;
            // Publishes the applied value back as a sticky event, so subscribers that register
            // later still receive it.
            EventBus.getDefault().postSticky(new SortOrderFilterSetEvent(setCheckedFilter));
        }
    }

    @Subscribe(sticky = true)
    public void filterSortShopTypeEvent(SortShopFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            // Only stored here; getSearchResults maps the top-shops and awards options to request
            // flags.
            setCheckedShopType = event.setCheckedShopType;
            isLoading = false;
            refreshList = true;
        }
    }
    // ----------------------END sort by filter section-------------------

    // ----------------------SHOP type filter section-------------------

    @Subscribe(sticky = true)
    public void filterShopTypeEvent(SortShopTypeFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            // All three flags are replaced together, so a shop type left out of the new event is
            // turned off.
            retailShop = event.retailShop;
            housecall = event.housecall;
            homeBased = event.homeBased;
            isLoading = false;
            refreshList = true;
        }
    }
    // ----------------------END shop type filter section-------------------

    // -----------LOCATION filter section---------- //
    @Subscribe(sticky = true)
    public void locationFilter(LocationFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            // A latitude or longitude of exactly 0.0 counts as no location. For example, currLat
            // 1.5 with currLng 0.0 gives a null coord, and the search then falls back to
            // AppSettings' position or the fixed coordinate.
            if (event.currLat != 0.0 && event.currLng != 0.0) {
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
        if (!Utility.isEmpty(event)) {
            // The radius string is sent as coord_range as given, with no parsing or range check
            // here.
            coord_range = event.radius;
            isLoading = false;
            refreshList = true;
            // The seekbar position is re-posted as sticky, so it can be restored by whoever
            // subscribes to SeekbarProgressEvent.
            EventBus.getDefault().postSticky(new SeekbarProgressEvent(event.progress));
        }
    }

    // -----------END LOCATION filter section---------- //

    // -----------CATEGORY filter section---------- //
    @Subscribe(sticky = true)
    public void categorySelectionEvent(CategoryFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            category = event.item;
            isLoading = false;
            refreshList = true;
            // A single category and the all-category choice exclude each other: each handler
            // removes the other's sticky set event before posting its own, so only the latest one
            // is replayed.
            EventBus.getDefault().removeStickyEvent(AllCategoryFilterSetEvent.class);
            EventBus.getDefault().postSticky(new CategoryFilterSetEvent(category));
        }
    }

    @Subscribe(sticky = true)
    public void allCategorySelectionEvent(AllCategoryFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            category = event.item;
            isLoading = false;
            refreshList = true;
            EventBus.getDefault().removeStickyEvent(CategoryFilterSetEvent.class);
            EventBus.getDefault().postSticky(new AllCategoryFilterSetEvent(category));
        }
    }

    @Subscribe(sticky = true)
    public void seeAllCategoryEvent(SeeAllCategoryFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            // Clears the category filter, yet still passes the event's item on in the sticky set
            // event.
            category = null;
            isLoading = false;
            refreshList = true;
            EventBus.getDefault().postSticky(new SeeAllCategoryFilterSetEvent(event.item));
        }
    }
    // -----------END CATEGORY filter section---------- //


    // -----------REMOVE FILTER section---------- //
    @Subscribe
    public void removeSortOrderFilter(RemoveSortOrderFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            // Remove events are not sticky and refresh at once rather than waiting for onResume;
            // isLoading is cleared first so the reload is not dropped by its guard.
            setCheckedFilter = "";
            isLoading = false;
            getSearchResults(true);
        }
    }

    @Subscribe
    public void removeShopTypeFilter(RemoveShopTypeFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            // filterName is matched against the retail and home-based labels, and any other name
            // clears housecall.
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

    @Subscribe
    public void removeCategoryFilter(RemoveCategoryFilterEvent event) {
        if (!Utility.isEmpty(event)) {
            isLoading = false;
            category = null;
            getSearchResults(true);
        }
    }
    // -----------END REMOVE FILTER section---------- //

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frame_search_services, container, false);
        // Binds recyclerView, emptyBox and emptyText, which setupRecyclerView and the loaders use.
        ButterKnife.bind(this, root);

        searchText = (EditText) getActivity().findViewById(R.id.search_text);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progress_bar);

        mapStateManager = new MapStateManager(getContext());

        // Clearing focus keeps the search box from taking focus when this list is shown.
        searchText.clearFocus();

        setupRecyclerView();

        // The first load is always suggestions, with page moving from 0 to 1 on a fresh fragment.
        getSuggestedResults(false);

        return root;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any pending sticky filter events before onResume runs, so the
        // refreshList they set is seen there.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // reloadResults is false only after a professional was opened from this list, so that one
        // resume skips the reload. refreshList is kept in that case, so a pending filter change is
        // applied on the next resume.
        if (refreshList && reloadResults) {
            getSearchResults(true);
            refreshList = false;
        }
        reloadResults = true;
    }

    private void setupRecyclerView() {
        // An existing list is kept when the view is recreated, so the new adapter shows the same
        // loaded items.
        if (Utility.isEmpty(professionalList)) {
            professionalList = new ArrayList<>();
        }
        adapter = new SearchShopsAdapter(professionalList, getContext());
        final LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Converts 8 dp to pixels for the card spacing.
        CardItemDecoration itemDecoration = new CardItemDecoration((int)AppSettings.getPixel(getContext(), 8.0f));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // visibleItemCount is the number of attached child views, which is the visible
                // rows plus any kept in the layout.
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = manager.getItemCount();
                int firstVisibleItem = manager.findFirstVisibleItemPosition();

                int visibleThreshold = 10;
                // Loads ahead of the end. For example, with 20 items, 5 visible and a threshold of
                // 10, a request starts once the first visible position reaches 5; isFinish and
                // isLoading keep further scroll events from repeating it.
                if ((firstVisibleItem >= totalItemCount - visibleItemCount - visibleThreshold) && !isFinish && !isLoading) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The choice of loader follows the current text in the box, so scrolling after
                    // the box is cleared keeps paging suggestions.
                    if (Utility.isEmpty(searchText.getText().toString().trim())) {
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
                // Type 1 is the header card and does nothing when clicked.
                if (professionalList.get(position).searchResultType == 1) {
                    return;
                }
                // These parameters describe the click for event tracking, including whether the
                // list held suggestions and which sort and category applied.
                HashMap<String, String> params = new VaniHashMap<>();
                params.put("tab_name", "Shops");
                params.put("keyword", searchText.getText().toString().toLowerCase().trim());
                params.put("professional_id", professionalList.get(position).getId());
                if (suggestedResult) {
                    params.put("suggested", "true");
                }
                if (!Utility.isEmpty(setCheckedFilter)) {
                    params.put("sort_type", setCheckedFilter);
                }
                if (!Utility.isEmpty(category)) {
                    params.put("filter_type_category", category.text);
                }
                Utility.sendEventTracking(getContext(), "Search Clicked", params);

                // Stops the next onResume from reloading, so the list and scroll position are kept
                // on return.
                reloadResults = false;
                Intent i = new Intent(getContext(), WelcomeActivity.class);
                // 57 opens the professional view
                i.putExtra("type", 57);
                i.putExtra("proId", professionalList.get(position).getId());
                // If serialization fails, json stays null and a null extra is sent; only the id is
                // then available to the opened screen.
                String json = null;
                try {
                    json = Utility.getObjectMapper().writeValueAsString(professionalList.get(position));
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                i.putExtra("json", json);
                startActivity(i);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch; returning false leaves the touch to the list
                // for scrolling and item clicks.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
    }


    /**
     * Toggles the follow state of the card at positionSelected. It fetches a token, sends status
     * "1" to follow or "0" to unfollow, and on success tells the adapter the new state, !followed.
     */
    private void postFollowProfessional(final boolean followed, final int positionSelected) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // The position is read only once the token arrives, so it refers to the list as it
                // is at that moment.
                final Professional selectedDiscoveryProfessional = professionalList.get(positionSelected);
                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                if (!followed) {
                    params.put("status", "1");
                } else {
                    params.put("status", "0");
                }
                RestClient.get().followProfessional(selectedDiscoveryProfessional.getId(), params).
                        enqueue(new Callback<ResponseWrapper<Relationship>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<Relationship>> call, Response<ResponseWrapper<Relationship>> response) {
                                // Skips all UI work if the fragment was detached while the request
                                // ran, since getContext and getString need it attached.
                                if (!isAdded()) {
                                    return;
                                }
                                if (!Utility.isEmpty(response) && !Utility.isEmpty(response.body())) {
                                    if (response.isSuccessful()) {
                                        // Only an HTTP success with a body updates the bookmark
                                        // icon; any other outcome leaves the card as it was and
                                        // shows an error and a toast chosen by the followed flag.
                                        adapter.updateBookmarkStatus(!followed, positionSelected);
                                    } else {
                                        Utility.displayErrors(getContext(), response, false);
                                        if (!followed) {
                                            Toast.makeText(getContext(), getString(R.string.delete_following_failed), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getContext(), getString(R.string.create_following_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    Utility.displayErrors(getContext(), null, false);
                                    if (!followed) {
                                        Toast.makeText(getContext(), getString(R.string.delete_following_failed), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), getString(R.string.create_following_failed), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<Relationship>> call, Throwable t) {
                                if (!isAdded()) {
                                    return;
                                }
                                if (!Utility.isEmpty(t)) {
                                    t.printStackTrace();
                                }
                                // Network failures reach the same error display and toasts as
                                // unsuccessful responses.
                                Utility.displayErrors(getContext(), null, t, false);
                                if (!followed) {
                                    Toast.makeText(getContext(), getString(R.string.delete_following_failed), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.create_following_failed), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }

            @Override
            public void failure(String msg) {
                // A failed token fetch is wrapped in a Throwable so the shared error display can
                // show its message, with no toast.
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getContext(), null, throwable, true);
            }
        });
    }


// ---------------------- API Calls sections----------------------

    private void getSearchResults(boolean toClear) {
        // Loads one page of keyword results. On toClear it resets paging first: page goes to 0 and
        // is then incremented, so the request asks for page 1 on an emptied list.
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (toClear) {
            page = 0;
            isFinish = false;
            professionalList.clear();
            adapter.notifyDataSetChanged();
        }

        page++;

        // The term is captured before the async token fetch, so the request and the response
        // handling use the same text even if the box changes meanwhile.
        final String finalSearchTerm = searchText.getText().toString().toLowerCase().trim();

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                HashMap<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                params.put("username", finalSearchTerm);
                params.put("page", String.valueOf(page));
                params.put("status_filter", "published");

                params.put("results", String.valueOf(results));

                // Each of the two shop options adds its own flag, and any other value, including
                // an empty one, adds neither.
                if (getString(R.string.search_filter_top_shops).equals(setCheckedShopType)) {
                    params.put("is_top_artist", "1");
                }

                if (getString(R.string.search_filter_priviro_awards).equals(setCheckedShopType)) {
                    params.put("is_priviro_awards_winner", "1");
                }

                // coord is chosen in order of priority: the location filter, then AppSettings'
                // current position if both parts are nonzero, and otherwise a fixed coordinate
                // string.
                if (!Utility.isEmpty(coord)) {
                    params.put("coord", coord);
                } else if (AppSettings.currLat != 0.0 && AppSettings.currLng != 0.0) {
                    params.put("coord", AppSettings.currLat + "," + AppSettings.currLng);
                } else {
                    params.put("coord", "1.3521,103.8198");
                }
                if (!Utility.isEmpty(coord_range)) {
                    params.put("coord_range", coord_range);
                }

                if (retailShop) {
                    params.put("shop", "1");
                }

                if (homeBased) {
                    params.put("home", "1");
                }

                if (housecall) {
                    params.put("housecall", "1");
                }

                if (!Utility.isEmpty(category)) {
                    // The category's id and its categoryType level are sent together.
                    params.put("category_id", category.id);
                    params.put("level", String.valueOf(category.categoryType));
                }

                apiCall = RestClient.get().searchProfessionals(params);
                apiCall.enqueue(new Callback<ResponseWrapper<List<Professional>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Professional>>> call, Response<ResponseWrapper<List<Professional>>> response) {
                        if (isAdded()) {
                            // Hides the progress bar that the scroll listener showed.
                            progressBar.setVisibility(View.GONE);
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    // An empty term discards the keyword page. If nothing is shown
                                    // yet, page and the header flag are reset so
                                    // getSuggestedResults starts again at page 1 with a new
                                    // header, and isLoading is cleared first so its guard lets it
                                    // run.
                                    if (Utility.isEmpty(finalSearchTerm)) {
                                        isLoading = false;
                                        if (professionalList.isEmpty()) {
                                            page = 0;
                                            suggestedTextAdded = false;
                                            getSuggestedResults(false);
                                        }
                                    } else {
                                        // The first keyword page after suggestions replaces them,
                                        // header card included.
                                        if (suggestedResult) {
                                            professionalList.clear();
                                            suggestedResult = false;
                                        }
                                        List<Professional> list = response.body().getData();
                                        for (Professional professional : list) {
                                            // 2 marks a search result card
                                            professional.searchResultType = 2;
                                            professionalList.add(professional);
                                        }
                                        // A short page ends paging. For example, with results at
                                        // 10, a page of 7 sets isFinish, and the scroll listener
                                        // then stops asking.
                                        if (list.size() < results) {
                                            isFinish = true;
                                        }
                                        if (Utility.isEmpty(professionalList)) {
                                            if (!Utility.isEmpty(finalSearchTerm)) {
                                                // In this branch the term is never empty, so an
                                                // empty list always shows the no-results text with
                                                // the term, "+" turned into spaces.
                                                String displayText = finalSearchTerm.replace("+", " ");
                                                emptyBox.setVisibility(View.VISIBLE);
                                                emptyText.setText(String.format(getString(R.string.search_empty_text),
                                                        displayText,
                                                        getString(R.string.suggested_shops_text),
                                                        getString(R.string.suggested_shops_text)));
                                            } else {
                                                emptyBox.setVisibility(View.GONE);
                                            }
                                        } else {
                                            emptyBox.setVisibility(View.GONE);
                                        }
                                        adapter.setData(professionalList);
                                        if (!Utility.isEmpty(getActivity())) {
                                            // isLoading is released only after the adapter has the
                                            // new data, so the scroll listener cannot start the
                                            // next page before this one is shown.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    isLoading = false;
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    isLoading = false;
                                    // An HTTP error or empty body rolls page back, so the next
                                    // scroll asks for the same page again.
                                    page--;
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            } else {
                                isLoading = false;
                                page--;
                                Utility.displayErrors(getContext(), response, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Professional>>> call, Throwable t) {
                        // A cancelled call releases the lock but keeps page as it is; any other
                        // failure also rolls page back and shows the error.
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
                // Without a token no request is sent, so page is rolled back to where it was.
                isLoading = false;
                page--;
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getContext(), null, t, true);
            }
        });
    }

    /**
     * Loads one page of suggestions, sending only the token, page and size. Any pending suggestion
     * call is cancelled first, before the isLoading guard, so a call skipped by the guard still
     * cancels the old one.
     */
    private void getSuggestedResults(final boolean showEmpty) {
        if (!Utility.isEmpty(suggestedApiCall)) {
            suggestedApiCall.cancel();
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        page++;
        // Hides the no-results box, since suggestions are about to be shown under their own
        // header.
        emptyBox.setVisibility(View.GONE);
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                HashMap<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                params.put("page", String.valueOf(page));

                params.put("results", String.valueOf(results));
                params.put("status_filter", "published");
                params.put("page", String.valueOf(page));
                params.put("results", "10");

                suggestedApiCall = RestClient.get().searchProfessionals(params);
                suggestedApiCall.enqueue(new Callback<ResponseWrapper<List<Professional>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Professional>>> call, Response<ResponseWrapper<List<Professional>>> response) {
                        if (isAdded()) {
                            progressBar.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    // Marks the list as suggestions, so the next keyword page
                                    // clears it before adding results.
                                    suggestedResult = true;
                                    List<Professional> list = response.body().getData();
                                    for (Professional professional : list) {
                                        // 2 marks a search result card
                                        professional.searchResultType = 2;
                                        professionalList.add(professional);
                                    }
                                    // The end-of-list test here uses a fixed 10 rather than the
                                    // results field.
                                    if (list.size() < 10) {
                                        isFinish = true;
                                    }
                                    // The header card is added only once and at index 0, so it
                                    // stays first while later pages append below it.
                                    if (!suggestedTextAdded) {
                                        suggestedTextAdded = true;
                                        Professional professional = new Professional();
                                        // 1 marks the header text card
                                        professional.searchResultType = 1;
                                        professional.username = String.format(getString(R.string.empty_services_search_suggested), getString(R.string.suggested_shops_text));
                                        professionalList.add(0, professional);
                                    }
                                    // The adapter receives the same list instance that it was
                                    // built with.
                                    adapter.setData(professionalList);
                                    if (!Utility.isEmpty(getActivity())) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                isLoading = false;
                                            }
                                        });
                                    }
                                } else {
                                    // An HTTP error or empty body releases the lock and rolls page
                                    // back, as in getSearchResults.
                                    isLoading = false;
                                    page--;
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Professional>>> call, Throwable t) {
                        isLoading = false;
                        // A cancel caused by a newer suggestion request does not roll page back,
                        // because that newer request has already incremented page.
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
                // A failed token fetch undoes the page increment made before the fetch.
                isLoading = false;
                page--;
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getContext(), null, t, true);
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here matches the register in onStart, so no events reach the fragment
        // while it is stopped.
        EventBus.getDefault().unregister(this);
    }

}
