/*
 * Shows the current user's liked photos in a two-column staggered grid, with pull-to-refresh and
 * more pages loaded as the user scrolls near the end. Each load first gets an access token from
 * AppSettings, then asks RestClient for one page of like relationships and appends their photos to
 * photoList. The fields page, isLoading and isFinish are shared by the refresh listener, the
 * scroll listener and the network callbacks to decide whether and which page to request next.
 * EventBus events, received between onCreateView and onDestroyView, remove a like or open the
 * expanded photo viewer, and an empty state with a button that posts GoToHomeFragmentEvent
 * replaces the grid when nothing is liked.
 */
package com.priviro.services.home.customer.account.likes.photos;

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
import com.priviro.services.event.DiscoveryWorksPhotosSelectedEvent;
import com.priviro.services.event.FavoriteDiscoveryWorksEvent;
import com.priviro.services.event.GoToHomeFragmentEvent;
import com.priviro.services.event.LikesPhotoClickedEvent;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.DiscoveryPhoto;
import com.priviro.services.model.Relationship;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.main.DiscoveryWorksExpandedListActivity;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.priviro.services.util.Utility.isEmpty;

public class FragmentLikedPhotos extends Fragment {
    View root;

    @BindView(R.id.recycler_view_liked_photos)
    RecyclerView recyclerView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.imgv_bg_empty_state)
    ImageView emptyState;
    @BindView(R.id.imgv_bg_empty_state_pattern)
    ImageView emptyStatePattern;
    @BindView(R.id.empty_text_photos)
    TextView emptyText;
    @BindView(R.id.empty_button_photos)
    Button emptyBtn;
    @BindView(R.id.rl_container)
    RelativeLayout relativeLayout;

    /**
     * Built once in setUpRecyclerView from photoList, so later loads change photoList and then
     * call notifyDataSetChanged on this adapter rather than creating a new one.
     */
    private LikesPhotosAdapter adapter;

    /**
     * Rebuilt on every photo tap from photoList minus header entries, then handed to the expanded
     * viewer in a sticky event.
     */
    List<DiscoveryPhoto> likesPhotosWithoutHeader;

    private List<DiscoveryPhoto> photoList;

    /**
     * Reset to 0 on refresh and raised to the adapter's item count by scroll callbacks that arrive
     * while a load is running; the load decision itself does not read it.
     */
    private int previousTotal = 0;
    /**
     * Set when a token has arrived and a request is about to go out, cleared in both network
     * callbacks; while set, getLikedPhotos does nothing and the scroll listener starts no new
     * load.
     */
    private boolean isLoading;
    /**
     * Set once a page returns fewer than result items, which stops scroll-triggered loads until a
     * refresh clears it.
     */
    private boolean isFinish;

    private int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * How many items before the end of the list the next page starts loading.
     */
    private int visibleThreshold = 9;
    /**
     * Reused between scroll events; the staggered layout fills one entry per column, here two.
     */
    private int[] firstVisibleItems;

    /**
     * Number of the last requested page; 0 means nothing requested yet, so the first request asks
     * for page 1.
     */
    private int page;

    /**
     * Expected page size: a page with fewer likes than this is taken as the last one.
     */
    private int result = 10;

    @OnClick(R.id.empty_button_photos)
    void onButtonClick() {
        EventBus.getDefault().post(new GoToHomeFragmentEvent());
    }

    /**
     * Handles a like being toggled from the grid; events whose isExpandedView is true are ignored
     * here, and the removal only goes ahead once the access check reports true.
     */
    @Subscribe
    public void receiveDiscoveryPhotoFavoritedEvent(final FavoriteDiscoveryWorksEvent event) {
        if (!isEmpty(event)) {
            if (!event.isExpandedView()) {
                AppSettings.hasAccess((Activity) getContext(), new HasAccessCallback() {
                    @Override
                    public void done(boolean hasAccess) {
                        if (hasAccess) {
                            deleteBookmarkPhoto(event.getSelectedPosition());
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the expanded viewer at the adapter position carried by the tapped-photo event.
     */
    @Subscribe
    public void receivePhotoClickedEvent(final LikesPhotoClickedEvent event) {
        if (!isEmpty(event)) {
            goToExpandedView(event.getPosition());
        }
    }

    public FragmentLikedPhotos() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views must be bound before any of the setup below, since each step touches bound fields.
        root = inflater.inflate(R.layout.item_likes_photos, container, false);
        ButterKnife.bind(this, root);
        progressBar.setVisibility(View.GONE);
        setupSwipeToRefresh();
        recyclerView.setClipToPadding(false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are given as 32, 24, 32 and 58 and passed through AppSettings.getPixel before
        // use, left, top, right, bottom in that order.
        layoutParams.setMargins((int) AppSettings.getPixel(getContext(), 32f),
                (int) AppSettings.getPixel(getContext(), 24f),
                (int) AppSettings.getPixel(getContext(), 32f),
                (int) AppSettings.getPixel(getContext(), 58f));
        emptyBtn.setLayoutParams(layoutParams);
        // Must run before getLikedPhotos, because a clearing load calls photoList.clear() and
        // setUpRecyclerView is where photoList is created when it is still empty or null.
        setUpRecyclerView();
        getLikedPhotos(true);

        // Paired with the unregister in onDestroyView; registering the same subscriber twice makes
        // EventBus throw, so the two must stay balanced across view recreation.
        EventBus.getDefault().register(this);

        return root;
    }


    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            final VaniHashMap<String, String> params = new VaniHashMap<>();
        }
    }

    private void setupSwipeToRefresh() {
        refreshLayout.setColorSchemeResources(R.color.primaryPinkDark);

        // Posted so the spinner is switched on from the view's message queue rather than during
        // inflation; it is turned off when a load ends or fails.
        refreshLayout.post(new Runnable() {

            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }

        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull always restarts from page 1 and drops the current items.
                getLikedPhotos(true);
            }

        });
    }

    private void setUpRecyclerView() {
        if (isEmpty(photoList)) {
            photoList = new ArrayList<>();
        }

        adapter = new LikesPhotosAdapter(photoList, Glide.with(this));

        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);


        // Decides after each scroll whether to fetch the next page. Example: with 20 items, 6
        // child views attached and a threshold of 9, a load starts once the first visible position
        // in the first column reaches 20 - 6 - 9 = 5.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();

                firstVisibleItems = layoutManager.findFirstVisibleItemPositions(firstVisibleItems);

                if (isLoading) {
                    if (totalItemCount > previousTotal) {
                        previousTotal = totalItemCount;
                    }
                }

                firstVisibleItem = 0;

                // Only the first column's position is used; with an empty array the check falls
                // back to position 0.
                if (!isEmpty(firstVisibleItems))
                    firstVisibleItem = firstVisibleItems[0];

                if (firstVisibleItem >=
                        totalItemCount - visibleItemCount - visibleThreshold) {
                    // No load once the last page has been seen or while one is already running.
                    if (!isFinish) {
                        if (!isLoading) {
                            getLikedPhotos(false);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
    }


    /**
     * Loads one page of liked photos; with toClear true it resets paging and empties the list
     * before asking for page 1, otherwise it asks for the page after the last one. Calls made
     * while isLoading is set are dropped.
     */
    private void getLikedPhotos(final boolean toClear) {
        final SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        if (!isLoading)
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    isLoading = true;

                    if (toClear) {
                        isFinish = false;
                        photoList.clear();
                        page = 0;
                        previousTotal = 0;
                    }

                    // Incremented before the request so page always holds the page being fetched;
                    // onFailure steps it back so the same page is asked for again next time.
                    page++;

                    RestClient.get().getRelationshopsList(accessToken, AppSettings.getCurrentUserId(),
                            Relationship.ACTION_VALUE_LIKE, Relationship.OBJ_TYPE_VALUE_PHOTOS, page)
                            .enqueue(new Callback<ResponseWrapper<List<Relationship>>>() {
                                @Override
                                public void onResponse(Call<ResponseWrapper<List<Relationship>>> call,
                                                       Response<ResponseWrapper<List<Relationship>>> response) {
                                    isLoading = false;
                                    // A missing response or body reports an error and leaves the
                                    // list and spinner as they are.
                                    if (isEmpty(response) || isEmpty(response.body())) {
                                        Utility.displayErrors(FragmentLikedPhotos.this.getContext(), null, true);
                                        return;
                                    }

                                    if (response.isSuccessful()) {
                                        List<Relationship> likes = response.body().getData();
                                        // Likes whose relationship carries no photo are skipped,
                                        // and an exception on one entry is printed without
                                        // stopping the rest of the page.
                                        for (Relationship relationship : likes) {
                                            try {
                                                if (!isEmpty(relationship.photo)) {
                                                    DiscoveryPhoto photo = relationship.photo;
                                                    photoList.add(photo);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        if (!isEmpty(getActivity())) {
                                            // View changes are made through runOnUiThread, and
                                            // only while the fragment still has an activity.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Chooses between grid and empty state from the
                                                    // whole accumulated list, not just this page, so a
                                                    // short last page keeps the grid visible.
                                                    if (photoList.size() > 0) {
                                                        recyclerView.setVisibility(View.VISIBLE);
                                                        emptyState.setVisibility(View.GONE);
                                                        emptyStatePattern.setVisibility(View.GONE);
                                                        emptyText.setVisibility(View.GONE);
                                                        emptyBtn.setVisibility(View.GONE);
                                                    } else {
                                                        recyclerView.setVisibility(View.GONE);
                                                        emptyState.setVisibility(View.VISIBLE);
                                                        emptyStatePattern.setVisibility(View.VISIBLE);
                                                        emptyText.setVisibility(View.VISIBLE);
                                                        emptyBtn.setVisibility(View.VISIBLE);
                                                    }
                                                    adapter.notifyDataSetChanged();
                                                    refreshLayout.setRefreshing(false);
                                                }
                                            });

                                            // Example: with result at 10, a page of 7 likes marks
                                            // the end, while a page of exactly 10 allows one more
                                            // request, which may come back empty. This check only
                                            // runs when an activity is attached.
                                            if (likes.size() < result) {
                                                isFinish = true;
                                            }
                                        }
                                    } else {
                                        Utility.displayErrors(FragmentLikedPhotos.this.getContext(), response, true);
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<List<Relationship>>> call, Throwable t) {
                                    isLoading = false;
                                    // Rolling back keeps paging in step: if page 3 fails, page
                                    // becomes 2 and the next load asks for page 3 again.
                                    page--;
                                    if (!isEmpty(t)) {
                                        t.printStackTrace();
                                    }
                                    refreshLayout.setRefreshing(false);
                                    Utility.displayErrors(FragmentLikedPhotos.this.getContext(), null, t, false);
                                }
                            });
                }

                @Override
                public void failure(String msg) {
                    // A token failure happens before isLoading or page are touched, so only the
                    // spinner needs resetting.
                    refreshLayout.setRefreshing(false);
                    Throwable t = new Throwable(msg);
                    Utility.displayErrors(FragmentLikedPhotos.this.getContext(), null, t, true);
                }
            });
    }


    /**
     * Removes a like by sending status 0 for the photo at the given adapter position; the position
     * is read from photoList when the token arrives, and only a successful response removes it
     * from the grid.
     */
    private void deleteBookmarkPhoto(final int positionSelected) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                final DiscoveryPhoto selectedDiscoveryPhoto = photoList.get(positionSelected);

                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                params.put("status", "0");
                params.put("view_name", "likes");
                // The photo id is sent both as photo_id and obj_id, as well as in the request path
                // below.
                params.put("photo_id", selectedDiscoveryPhoto.getId());
                params.put("obj_id", selectedDiscoveryPhoto.getId());

                RestClient.get().likePhoto(selectedDiscoveryPhoto.getId(),
                        params).enqueue(new Callback<ResponseWrapper<Relationship>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Relationship>> call,
                                           Response<ResponseWrapper<Relationship>> response) {
                        if (isEmpty(response) || isEmpty(response.body())) {
                            Utility.displayErrors(FragmentLikedPhotos.this.getContext(), null, false);
                            return;
                        }

                        if (response.isSuccessful()) {
                            adapter.removeBookmarkItem(positionSelected);
                        } else {
                            Utility.displayErrors(getContext(), response, false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Relationship>> call, Throwable t) {
                        if (!isEmpty(t)) {
                            t.printStackTrace();
                        }
                        Utility.displayErrors(FragmentLikedPhotos.this.getContext(), null, t, false);
                        // The toast needs a context and string resources, so it is shown only
                        // while the fragment is still attached.
                        if (isAdded())
                            Toast.makeText(getContext(), getString(R.string.delete_following_failed),
                                    Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable t = new Throwable(msg);
                Utility.displayErrors(FragmentLikedPhotos.this.getContext(), null, t, true);
            }
        });
    }

    /**
     * Opens the expanded list viewer on the tapped photo, with header entries removed from the
     * list it receives.
     */
    private void goToExpandedView(int position) {
        DiscoveryItem discoveryItem = new DiscoveryItem();
        discoveryItem.id = "-4";
        discoveryItem.text = getString(R.string.title_activity_likes);
        DiscoveryPhoto selected = photoList.get(position);

        likesPhotosWithoutHeader = new ArrayList<>();
        for (DiscoveryPhoto discoveryPhoto : photoList) {
            // type 1 marks a header entry
            if (discoveryPhoto.getType() != 1)
                likesPhotosWithoutHeader.add(discoveryPhoto);
        }

        // Maps the tapped adapter position onto the header-free list by matching ids. Example:
        // photoList [header, A, B] with B tapped at 2 gives the filtered list [A, B] and index 1.
        // If no id matches, the original position is kept, and if several share the id the last
        // index wins.
        int positionWithoutHeader = position;
        for (int i = 0; i < likesPhotosWithoutHeader.size(); i++) {
            DiscoveryPhoto photo = likesPhotosWithoutHeader.get(i);
            if (selected.getId().equals(photo.getId()))
                positionWithoutHeader = i;
        }

        // The current page number goes along with the photos, together with the liked-view flag
        // set next.
        DiscoveryWorksPhotosSelectedEvent event = new DiscoveryWorksPhotosSelectedEvent(discoveryItem,
                likesPhotosWithoutHeader, positionWithoutHeader, page);
        event.setFromLikedView(true);
        // Posted sticky before startActivity so the new activity still receives the event when it
        // registers later.
        EventBus.getDefault().postSticky(event);

        Intent intent = new Intent(getContext(), DiscoveryWorksExpandedListActivity.class);
        startActivity(intent);
    }

    /**
     * Factory that returns a new instance through the public empty constructor.
     */
    public static Fragment create() {
        return new FragmentLikedPhotos();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

}
