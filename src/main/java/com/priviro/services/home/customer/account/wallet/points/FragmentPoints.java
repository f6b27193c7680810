/*
 * Shows the user's points as a scrolling list of point coupons, led by a summary banner row and a
 * helper-button row. When the view is created, the wallet totals are fetched. Only a wallet with
 * pending or remaining points starts a coupon load and inserts the banner and helper rows. Coupons
 * are requested page by page, sorted by points expiry ascending, and more pages are appended as
 * the list is scrolled to its end. The shared list, the page counter and the isLoading flag tie
 * the network callbacks, the scroll listener and the adapter together. An EventBus event can queue
 * the instruction modal until the page becomes visible.
 */
package com.priviro.services.home.customer.account.wallet.points;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.DisplayPointsHelperEvent;
import com.priviro.services.event.GoToHomeFragmentEvent;
import com.priviro.services.home.helpermodals.FragmentHelperModal;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.InstructionsModel;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Wallet;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.SharedPreferencesManger;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.PriviroDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentPoints extends Fragment
{
    private static final int PAGE_SIZE = 10;
    /**
     * POINT_COUPON is sent as the point_coupon filter, and EXPIRY is sent as the order_by field,
     * so the server returns coupons sorted by points expiry in ascending order.
     */
    private static final String POINT_COUPON = "1", EXPIRY="points_expire_at";

    volatile boolean running=true;
    SharedPreferencesManger preferencesManger=null;
    LinearLayoutManager manager;
    /**
     * One-based page index sent with each coupon request. It is reset to 1 by a clearing load,
     * raised by the scroll listener before a paging load, and lowered again when a load fails so
     * that the next scroll asks for the same page.
     */
    int page;

    private Context context;
    /**
     * Backing list shared with the adapter. After a wallet load it holds the banner row (type 4)
     * at index 0, the helper row (type 5) at index 1, then coupons, and every change is followed
     * by notifyDataSetChanged.
     */
    private List<Coupon> list;
    private PointsAdapter adapter;
    /**
     * isLoading lets only one coupon request run at a time. isFinish is set when a page comes back
     * empty or fails, and isEmpty is set when the list is still empty after a response.
     */
    private boolean isLoading, isFinish, isEmpty;
    private String remainingPoints, pendingPoints;
    /**
     * Set by DisplayPointsHelperEvent and consumed by the next setMenuVisibility(true), so a
     * request that arrives while the page is hidden is shown once the page is visible.
     */
    boolean displayHelper;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.refresh)
    SwipeRefreshLayout refreshList;

    @BindView(R.id.empty_box)
    View emptyBox;

    View root;

    @BindView(R.id.text)
    TextView emptyText;

    @BindView(R.id.discover_btn)
    Button discoverButton;

    @BindView(R.id.redeem_gems_button)
    Button redeemGemsButton;

    @Subscribe
    public void onEvent(final DisplayPointsHelperEvent event) {
        displayHelper = true;
    }

    public static Fragment create(){
        FragmentPoints fragmentPoints = new FragmentPoints();
        return fragmentPoints;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for string lookups, the adapter and dialogs, including inside the network callbacks
        // that run after this method.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root= inflater.inflate(R.layout.frame_coupon_gems, container, false);
        ButterKnife.bind(this, root);
        // Paired with the unregister in onDestroyView, so each new view registers again after the
        // previous one unregistered.
        EventBus.getDefault().register(this);

        emptyText.setText(context.getString(R.string.empty_point_text));
        initVariables();
        setupSwipeToRefresh();
        // Clears the list and fetches the wallet. Coupons are requested from there only when the
        // wallet has points.
        loadRemainingPoints(true);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When rows exist they are only redrawn. Otherwise the empty box is shown and a fresh
        // coupon load starts, which does nothing if a load is already in flight because of the
        // isLoading guard.
        if(!Utility.isEmpty(list))
            adapter.notifyDataSetChanged();
        else {
            displayEmptyState();
            loadCoupons(true);
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if(visible && displayHelper)
        {
            // The flag is cleared before showing the modal, so one event produces one modal.
            displayHelper= false;
            displayHelper();
        }
    }

    /**
     * Builds a two-step instruction modal and adds it to the helper container on the back stack,
     * so Back removes it. It needs getActivity() to be non-null, which holds for the click and
     * visibility callbacks that call it while the fragment is attached.
     */
    private void displayHelper()
    {
        FragmentHelperModal fragment= FragmentHelperModal.create();
        fragment.addInstruction(new InstructionsModel(getString(R.string.instruction_one_title_credit), getString(R.string.instruction_one_description_point), getString(R.string.next_btn), null));
        fragment.addInstruction(new InstructionsModel(getString(R.string.instruction_two_title_point), getString(R.string.instruction_two_description_point), getString(R.string.awesome), null));

        FragmentTransaction transaction= getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.helper_fragment_container, fragment);
        transaction.addToBackStack("helper_fragment");
        transaction.commit();
    }

    @OnClick(R.id.discover_btn)
    public void onDiscoverClick(){
        EventBus.getDefault().post(new GoToHomeFragmentEvent());
    }

    @OnClick(R.id.learn_more_btn)
    public void onLearnMoreClick(){
        displayHelper();
    }

    @OnClick(R.id.redeem_gems_button)
    public void onRedeemGemsButtonClick(){
        // Opens WelcomeActivity with a numeric type extra and a page address as the url extra.
        Intent intent= new Intent(context, WelcomeActivity.class);
        intent.putExtra("type", 22);
        intent.putExtra("url", "https://www.beautyshop.example/beauty-trends/shop/");
        startActivity(intent);
    }

    private void initVariables() {
        // An existing list is kept across view recreation. The new adapter wraps that same list,
        // so already-loaded rows survive.
        if(list==null)
            list= new ArrayList<>();

        adapter= new PointsAdapter(context, R.layout.list_coupon, list);
        recyclerView.setAdapter(adapter);
        manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Only rows whose pending value is 1 react to a click, by showing a one-button
                // dialog that says the gems are on hold.
                if (list.get(position).pending == 1)
                {
                    PriviroDialog.create(context).setTitle(context.getString(R.string.gems_on_hold))
                            .setMessage(context.getString(R.string.gems_hold_message))
                            .singleButtonDialog().setOkButton((String) null, new PriviroDialog.OnClick() {
                        @Override
                        public void onClick(PriviroDialog dialog, View view) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });
    }

    private void setupSwipeToRefresh()
    {
        refreshList.setColorSchemeResources(R.color.primaryPinkDark);
        // Posted so the spinner is turned on after the layout has run, which makes it visible on
        // the first display.
        refreshList.post(new Runnable() {
            @Override
            public void run() {
                refreshList.setRefreshing(true);
            }
        });

        refreshList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the wallet, which clears the list and rebuilds it.
                loadRemainingPoints(true);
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
                int visibleItemCount = manager.getChildCount();
                int totalItemCount = manager.getItemCount();
                int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();

                // Fires when the last visible row reaches the end of the list. For example, with
                // 10 rows, first visible 4 and 6 visible, 4+6=10 is at least 10, so page goes up
                // and the next page is requested. Lists with fewer than 10 rows never page.
                // onScrolled fires repeatedly, and the isLoading guard in loadCoupons stops
                // duplicate requests.
                if((visibleItemCount+firstVisibleItemPosition)>=totalItemCount && firstVisibleItemPosition>=0 && totalItemCount>=10)
                {
                    page+=1;
                    loadCoupons(false);
                }
            }
        });
    }

    private void loadRemainingPoints(final boolean toClear)
    {
        emptyBox.setVisibility(View.GONE);
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // The list is cleared only after a token is obtained, so a token failure leaves
                // the current rows in place.
                if(toClear)
                {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }

                retrofit2.Call<ResponseWrapper<Wallet>> call = RestClient.get().getCredits(accessToken, AppSettings.getCurrentUserId());
                call.enqueue(new Callback<ResponseWrapper<Wallet>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Wallet>> call, Response<ResponseWrapper<Wallet>> response) {
                        // The spinner is stopped on every response, successful or not.
                        refreshList.setRefreshing(false);

                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                Wallet wallet = response.body().getData();
                                if(!Utility.isEmpty(wallet)) {
                                    // A wallet with zero pending and zero remaining points shows
                                    // the empty box without requesting coupons.
                                    if (wallet.pointsPending == 0 && wallet.pointsRemaining == 0)
                                        displayEmptyState();
                                    else {
                                        loadCoupons(true);
                                        String expiryText = "";

                                        // Pending display amount followed by the lowercased gems
                                        // and on-hold strings. For example, "120" with strings
                                        // "Gems" and "On hold" gives "120 gems on hold".
                                        expiryText += wallet.pointsPendingDisplay + " " + context.getString(R.string.gems).toLowerCase() + " " + context.getString(R.string.on_hold).toLowerCase();

                                        remainingPoints = wallet.pointsRemainingDisplay;
                                        pendingPoints = wallet.pointsPendingDisplay;
                                        // The banner must be inserted before the helper row,
                                        // because addHelperButton inserts at index 1 and needs at
                                        // least one element already in the list.
                                        addBanner(remainingPoints, expiryText);
                                        addHelperButton();
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                else
                                    displayEmptyState();
                            } else {
                                Utility.displayErrors(getActivity(), response, true);
                            }
                        } else {
                            Utility.displayErrors(getActivity(), null, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Wallet>> call, Throwable t) {
                        refreshList.setRefreshing(false);
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                            AppSettings.onFailure(getActivity(), 0, null, null, t, true);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                refreshList.setRefreshing(false);
                Timber.d("Failure to get access token: " + msg);
            }
        });
    }

    /**
     * Requests one page of point coupons and appends it to the list. With clear set, it first
     * resets the page to 1, empties the list and resets the finish and empty flags. Calls made
     * while a request is in flight are ignored.
     */
    public void loadCoupons(final boolean clear)
    {
        if(!isLoading)
        {
            isLoading=true;
            emptyBox.setVisibility(View.GONE);
            final Map<String, String> params= new VaniHashMap<>();
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    if (clear) {
                        page = 1;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        isFinish = false;
                        isEmpty = false;
                    }

                    if (list.size() > 0) {
                    }

                    // Request filters: the current user, point coupons only, and ordering by
                    // points expiry ascending. The page number is passed separately in the call
                    // below.
                    params.put("access_token", accessToken);
                    params.put("user_id", AppSettings.getCurrentUserId());
                    params.put("point_coupon", POINT_COUPON);
                    params.put("order_by", EXPIRY);
                    params.put("order", "asc");

                    retrofit2.Call<ResponseWrapper<List<Coupon>>> call = RestClient.get().getCoupons(params, page, null);
                    call.enqueue(new Callback<ResponseWrapper<List<Coupon>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Coupon>>> call, Response<ResponseWrapper<List<Coupon>>> response) {
                            refreshList.setRefreshing(false);
                            // When the fragment is no longer attached, the response is dropped
                            // without touching any state, isLoading included.
                            if (isAdded())
                            {
                                isLoading = false;
                                if (response.isSuccessful() && response.body() != null) {
                                    ResponseWrapper<List<Coupon>> couponsResponseWrapper = response.body();
                                    List<Coupon> coupons = couponsResponseWrapper.getData();

                                    if (!Utility.isEmpty(coupons)) {
                                        for (Coupon coupon : coupons) {
                                            // Each coupon gets a readable expiry date built from
                                            // discountRedeemExpireAt before it is appended, so the
                                            // adapter can show it directly.
                                            coupon.expiryDateDisplay = AppSettings.parseDateToNice(getActivity(), coupon.discountRedeemExpireAt);
                                            list.add(coupon);
                                        }

                                        // Without an activity the rows stay appended but no redraw
                                        // is scheduled.
                                        if (Utility.isEmpty(getActivity()))
                                            return;

                                        // The redraw is routed through the activity's UI thread
                                        // before the adapter is notified.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    } else
                                        isFinish = true;
                                } else {
                                    // An unsuccessful response ends paging and rolls the page
                                    // back, so the next scroll retries the same page number.
                                    isFinish = true;
                                    page--;
                                    if (!Utility.getInstance().isNetworkAvailable())
                                        running = false;
                                }

                                // Any response that leaves the list empty shows the empty box.
                                if (Utility.isEmpty(list)) {
                                    isEmpty = true;
                                    emptyBox.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Coupon>>> call, Throwable t) {
                            if(isAdded()) {
                                if (t != null)
                                    t.printStackTrace();
                                else
                                    Timber.d("throwable is NULL");

                                isLoading = false;
                                refreshList.setRefreshing(false);
                                // On a transport failure the page is rolled back and paging ends,
                                // the same as for an unsuccessful response.
                                page--;

                                isFinish = true;
                                if (Utility.isEmpty(list)) {
                                    isEmpty = true;
                                    emptyBox.setVisibility(View.VISIBLE);
                                }
                                if (!Utility.getInstance().isNetworkAvailable())
                                    running = false;
                            }
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    isLoading=false;
                    // Only a paging load rolls the page back, since the scroll listener raised it
                    // first. A clearing load fails before its reset to 1 runs, so its page is
                    // unchanged.
                    if(!clear) page--;
                    refreshList.setRefreshing(false);
                    Timber.d("Failure to get access token: " + msg);
                }
            });
        }
    }

    /**
     * Builds the type 4 summary row at index 0 with the remaining-points display text. An empty
     * expiry text is replaced by the empty-banner string resource.
     */
    private void addBanner(String remainingPoints, String expiryText)
    {
        Coupon coupon= new Coupon();
        coupon.pointsRemainingDisplay=remainingPoints;
        if(Utility.isEmpty(expiryText))
            coupon.expiryText=context.getString(R.string.empty_gems_banner_text);
        else
            coupon.expiryText=expiryText;
        coupon.type=4;
        list.add(0, coupon);
    }
    
    /**
     * Inserts the type 5 row at index 1, directly after the banner. It throws on an empty list, so
     * it must run after addBanner.
     */
    private void addHelperButton()
    {
        Coupon coupon= new Coupon();
        coupon.type=5;
        list.add(1, coupon);
    }

    private void displayEmptyState()
    {
        emptyBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so a destroyed view no longer receives
        // DisplayPointsHelperEvent.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            Map<String, String> params = new VaniHashMap<>();
        }
    }

}
