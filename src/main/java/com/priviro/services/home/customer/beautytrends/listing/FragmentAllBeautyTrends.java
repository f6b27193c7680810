/*
 * Shows a paged two-column grid of beauty trends, filtered by the optional "tag" argument.
 * getBeautyTrends is the single entry point for the first load, pull-to-refresh and scroll-driven
 * paging. It obtains an access token, requests one page of 10 and wraps each result as a type-99
 * DiscoveryItem with a tracking click handler. It appends those items to the list backing
 * DiscoveryItemAdapterV2. isLoading drops calls while a request is in flight. isFinish stops
 * paging after a short or empty page. page is stepped back on failure, so the next attempt asks
 * for the same page again.
 */
package com.priviro.services.home.customer.beautytrends.listing;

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
import com.priviro.services.model.BeautyTrends;
import com.priviro.services.model.DiscoveryItem;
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

public class FragmentAllBeautyTrends extends Fragment {

    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.refresh_layout) SwipeRefreshLayout refreshLayout;

    private DiscoveryItemAdapterV2 adapter;
    /**
     * visibleThreshold is how close to the end scrolling must get before the next page loads.
     * results is the full page size used to detect the last page. page is the last page requested,
     * 0 before any load.
     */
    private int visibleThreshold = 10, page, results = 10;
    private boolean isLoading, isFinish;
    private String categoryTag;
    /**
     * Holds only the latest page's body, not the accumulated items.
     */
    private List<BeautyTrends> beautyTrendsList;
    /**
     * Backing list of the adapter; every loaded page accumulates here until a clearing load.
     */
    private List<DiscoveryItem> list;

    public static Fragment create(Bundle bundle) {
        FragmentAllBeautyTrends fragmentAllBeautyTrends = new FragmentAllBeautyTrends();
        fragmentAllBeautyTrends.setArguments(bundle);
        return fragmentAllBeautyTrends;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_all_beauty_trends, container, false);
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey("tag")) {
            categoryTag = bundle.getString("tag");
        }
        // Setup must come before the first load, because the clearing path clears list and
        // notifies the adapter that setup creates.
        setupRecyclerView();
        setupSwipeToRefresh();
        getBeautyTrends(true);
        return view;
    }

    private void setupRecyclerView() {
        // Existing lists are kept if the fragment instance outlives its view.
        if(beautyTrendsList == null) {
            beautyTrendsList = new ArrayList<>();
        }
        if(list == null) {
            list = new ArrayList<>();
        }
        adapter = new DiscoveryItemAdapterV2(getActivity(), list, Glide.with(getContext()));
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        GridItemDecoration itemDecoration = new GridItemDecoration(2, (int) AppSettings.getPixel(getContext(), 16), true, (int) AppSettings.getPixel(getContext(), 24));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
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
                // Returns -1 when nothing is laid out.
                int firstVisibleItem = manager.findFirstVisibleItemPosition();

                // load the next page when nearing the end of the list
                if ((firstVisibleItem >= totalItemCount - visibleItemCount - visibleThreshold) && !isFinish && !isLoading) {
                    // Example: with 20 items loaded and 6 on screen, the next page loads once the
                    // first visible position reaches 20 - 6 - 10 = 4.
                    getBeautyTrends(false);
                }
            }
        });
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                DiscoveryItem item = list.get(position);
                int type = item.type;
                // A holder that is not laid out makes the click a no-op.
                if(!Utility.isEmpty(recyclerView.findViewHolderForAdapterPosition(position))) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (viewHolder instanceof BaseViewHolder) {
                        BaseViewHolder viewHolder1 = (BaseViewHolder) viewHolder;
                        // Click handling belongs to each holder type; the grid card holder runs
                        // tracking and opens the link.
                        viewHolder1.onItemClick(item);
                    }
                }
            }
        });
    }

    private void setupSwipeToRefresh() {
        refreshLayout.setColorSchemeResources(R.color.pink500);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBeautyTrends(true);
            }
        });
    }

    private void getBeautyTrends(boolean clear) {
        // A call during a load is ignored, including a pull-to-refresh; the in-flight response
        // then stops the spinner.
        if(!isLoading) {
            isLoading = true;
            if(clear) {
                // Resetting to 0 means the increment below requests page 1.
                page = 0;
                isFinish = false;
                list.clear();
                adapter.notifyDataSetChanged();
            }
            // page is incremented before the request, because the token callback reads it when
            // building params; every failure path steps it back.
            page++;
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    if (!Utility.isEmpty(categoryTag)) {
                        params.put("tags", categoryTag);
                    }
                    // Kept equal to results so a short page can be detected.
                    params.put("per_page", "10");
                    params.put("page", String.valueOf(page));

                    RestClient.get().getBeautyTrends(params).enqueue(new Callback<List<BeautyTrends>>() {
                        @Override
                        public void onResponse(Call<List<BeautyTrends>> call, Response<List<BeautyTrends>> response) {
                            // Once the fragment is detached, its views and context are not used.
                            if (isAdded()) {
                                refreshLayout.setRefreshing(false);
                                isLoading = false;
                                if (!Utility.isEmpty(response)) {
                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        // Example: a page of 10 leaves isFinish false; a page of 7
                                        // sets it, so scrolling asks for no more.
                                        beautyTrendsList = response.body();

                                        for(BeautyTrends beautyTrends : beautyTrendsList) {
                                            DiscoveryItem discoveryItem = new DiscoveryItem();
                                            discoveryItem.beautyTrend = beautyTrends;
                                            // 99 is the grid beauty trend item type
                                            discoveryItem.type = 99;
                                            // Each item's handler reports its own id when its card
                                            // is tapped.
                                            discoveryItem.clickHandler = new DiscoveryItem.ClickHandler<DiscoveryItem>() {
                                                @Override
                                                public void onClick(DiscoveryItem item) {
                                                    HashMap<String, String> params = new VaniHashMap<>();
                                                    params.put("id", item.beautyTrend.id);
                                                    params.put("view_name", "Beauty Trends Listing");
                                                    Utility.sendEventTracking(getActivity(), "Screen - Beauty Trend Viewed", params);
                                                }
                                            };
                                            list.add(discoveryItem);
                                        }
                                        adapter.notifyDataSetChanged();
                                        isLoading = false;
                                        if(beautyTrendsList.size() < results) {
                                            isFinish = true;
                                        }
                                    } else if (response.isSuccessful()) {
                                        isFinish = true;
                                    } else {
                                        // An HTTP error leaves the list as it is and rolls back
                                        // page, so the next scroll or refresh retries the same
                                        // page.
                                        page--;
                                        Utility.displayErrors(getContext(), response, true);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<BeautyTrends>> call, Throwable t) {
                            if (isAdded()) {
                                refreshLayout.setRefreshing(false);
                                isLoading = false;
                                page--;
                                Utility.displayErrors(getContext(), null, t, true);
                            }
                        }
                    });
                }

                @Override
                public void failure(String message) {
                    // Token retrieval failed before any request, so the same rollback applies.
                    refreshLayout.setRefreshing(false);
                    isLoading = false;
                    page--;
                    Throwable t = new Throwable(message);
                    Utility.displayErrors(getContext(), null, t, true);

                }
            });


        }
    }
}
