/*
 * Shows one professional's deals in a two-column staggered grid, filtered to ongoing or past deals
 * by the integer passed to create. Each load gets an access token, requests one page of deals
 * through the REST client, wraps each deal in a DiscoveryItem and appends it to the list the
 * adapter draws from. The first view creation, swipe-to-refresh and a RESULT_OK from a launched
 * screen start again from page zero, while scrolling near the end fetches the next page. The
 * isLoading and isFinish flags are shared by the scroll listener and all callbacks: loadDeals will
 * not start a second request while one is pending, and paging stops once a short or failed page
 * arrives.
 */
package com.priviro.services.home.artist.home.offer.listing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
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
import com.priviro.services.home.artist.home.offer.FragmentProfessionalDeals;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.main.SearchResultsDiscoveryActivity;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfessionalDealsPage extends Fragment {

    @BindView(R.id.add)
    View add;

    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;

    @BindView(R.id.empty_box)
    View empty;

    @BindView(R.id.list)
    RecyclerView recycler;

    @BindView(R.id.empty_text)
    TextView emptyText;

    /**
     * Values for the type argument. Any value other than TYPE_ONGOING asks the server for
     * not_ongoing deals, while only TYPE_PAST hides the add button and picks the inactive empty
     * text.
     */
    public static final int TYPE_ONGOING = 0;
    public static final int TYPE_PAST = 1;

    View root;
    ArrayList<DiscoveryItem> list;
    DiscoveryItemAdapterV2 adapter;
    /**
     * page is the zero-based page index sent to getDeals, and result is the page size; a response
     * shorter than result marks the list as finished.
     */
    int page , totalItemCount , visibleItemCount , result = 10 , firstVisibleItem;
    boolean isFinish , isLoading ;
    StaggeredGridLayoutManager slm;
    /**
     * visibleThreshold is how close, in items, the first visible position may get to the end
     * before the next page is requested.
     */
    private int previousTotal = 0, visibleThreshold = 9;
    int type;
    /**
     * scrollDist adds up vertical scroll in the direction that would flip isVisible, which records
     * whether the host was last told to show its scrolled state; MINIMUM is the distance in pixels
     * that flips it.
     */
    int scrollDist = 0;
    boolean isVisible = false;
    static final float MINIMUM = 25;
    /**
     * Starts true and is cleared for ongoing deals when the published_at setting is false; while
     * it is false, a fresh load puts an extra item of type 71 at the top of the list.
     */
    private boolean proPublished = true;

    /**
     * The type goes into the arguments bundle so it survives fragment re-creation; onCreateView
     * reads it back, with 0 (TYPE_ONGOING) as the default.
     */
    public static FragmentProfessionalDealsPage create(int type){
        FragmentProfessionalDealsPage f = new FragmentProfessionalDealsPage();
        Bundle b = new Bundle();
        b.putInt("type", type);
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        root = inflater.inflate(R.layout.frame_professional_deals_page, container, false);
        ButterKnife.bind(this, root);

        refresh.setColorSchemeResources(R.color.pink500);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ongoing deals recheck the published flag before reloading; past deals only
                // reload.
                if(type == 1) {
                    loadDeals(true);
                } else {
                    checkProPublished(true);
                    loadDeals(true);
                }
            }
        });

        // An existing list is kept when the view is recreated, so items loaded earlier are handed
        // to the new adapter.
        if(list == null) {
            list = new ArrayList<>();
        }

        slm = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recycler.setLayoutManager(slm);

        adapter = new DiscoveryItemAdapterV2(getActivity(), list, Glide.with(getActivity()));
        recycler.setAdapter(adapter);

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    recyclerView.getChildAt(0).getTop();
                }
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = slm.getItemCount();
                // Only the first span's position is used; passing null lets the layout manager
                // allocate the array.
                firstVisibleItem = slm.findFirstVisibleItemPositions(null)[0];

                if (isLoading) {
                    if (totalItemCount > previousTotal) {
                        previousTotal = totalItemCount;
                    }
                }

                // For example, with 20 items loaded, 6 child views on screen and a threshold of 9,
                // the next page is requested once the first visible position reaches 20 - 6 - 9 =
                // 5.
                if ((firstVisibleItem >= totalItemCount - visibleItemCount - visibleThreshold)
                        && !isFinish && !isLoading) {
                    loadDeals(false);
                }

                // This runs before the current event's dy is added, so the switch comes one call
                // after the sum passes MINIMUM. Three downward scrolls of 10 give 30, and the
                // fourth event calls the host toggle with true and resets the count.
                if (!isVisible && scrollDist > MINIMUM) {
                    if(!Utility.isEmpty(getActivity()) && getActivity() instanceof SearchResultsDiscoveryActivity) {
                        ((SearchResultsDiscoveryActivity)getActivity()).toggleToolbarElevationAndFab(true);
                    }
                    scrollDist = 0;
                    isVisible = true;
                }

                // Only movement away from the current state counts: downward while isVisible is
                // false and upward while it is true.
                if ((isVisible==false && dy>0) || (isVisible==true && dy<0)) {
                    scrollDist += dy;
                }

                // Reaching the top resets the host to its unscrolled state and discards any
                // distance counted so far.
                if(firstVisibleItem == 0) {
                    if(!Utility.isEmpty(getActivity()) && getActivity() instanceof SearchResultsDiscoveryActivity) {
                        ((SearchResultsDiscoveryActivity)getActivity()).toggleToolbarElevationAndFab(false);
                    }
                    scrollDist = 0;
                    isVisible = false;
                }
            }
        });

        // Only items that carry a deal open the detail screen. Every launch here uses request code
        // 0, so onActivityResult reloads on any RESULT_OK.
        ItemClickSupport.addTo(recycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    if (list.get(position).deal != null) {
                        Intent i = new Intent(getActivity(), WelcomeActivity.class);
                        i.putExtra("type", 94);
                        i.putExtra("dealId", list.get(position).deal.id);
                        startActivityForResult(i, 0);
                    }
                }
            }
        );

        // Read before the first load, because loadDeals and the refresh listener both branch on
        // type.
        type = getArguments().getInt("type", 0);

        if(type == TYPE_PAST) {
            add.setVisibility(View.GONE);
            loadDeals(true);
        } else {
            checkProPublished(true);
            add.setVisibility(View.VISIBLE);
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Clearing here empties the grid at once, before the token and network calls finish; the
     * loadDeals(true) at the end clears again and resets paging.
     */
    public void checkProPublished(boolean toClear) {
        if (toClear) {
            list.clear();
            adapter.notifyDataSetChanged();
        }
        // published_at is read as a boolean with false as its default, so an unset value also
        // marks the pro as unpublished.
        if(type == TYPE_ONGOING && !AppSettings.SPFUser.getValue("published_at", false)) {
            proPublished = false;
        }
        loadDeals(true);
    }

    private void loadDeals(final boolean toClear) {
        // Calls made while a request is pending are dropped, not queued; the callbacks below reset
        // isLoading.
        if(!isLoading) {
            isLoading = true;
            empty.setVisibility(View.GONE);
            refresh.setRefreshing(true);

            // page advances for a next-page load and is forced back to 0 for a fresh one, which
            // also re-enables paging and empties the grid.
            page = page + 1;
            if(toClear) {
                page = 0;
                isFinish = false;
                list.clear();
                adapter.notifyDataSetChanged();
            }

            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {

                    Map<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    params.put("professional_id", AppSettings.getCurrentProUserId());
                    params.put("status_filter", type == TYPE_ONGOING ? "ongoing" : "not_ongoing");

                    // page and result are read when the token callback runs, not when loadDeals
                    // was called.
                    RestClient.get().getDeals(params, page, result).enqueue(
                            new Callback<ResponseWrapper<List<Deal>>>() {
                                @Override
                                public void onResponse(Call<ResponseWrapper<List<Deal>>> call, Response<ResponseWrapper<List<Deal>>> response) {

                                    // Late responses are ignored once the fragment is no longer
                                    // added, because getString and the bound views need an
                                    // attached fragment.
                                    if(isAdded()) {

                                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                            List<Deal> deals = response.body().getData();
                                            ArrayList<DiscoveryItem> getList = new ArrayList<DiscoveryItem>();
                                            for (Deal d : deals) {
                                                DiscoveryItem item = new DiscoveryItem();
                                                item.type = 69;
                                                item.deal = d;
                                                getList.add(item);
                                            }
                                            // A page shorter than result ends paging, for example
                                            // 7 deals on a page of 10. An exactly full last page
                                            // leaves isFinish false, so one more request returns
                                            // an empty page and sets it.
                                            if (getList.size() < result) {
                                                isFinish = true;
                                            }
                                            list.addAll(getList);
                                            // The marker item is added only on a fresh load, at
                                            // index 0 after that load's deals, so later pages do
                                            // not insert it again.
                                            if(!proPublished && toClear) {
                                                DiscoveryItem item = new DiscoveryItem();
                                                item.type = 71;
                                                list.add(0, item);
                                                adapter.notifyDataSetChanged();
                                            }

                                            // A list that holds only the marker item counts as
                                            // non-empty, so the empty box stays hidden in that
                                            // case.
                                            if(list.size() == 0) {
                                                empty.setVisibility(View.VISIBLE);
                                                if(type == TYPE_PAST) {
                                                    emptyText.setText(getString(R.string.deal_pro_empty_inactive));
                                                } else {
                                                    emptyText.setText(getString(R.string.deal_pro_empty));
                                                }
                                            }

                                        } else {
                                            // An unsuccessful response or an empty body stops
                                            // paging until a fresh load resets isFinish.
                                            isFinish = true;
                                            Utility.displayErrors(getActivity(), response, null, true);
                                        }
                                        adapter.notifyDataSetChanged();
                                        isLoading = false;
                                        refresh.setRefreshing(false);
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<List<Deal>>> call, Throwable t) {

                                    // A network failure also ends paging; swipe-to-refresh
                                    // recovers because loadDeals(true) resets isFinish.
                                    if(isAdded()) {

                                        if(list.size() == 0) {
                                            empty.setVisibility(View.VISIBLE);
                                            if(type == TYPE_PAST) {
                                                emptyText.setText(getString(R.string.deal_pro_empty_inactive));
                                            } else {
                                                emptyText.setText(getString(R.string.deal_pro_empty));
                                            }
                                        }

                                        isLoading = false;
                                        isFinish = true;
                                        Utility.displayErrors(getActivity(), null, t, true);
                                        refresh.setRefreshing(false);

                                    }

                                }
                            }
                    );
                }

                @Override
                public void failure(String msg) {

                    // Only the empty-box update depends on the fragment being added; the flags,
                    // error display and spinner below are updated in either case.
                    if(isAdded() && list.size() == 0) {
                        empty.setVisibility(View.VISIBLE);
                        if(type == TYPE_PAST) {
                            emptyText.setText(getString(R.string.deal_pro_empty_inactive));
                        } else {
                            emptyText.setText(getString(R.string.deal_pro_empty));
                        }
                    }

                    isLoading = false;
                    isFinish = true;
                    Utility.displayErrors(getActivity(), null, new Exception(msg), true);
                    refresh.setRefreshing(false);
                }
            });
        }
    }

    /**
     * The add button and the empty-state button open the same screen with request code 0, and a
     * RESULT_OK return reloads from page zero.
     */
    @OnClick(R.id.add)
    void onAddClick(){
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 90);
        startActivityForResult(i, 0);
    }

    @OnClick(R.id.learn_more)
    void clickEmptyLearnMore() {
        FragmentProfessionalDeals.showProDealsModal(getActivity());
    }

    @OnClick(R.id.empty_button)
    void clickEmptyCreate() {
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 90);
        startActivityForResult(i, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK, whatever the request code, reloads the first page; other results go to
        // the default handling.
        if(resultCode == Activity.RESULT_OK) {
            refresh.setRefreshing(true);
            loadDeals(true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
