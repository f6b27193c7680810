/*
 * Shows a two-column, paged grid of collections fetched from the server, optionally filtered by a
 * category id from the fragment arguments. onCreateView binds the views, reads the filter, builds
 * the grid and swipe refresh, then requests the first page. getCollections handles both a refresh
 * (toClear true, which resets page and list) and a scroll-driven append. isLoading keeps requests
 * from overlapping, page is raised before each request and lowered again on the failure paths, and
 * isFinish stops paging once a page comes back shorter than results. Each CollectionModel is
 * wrapped in a DiscoveryItem in the list shared with the adapter, and clicks go to the matching
 * view holder.
 */
package com.priviro.services.home.customer.collection.listing;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.DiscoveryItemAdapterV2;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.CollectionModel;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.GridItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment to list the collections in a category
 */

public class FragmentAllCollections extends Fragment {

    /**
     * Filled by ButterKnife.bind in onCreateView, so both are null until the view exists.
     */
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.refresh_layout) SwipeRefreshLayout refreshLayout;

    /**
     * Reads the list field directly, so each change to list must be followed by a notify call.
     */
    private DiscoveryItemAdapterV2 adapter;
    /**
     * Holds only the most recently received page, not the whole listing.
     */
    private List<CollectionModel> collectionList;
    private List<DiscoveryItem> list;
    /**
     * Stays null when the arguments carry no "id", and then no category parameter is sent.
     */
    private String categoryId;
    /**
     * Number of the last requested page: 1 after the first request, because it is zeroed and then
     * incremented.
     */
    private int page;
    /**
     * Number of items that can remain below the visible window before the next page is requested.
     */
    private int visibleThreshold = 10;
    /**
     * Expected page size; a page with fewer items marks the end of the listing.
     */
    private int results = 10;
    private boolean isFinish;
    private boolean isLoading;

    public static Fragment create(Bundle args) {
        FragmentAllCollections fragmentAllCollections = new FragmentAllCollections();
        fragmentAllCollections.setArguments(args);
        return fragmentAllCollections;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_all_collections, container, false);
        ButterKnife.bind(this, root);

        // optional category filter
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("id"))
            categoryId = bundle.getString("id");

        // to setup the recyclerview for listing the collections
        setupRecyclerView();

        // to declare the swipe refresh actions
        setupSwipeToRefresh();

        // to download and load initial data
        getCollections(true);

        // return the inflated view
        return root;
    }

    /**
     * setup RecyclerView initially
     *
     */
    private void setupRecyclerView() {
        // Each list is created only if absent, so a recreated view keeps using the same list
        // instances.
        if (collectionList == null) collectionList = new ArrayList<>();
        if (list == null) list = new ArrayList<>();
        adapter = new DiscoveryItemAdapterV2(getActivity(), list, Glide.with(getContext()));
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        int gridSpacing = 24;
        int edgeSpacing = 16;
        // Both spacings are passed through AppSettings.getPixel first, and the column count
        // matches the layout manager's span count of 2.
        GridItemDecoration itemDecoration = new GridItemDecoration(2, (int) AppSettings.getPixel(getContext(), edgeSpacing),
                true, (int) AppSettings.getPixel(getContext(), gridSpacing));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        // add to scroll listener for each scroll of the recyclerView
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: 6 children on screen and 20 items with a threshold of 10 load the next
                // page once the first visible position reaches 4; with only 10 items the bound is
                // -6, so any scroll triggers a load.
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = manager.getItemCount();
                int firstVisibleItem = manager.findFirstVisibleItemPosition();

                // try to download and append the data to adapter, from the next page
                if ((firstVisibleItem >= totalItemCount - visibleItemCount - visibleThreshold) &&
                        !isFinish && !isLoading)
                    getCollections(false);

            }
        });


        // add the item click listener,
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The position is an adapter position, which matches an index in list because the
                // adapter is built on that list.
                DiscoveryItem discoveryItem = list.get(position);
                int type = discoveryItem.type;
                // get the view holder if already attached, and initiate click action
                if (!Utility.isEmpty(recyclerView.findViewHolderForAdapterPosition(position))) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (viewHolder instanceof BaseViewHolder)
                        ((BaseViewHolder) viewHolder).onItemClick(discoveryItem);
                }
            }
        });

    }

    /**
     * method used to setup swipe to refresh action, also calls the refresh method
     */
    private void setupSwipeToRefresh() {
        refreshLayout.setColorSchemeResources(R.color.pink500);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts again from page 1; if a load is already running, the isLoading guard
                // ignores the call and the spinner stops when that load returns.
                getCollections(true);
            }
        });
    }

    /**
     * collects the list of collection from server
     */
    private void getCollections(final boolean toClear) {
        // Only one request can be in flight, which keeps page and list consistent while responses
        // arrive asynchronously.
        if (!isLoading) {
            isLoading = true;

            if (toClear) {
                page = 0;
                isFinish = false;
                list.clear();
                // Notify right after clearing so the adapter never shows positions that no longer
                // exist.
                adapter.notifyDataSetChanged();
            }
            // Incremented before the request so the parameters below carry the new page number.
            page++;

            // A token is fetched before every request, and the network call runs inside its
            // success callback.
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    if (!Utility.isEmpty(categoryId))
                        params.put("category_ids_or", categoryId);
                    params.put("page", String.valueOf(page));

                    RestClient.get().getCollections(params).enqueue(new Callback<ResponseWrapper<List<CollectionModel>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<CollectionModel>>> call, Response<ResponseWrapper<List<CollectionModel>>> response) {
                            // Responses that arrive after the fragment is detached are dropped
                            // without touching views or state.
                            if (isAdded()) {
                                refreshLayout.setRefreshing(false);
                                if (Utility.isEmpty(response)) {
                                    isLoading = false;
                                    // Lowering page undoes the earlier increment, so the next
                                    // attempt asks for the same page again.
                                    page--;
                                    return;
                                }
                                if (!response.isSuccessful() || Utility.isEmpty(response.body())) {
                                    isLoading = false;
                                    page--;
                                    Utility.displayErrors(getContext(), response, true);
                                    return;
                                }

                                // collection has been got, add it to the current list
                                collectionList = response.body().getData();

                                // logic to add the collection to  list
                                for (CollectionModel collection : collectionList) {
                                    DiscoveryItem item = new DiscoveryItem();
                                    // Every item gets the same type value of 101.
                                    item.type = 101;
                                    item.collection = collection;
                                    list.add(item);
                                }

                                // notify dataSetChanged
                                adapter.notifyDataSetChanged();

                                // Cleared only after the items are added, so a scroll event cannot
                                // request the next page in the middle of this update.
                                isLoading = false;

                                // for checking the end of the list
                                if (collectionList.size() < results)
                                    isFinish = true;
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<CollectionModel>>> call, Throwable t) {
                            if (isAdded()) {
                                isLoading = false;
                                // The transport failed, so the page increment is undone the same
                                // way as for an unsuccessful response.
                                page--;
                                refreshLayout.setRefreshing(false);
                                Utility.displayErrors(getContext(), null, t, true);
                            }
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    isLoading = false;
                    // No token means no request was sent, so the page increment is undone and the
                    // refresh spinner is stopped.
                    page--;
                    refreshLayout.setRefreshing(false);
                    Throwable t = new Throwable(msg);
                    Utility.displayErrors(getContext(), null, t, true);
                }
            });

        }
    }
}
