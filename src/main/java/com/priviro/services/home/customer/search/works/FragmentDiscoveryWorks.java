/*
 * Loads a paginated grid of work photos from the photo search endpoint and shows three cells per
 * row. It is driven mainly by EventBus events that set a search term, category, professional or
 * sort, and then start a fresh load. getPhotos and getSuggestedResults share the paging state
 * (page, isLoading, isFinish, previousTotal) with the scroll listener, which asks for the next
 * page near the end of the list and clears isLoading once new rows appear. With no search term
 * set, suggested photos are loaded instead, under a full-width header row. Tapping a photo posts
 * sticky events and opens an expanded list screen.
 */
package com.priviro.services.home.customer.search.works;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.squareup.pollexor.Thumbor;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.DiscoveryWorksExpandedScrollEvent;
import com.priviro.services.event.DiscoveryWorksPhotosEvent;
import com.priviro.services.event.DiscoveryWorksPhotosSelectedEvent;
import com.priviro.services.event.PassSearchTermForWorksEvent;
import com.priviro.services.event.RemoveProgressEvent;
import com.priviro.services.event.ScrollToTopWorksEvent;
import com.priviro.services.event.SearchIconClickEvent;
import com.priviro.services.event.SearchResultsDiscoveryProfessionalWorksEvent;
import com.priviro.services.event.SearchResultsDiscoveryWorksEvent;
import com.priviro.services.event.SearchResultsDiscoveryWorksExpandedEvent;
import com.priviro.services.event.SearchResultsDiscoveryWorksExpandedRouteEvent;
import com.priviro.services.event.ToggleCustomLoadingIconEvent;
import com.priviro.services.home.customer.search.SearchActivityV2;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.DiscoveryPhoto;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.main.DiscoveryWorksExpandedListActivity;
import com.priviro.services.ui.main.SearchResultsDiscoveryActivity;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.SpacesItemDecoration;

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

import static com.priviro.services.util.Utility.displayErrors;
import static com.priviro.services.util.Utility.isEmpty;

/**
 * Views, photoList and the adapter are built in onCreateView, and the bus is registered only in
 * onStart. Sticky events posted before that are therefore delivered only once the list, adapter
 * and layout manager exist.
 */
public class FragmentDiscoveryWorks extends Fragment {
    /**
     * Span count of the grid: header rows take all 3 spans in the span lookup, and each photo cell
     * takes 1.
     */
    private static final int GRID_COLUMNS = 3;
    /**
     * Pixels of scroll in one direction, summed in scrollDist, needed before the toolbar elevation
     * and FAB are switched on.
     */
    static final float MINIMUM = 25;
    String categoryId;
    String categoryTitle;
    View emptyBox;
    TextView emptyText;
    int firstVisibleItem;
    /**
     * Set by a category event. Together with searchTerm and proId, it decides whether getPhotos
     * keeps the photos it receives.
     */
    private boolean fromHomeScreen;
    GridLayoutManager gridLayoutManager;
    /**
     * Set once a response brings fewer than result items. This stops further page loads from the
     * scroll listener until a clearing load resets it.
     */
    boolean isFinish;
    /**
     * Only the first load uses the host's custom loading icon; later loads show the inline
     * photoProgress bar instead.
     */
    private boolean isFirstSearch;
    /**
     * True from the start of a request until the scroll listener sees the item count grow past
     * previousTotal, or until an error path clears it. While true, no further page is requested.
     */
    boolean isLoading;
    /**
     * Number of the last requested page, counted from 1. It is incremented before a request and
     * decremented again on a failed response, so the next attempt asks for the same page.
     */
    int page;
    List<DiscoveryPhoto> photoList;
    ProgressBar photoProgress;
    RecyclerView photosView;
    int position;
    int positionExpandedScrolledTo;
    private String proId;
    View root;
    private String searchTerm;
    DiscoveryItem selectedCategory;
    private boolean showEmptyText;
    private String sortBy;
    DiscoveryWorksAdapter discoveryWorksAdapter;
    /**
     * Page-size threshold: a response with fewer items than this marks the list as finished.
     */
    int result = 10;
    private boolean disableRefresh;
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private String photoType;
    private RequestManager requestManager;
    /**
     * Kept so a newer search can cancel the pending page request before starting another.
     */
    private Call<ResponseWrapper<List<DiscoveryPhoto>>> apiCall;
    /**
     * Kept so each new suggestions load can cancel the one still pending.
     */
    private Call<ResponseWrapper<List<DiscoveryPhoto>>> suggestedApiCall;
    /**
     * True while photoList holds suggested photos. The next kept getPhotos response clears them
     * first, and click tracking marks the tap as suggested.
     */
    private boolean suggestedResult;
    /**
     * Makes sure the suggestion header row is inserted only once per run of suggested pages;
     * receiveSearchTerms resets it when the term becomes empty.
     */
    private boolean suggestedTextAdded;
    /**
     * Number of items from the end at which the scroll listener requests the next page.
     */
    private int visibleThreshold = 9;
    int visibleItemCount;
    int totalItemCount;
    /**
     * Total count reported by the most recent response of either loader.
     */
    final int[] totalPhotos = {0};
    /**
     * Scroll accumulated since the toolbar state last changed, compared against MINIMUM.
     */
    int scrollDist = 0;
    boolean isVisible = false;
    /**
     * Page size sent as the results parameter with suggested loads.
     */
    private int results = 10;

    public FragmentDiscoveryWorks() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any sticky events posted while the fragment was stopped.
        // Unregistering in onStop keeps callbacks from reaching a fragment that is not started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onSearchIconClick(SearchIconClickEvent event) {
        // Reloads from page one with the current filters. isLoading is cleared first so getPhotos
        // does not skip the request as if a page were still in flight.
        if (!isEmpty(event)) {
            isLoading = false;
            getPhotos(true);
        }
    }

    @Subscribe
    public void onPassSearchTermForSearchActivityV2(PassSearchTermForWorksEvent event) {
        if (!isEmpty(event)) {
            // The term is trimmed before use, so surrounding spaces never reach the query or the
            // empty-state text.
            searchTerm = event.searchTerm.trim();
            resetVariables();
            // Removing the sticky copy keeps the same term from triggering another reload on the
            // next onStart.
            EventBus.getDefault().removeStickyEvent(event);
            getPhotos(true);
        }
    }

    @Subscribe
    public void receiveScrollToTopEvent(ScrollToTopWorksEvent event) {
        if (!isEmpty(event)) {
            // Posted to the view's queue so the scroll runs after pending layout. The toolbar
            // elevation and FAB are switched off, and the scroll tracking is reset to match the
            // top position.
            photosView.post(new Runnable() {
                @Override
                public void run() {
                    photosView.smoothScrollToPosition(0);
                    if (!isEmpty(getActivity())) {
                        if (getActivity() instanceof SearchResultsDiscoveryActivity) {
                            ((SearchResultsDiscoveryActivity) getActivity()).toggleToolbarElevationAndFab(false);
                        }
                    }
                    scrollDist = 0;
                    isVisible = false;
                }
            });
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true)
    public void receiveDiscoveryWorksCategory(DiscoveryWorksPhotosEvent event) {
        if (!isEmpty(event)) {
            selectedCategory = event.getSelectedCategory();
            // The id and text fields take precedence; categoryId and categoryName are used only
            // when those are null.
            categoryId = selectedCategory.id != null ? selectedCategory.id : selectedCategory.categoryId;
            categoryTitle = selectedCategory.text != null ? selectedCategory.text : selectedCategory.categoryName;
            resetVariables();
            // Marks the list as category-driven, so getPhotos keeps the response even when there
            // is no search term.
            fromHomeScreen = true;
            getPhotos(true);
            // Removed by class, so any sticky category event of this type is dropped once it has
            // been handled.
            EventBus.getDefault().removeStickyEvent(DiscoveryWorksPhotosEvent.class);
        }
    }

    @Subscribe(sticky = true)
    public void receiveDiscoveryWorksScrolledEvent(DiscoveryWorksExpandedScrollEvent event) {
        if (!isEmpty(event)) {
            positionExpandedScrolledTo = event.getPositionScrolledTo();
            // Restores the grid to the position the expanded screen was scrolled to, with that
            // item aligned to the top edge.
            gridLayoutManager.scrollToPositionWithOffset(positionExpandedScrolledTo, 0);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true)
    public void receiveSearchTerms(SearchResultsDiscoveryWorksEvent event) {
        if (!isEmpty(event)) {
            searchTerm = event.getTerm();
            sortBy = event.getSort();
            resetVariables();
            // Cancelling drops a pending page for the previous term. Its onFailure sees a
            // cancelled call and leaves page as it is, so the counters below and in getPhotos
            // decide the next page.
            if (!isEmpty(apiCall)) {
                apiCall.cancel();
            }
            // An empty term switches to suggestions. The list and paging are reset here because
            // getSuggestedResults does not clear them; it then requests page one of suggestions.
            if (Utility.isEmpty(searchTerm)) {
                page = 0;
                previousTotal = 0;
                isFinish = false;
                suggestedTextAdded = false;
                photoList.clear();
                discoveryWorksAdapter.notifyDataSetChanged();
                getSuggestedResults(false);
            } else {
                getPhotos(true);
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true)
    public void receiveProId(SearchResultsDiscoveryProfessionalWorksEvent event) {
        if (!isEmpty(event)) {
            proId = event.getProId();
            photoType = event.getPhotoType();
            // Clears isLoading so the reload for the new professional is not skipped behind an
            // earlier request.
            resetVariables();
            getPhotos(true);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true)
    public void removeProgress(RemoveProgressEvent event) {
        if (!isEmpty(event)) {
            EventBus.getDefault().removeStickyEvent(event);
            // The progress bar is detached from its parent, but photoProgress keeps the reference,
            // so later setVisibility calls still run on the detached view.
            disableRefresh = true;
            ((ViewGroup) photoProgress.getParent()).removeView(photoProgress);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_discovery_works, container, false);

        emptyBox = root.findViewById(R.id.empty_box);
        emptyText = (TextView) root.findViewById(R.id.empty_text);

        // Must run before setupRecyclerView, because the adapter is created with photoList and
        // requestManager.
        initVariables();
        setupRecyclerView();
        setupProgress();
        return root;
    }

    private void resetVariables() {
        isLoading = false;
    }

    private void setupProgress() {
        photoProgress = (ProgressBar) root.findViewById(R.id.progress_discovery_works);
    }

    private void setupRecyclerView() {
        photosView = (RecyclerView) root.findViewById(R.id.rcv_discovery_works);
        // The adapter receives photoList. The loaders later fill and clear that list in place and
        // then call notifyDataSetChanged.
        discoveryWorksAdapter = new DiscoveryWorksAdapter(photoList, requestManager, getContext());
        gridLayoutManager = new GridLayoutManager(getActivity(), GRID_COLUMNS);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Types 0 and 1 (header rows) span the whole row of 3, and any other type, such as
                // photos with type 2, takes one cell. An empty list gives 0.
                return isEmpty(photoList) ? 0 : photoList.get(position).searchResultType == 0 ? 3 : photoList.get(position).searchResultType == 1 ? 3 : 1;
            }
        });
        photosView.setHasFixedSize(true);
        photosView.setAdapter(discoveryWorksAdapter);
        photosView.setLayoutManager(gridLayoutManager);
        float spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing_3);
        photosView.addItemDecoration(new SpacesItemDecoration((int) spacingInPixels));
        // Turning off change animations keeps cells from cross-fading each time
        // notifyDataSetChanged rebinds them.
        RecyclerView.ItemAnimator animator = photosView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        photosView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    View topView = recyclerView.getChildAt(0);
                    float topViewSpacing = topView.getTop();
                }

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                // A page counts as arrived only when the adapter count exceeds previousTotal.
                // isLoading therefore stays true while a request is in flight, however much the
                // user scrolls.
                if (isLoading) {
                    if (totalItemCount > previousTotal) {
                        isLoading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // Example: with 30 items, 12 children visible and a threshold of 9, the next page
                // is requested once the first visible position reaches 9. No term loads
                // suggestions; otherwise real results are loaded.
                if (firstVisibleItem >= totalItemCount - visibleItemCount - visibleThreshold && !isFinish && !isLoading) {
                    if (Utility.isEmpty(searchTerm)) {
                        getSuggestedResults(false);
                    } else {
                        getPhotos(false);
                    }
                }
                // The check uses the distance summed by earlier callbacks. Example: three scrolls
                // of dy 10 give 30, and the following callback finds 30 > 25 and turns elevation
                // on.
                if (!isVisible && scrollDist > MINIMUM) {
                    if (!isEmpty(getActivity())) {
                        if (getActivity() instanceof SearchResultsDiscoveryActivity) {
                            ((SearchResultsDiscoveryActivity) getActivity()).toggleToolbarElevationAndFab(true);
                        }
                    }
                    scrollDist = 0;
                    isVisible = true;
                }
                // Only scrolling away from the current state is summed: downward while elevation
                // is off, upward while it is on.
                if ((!isVisible && dy > 0) || (isVisible && dy < 0)) {
                    scrollDist += dy;
                }
                // Reaching the first item always turns elevation off and restarts the tracking,
                // whatever scrollDist holds.
                if (firstVisibleItem == 0) {
                    if (!isEmpty(getActivity())) {
                        if (getActivity() instanceof SearchResultsDiscoveryActivity) {
                            ((SearchResultsDiscoveryActivity) getActivity()).toggleToolbarElevationAndFab(false);
                        }
                    }
                    scrollDist = 0;
                    isVisible = false;
                }
            }
        });

        ItemClickSupport.addTo(photosView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Header rows (types 0 and 1) ignore taps; only other rows, such as photo cells,
                // open the expanded list.
                if (photoList.get(position).searchResultType == 0 || photoList.get(position).searchResultType == 1) {
                } else {
                    processItemClick(position);
                }
            }
        });

        photosView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch of the grid. Returning false lets the
                // RecyclerView still handle scrolling and item clicks.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
    }

    private void processItemClick(int position) {
        Intent intent = new Intent(getActivity(), DiscoveryWorksExpandedListActivity.class);

        if (!isEmpty(getActivity())) {
            // When hosted by the search results screen, the expanded screen gets a synthetic
            // category with id "-3" carrying the search term, replacing the selected category.
            if (getActivity() instanceof SearchResultsDiscoveryActivity) {
                intent.putExtra("from_search", true);
                selectedCategory = new DiscoveryItem();
                selectedCategory.id = "-3";
                selectedCategory.text = searchTerm;
            }
        }
        // The sticky event carries the whole list, the tapped position and the current page to the
        // expanded screen.
        EventBus.getDefault().postSticky(new DiscoveryWorksPhotosSelectedEvent(selectedCategory, photoList, position, page));

        //Pass search filters to lower level
        if (!isEmpty(searchTerm)) {
            // Sort and term are passed on only when a term exists; category and professional loads
            // send no such event.
            EventBus.getDefault().postSticky(new SearchResultsDiscoveryWorksExpandedEvent(sortBy, searchTerm));
        }

        if (!isEmpty(getActivity())) {
            // Click tracking is sent only when hosted by SearchActivityV2. The keyword is
            // lowercased and trimmed, and is an empty string when there is no term.
            if (getActivity() instanceof SearchActivityV2) {
                HashMap<String, String> params = new VaniHashMap<>();
                params.put("tab_name", "Works");
                params.put("keyword", searchTerm == null ? "" : searchTerm.toLowerCase().trim());
                params.put("photo_id", photoList.get(position).getId());
                if (suggestedResult) {
                    params.put("suggested", "true");
                }
                Utility.sendEventTracking(getContext(), "Search Clicked", params);
            }
        }

        startActivity(intent);
        // With a professional filter, the host activity is finished right after the expanded
        // screen starts.
        if (!isEmpty(proId)) {
            getActivity().finish();
        }
    }

    private void initVariables() {
        photoList = new ArrayList<>();
        isFirstSearch = true;
        // Glide requests are tied to this fragment's lifecycle.
        requestManager = Glide.with(this);
    }

    private void getPhotos(final boolean toClear) {
        // Read before the request. If a route event is present when the page arrives, it is
        // consumed there and the photo at its position is opened, which reopens the expanded
        // screen.
        final SearchResultsDiscoveryWorksExpandedRouteEvent event = EventBus.getDefault().getStickyEvent(SearchResultsDiscoveryWorksExpandedRouteEvent.class);
        // No request is made while a page is in flight.
        if (!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    isLoading = true;
                    // A clearing load resets the list and paging, so the increment below makes
                    // page 1.
                    if (toClear) {
                        isFinish = false;
                        photoList.clear();
                        page = 0;
                        previousTotal = 0;
                        discoveryWorksAdapter.notifyDataSetChanged();
                    }
                    page++;
                    // The first load signals the host to show its own loading icon; later loads
                    // use the inline bar.
                    if (isFirstSearch) {
                        EventBus.getDefault().post(new ToggleCustomLoadingIconEvent(true));
                    } else {
                        photoProgress.setVisibility(View.VISIBLE);
                    }
                    isFirstSearch = false;
                    Map<String, String> params = new VaniHashMap<>();
                    params.put("page", "" + page);

                    // Builds the query from the search term, then a comma and a term derived from
                    // the category title. Example: "red" with "Nails" gives "red,nail", and
                    // "Nails" alone gives "nail".
                    String fullSearchTerm = searchTerm == null ? "" : searchTerm;
                    if (!Utility.isEmpty(categoryTitle) && !Utility.isEmpty(categoryId)) {
                        fullSearchTerm = !Utility.isEmpty(fullSearchTerm) ? fullSearchTerm + "," : fullSearchTerm;
                        switch (categoryTitle) {
                            case "Nails":
                                fullSearchTerm = fullSearchTerm + "nail";
                                break;
                            case "Brow & Lash":
                                fullSearchTerm = fullSearchTerm + "Brow & Lash";
                                break;
                            case "Makeup":
                                fullSearchTerm = fullSearchTerm + "Makeup";
                                break;
                            case "Facial":
                                fullSearchTerm = fullSearchTerm + "Facial";
                                break;
                            case "Massage":
                                fullSearchTerm = fullSearchTerm + "Massage";
                                break;
                            case "Hair Removal":
                                fullSearchTerm = fullSearchTerm + "Hair Removal";
                                break;
                            case "Hair":
                                fullSearchTerm = fullSearchTerm + "Hair";
                                break;
                            default:
                                // Titles not listed above append themselves, except when
                                // categoryId is "-2", which appends a fixed comma-separated list.
                                switch (categoryId) {
                                    case "-2":
                                        fullSearchTerm = fullSearchTerm + "nail,hairdo,hairstyl,brow,lash,makeup,MUA";
                                        break;
                                    default:
                                        fullSearchTerm = fullSearchTerm + categoryTitle;
                                        break;
                                }
                                break;
                        }
                    }
                    if (!isEmpty(fullSearchTerm)) {
                        fullSearchTerm = fullSearchTerm.trim();
                        // A comma means several terms, which go in multiq; a single term goes in
                        // q. So "nail" is sent as q and "red,nail" as multiq.
                        if (fullSearchTerm.contains(",")) {
                            params.put("multiq", fullSearchTerm);
                        } else {
                            params.put("q", fullSearchTerm);
                        }
                    }

                    Timber.d("Getting Photo, page: " + page);
                    params.put("access_token", accessToken);

                    params.put("obj", "1");

                    // Search tracking parameters are stored only when the category maps to an
                    // event category name.
                    String eventCategory = Utility.getEventCategoryName(categoryId, categoryTitle);
                    if (!isEmpty(eventCategory)) {
                        Utility.setViewSearchParams(getContext(), "track_discovery_works", params);
                    }

                    //If pro id exists then search photos by pro id
                    if (!isEmpty(proId)) {
                        // With photoType "3", the professional is filtered by professional_id; any
                        // other type or none uses obj_id.
                        if ("3".equals(photoType)) {
                            params.put("professional_id", proId);
                        } else {
                            params.put("obj_id", proId);
                        }
                    }

                    //If photo type is available
                    if (!isEmpty(photoType)) {
                        // A given photoType replaces the default obj value of 1 set above.
                        params.put("obj", photoType);
                    }

                    params.put("published", "1");

                    apiCall = RestClient.get().searchPhotos(params);
                    apiCall.enqueue(new Callback<ResponseWrapper<List<DiscoveryPhoto>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<DiscoveryPhoto>>> call, Response<ResponseWrapper<List<DiscoveryPhoto>>> response) {
                            // Both loading indicators are hidden before the isAdded check, so they
                            // are cleared even when the fragment is no longer attached.
                            photoProgress.setVisibility(View.GONE);
                            EventBus.getDefault().post(new ToggleCustomLoadingIconEvent(false));
                            if (isAdded()) {
                                if (!Utility.isEmpty(response)) {
                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        // With no term, no category and no professional, the
                                        // response is discarded and only isLoading is cleared.
                                        if (Utility.isEmpty(searchTerm) && !fromHomeScreen && isEmpty(proId)) {
                                            isLoading = false;
                                        } else {
                                            // Suggested photos on screen are replaced by the real
                                            // results instead of being mixed with them.
                                            if (suggestedResult) {
                                                photoList.clear();
                                                suggestedResult = false;
                                            }
                                            Thumbor thumbor = AppSettings.getThumbor();
                                            List<DiscoveryPhoto> results = response.body().getData();
                                            totalPhotos[0] = response.body().total;
                                            for (DiscoveryPhoto result : results) {
                                                String imageUrl = result.getImageUrl();
                                                if (!isEmpty(imageUrl)) {
                                                    // Each photo with an image URL gets a 300x300
                                                    // Thumbor thumbnail URL; photos without one get
                                                    // none.
                                                    String thumborThumbItemImageUrl = thumbor.buildImage(imageUrl).resize(300, 300).toUrl();
                                                    result.setThumborImageThumbUrl(thumborThumbItemImageUrl);
                                                }
                                                result.searchResultType = 2;
                                                photoList.add(result);
                                            }
                                            // The list is still empty only if nothing was
                                            // appended. A search term then shows the empty box
                                            // with that term; otherwise the box is hidden.
                                            if (Utility.isEmpty(photoList)) {
                                                photoList.clear();
                                                if (!Utility.isEmpty(searchTerm)) {
                                                    // Plus signs in the term are shown as spaces in the
                                                    // empty-state text.
                                                    String displaySearchQuery = searchTerm.replace("+", " ");
                                                    emptyBox.setVisibility(View.VISIBLE);
                                                    emptyText.setText(String.format(getString(R.string.search_empty_text), displaySearchQuery, getString(R.string.suggested_works_text), getString(R.string.suggested_works_text)));
                                                } else {
                                                    emptyBox.setVisibility(View.GONE);
                                                }
                                            } else {
                                                emptyBox.setVisibility(View.GONE);
                                            }
                                            discoveryWorksAdapter.notifyDataSetChanged();
                                            // Here result is the int field (10), since the loop
                                            // variable is out of scope. Example: a page of 7
                                            // photos is less than 10, so isFinish stops further
                                            // loads.
                                            if (results.size() < result) {
                                                isFinish = true;
                                            }
                                            // Consumes the route event so the expanded screen is
                                            // reopened only once, after this page has loaded.
                                            if (!isEmpty(event)) {
                                                EventBus.getDefault().removeStickyEvent(event);
                                                processItemClick(event.getPosition());
                                            }

                                        }
                                    } else {
                                        isLoading = false;
                                        // On an unsuccessful or empty response, page is rolled
                                        // back and isLoading cleared, so the scroll listener can
                                        // retry the same page.
                                        page--;
                                        displayErrors(getContext(), response, false);
                                    }
                                } else {
                                    isLoading = false;
                                    page--;
                                    displayErrors(getContext(), null, false);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<DiscoveryPhoto>>> call, Throwable t) {
                            // A cancelled call leaves page unchanged; any other failure rolls it
                            // back. Both paths clear isLoading and hide the indicators.
                            if (call.isCanceled()) {
                                Timber.d("RETROFIT REQUEST", "REQUEST CANCELLED");
                            } else {
                                Timber.d("RETROFIT REQUEST", "FAILURE");
                                page--;
                            }
                            isLoading = false;
                            photoProgress.setVisibility(View.GONE);
                            EventBus.getDefault().post(new ToggleCustomLoadingIconEvent(false));
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    // Token failure only shows an error; isLoading and page are untouched because
                    // neither has been changed yet in this method.
                    Throwable t = new Throwable(msg);
                    displayErrors(getActivity(), null, t, true);
                }
            });
        }
    }

    private void getSuggestedResults(final boolean showEmpty) {
        // Cancels a pending suggestions request before starting another.
        if (!isEmpty(suggestedApiCall)) {
            suggestedApiCall.cancel();
        }
        if (!isLoading) {
            isLoading = true;
            // Unlike getPhotos, page and isLoading change before the token request, so the token
            // failure path below undoes both.
            page++;
            emptyBox.setVisibility(View.GONE);
            final SearchResultsDiscoveryWorksExpandedRouteEvent event = EventBus.getDefault().getStickyEvent(SearchResultsDiscoveryWorksExpandedRouteEvent.class);
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    params.put("obj", "1");
                    params.put("published", "1");
                    params.put("page", String.valueOf(page));
                    // Suggestions send an explicit page size, and the same value 10 is compared
                    // against the response size below.
                    params.put("results", String.valueOf(results));
                    suggestedApiCall = RestClient.get().searchPhotos(params);
                    suggestedApiCall.enqueue(new Callback<ResponseWrapper<List<DiscoveryPhoto>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<DiscoveryPhoto>>> call, Response<ResponseWrapper<List<DiscoveryPhoto>>> response) {
                            if (isAdded()) {
                                photoProgress.setVisibility(View.GONE);
                                EventBus.getDefault().post(new ToggleCustomLoadingIconEvent(false));
                                if (isAdded()) {
                                    if (!Utility.isEmpty(response)) {
                                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                            // Marks the list as holding suggestions, so the next
                                            // kept real-results response clears it first.
                                            suggestedResult = true;
                                            Thumbor thumbor = AppSettings.getThumbor();
                                            List<DiscoveryPhoto> results = response.body().getData();
                                            totalPhotos[0] = response.body().total;
                                            if (!Utility.isEmpty(results)) {
                                                for (DiscoveryPhoto result : results) {
                                                    String imageUrl = result.getImageUrl();
                                                    if (!isEmpty(imageUrl)) {
                                                        String thumborThumbItemImageUrl = thumbor.buildImage(imageUrl).resize(300, 300).toUrl();
                                                        result.setThumborImageThumbUrl(thumborThumbItemImageUrl);
                                                    }
                                                    result.searchResultType = 2;
                                                    photoList.add(result);
                                                }
                                                // The header row with type 1 is inserted at index 0,
                                                // above all suggested photos, and spans the full
                                                // row.
                                                if (!suggestedTextAdded) {
                                                    suggestedTextAdded = true;
                                                    DiscoveryPhoto discoveryPhoto = new DiscoveryPhoto();
                                                    discoveryPhoto.suggestedText = getString(R.string.empty_works_search_suggested);
                                                    discoveryPhoto.searchResultType = 1;
                                                    photoList.add(0, discoveryPhoto);
                                                }
                                                discoveryWorksAdapter.notifyDataSetChanged();
                                                // As in getPhotos, this compares against the field
                                                // result (10). A short page ends suggestion paging.
                                                if (results.size() < result) {
                                                    isFinish = true;
                                                }
                                                // Cleared directly here, not left for the scroll
                                                // listener, so a further suggestions page can be
                                                // requested.
                                                isLoading = false;

                                                // Same route handling as in getPhotos: the stored
                                                // position is opened once the suggestions have
                                                // loaded.
                                                if (!isEmpty(event)) {
                                                    EventBus.getDefault().removeStickyEvent(event);
                                                    processItemClick(event.getPosition());
                                                }
                                            }
                                        } else {
                                            isLoading = false;
                                            page--;
                                            displayErrors(getContext(), response, false);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<DiscoveryPhoto>>> call, Throwable t) {
                            isLoading = false;
                            photoProgress.setVisibility(View.GONE);
                            // A cancelled call keeps page as it is; other failures roll it back.
                            // isLoading is cleared in both cases.
                            if (call.isCanceled()) {
                                Timber.d("RETROFIT REQUEST", "REQUEST CANCELLED");
                            } else {
                                Timber.d("RETROFIT REQUEST", "FAILURE");
                                page--;
                            }
                            EventBus.getDefault().post(new ToggleCustomLoadingIconEvent(false));
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    // Undoes the early isLoading and page changes so a later scroll can request
                    // the same page again.
                    isLoading = false;
                    page--;
                    Throwable t = new Throwable(msg);
                    displayErrors(getContext(), null, t, true);
                }
            });
        }
    }
}
