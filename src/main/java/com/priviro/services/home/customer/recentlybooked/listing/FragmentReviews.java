/*
 * Shows a paginated two-column list of reviews, optionally limited to one professional, a category
 * filter, or reviews with photos. loadReviews drives all of it: a clearing call resets the list to
 * a filter header and page 1. Every call then fetches a token and a page of 10 reviews, turning
 * each kept review into separator, review and optional reply items. Sticky EventBus events bring a
 * category filter in, carry the current filter out when the filter screen opens, and open a photo
 * gallery, with bus registration held from onStart to onStop. A request counter drops responses
 * from superseded requests, and a scroll listener loads the next page and toggles the host
 * activity's toolbar elevation and fab.
 */
package com.priviro.services.home.customer.recentlybooked.listing;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.GalleryDialog;
import com.priviro.services.R;
import com.priviro.services.adapter.DiscoveryItemAdapterV2;
import com.priviro.services.event.ReviewGalleryEvent;
import com.priviro.services.event.ReviewsFiltersEvent;
import com.priviro.services.event.ReviewsFiltersSetEvent;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Review;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.BackFragment;
import com.priviro.services.ui.main.SearchResultsDiscoveryActivity;
import com.priviro.services.util.Font;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;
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

public class FragmentReviews extends BackFragment {

    DiscoveryItemAdapterV2 adapter;
    ArrayList<DiscoveryItem> list;
    StaggeredGridLayoutManager slm;
    Bundle b;
    int page;
    /**
     * Page size sent to the server. The end-of-data check in onResponse compares against a literal
     * 10, so both must change together.
     */
    int results = 10;

    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.refresh_layout) SwipeRefreshLayout refreshLayout;
    @BindView(R.id.empty_box) RelativeLayout emptyView;
    @BindView(R.id.text) TextView showPhotosText;

    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    private int previousTotal = 0;
    /**
     * Number of extra items before the end at which the next page is requested.
     */
    private int visibleThreshold = 9;
    /**
     * isLoading blocks overlapping page loads. isFinished stops paging after a short page or any
     * error. requestId counts requests so callbacks can tell whether they are still current.
     */
    boolean isLoading;
    boolean isFinished;
    int requestId;

    String categories;
    String categoriesText;
    String proId;
    @BindView(R.id.toogle_switch) Switch toggleSwitch;


    /**
     * Records whether the host activity's toolbar elevation and fab have been switched on by
     * scrolling.
     */
    boolean isVisible = false;

    /**
     * Downward scroll distance, in the dy units from onScrolled, that must build up before the
     * toolbar elevation and fab are switched on.
     */
    static final float MINIMUM = 25;
    int scrollDist = 0;

    /**
     * 1 when the photos-only switch is on, 0 otherwise. It adds with_image to the query only when
     * 1.
     */
    int filterByPhotos = 0;

    /**
     * As a sticky subscriber, this receives a filter event posted while the fragment was stopped
     * as soon as onStart registers it.
     */
    @Subscribe(sticky = true)
    public void receiveReviewsFiltersEvent(ReviewsFiltersEvent event) {
        checkEvent(event);
    }

    /**
     * Collects the image field of every photo on the review and opens the gallery at event.pos.
     * The sticky event is then removed so the gallery does not reopen on the next registration.
     */
    @Subscribe(sticky = true)
    public void receiveGalleryDialogEvent(ReviewGalleryEvent event) {
        if (!Utility.isEmpty(event)) {
            int size = event.lastReview.photos.size();
            String[] IMAGE = new String[size];
            for (int i = 0; i < size; i++) {
                IMAGE[i] = event.lastReview.photos.get(i).image;
            }
            GalleryDialog dialog = GalleryDialog.create(event.pos, IMAGE, true);
            dialog.show(getChildFragmentManager(), "gallery");
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    public static FragmentReviews create(Bundle b) {
        FragmentReviews fragmentExplore = new FragmentReviews();
        fragmentExplore.setArguments(b);
        return fragmentExplore;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(R.string.frame_title_reviews);
        View view = inflater.inflate(R.layout.fragment_reviews, container, false);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);

        refreshLayout.setColorSchemeResources(R.color.pink500);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                loadReviews(true);
            }
        });

        b = getArguments();

        // These null checks keep the filter text and loaded items when the view is recreated for
        // the same fragment instance. In that case the list is not reloaded below.
        if (categoriesText == null) {
            categoriesText = getContext().getString(R.string.all_categories);
        }

        if (list == null) {
            list = new ArrayList<>();
        }
        // A missing professional_id leaves proId null, and the request then covers all
        // professionals.
        proId = b.getString("professional_id");


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int topRowVerticalPosition;

                if ((recyclerView == null) || (recyclerView.getChildCount() == 0)) {
                    topRowVerticalPosition = 0;
                } else {
                    topRowVerticalPosition = recyclerView.getChildAt(0).getTop();
                }


                // Pull-to-refresh is enabled only while the first child's top is at or below the
                // list's top edge, so it does not take over gestures in mid-list.
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = slm.getItemCount();
                firstVisibleItem = slm.findFirstVisibleItemPositions(null)[0];
                // Index 0 is the first visible position in the first column. Example: with 30
                // items and 8 children on screen, the next page is requested once firstVisibleItem
                // reaches 30 - 8 - 9 = 13.
                if (firstVisibleItem >= (totalItemCount - visibleItemCount) - visibleThreshold) {
                    if (!isFinished && !isLoading) {
                        loadReviews(false);
                    }
                }

                // The threshold is checked before this callback's dy is added, so the switch
                // happens on the callback after the distance passes 25. Example: three scrolls of
                // 10 give 30, and the fourth callback turns the elevation and fab on.
                if (!isVisible && scrollDist > MINIMUM) {

                    if (!Utility.isEmpty(getActivity()) && getActivity() instanceof SearchResultsDiscoveryActivity) {
                        SearchResultsDiscoveryActivity searchResultsDiscoveryActivity =
                                (SearchResultsDiscoveryActivity) getActivity();

                        searchResultsDiscoveryActivity.toggleToolbarElevationAndFab(true);
                    }
                    scrollDist = 0;
                    isVisible = true;
                }

                // While hidden, only downward movement accumulates. While shown, only upward
                // movement does, and the shown state is reset only at the top.
                if (!isVisible && dy > 0 || isVisible && dy < 0) {
                    scrollDist += dy;
                }

                // Returning to the first item always turns the elevation and fab off and restarts
                // the distance count.
                if (firstVisibleItem == 0) {
                    if (!Utility.isEmpty(getActivity()) && getActivity() instanceof SearchResultsDiscoveryActivity) {
                        SearchResultsDiscoveryActivity searchResultsDiscoveryActivity =
                                (SearchResultsDiscoveryActivity) getActivity();

                        searchResultsDiscoveryActivity.toggleToolbarElevationAndFab(false);
                    }
                    scrollDist = 0;
                    isVisible = false;
                }
            }
        });
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Adapter positions match list indices because the adapter is built on this same
                // list object, header item included.
                DiscoveryItem discoveryItem = list.get(position);

                if (!Utility.isEmpty(recyclerView.findViewHolderForAdapterPosition(position))) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (viewHolder instanceof BaseViewHolder) {
                        ((BaseViewHolder) viewHolder).onItemClick(discoveryItem);
                    }
                }

            }
        });


        adapter = new DiscoveryItemAdapterV2(getActivity(), list, Glide.with(getActivity()));
        slm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.hasFixedSize();
        recyclerView.setLayoutManager(slm);
        recyclerView.setAdapter(adapter);

        // An empty list means a first load. A pending sticky filter is applied first, and
        // checkEvent itself reloads, so exactly one of the two branches starts the load.
        if (Utility.isEmpty(list)) {
            ReviewsFiltersEvent event =
                    EventBus.getDefault().getStickyEvent(ReviewsFiltersEvent.class);
            if (!checkEvent(event)) {
                loadReviews(true);
            }
        }

        toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any change to the switch restarts from page 1 with the new photo filter, because
                // mixing filtered and unfiltered pages would duplicate or skip reviews.
                refreshLayout.setRefreshing(true);
                if (isChecked) {
                    filterByPhotos = 1;
                    showPhotosText.setTypeface(Font.getInstance(getContext()).getRobotoMedium(), Typeface.NORMAL);
                    loadReviews(true);
                } else {
                    filterByPhotos = 0;
                    showPhotosText.setTypeface(Font.getInstance(getContext()).getRobotoRegular(), Typeface.NORMAL);
                    loadReviews(true);
                }
            }
        });

        return view;
    }

    @Override public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override public void onResume() {
        super.onResume();
        HashMap<String, String> eventInfo;
        eventInfo = new VaniHashMap<>();
        eventInfo.put("category_ids_or", categories);
        eventInfo.put("with_message", "1");

    }

    /**
     * Returns true and reloads when an event is present. Empty category ids become null. Labels
     * with more than two comma-separated parts are shortened, so "A, B, C, D" becomes "A, B, and 2
     * more".
     */
    public boolean checkEvent(ReviewsFiltersEvent event) {
        boolean isSuccess = false;
        if (!Utility.isEmpty(event)) {
            isSuccess = true;
            categories = event.categories;
            if (Utility.isEmpty(categories)) {
                categories = null;
            }

            if (event.categoriesText == null) {
                categoriesText = getContext().getString(R.string.all_categories);
            } else {
                String[] list = event.categoriesText.split(",");
                if (list.length > 2) {
                    categoriesText =
                            list[0].trim() + ", " + list[1].trim() + ", " + "and " + (list.length - 2) + " more";
                } else {
                    categoriesText = event.categoriesText;
                }
            }

            // Removing the sticky event stops it from being applied again on the next onStart
            // registration or view creation.
            EventBus.getDefault().removeStickyEvent(event);
            loadReviews(true);
        }
        return isSuccess;
    }

    public void loadReviews(boolean clear) {
        refreshLayout.setRefreshing(true);

        // A clearing call always starts a new request even if one is running. Incrementing
        // requestId makes every older callback return early.
        if (clear || !isLoading) {
            isLoading = true;
            final int current = ++requestId;
            if (clear) {
                list.clear();
                page = 1;
                isFinished = false;
                // Type 11 is the filter header, always placed first after a clear. Its click opens
                // the same filter screen as the menu action, passing the current filter.
                DiscoveryItem item = new DiscoveryItem();
                item.type = 11;
                item.text = categoriesText;
                item.hideText = false;
                item.clickHandler = new DiscoveryItem.ClickHandler<DiscoveryItem>() {
                    @Override public void onClick(DiscoveryItem obj) {
                        Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                        intent.putExtra("type", 77);
                        EventBus.getDefault()
                                .postSticky(new ReviewsFiltersSetEvent(categories, categoriesText));
                        startActivity(intent);
                    }
                };
                list.add(item);
                adapter.notifyDataSetChanged();
            }

            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override public void success(String accessToken) {
                    // The token callback can arrive after a newer request has started, so a stale
                    // one stops here before any network call.
                    if (current != requestId) {
                        return;
                    }
                    Map<String, String> map = new VaniHashMap<>();

                    if (filterByPhotos == 1) {
                        map.put("with_image", String.valueOf(filterByPhotos));

                    }
                    // with_booking_price_final is always sent as 1, and professional_id is sent
                    // only when this list is limited to one professional.
                    map.put("with_booking_price_final", String.valueOf(1));

                    if (!Utility.isEmpty(proId)) {
                        map.put("professional_id", proId);
                    }

                    RestClient.get()
                            .getAllReviews(accessToken, categories, page, results, map)
                            .enqueue(new Callback<ResponseWrapper<List<Review>>>() {
                                @Override public void onResponse(Call<ResponseWrapper<List<Review>>> call,
                                                                 Response<ResponseWrapper<List<Review>>> response) {
                                    if (current != requestId) {
                                        return;
                                    }
                                    emptyView.setVisibility(View.GONE);
                                    refreshLayout.setRefreshing(false);
                                    isLoading = false;
                                    // Any error marks the list finished so scrolling does not
                                    // retry endlessly; only a clearing load resets this.
                                    if (!response.isSuccessful() || response.body() == null) {
                                        Utility.displayErrors(getActivity(), response, true);
                                        isFinished = true;
                                        return;
                                    }
                                    // The page advances only after a successful response, so a
                                    // failed page would be requested again after a clearing
                                    // reload.
                                    page++;
                                    List<Review> reviews = response.body().getData();
                                    // A page shorter than 10 is treated as the last one. For
                                    // example, 7 reviews stop further paging.
                                    if (reviews.size() < 10) {
                                        isFinished = true;
                                    }
                                    ArrayList<DiscoveryItem> seperatorList = new ArrayList<>();
                                    for (Review r : reviews) {
                                        // Without a professional, reviews with neither photos nor
                                        // a message are skipped. Each kept review adds a type 14
                                        // separator, a type 6 review with its date, and a type 103
                                        // reply item when the professional has replied, so one
                                        // page adds up to 30 items.
                                        if (!Utility.isEmpty(r.photos) || !Utility.isEmpty(r.message) || !Utility.isEmpty(proId)) {
                                            DiscoveryItem item = new DiscoveryItem();
                                            item.type = 14;
                                            seperatorList.add(item);
                                            DiscoveryItem ditem = new DiscoveryItem();
                                            ditem.type = 6;
                                            ditem.showDate = true;
                                            ditem.review = r;
                                            // Clicking a review only sends a tracking event with
                                            // the reviewed professional's id.
                                            ditem.clickHandler = new DiscoveryItem.ClickHandler<DiscoveryItem>() {
                                                @Override
                                                public void onClick(DiscoveryItem obj) {
                                                    HashMap<String, String> eventInfo;
                                                    eventInfo = new VaniHashMap<>();
                                                    eventInfo.put("professional_id", obj.review.professional.id);
                                                    eventInfo.put("view_name", "Review Listing");
                                                    eventInfo.put("section", "Regular");
                                                    Utility.sendEventTracking(getActivity(), "Screen - Professional Viewed", eventInfo);
                                                }
                                            };
                                            seperatorList.add(ditem);

                                            if (!Utility.isEmpty(r.professionalReply)) {
                                                DiscoveryItem item1 = new DiscoveryItem();
                                                item1.type = 103;
                                                item1.review = r;
                                                seperatorList.add(item1);
                                            }
                                        }
                                    }
                                    // Items are appended after the existing ones, so paging
                                    // extends the list and a clearing load starts again from the
                                    // header.
                                    list.addAll(seperatorList);
                                    if (Utility.isEmpty(list)) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                // Network failures are handled like error responses: paging stops
                                // and loading ends, but only for the current request.
                                @Override public void onFailure(Call<ResponseWrapper<List<Review>>> call, Throwable t) {
                                    if (current != requestId) {
                                        return;
                                    }
                                    refreshLayout.setRefreshing(false);
                                    Utility.displayErrors(getActivity(), null, t, true);
                                    isFinished = true;
                                    isLoading = false;
                                }
                            });
                }

                @Override public void failure(String message) {
                    if (current != requestId) {
                        return;
                    }
                    refreshLayout.setRefreshing(false);
                    Throwable t = new Throwable(message);
                    Utility.displayErrors(getActivity(), null, t, true);
                    isFinished = true;
                    isLoading = false;
                }
            });
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filter, menu);
        // The shared filter menu also has a search action, which this screen hides.
        menu.findItem(R.id.action_search).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isSuccess;

        switch (id) {
            // The current filter is posted sticky before the filter screen is launched with type
            // 77, so that screen can read it on start.
            case R.id.action_filter:
                Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                intent.putExtra("type", 77);
                EventBus.getDefault().postSticky(new ReviewsFiltersSetEvent(categories, categoriesText));
                startActivity(intent);
                isSuccess = true;
                break;
            default:
                isSuccess = super.onOptionsItemSelected(item);
        }
        return isSuccess;
    }

    @Override public void onStop() {
        super.onStop();
        // Unregistering pairs with the registration in onStart, so sticky events that arrive while
        // stopped wait until the next start.
        EventBus.getDefault().unregister(this);
    }
}
