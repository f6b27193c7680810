/*
 * Shows one collection of deals: a collapsing header with title, image and offer count, and below
 * it a paged vertical list of deals. onCreateView reads the arguments, sets up the header,
 * toolbar, list and pull-to-refresh, then loads the first page. The header is filled straight from
 * the arguments when a non-zero offer count was passed, and is fetched from the server otherwise.
 * Deals arrive ten per page through loadDeal, which the scroll listener and the refresh gesture
 * both call; the page, isLoading and isFinish fields they share keep one request in flight at a
 * time and stop paging after a short page.
 */
package com.priviro.services.home.customer.collection.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.DiscoveryItemAdapterV2;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.CollectionModel;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.util.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentCollectionDetails extends Fragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.toolBar)
    Toolbar toolbar;
    @BindView(R.id.offer_count)
    TextView offerCountText;
    @BindView(R.id.image)
    ImageView imageView;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;

    private DiscoveryItemAdapterV2 adapter;
    private List<DiscoveryItem> list;
    private List<Deal> dealsList;
    /**
     * isLoading is true from the moment loadDeal starts a request until its response or failure is
     * handled; isFinish is set once a page comes back with fewer than ten deals and blocks
     * scroll-triggered loads until a clearing reload resets it.
     */
    private boolean isLoading, isFinish;
    /**
     * visibleThreshold is how many positions before the end of the list the next page is
     * requested; page is the number of the last page requested, counted from 1 and reset to 0 by a
     * clearing load.
     */
    private int visibleThreshold = 10, page;
    private String collectionId, title, image;
    /**
     * An offerCount of 0, which is also the value when the argument is absent, makes
     * setupCollectionDetails fetch the header from the server.
     */
    private int offerCount;

    /**
     * The bundle is read in onCreateView under the keys "collectionId", "image", "title" and
     * "offerCount", the last one as an int.
     */
    public static Fragment create(final Bundle bundle) {
        final FragmentCollectionDetails fragmentCollectionDetails = new FragmentCollectionDetails();
        fragmentCollectionDetails.setArguments(bundle);
        return fragmentCollectionDetails;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frame_collection_detail, container, false);
        ButterKnife.bind(this, root);

        // Each key is checked on its own, so a missing key leaves its field at the default of null
        // or 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if(bundle.containsKey("collectionId"))
                collectionId = bundle.getString("collectionId");
            if(bundle.containsKey("image"))
                image = bundle.getString("image");
            if(bundle.containsKey("title"))
                title = bundle.getString("title");
            if(bundle.containsKey("offerCount"))
                offerCount = bundle.getInt("offerCount");
        }

        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Order matters: setupRecyclerView creates list and adapter, which loadDeal(true) clears
        // and notifies, so the load must come after it.
        setupCollectionDetails();
        setupToolbar();
        setupRecyclerView();
        setupSwipeToRefresh();
        loadDeal(true);

        return root;
    }

    private void setupCollectionDetails() {
        // Any zero count triggers the fetch, so a collection passed with zero offers is also
        // looked up again.
        if(offerCount == 0) {
            getCollectionDetails();
        } else {
            showCollectionDetails();
        }
    }

    private void showCollectionDetails() {
        // The count is passed as a String into the format resource, so for offerCount 5 the text
        // "5" is substituted into it.
        String offerCountString = String.format(getString(R.string.collection_offer_count), String.valueOf(offerCount));
        offerCountText.setText(offerCountString);
        collapsingToolbarLayout.setTitle(title);
        collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(getContext(), R.color.color_background));
        Glide.with(getContext()).load(image).into(imageView);
    }

    private void setupToolbar() {
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedBar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedBar);
    }

    private void setupRecyclerView() {
        // The lists are only created when null, so a second onCreateView on the same fragment
        // object reuses them; the clearing load at its end still empties the list.
        if (dealsList == null)
            dealsList = new ArrayList<>();
        if (list == null)
            list = new ArrayList<>();
        // The adapter holds this same list instance, which loadDeal clears and appends to, so
        // notifyDataSetChanged is enough to show the changes.
        adapter = new DiscoveryItemAdapterV2(getActivity(), list, Glide.with(getContext()));
        VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration((int) AppSettings.getPixel(getContext(),16f), true);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // A click is forwarded to the view holder at that position, and only when that holder is
        // currently laid out and is a BaseViewHolder.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                DiscoveryItem discoveryItem = list.get(position);

                int type = discoveryItem.type;

                // findViewHolderForAdapterPosition returns null for a position with no laid-out
                // holder, which this check guards.
                if (!Utility.isEmpty(recyclerView.findViewHolderForAdapterPosition(position))) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);

                    if (viewHolder instanceof BaseViewHolder)
                        ((BaseViewHolder) viewHolder).onItemClick(discoveryItem);
                }
            }
        });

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

                // Worked case: with 20 items, 5 children on screen and a threshold of 10, the next
                // page is requested once the first visible position reaches 20 - 5 - 10 = 5.
                if (firstVisibleItem >= totalItemCount - visibleItemCount - visibleThreshold) {

                    // This check stops repeated scroll events from firing a request while one is
                    // pending or after the last page.
                    if (!isFinish && !isLoading) {
                        loadDeal(false);
                    }
                }
            }
        });

    }
    private void setupSwipeToRefresh() {
        refreshLayout.setColorSchemeResources(R.color.pink500);
        // Posting the call queues it on the view, so the spinner shows during the first load and
        // runs until a response or failure handler in loadDeal stops it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Refreshing clears the list and restarts paging from page 1.
                loadDeal(true);
            }
        });
    }

    /**
     * Gets an access token, requests the collection by collectionId, copies its count, title and
     * image into the fields and then draws the header; token, network and server errors are shown
     * through Utility.displayErrors.
     */
    private void getCollectionDetails() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getCollection(collectionId, accessToken).enqueue(new Callback<ResponseWrapper<CollectionModel>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<CollectionModel>> call, Response<ResponseWrapper<CollectionModel>> response) {
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response)) {
                                CollectionModel collection = response.body().getData();
                                offerCount = collection.offerCount;
                                title = collection.title;
                                image = collection.image;

                                showCollectionDetails();
                            } else {
                                Utility.displayErrors(getContext(), response, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<CollectionModel>> call, Throwable t) {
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
     * With toClear true the list is emptied and paging starts over, otherwise the next page is
     * appended.
     */
    private void loadDeal(final boolean toClear) {
        // A call made while a request is pending is dropped entirely, including a refresh, whose
        // spinner is then stopped by the pending request's handler.
        if(!isLoading) {
            isLoading = true;

            if(toClear) {
                page = 0;
                isFinish = false;
                list.clear();
                adapter.notifyDataSetChanged();
            }

            // The page number is raised before the request; the failure paths lower it again so
            // the next attempt asks for the same page, for example a clearing load goes 0 to 1 and
            // back to 0 if the token fails.
            page++;

            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    // The page size of 10 here must match the size check below that sets isFinish.
                    RestClient.get().getCollectionOffers(collectionId, accessToken, page, 10).enqueue(new Callback<ResponseWrapper<List<Deal>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Deal>>> call, Response<ResponseWrapper<List<Deal>>> response) {
                            // The spinner is stopped on every response, before the response is
                            // checked.
                            refreshLayout.setRefreshing(false);
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    // dealsList holds only the page just received, while list
                                    // keeps every page appended so far.
                                    dealsList = response.body().getData();

                                    for(Deal deal : dealsList) {
                                        DiscoveryItem item = new DiscoveryItem();
                                        item.type = 62;
                                        item.deal = deal;
                                        item.horizontal = false;
                                        // Opening a deal sends a tracking event with the deal id
                                        // and the view name "Collection".
                                        item.clickHandler = new DiscoveryItem.ClickHandler<DiscoveryItem>() {
                                            @Override
                                            public void onClick(DiscoveryItem item) {
                                                HashMap<String, String> params = new VaniHashMap<>();
                                                params.put("deal_id", item.deal.id);
                                                params.put("view_name", "Collection");

                                                Utility.sendEventTracking(getActivity(), "Screen - Offer Viewed", params);
                                            }
                                        };
                                        list.add(item);
                                    }

                                    // A page shorter than ten ends paging; when the last page
                                    // holds exactly ten, one more request is made, and its shorter
                                    // result sets the flag.
                                    if(dealsList.size() < 10) {
                                        isFinish = true;
                                    }

                                    // isLoading is cleared only after the new items are in list,
                                    // so a scroll event cannot start a load for the same position
                                    // early.
                                    isLoading = false;

                                    adapter.notifyDataSetChanged();
                                } else {
                                    isLoading = false;
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Deal>>> call, Throwable t) {
                            refreshLayout.setRefreshing(false);
                            // Undoing the increment and clearing isLoading lets the same page be
                            // requested again on the next scroll or refresh.
                            page--;
                            isLoading = false;
                            Utility.displayErrors(getContext(), null, t, true);
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    refreshLayout.setRefreshing(false);
                    page--;
                    isLoading = false;
                    Throwable t = new Throwable(msg);
                    Utility.displayErrors(getContext(), null, t, true);
                }
            });
        }
    }
}
