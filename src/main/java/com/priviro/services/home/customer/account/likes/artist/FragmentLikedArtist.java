/*
 * Shows the professionals the current user follows as a one-column list, with swipe-to-refresh and
 * an empty state. onCreateView binds the views, sizes the container and empty button, builds the
 * adapter and scroll listener, starts the first fetch and registers on the EventBus; onDestroyView
 * unregisters. getLikedArtists gets an access token, requests the follow relationships, rebuilds
 * discoveryItems in place, then switches between the list and the empty views. A
 * FavoriteProfessionalEvent, once access is confirmed, goes to postFollowProfessional, which sends
 * the new follow status and updates the adapter row on success.
 */
package com.priviro.services.home.customer.account.likes.artist;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.DiscoveryItemAdapterV2;
import com.priviro.services.event.FavoriteProfessionalEvent;
import com.priviro.services.event.GoToHomeFragmentEvent;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Professional;
import com.priviro.services.model.Relationship;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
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

public class FragmentLikedArtist extends Fragment{
    //For data
    private List<Relationship> artists;
    /**
     * Gets every Professional parsed from a response appended to it; only initVariables replaces
     * it with a new empty list.
     */
    private List<Professional> followingProfessionals;
    /**
     * Created in setUpRecyclerView over discoveryItems; every fetch ends by calling
     * notifyDataSetChanged on it.
     */
    private DiscoveryItemAdapterV2 adapter;
    /**
     * Handed to the adapter once, then cleared and refilled in place by refreshes and responses
     * rather than replaced with a new list.
     */
    private List<DiscoveryItem> discoveryItems;
    /**
     * Set back to 0 on a refresh and incremented before each request.
     */
    private int page;

    //For views
    @BindView(R.id.recycler_view_liked_professional)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.rl_container)
    RelativeLayout relativeLayout;
    @BindView(R.id.empty_button_professional)
    Button emptyBtn;
    @BindView(R.id.empty_text_professional)
    TextView emptyText;
    @BindView(R.id.imgv_bg_empty_state)
    ImageView emptyState;
    @BindView(R.id.imgv_bg_empty_state_pattern)
    ImageView emptyStatePattern;

    /**
     * Set from a professional's locationType, true only for the string "1", and copied into each
     * item; an empty locationType leaves the value from the previous item in place.
     */
    private boolean shop;
    /**
     * Read by the scroll listener together with isFinish to decide whether another load may start;
     * it is cleared once the item count grows past previousTotal.
     */
    private boolean isLoading;
    private boolean isFinish;

    //For data recycler
    private int previousTotal = 0;
    /**
     * How many items short of the end the first visible position may be before the next load
     * starts.
     */
    private int visibleThreshold = 9;
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private int result = 10;
    /**
     * Reused by findFirstVisibleItemPositions, which fills one entry per span; with the single
     * span used here it holds one position.
     */
    private int[] firstVisibleItems;

    View root;

    /**
     * Returns a new instance without an arguments bundle.
     */
    public static Fragment create(){
        FragmentLikedArtist frag = new FragmentLikedArtist();
        return frag;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in root and bound by ButterKnife before any @BindView field is
        // touched below.
        root = inflater.inflate(R.layout.item_liked_artists, container, false);
        ButterKnife.bind(this,root);
        // Loading is shown by the refresh spinner, so the progress bar stays hidden.
        progressBar.setVisibility(View.GONE);
        setupSwipeToRefresh();

        // The container is forced to fill its parent in both directions.
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(relParams);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Left, top, right and bottom margins of 32, 24, 32 and 58 each go through
        // AppSettings.getPixel with the context before use.
        btnParams.setMargins((int)AppSettings.getPixel(getContext(),32f),(int)AppSettings.getPixel(getContext(),24f),(int)AppSettings.getPixel(getContext(),32f),(int)AppSettings.getPixel(getContext(),58f));
        emptyBtn.setLayoutParams(btnParams);
        // setUpRecyclerView must run before getLikedArtists, since it creates discoveryItems and
        // the adapter that the response handler clears and notifies.
        initVariables();
        setUpRecyclerView();
        getLikedArtists(false);
        // Registered only after the views and adapter exist, because an incoming event can reach
        // postFollowProfessional and the adapter; onDestroyView undoes this.
        EventBus.getDefault().register(this);

        return root;
    }


    /**
     * Posts GoToHomeFragmentEvent for whatever subscriber handles navigation to the home screen.
     */
    @OnClick(R.id.empty_button_professional)
    void onButtonClick(){
        EventBus.getDefault().post(new GoToHomeFragmentEvent());
    }


    /**
     * Empty events are dropped; otherwise the context is cast to Activity for
     * AppSettings.hasAccess, and only a granted result forwards the followed flag, position and
     * item to postFollowProfessional.
     */
    @Subscribe
    public void receiveDiscoveryArtistFavoritedEvent(final FavoriteProfessionalEvent event){
        if(!Utility.isEmpty(event)) {
            AppSettings.hasAccess((Activity) getContext(), new HasAccessCallback() {
                @Override
                public void done(boolean hasAccess) {
                    if (hasAccess) {
                        postFollowProfessional(event.isFollowed(), event.getSelectedPosition(), event.getItem());
                    }
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){

            VaniHashMap<String, String> params = new VaniHashMap<>();

        }
    }

    private void setupSwipeToRefresh() {
        refreshLayout.setColorSchemeResources(R.color.primaryPinkDark);
        // Posted to the view's queue so the spinner is turned on after the layout pass, covering
        // the first load started in onCreateView.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // A pull-to-refresh reloads with toClear true, resetting paging state before the request.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLikedArtists(true);
            }
        });
    }

    private void initVariables() {
        artists = new ArrayList<>();
        followingProfessionals = new ArrayList<>();
    }

    private void setUpRecyclerView() {
        // An existing non-empty list is kept, so its items survive a rebuilt view.
        if(Utility.isEmpty(discoveryItems)){
            discoveryItems = new ArrayList<>();
        }
        adapter = new DiscoveryItemAdapterV2(getActivity(), discoveryItems, Glide.with(this));
        // One span with vertical orientation makes the staggered grid behave as a plain vertical
        // list; LinearLayout.VERTICAL and StaggeredGridLayoutManager.VERTICAL are both 1.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, LinearLayout.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // getChildCount counts only attached item views, which is roughly the number
                // currently on screen.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItems = layoutManager.findFirstVisibleItemPositions(firstVisibleItems);

                // A load is treated as finished when the adapter has more items than the total
                // recorded last time, and that new total becomes the baseline.
                if(isLoading){
                    if(totalItemCount > previousTotal){
                        isLoading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Falls back to position 0 when the layout manager returns no positions.
                firstVisibleItem = 0;
                if(!Utility.isEmpty(firstVisibleItems)){
                    firstVisibleItem = firstVisibleItems[0];
                }
                // Loads when the first visible item is within the threshold of the end: with 20
                // items, 6 visible and a threshold of 9, positions 5 and above trigger it.
                if(firstVisibleItem >= totalItemCount - visibleItemCount - visibleThreshold){
                    if(!isFinish && !isLoading){
                        getLikedArtists(false);
                    }

                }
            }
        });
    }
    /**
     * Does nothing until an access token is available; everything, including the reset for a
     * refresh, happens inside the token callback.
     */
    private void getLikedArtists(final boolean toClear){
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // A refresh clears the list and rewinds page, previousTotal and isFinish so the
                // scroll listener starts counting from zero again.
                if(toClear) {
                    isFinish = false;
                    discoveryItems.clear();
                    page = 0;
                    previousTotal = 0;
                }
                page++;
                // Asks for the current user's follow relationships whose object type is
                // professionals.
                RestClient.get().getRelationshopsList(accessToken, AppSettings.getCurrentUserId(), Relationship.ACTION_VALUE_FOLLOW, Relationship.OBJ_TYPE_VALUE_PROFESSIONALS, 1).enqueue(new Callback<ResponseWrapper<List<Relationship>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Relationship>>> call, Response<ResponseWrapper<List<Relationship>>> response) {
                        // Skips all handling when the fragment is no longer attached, since
                        // getContext, getActivity and the bound views would not be usable.
                        if (isAdded()) {
                            if(!Utility.isEmpty(response) && !Utility.isEmpty(response.body())){
                                if(response.isSuccessful()){
                                    // Each successful response replaces the list contents: artists
                                    // takes the new data and discoveryItems is cleared before the
                                    // items are rebuilt.
                                    artists = response.body().getData();
                                    discoveryItems.clear();
                                    for(Relationship following : artists){
                                        // Each relationship is wrapped separately so one entry
                                        // that throws is logged and skipped while the rest are
                                        // still added.
                                        try {
                                            // Relationships without a professional produce no
                                            // item.
                                            if(!Utility.isEmpty(following.professional)){
                                                followingProfessionals.add(following.professional);
                                                DiscoveryItem item = new DiscoveryItem();
                                                item.professional = following.professional;
                                                if(!Utility.isEmpty(following.professional.locationType)){
                                                    shop = following.professional.locationType.equals("1");
                                                }
                                                item.shop = shop;
                                                item.type = 8;
                                                // Tapping a card sends a tracking event carrying the
                                                // professional's id plus fixed view name and section
                                                // values.
                                                item.clickHandler = new DiscoveryItem.ClickHandler<Professional>() {
                                                    @Override
                                                    public void onClick(Professional i) {
                                                        HashMap<String, String> params = new VaniHashMap<>();
                                                        params.put("professional_id", i.id);
                                                        params.put("view_name","Professional Like Listing");
                                                        params.put("section","Regular");

                                                        Utility.sendEventTracking(getActivity(), "Screen - Professional Viewed", params);
                                                    }
                                                };
                                                discoveryItems.add(item);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // View changes run on the activity's UI thread, and only while
                                    // getActivity returns an activity.
                                    if(!Utility.isEmpty(getActivity())) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A non-empty list shows the recycler and hides all
                                                // four empty-state views; an empty one does the
                                                // reverse.
                                                if(discoveryItems.size()>0){
                                                    recyclerView.setVisibility(View.VISIBLE);
                                                    emptyBtn.setVisibility(View.GONE);
                                                    emptyText.setVisibility(View.GONE);
                                                    emptyState.setVisibility(View.GONE);
                                                    emptyStatePattern.setVisibility(View.GONE);
                                                }else{
                                                    recyclerView.setVisibility(View.GONE);
                                                    emptyBtn.setVisibility(View.VISIBLE);
                                                    emptyText.setVisibility(View.VISIBLE);
                                                    emptyState.setVisibility(View.VISIBLE);
                                                    emptyStatePattern.setVisibility(View.VISIBLE);
                                                }
                                                // The spinner stops and the adapter redraws only
                                                // after the visibility switch.
                                                refreshLayout.setRefreshing(false);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }else{
                                    // A body that came back with an unsuccessful status is passed
                                    // on for error display.
                                    Utility.displayErrors(getContext(),response, true);
                                }
                            }else{
                                Utility.displayErrors(getContext(),null, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Relationship>>> call, Throwable t) {
                        // Network failures log the throwable when present, show the error and stop
                        // the spinner.
                        if(!Utility.isEmpty(t)){
                            t.printStackTrace();
                        }
                        Utility.displayErrors(getContext(),null, t, false);
                        refreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                // A token failure is wrapped in a Throwable so it can be shown through the same
                // error display.
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getContext(),null, t, true);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Resolves which row the event refers to, then sends the follow status for that professional
     * once an access token is available.
     */
    private void postFollowProfessional(final boolean followed,final int selectedPosition, final DiscoveryItem item){
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                int positionSelected;
                final Professional selectedDiscoveryProfessional;
                {
                    // A position of -1 means the caller gave only the item, so its row is found
                    // with indexOf, which compares with equals; otherwise the professional is read
                    // from discoveryItems at the given position.
                    if (selectedPosition == -1) {
                        selectedDiscoveryProfessional = item.professional;
                        positionSelected = discoveryItems.indexOf(item);
                    } else {
                        selectedDiscoveryProfessional = discoveryItems.get(selectedPosition).professional;
                        positionSelected = selectedPosition;
                    }
                }
                // Nothing is sent when the item is not found in the list.
                if(positionSelected != -1){
                    Map<String,String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    // Status "1" follows and "0" unfollows, taken from the event's followed flag.
                    if(followed){
                        params.put("status", "1");
                    }else{
                        params.put("status", "0");
                    }
                    // Copied into a final local so the anonymous callback can use it.
                    final int i = positionSelected;
                    RestClient.get().followProfessional(selectedDiscoveryProfessional.getId(), params).enqueue(new Callback<ResponseWrapper<Relationship>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<Relationship>> call, Response<ResponseWrapper<Relationship>> response) {
                            if(isAdded()){
                                if (!Utility.isEmpty(response) && !Utility.isEmpty(response.body())) {
                                    if (response.isSuccessful()) {
                                        // Only a successful response changes the adapter, passing
                                        // the new flag and the resolved row position.
                                        adapter.updateBookmarkStatus(followed,i,true);
                                    } else {
                                        // Both failure paths show the error and then a toast whose
                                        // text depends on whether the call was a follow or an
                                        // unfollow.
                                        Utility.displayErrors(getActivity(), response, false);
                                        if(!followed){
                                            Toast.makeText(getActivity(), getString(R.string.delete_following_failed), Toast.LENGTH_SHORT).show();
                                        }else{
                                            Toast.makeText(getActivity(),getString(R.string.create_following_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    Utility.displayErrors(getActivity(), null, false);
                                    if(!followed){
                                        Toast.makeText(getActivity(), getString(R.string.delete_following_failed), Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(getActivity(),getString(R.string.create_following_failed), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<Relationship>> call, Throwable t) {
                            if(!Utility.isEmpty(t)){
                                t.printStackTrace();
                            }
                            // The error and toast need an attached fragment for getActivity and
                            // getString, so they are skipped otherwise.
                            if(isAdded()) {
                                Utility.displayErrors(getActivity(), null, t, false);
                                if (!followed) {
                                    Toast.makeText(getActivity(), getString(R.string.delete_following_failed), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.create_following_failed), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void failure(String msg) {
                // A token failure is only reported while the fragment is still attached.
                if(isAdded()){
                    Throwable t = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, t, true);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register call in onCreateView; without it the next onCreateView would
        // register this fragment again, which EventBus rejects with an exception.
        EventBus.getDefault().unregister(this);
    }
}
