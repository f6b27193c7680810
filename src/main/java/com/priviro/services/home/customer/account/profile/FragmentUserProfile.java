/*
 * Shows the signed-in customer's account screen as one vertical list built from several data sets
 * that are fetched separately: the account and wallet figures, NtucMember records, the newest
 * coupon, pending bookings, followed professionals and liked photos. Each loader first asks
 * AppSettings for an access token and then enqueues a RestClient call. Its callback stores the
 * result in a field and calls refreshDiscoveryItem, which rebuilds the whole list from every field
 * at once through DiscoveryAccountResponseConverter. Responses can arrive in any order, so each
 * rebuild uses whatever the other fields hold at that moment. EventBus subscribers let other
 * screens trigger reloads, scrolling, a toast, or a photo tap that opens the expanded photo
 * activity.
 */
package com.priviro.services.home.customer.account.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.DiscoveryWorksPhotosSelectedEvent;
import com.priviro.services.event.LoadCreditsEvent;
import com.priviro.services.event.PhotoClickedEvent;
import com.priviro.services.event.RefreshDataEventFromReact;
import com.priviro.services.event.RefreshUserDetailsEvent;
import com.priviro.services.event.ScrollToRedeemFormEvent;
import com.priviro.services.event.ShowNtucLinkContactToastEvent;
import com.priviro.services.home.customer.account.DiscoveryAccountAdapter;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.Account;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.DiscoveryItemAccount;
import com.priviro.services.model.DiscoveryPhoto;
import com.priviro.services.model.NtucMember;
import com.priviro.services.model.Relationship;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Wallet;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.main.DiscoveryWorksExpandedListActivity;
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

/**
 * Fragment whose instance fields cache the converter inputs between rebuilds. Because fields
 * outlive onDestroyView, a recreated view can reuse lists that were already loaded.
 */
public class FragmentUserProfile extends Fragment {

    /**
     * Bound by ButterKnife in onCreateView, so it is null before that call.
     */
    @BindView(R.id.recycler_view_container)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    private DiscoveryAccountAdapter adapter;
    /**
     * The list object handed to the adapter. refreshDiscoveryItem clears and refills it in place
     * instead of replacing it.
     */
    private List<DiscoveryItemAccount> discoveryItem;
    private DiscoveryAccountResponseConverter converter;
    /**
     * The list fields start null and are created in initVariables. A successful fetch replaces
     * each reference with the list from the response.
     */
    private List<Relationship> dataArtists;
    private List<Relationship> dataPhotos;
    private List<Appointment> dataBookings;
    private List<Appointment> dataPendingReviews;
    /**
     * Wallet display strings. getUser blanks them to "" on reset and fills them when a response
     * carries a wallet.
     */
    private String dataCredits;
    private String dataPoints;
    private String dataCreditsPending;
    private String dataPointsPending;
    /**
     * Starts from the value stored in AppSettings when the fragment is constructed and is then
     * overwritten by getUser.
     */
    private Boolean isCarClubConnected = AppSettings.getIsCarClubConnected();
    private Account account;
    private RequestManager requestManager;
    /**
     * Set in initVariables to the screen width in pixels divided by 3.5.
     */
    private Double width;
    private boolean isRefreshing;
    private List<Coupon> couponList;
    /**
     * Rebuilt on every photo tap and handed to the sticky selection event.
     */
    private ArrayList<DiscoveryPhoto> likesPhotosWithoutHeader;
    private List<NtucMember> ntucMemberList;

    /**
     * Factory that returns a new instance with no arguments set.
     */
    public static Fragment create() {
        return new FragmentUserProfile();
    }

    /**
     * Reloads the account with reset, so the wallet fields are blanked before the new values
     * arrive.
     */
    @Subscribe
    public void onEventMainThread(LoadCreditsEvent event) {
        getUser(true);
    }

    /**
     * The event position is an index into dataPhotos. goToExpandedView remaps it before opening
     * the expanded view.
     */
    @Subscribe
    public void receivePhotoClickedEvent(PhotoClickedEvent event) {
        if (!Utility.isEmpty(event)) {
            goToExpandedView(event.getPosition());
        }
    }

    @Subscribe
    public void receiveScrollEvent(ScrollToRedeemFormEvent event) {
        // Scrolls to the second row. Which row sits there depends on the order the converter
        // produces.
        recyclerView.smoothScrollToPosition(1);
    }

    /**
     * Sticky, so an event posted while no view was registered is delivered at register time.
     * Removing it keeps it from being delivered again on the next registration.
     */
    @Subscribe(sticky = true)
    public void refreshUserDetails(RefreshUserDetailsEvent event) {
        if (!Utility.isEmpty(event)) {
            EventBus.getDefault().removeStickyEvent(event);
            getUser(true);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Reloads only the NtucMember data. The other data sets are left as they are.
     */
    @Subscribe(sticky = true)
    public void refreshData(RefreshDataEventFromReact event) {
        if (!Utility.isEmpty(event)) {
            EventBus.getDefault().removeStickyEvent(event);
            getNtucMemberData();
        }
    }

    @Subscribe(sticky = true)
    public void showNtucContactToast(ShowNtucLinkContactToastEvent event) {
        if (!Utility.isEmpty(event)) {
            EventBus.getDefault().removeStickyEvent(event);
            // The context is checked because getString and the toast both need the fragment to be
            // attached.
            if(!Utility.isEmpty(getContext())) {
                Toast.makeText(getContext(), getString(R.string.ntuc_link_will_contact_you_shortly), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.frame_user_layout, container, false);
        // Must run before the setup calls, since they touch the bound refreshLayout and
        // recyclerView.
        ButterKnife.bind(this, root);
        setupSwipeToRefresh();
        // The converter and lists have to exist before any loader callback can call
        // refreshDiscoveryItem, so this runs before the loads.
        initVariables();
        setupRecyclerView();
        // The first loads run without reset. A list loader whose list was kept from an earlier
        // view rebuilds from that list without a network call; an empty list triggers a fetch.
        getUser(false);
        getNtucMemberData();
        loadLastRedeemedCoupon(false);
        getBookings(false);
        getLikedArtists(false);
        getLikedPhotos(false);
        // Registered after the loads start. Any sticky events that are waiting are delivered
        // during this call.
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after the first onCreateView. The first display therefore runs
        // both the non-reset loads and these reset loads, which clear the cached lists and fetch
        // them fresh. Coupon and NtucMember data are not reloaded here.
        isRefreshing = true;
        getUser(true);
        getBookings(true);
        getLikedArtists(true);
        getLikedPhotos(true);
    }

    private void setupSwipeToRefresh() {
        refreshLayout.setColorSchemeResources(R.color.primaryPinkDark);
        // Posted so the spinner starts once the layout is attached. It stays visible until a
        // loader stops it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // A swipe repeats the onResume reloads. The spinner is stopped by the liked-artists
        // callbacks or by the cached path of getLikedPhotos.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                getUser(true);
                getBookings(true);
                getLikedArtists(true);
                getLikedPhotos(true);
            }
        });
    }

    /**
     * Each null check keeps a list that survived view recreation. The converter is created anew
     * each time with the current context.
     */
    private void initVariables() {
        converter = new DiscoveryAccountResponseConverter(getContext());
        if (dataArtists == null) {
            dataArtists = new ArrayList<>();
        }
        if (dataPhotos == null) {
            dataPhotos = new ArrayList<>();
        }
        if (dataBookings == null) {
            dataBookings = new ArrayList<>();
        }
        if (dataPendingReviews == null) {
            dataPendingReviews = new ArrayList<>();
        }
        if (couponList == null) {
            couponList = new ArrayList<>();
        }

        if (ntucMemberList == null) {
            ntucMemberList = new ArrayList<>();
        }

        // Tied to this fragment's lifecycle, so Glide loads are paused and cleared along with it.
        requestManager = Glide.with(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Divides as a double, for example 1080 px / 3.5 = 308.57.
        width = Double.valueOf(displayMetrics.widthPixels / 3.5);
    }

    private void setupRecyclerView() {
        // Keeps an existing non-empty list. Otherwise it starts a new empty one, which the adapter
        // then shares.
        if (Utility.isEmpty(discoveryItem)) {
            discoveryItem = new ArrayList<>();
        }
        adapter = new DiscoveryAccountAdapter(getActivity(), discoveryItem);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Add click support on adapter's items
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Uses the adapter position to look up the row model in the shared list.
                DiscoveryItemAccount item = discoveryItem.get(position);

                // The view holder is null when the row is not laid out. Only BaseViewHolder rows
                // receive the click.
                if (!Utility.isEmpty(recyclerView.findViewHolderForAdapterPosition(position))) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (viewHolder instanceof BaseViewHolder) {
                        ((BaseViewHolder)viewHolder).onItemClick(item);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds every row from all twelve cached inputs. Inputs not yet loaded are passed as they
     * are, empty or null, and the converter decides how to show them.
     */
    private void refreshDiscoveryItem() {
        discoveryItem.clear();
        discoveryItem.addAll(converter.convert(dataCredits, dataPoints, dataCreditsPending, dataPointsPending, isCarClubConnected, couponList, account, dataBookings, dataPendingReviews, dataArtists, dataPhotos, ntucMemberList));
        notifyAdapter();
    }

    private void getUser(boolean isReset) {
        // Reset blanks the wallet figures and the car club flag. The rows shown change only at the
        // next refreshDiscoveryItem.
        if (isReset) {
            dataCredits = "";
            dataPoints = "";
            dataCreditsPending = "";
            dataPointsPending = "";
            isCarClubConnected = false;
            notifyAdapter();
        }

        // Get token for all requests
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String token) {
                RestClient.get().getUser(AppSettings.getCurrentUserId(), token).enqueue(new Callback<ResponseWrapper<Account>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Account>> call, Response<ResponseWrapper<Account>> response) {
                        // A null response or a non-success status shows an error through
                        // Utility.displayErrors. The fields are then left as they were.
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                Account userAccount = response.body().getData();
                                // The account is stored even when it has no wallet. Only a
                                // non-null wallet updates the figures and rebuilds the list.
                                account = userAccount;
                                Wallet wallet = userAccount.wallet;
                                if (!Utility.isEmpty(wallet)) {
                                    dataCredits = wallet.creditsRemainingDisplay;
                                    dataPoints = wallet.pointsRemainingDisplay;
                                    dataCreditsPending = wallet.creditsPendingDisplay;
                                    dataPointsPending = wallet.pointsPendingDisplay;
                                    // Read from the stored account at the same point as the wallet
                                    // figures.
                                    isCarClubConnected = account.isCarclubConnected;

                                    refreshDiscoveryItem();
                                }
                            } else {
                                Utility.displayErrors(getActivity(), response, true);
                            }
                        } else {
                            Utility.displayErrors(getActivity(), null, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Account>> call, Throwable t) {
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String error) {
                Throwable throwable = new Throwable(error);
                Utility.displayErrors(getContext(), null, throwable, true);
            }
        });
    }

    /**
     * No reset step, so the previous NtucMember list stays until a success replaces it.
     */
    private void getNtucMemberData() {
        // Get token for all requests
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String token) {
                RestClient.get().getNtucMemberData(AppSettings.getCurrentUserId(), token).enqueue(new Callback<ResponseWrapper<List<NtucMember>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<NtucMember>>> call, Response<ResponseWrapper<List<NtucMember>>> response) {
                        // isAdded guards every callback, because a response can arrive after the
                        // fragment is detached, when getContext returns null.
                        if(isAdded()) {
                            if(!Utility.isEmpty(response) && response.isSuccessful() && !Utility.isEmpty(response.body())) {

                                ntucMemberList = response.body().getData();
                                refreshDiscoveryItem();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<NtucMember>>> call, Throwable t) {
                        if(isAdded()) {
                            Utility.displayErrors(getContext(), null, t, true);
                        }
                    }
                });
            }

            @Override
            public void failure(String error) {
                if(isAdded()) {
                    Throwable throwable = new Throwable(error);
                    Utility.displayErrors(getContext(), null, throwable, true);
                }
            }
        });
    }

    /**
     * Requests only the newest coupon: sorted by created_at descending, page 1, one result.
     */
    private void loadLastRedeemedCoupon(boolean isRefreshing) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String token) {
                // VaniHashMap is assigned to a HashMap reference, so it is a HashMap subtype.
                HashMap<String, String> params = new VaniHashMap<>();
                params.put("access_token", token);
                params.put("order_by", "created_at");
                params.put("order", "desc");
                params.put("user_id", AppSettings.getCurrentUserId());
                params.put("page", "1");
                params.put("results", "1");

                RestClient.get().getCouponList(params).enqueue(new Callback<ResponseWrapper<List<Coupon>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Coupon>>> call, Response<ResponseWrapper<List<Coupon>>> response) {
                        if (!Utility.isEmpty(response) && response.isSuccessful() && !Utility.isEmpty(response.body())) {
                            couponList = response.body().getData();

                            // An empty result sets the converter's clearLastRedeemCoupon flag
                            // before the rebuild.
                            if(couponList.size() == 0) {
                                converter.clearLastRedeemCoupon = true;
                            }

                            refreshDiscoveryItem();
                        }
                    }

                    // Failures, including a failed token request, are ignored and keep the
                    // previous coupon list.
                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Coupon>>> call, Throwable t) {

                    }
                });
            }

            @Override
            public void failure(String error) {

            }
        });
    }

    private void getPendingReviews() {
        // The map is created outside the callback. Java lets the anonymous class use it because
        // the local variable is effectively final.
        Map<String, String> params = new VaniHashMap<>();
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String token) {
                params.put("access_token", token);
                params.put("customer_user_id", AppSettings.getCurrentUserId());
                // Filters for the customer's appointments that still await a review, with action
                // set to checkout.
                params.put("pending_review", "1");
                params.put("action", "checkout");

                RestClient.get().getPendingReviews(params).enqueue(new Callback<ResponseWrapper<List<Appointment>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Appointment>>> call, Response<ResponseWrapper<List<Appointment>>> response) {
                        // Only the status is checked, so a successful response is expected to
                        // carry a body.
                        if (response.isSuccessful()) {

                            dataPendingReviews = response.body().getData();
                            refreshDiscoveryItem();

                            // refreshDiscoveryItem has already posted one adapter refresh. This
                            // posts a second one with the same list.
                            if (!Utility.isEmpty(getActivity())) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.setData(discoveryItem);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Appointment>>> call, Throwable t) {

                    }
                });
            }

            @Override
            public void failure(String error) {

            }
        });
    }

    private void getBookings(boolean isReset) {
        // Reset empties the cached bookings, so the check below always falls through to a network
        // fetch.
        if (isReset) {
            dataBookings.clear();
            notifyAdapter();
        }

        // Non-empty cached bookings are rebuilt without a request. For example, three bookings
        // kept from an earlier view with isReset false give a rebuild only.
        if (!Utility.isEmpty(dataBookings)) {
            refreshDiscoveryItem();
        } else {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String token) {
                    // The two null arguments and the values 1 and 10 are sent as fixed values for
                    // the current user.
                    RestClient.get().getPendingBookings(token, null, AppSettings.getCurrentUserId(), null, 1, 10).enqueue(new Callback<ResponseWrapper<List<Appointment>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Appointment>>> call, Response<ResponseWrapper<List<Appointment>>> response) {
                            // Only isSuccessful is checked before reading the body. Failures leave
                            // the bookings list as it was.
                            if (response.isSuccessful()) {
                                dataBookings = response.body().getData();
                                refreshDiscoveryItem();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Appointment>>> call, Throwable t) {
                        }
                    });
                }

                @Override
                public void failure(String error) {
                }
            });
        }
    }

    /**
     * Follows the same cache-or-fetch pattern as getBookings, for professionals the user follows.
     * Each network path ends the swipe spinner, on success or failure alike.
     */
    private void getLikedArtists(boolean isReset) {
        if (isReset) {
            dataArtists.clear();
            notifyAdapter();
        }

        if (!Utility.isEmpty(dataArtists)) {
            refreshDiscoveryItem();
        } else {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String token) {
                    RestClient.get().getRelationshopsList(token, AppSettings.getCurrentUserId(), Relationship.ACTION_VALUE_FOLLOW, Relationship.OBJ_TYPE_VALUE_PROFESSIONALS, 1).enqueue(new Callback<ResponseWrapper<List<Relationship>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Relationship>>> call, Response<ResponseWrapper<List<Relationship>>> response) {
                            if (!Utility.isEmpty(response) && !Utility.isEmpty(response.body())) {
                                if (response.isSuccessful()) {
                                    // Posted to the view so the spinner change runs on the UI
                                    // thread, ahead of the list rebuild.
                                    refreshLayout.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshLayout.setRefreshing(false);
                                        }
                                    });

                                    dataArtists = response.body().getData();
                                    refreshDiscoveryItem();
                                } else {
                                    // Non-success responses keep the previous artists list and
                                    // show the server error.
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getContext(), null, true);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Relationship>>> call, Throwable t) {
                            // A failed call prints the trace, stops the spinner and reports the
                            // error with false as the last flag, where the other error paths pass
                            // true.
                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }
                            refreshLayout.setRefreshing(false);
                            Utility.displayErrors(getContext(), null, t, false);
                        }
                    });
                }

                @Override
                public void failure(String error) {
                    refreshLayout.setRefreshing(false);
                    Throwable throwable = new Throwable(error);
                    Utility.displayErrors(getContext(), null, throwable, true);
                }
            });
        }
    }

    /**
     * Same pattern for liked photos. The cached path stops the spinner here, while the network
     * success path leaves it to the liked-artists callback.
     */
    private void getLikedPhotos(boolean isReset) {
        if (isReset) {
            dataPhotos.clear();
            notifyAdapter();
        }

        if (!Utility.isEmpty(dataPhotos)) {
            refreshDiscoveryItem();
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });

        } else {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String token) {
                    RestClient.get().getRelationshopsList(token, AppSettings.getCurrentUserId(), Relationship.ACTION_VALUE_LIKE, Relationship.OBJ_TYPE_VALUE_PHOTOS, 1).enqueue(new Callback<ResponseWrapper<List<Relationship>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Relationship>>> call, Response<ResponseWrapper<List<Relationship>>> response) {
                            if (!Utility.isEmpty(response) && !Utility.isEmpty(response.body())) {
                                if (response.isSuccessful()) {
                                    // This list becomes the source that goToExpandedView indexes
                                    // into.
                                    dataPhotos = response.body().getData();
                                    refreshDiscoveryItem();

                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getContext(), null, true);
                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Relationship>>> call, Throwable t) {
                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }
                            Utility.displayErrors(getContext(), null, t, false);
                        }
                    });
                }

                @Override
                public void failure(String error) {
                    Throwable throwable = new Throwable(error);
                    Utility.displayErrors(getContext(), null, throwable, true);
                }
            });
        }
    }

    /**
     * Posts to the UI thread because loader callbacks may run elsewhere. It skips the refresh when
     * the fragment has no activity.
     */
    private void notifyAdapter() {
        if (!Utility.isEmpty(getActivity())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hands the adapter the same list object it already holds, then redraws every
                    // row.
                    adapter.setData(discoveryItem);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Collects the photo from each liked relationship, drops type 1 entries, and remaps the tapped
     * index into the filtered list. For example, with types [1, 0, 0] and position 2, the selected
     * photo ends up at index 1 of a two-item list. position must be within dataPhotos.
     */
    private void goToExpandedView(int position) {
        List<DiscoveryPhoto> list = new ArrayList<>();

        for (Relationship item : dataPhotos) {
            DiscoveryPhoto photo = item.photo;
            list.add(photo);
        }

        DiscoveryItem discoveryItem = new DiscoveryItem();
        // A fixed id and the likes title describe the group opened in the expanded view.
        discoveryItem.id = "-4";
        discoveryItem.text = getString(R.string.title_activity_likes);

        // Taken by position before filtering, so the id match below works on the filtered list.
        DiscoveryPhoto selected = dataPhotos.get(position).photo;

        likesPhotosWithoutHeader = new ArrayList<>();

        // Skip header entries (type 1)
        for (DiscoveryPhoto test : list) {

            if (test.getType() != 1) {
                likesPhotosWithoutHeader.add(test);
            }
        }


        // Matching is by id. If several photos share an id, the last match wins, and with no match
        // the original position is kept.
        for (int i = 0; i < likesPhotosWithoutHeader.size(); i++) {
            DiscoveryPhoto photo = (DiscoveryPhoto) likesPhotosWithoutHeader.get(i);
            if (selected.getId().equals(photo.getId())) {
                position = i;
            }
        }

        DiscoveryWorksPhotosSelectedEvent event = new DiscoveryWorksPhotosSelectedEvent(discoveryItem, likesPhotosWithoutHeader, position, 1);
        event.setFromLikedView(false);
        // Posted sticky so the activity, which registers only after it starts, still receives the
        // selection.
        EventBus.getDefault().postSticky(event);

        Intent intent = new Intent(getContext(), DiscoveryWorksExpandedListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration at the end of onCreateView, so each created view is
        // registered once.
        EventBus.getDefault().unregister(this);
    }
}
