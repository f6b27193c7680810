/*
 * Shows the customer's wallet credits as a pull-to-refresh list of credit coupons, with a banner
 * row and a helper row added after the totals load. onCreateView binds the views, registers on the
 * event bus and builds the adapter over the shared list. It then calls loadRemainingCredits, which
 * fetches the wallet totals. When either total is nonzero, that path starts loadCoupons(true) and
 * appends the two extra rows; otherwise it shows the empty box. loadCoupons fetches pages ordered
 * by expiry, and the scroll listener asks for more near the bottom; page, isLoading and isFinish
 * are shared by these paths.
 */
package com.priviro.services.home.customer.account.wallet.credits;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.DisplayHelperEvent;
import com.priviro.services.event.DisplayPointsHelperEvent;
import com.priviro.services.event.GoToHomeFragmentEvent;
import com.priviro.services.event.RefreshCreditsEvent;
import com.priviro.services.home.customer.account.wallet.promo.CouponAdapter;
import com.priviro.services.home.helpermodals.FragmentHelperModal;
import com.priviro.services.home.helpermodals.HelperPagerAdapter;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.InstructionsModel;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Wallet;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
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

public class FragmentCredits extends Fragment {

    /**
     * Filled in by FragmentCredits_ViewBinding when onCreateView calls ButterKnife.bind, so these
     * fields must not be private.
     */
    @BindView(R.id.list) ListView listView;
    @BindView(R.id.refresh) SwipeRefreshLayout refreshList;
    @BindView(R.id.empty_box) View emptyBox;
    @BindView(R.id.text) TextView emptyText;
    @BindView(R.id.discover_btn) Button discoverButton;

    private Context context;
    /**
     * isLoading is true from the moment a coupon request starts until its callback runs. It keeps
     * the scroll listener and other callers from starting an overlapping request. isEmpty is set
     * when a failed load leaves the list with no rows.
     */
    private boolean isLoading, isEmpty;
    /**
     * Set when a page comes back empty, is unsuccessful or fails, which stops further page
     * requests until a clearing load resets it to false.
     */
    private boolean isFinish;
    /**
     * Coupon page number sent with each request: reset to 1 by a clearing load, raised by the
     * scroll listener, and lowered again when a non-clearing load cannot get a token.
     */
    int page;
    /**
     * The adapter reads this same list object, so it is changed in place and followed by
     * notifyDataSetChanged. It holds coupon rows plus the banner and helper rows.
     */
    private List<Coupon> list;
    private CouponAdapter adapter;
    /**
     * Display strings from the last wallet response; pendingCredits keeps the bare value while the
     * banner gets it with the on-hold suffix.
     */
    private String remainingCredits;
    private String pendingCredits;
    private String upcomingExpiryCredits;
    View root;
    HelperPagerAdapter helperAdapter;
    public static final int INSTRUCTION_FIRST = 0;
    public static final int INSTRUCTION_SECOND = 1;
    volatile boolean running = true;
    SharedPreferencesManger preferencesManger = null;

    /**
     * Value sent as the credit_coupon parameter of every coupon request.
     */
    private static final String CREDIT_COUPON = "1";
    /**
     * Sent as order_by with order asc, so coupons are requested soonest-expiring first.
     */
    private static final String EXPIRY = "credits_expire_at";
    /**
     * Chooses the helper content in displayHelper: 2 gives one credit instruction, any other value
     * gives a two-step set. Replaced by each DisplayHelperEvent.
     */
    int tab = 2;



    /**
     * Stores the event's tab before showing the helper so displayHelper builds the matching
     * instructions; delivered only while registered, between onCreateView and onDestroyView.
     */
    @Subscribe
    public void onEvent(DisplayHelperEvent event) {
        tab = event.tab;
        displayHelper();
    }

    /**
     * Sticky, so EventBus also delivers the latest RefreshCreditsEvent at registration, and a
     * refresh posted before this view existed still triggers a reload.
     */
    @Subscribe(sticky = true)
    public void onRefreshCreditsEvent(RefreshCreditsEvent event) {
        loadRemainingCredits(true);
    }

    public static Fragment create() {
        FragmentCredits fragmentCredits = new FragmentCredits();
        return fragmentCredits;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for string lookups, dialogs and preferences used inside async callbacks.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.frame_coupons, container, false);
        ButterKnife.bind(this, root);

        // Paired with unregister in onDestroyView; EventBus throws if an already registered
        // subscriber registers again, so that pairing matters when the view is recreated.
        EventBus.getDefault().register(this);



        // Promo wording at first; displayEmptyState later replaces it with the credits-tab
        // wording.
        emptyText.setText(context.getString(R.string.empty_promo_text));
        helperAdapter = new HelperPagerAdapter(getChildFragmentManager());
        // Must run before any load, because loads clear and fill list and notify adapter.
        initVariables();
        setupSwipeToRefresh();
        // Same entry point as swipe-to-refresh and RefreshCreditsEvent.
        loadRemainingCredits(true);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With rows present it only redraws. With an empty list, displayEmptyState sets the
        // credits text, and loadCoupons then hides the box again until a failed load shows it.
        if (!Utility.isEmpty(list)) {
            adapter.notifyDataSetChanged();
        } else {
            displayEmptyState();
            loadCoupons(true);
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // The first-visit check runs only when the fragment becomes visible, not when it is
        // hidden.
        if (visible) {
            preferencesManger = new SharedPreferencesManger(context, "first_visit", 0);
            // Flag defaults to true. It is written as false and applied before the helper shows,
            // so the helper and the DisplayPointsHelperEvent appear only on the first visible
            // pass.
            if (preferencesManger.getValue("firstVisit", true)) {
                preferencesManger.putValue("firstVisit", false);
                preferencesManger.apply();
                displayHelper();
                EventBus.getDefault().post(new DisplayPointsHelperEvent());
            }

        }
    }





    /**
     * Adds the modal to the activity's helper_fragment_container on the back stack, so Back
     * removes it. With tab 2 it gets one instruction ending in the awesome button; otherwise it
     * gets two, a next button then awesome.
     */
    private void displayHelper() {
        FragmentHelperModal fragment = FragmentHelperModal.create();
        if(tab == 2){
            fragment.addInstruction(new InstructionsModel(
                            getString(R.string.instruction_two_title_credit),
                            getString(R.string.instruction_two_description_credit),
                            getString(R.string.awesome),
                            null
                    )
            );
        }
        else
        {
            fragment.addInstruction(new InstructionsModel(
                    getString(R.string.instruction_one_title_credit),
                    getString(R.string.instruction_one_description_point),
                    getString(R.string.next_btn),
                    null
            ));
            fragment.addInstruction(new InstructionsModel(
                            getString(R.string.instruction_two_title_point),
                            getString(R.string.instruction_two_description_point),
                            getString(R.string.awesome),
                            null
                    )
            );
        }
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.helper_fragment_container, fragment);
        transaction.addToBackStack("helper_fragment");
        transaction.commit();

    }

    @OnClick(R.id.discover_btn)
    public void onDiscoverClick() {
        // Posts GoToHomeFragmentEvent; this fragment has no subscriber for it itself.
        EventBus.getDefault().post(new GoToHomeFragmentEvent());
    }

    @OnClick(R.id.learn_more_btn)
    public void onLearnMoreClick() {
        displayHelper();
    }

    private void initVariables() {
        // The list survives view recreation and is created only when null, but the adapter and
        // click listener are rebuilt because the ListView is new each time.
        if (list == null) {
            list = new ArrayList<>();
        }
        adapter = new CouponAdapter(context, R.layout.list_coupon, list, 2);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only rows with pending == 1 open the on-hold dialog; taps on other rows do
                // nothing here.
                if (list.get(position).pending == 1) {
                    PriviroDialog.create(context)
                            .setTitle(context.getString(R.string.credits_on_hold))
                            .setMessage(context.getString(R.string.credits_hold_message))
                            .singleButtonDialog()
                            .setOkButton(null, new PriviroDialog.OnClick() {
                                @Override
                                public void onClick(PriviroDialog dialog, View which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    private void setupSwipeToRefresh() {
        refreshList.setColorSchemeResources(R.color.primaryPinkDark);
        // Posted so the spinner is switched on after the layout has been laid out, not while it is
        // still being built.
        refreshList.post(new Runnable() {
            @Override
            public void run() {
                refreshList.setRefreshing(true);
            }
        });
        refreshList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the wallet totals, which in turn reload the coupon list.
                loadRemainingCredits(true);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page when within three items of the end
                boolean load = firstVisibleItem >= ((totalItemCount - visibleItemCount) - 3) && ((totalItemCount - visibleItemCount) - 3 > -3);
                if (load) {
                    // onScroll fires repeatedly, so isFinish stops requests past the last page and
                    // isLoading stops page from climbing while a request is pending.
                    if (!isFinish) {
                        if (!isLoading) {
                            page++;
                            refreshList.setRefreshing(true);
                            loadCoupons(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * toClear empties the list once a token arrives. Both totals zero means the empty state and no
     * coupon load. Otherwise coupons reload and the banner and helper rows are appended.
     */
    private void loadRemainingCredits(final boolean toClear) {
        emptyBox.setVisibility(View.GONE);
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String access_token) {

                if (toClear) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                Call<ResponseWrapper<Wallet>> getCreditsCall = RestClient.get().getCredits(access_token, AppSettings.getCurrentUserId());
                getCreditsCall.enqueue(new Callback<ResponseWrapper<Wallet>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Wallet>> call, Response<ResponseWrapper<Wallet>> response) {
                        // The response can arrive after the fragment is detached, when context and
                        // getActivity can no longer be used, so nothing is touched then.
                        if (isAdded()) {
                            refreshList.setRefreshing(false);
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    Wallet wallet = response.body().getData();
                                    if (!Utility.isEmpty(wallet)) {
                                        // Example: pending 0 and remaining 0 shows the empty box;
                                        // pending 5 with remaining 0 still loads the list.
                                        if (wallet.creditsPending == 0f && wallet.creditsRemaining == 0f) {
                                            displayEmptyState();
                                        } else {
                                            loadCoupons(true);
                                            // Banner text is the pending display value, a space
                                            // and the on_hold string in lower case.
                                            String tempPendingCredits = wallet.creditsPendingDisplay + " " + context.getString(R.string.on_hold).toLowerCase();
                                            remainingCredits = wallet.creditsRemainingDisplay;
                                            pendingCredits = wallet.creditsPendingDisplay;
                                            addBanner(remainingCredits, tempPendingCredits);
                                            addHelperButton();
                                        }
                                    } else {
                                        displayEmptyState();
                                    }
                                } else {
                                    // Unsuccessful or body-less responses go to
                                    // Utility.displayErrors; a missing response is reported with
                                    // null at the else branch.
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getActivity(), null, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Wallet>> call, Throwable t) {
                        refreshList.setRefreshing(false);
                        if (isAdded()) {
                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();

                                // Hands the throwable to AppSettings.onFailure so the activity can
                                // report it.
                                AppSettings.onFailure(getActivity(), 0, null, null, t, true);
                            }
                        }
                    }
                });
            }

            @Override
            public void failure(String error) {
                // The list is left as it was, because clearing only happens once a token arrives.
                refreshList.setRefreshing(false);
                Timber.d("Failure to get access token: " + error);
            }
        });
    }

    /**
     * clear restarts at page 1 and resets the list and the isFinish and isEmpty flags. Without it,
     * the current page is fetched and appended. Each request sends the token, user id, credit flag
     * and expiry ordering, with page passed separately.
     */
    public void loadCoupons(final boolean clear) {
        emptyBox.setVisibility(View.GONE);
        Map<String, String> params = new VaniHashMap<>();
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String access_token) {

                // A call made while another request is in flight is dropped entirely, including a
                // clearing one.
                if (!isLoading) {
                    isLoading = true;
                    if (clear) {
                        page = 1;
                        listView.setEnabled(false);
                        list.clear();
                        adapter.notifyDataSetChanged();
                        listView.setEnabled(true);
                        isFinish = false;
                        isEmpty = false;
                    } else {
                        if (list.size() > 0) {
                        }
                    }

                    params.put("access_token", access_token);
                    params.put("user_id", AppSettings.getCurrentUserId());
                    params.put("credit_coupon", CREDIT_COUPON);
                    params.put("order_by", EXPIRY);
                    params.put("order", "asc");
                    Call<ResponseWrapper<List<Coupon>>> couponCall = RestClient.get().getCoupons(params, page, null);
                    couponCall.enqueue(new Callback<ResponseWrapper<List<Coupon>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Coupon>>> call, final Response<ResponseWrapper<List<Coupon>>> response) {
                            // The spinner stops before the isAdded check, so it stops even after
                            // detachment.
                            refreshList.setRefreshing(false);
                            if (isAdded()) {
                                isLoading = false;
                                if (response.isSuccessful() && response.body() != null) {
                                    ResponseWrapper<List<Coupon>> couponsResponseWrapper = response.body();
                                    List<Coupon> coupons = couponsResponseWrapper.getData();
                                    if (!Utility.isEmpty(coupons)) {
                                        for (Coupon coupon : coupons) {
                                            // Each coupon gets a formatted expiry from
                                            // discountRedeemExpireAt before it is appended,
                                            // keeping the server's order.
                                            coupon.expiryDateDisplay = AppSettings.parseDateToNice(getActivity(), coupon.discountRedeemExpireAt);
                                            list.add(coupon);
                                        }
                                        if (!Utility.isEmpty(getActivity()))
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                    } else {
                                        // An empty page means there is nothing more; page stays at
                                        // the value that returned nothing.
                                        isFinish = true;
                                    }
                                } else {
                                    isFinish = true;
                                    // running is cleared only when a bad response coincides with
                                    // no network.
                                    if (!Utility.getInstance().isNetworkAvailable()) {
                                        running = false;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Coupon>>> call, Throwable t) {
                            if (isAdded()) {
                                if (t != null) {
                                    t.printStackTrace();
                                } else {
                                    Timber.d("throwable is NULL");
                                }
                                isLoading = false;
                                refreshList.setRefreshing(false);
                                isFinish = true;
                                // A failure with no rows loaded shows the empty box and records
                                // isEmpty; with rows present they stay visible.
                                if (Utility.isEmpty(list)) {
                                    isEmpty = true;
                                    emptyBox.setVisibility(View.VISIBLE);
                                }
                                if (!Utility.getInstance().isNetworkAvailable()) {
                                    running = false;
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void failure(String error) {
                isLoading = false;
                // Undoes the scroll listener's page++ so the same page is requested next time.
                if (!clear) page--;
                refreshList.setRefreshing(false);
                Timber.d("Failure to get access token: " + error);
            }
        });
    }

    /**
     * Builds the summary row marked type 4. When Utility.isEmpty reports pendingCredits empty, the
     * empty_credits_banner_text string is shown instead.
     */
    private void addBanner(String remainingCredits, String pendingCredits) {
        Coupon coupon = new Coupon();
        coupon.creditsRemainingDisplay = remainingCredits;
        if (!Utility.isEmpty(pendingCredits)) {
            coupon.expiryText = pendingCredits;
        } else {
            coupon.expiryText = context.getString(R.string.empty_credits_banner_text);
        }
        coupon.type = 4;
        list.add(coupon);

    }

    /**
     * A type 5 row carrying no data, appended after the banner.
     */
    private void addHelperButton() {
        Coupon coupon = new Coupon();
        coupon.type = 5;
        list.add(coupon);
    }

    /**
     * Leaves the list untouched; only the box visibility and its text change.
     */
    private void displayEmptyState() {
        emptyBox.setVisibility(View.VISIBLE);
        emptyText.setText(context.getString(R.string.empty_credits_tab_text));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Map<String, String> map = new VaniHashMap<>();
        }
    }

}
