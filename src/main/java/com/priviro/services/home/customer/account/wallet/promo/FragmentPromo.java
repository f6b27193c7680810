/*
 * Shows the user's promo coupons in a paged, pull-to-refresh list, using CouponAdapter in tab 1
 * mode. loadCoupons first fetches an access token, then requests one page of coupons sorted by
 * discount redeem expiry ascending, appends them to the shared list and notifies the adapter.
 * isLoading keeps a second load from starting while one is running, page holds the page to fetch,
 * and isFinish stops paging once a page returns fewer than 10 items, nothing, or an error.
 * Scrolling near the end loads the next page, while a swipe, view creation, or resuming with an
 * empty list reloads from page 1. If the list is still empty after a response, an empty-state box
 * appears.
 */
package com.priviro.services.home.customer.account.wallet.promo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.SendToRedeemFormEvent;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentPromo extends Fragment {
    /**
     * Sent as order_by together with order asc, so the soonest-expiring coupons come first.
     */
    private static final String EXPIRY = "discount_redeem_expire_at";
    public static String DISCOUNT_COUPON = "1";

    View root;
    /**
     * isLoading guards against overlapping requests, isFinish stops scroll paging after the last
     * page, and isEmpty records that a load ended with no coupons.
     */
    private boolean isLoading, isFinish, isEmpty;
    /**
     * Page number sent with the next request. It is reset to 1 on a clearing load and incremented
     * before each scroll-triggered load.
     */
    int page;
    private List<Coupon> list;
    private CouponAdapter adapter;
    volatile boolean running = true;

    @BindView(R.id.list) ListView listView;
    @BindView(R.id.refresh) SwipeRefreshLayout refreshList;
    @BindView(R.id.empty_box) View emptyBox;
    @BindView(R.id.text) TextView emptyText;
    @BindView(R.id.discover_btn) Button emptyButton;
    @BindView(R.id.learn_more_btn) TextView learnMore;

    public static Fragment create() {
        FragmentPromo fragmentPromo = new FragmentPromo();
        return fragmentPromo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frame_coupons, container, false);
        // Views must be bound before initVariables and setupSwipeToRefresh run, because both use
        // listView and refreshList.
        ButterKnife.bind(this, root);

        isLoading = false;
        initVariables();
        setupSwipeToRefresh();
        loadCoupons(true);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When coupons are already held, this only refreshes the rows. An empty list triggers a
        // fresh clearing load.
        if(!Utility.isEmpty(list)){
            emptyBox.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }else{
            loadCoupons(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            new VaniHashMap<>();
        }
    }

    private void initVariables(){
        // An existing list is kept when the view is recreated, so coupons already loaded remain.
        // The adapter is rebuilt against the new ListView every time.
        if(list == null){
            list = new ArrayList<>();
        }
        // Tab 1 mode hides status and price on coupon rows and may show the
        // participating-merchants button.
        adapter = new CouponAdapter(getContext(), R.layout.list_coupon, list, 1);
        listView.setAdapter(adapter);
    }

    private void setupSwipeToRefresh(){
        refreshList.setColorSchemeResources(R.color.primaryPinkDark);
        // Posted so the spinner starts once the layout is attached. It is stopped by each
        // response, call failure or token failure.
        refreshList.post(new Runnable() {
            @Override
            public void run() {
                refreshList.setRefreshing(true);
            }
        });
        refreshList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCoupons(true);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loading starts when the first visible item is within three rows of the point
                // where the last item becomes visible. The second check requires totalItemCount to
                // exceed visibleItemCount, so a list that fits on screen never pages. For example,
                // with 20 items and 8 visible, loading starts once firstVisibleItem reaches 9.
                boolean loadMore =
                        firstVisibleItem >= totalItemCount - visibleItemCount - 3
                        && (totalItemCount - visibleItemCount - 3) > -3;

                if(loadMore && !isFinish && !isLoading) {
                    // page is advanced before the request, and a token failure rolls it back.
                    page++;
                    loadCoupons(false);
                }
            }
        });
    }

    /**
     * Passing true restarts from page 1 and empties the list, while false appends whatever page is
     * set. Nothing happens until the access token arrives, and a call made while another load is
     * running is dropped.
     */
    public void loadCoupons(final boolean clear){
        // Hide the empty state when starting to load
        emptyBox.setVisibility(View.GONE);

        // The map is filled inside the token callback, once the token is known.
        final Map<String, String> params = new VaniHashMap<>();

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                if(!isLoading) {
                    isLoading = true;

                    // Fresh data first
                    if (clear){
                        page = 1;
                        // Clear the list
                        listView.setEnabled(false);
                        list.clear();
                        adapter.notifyDataSetChanged();
                        listView.setEnabled(true);

                        // Resetting isFinish and isEmpty lets paging resume after an earlier last
                        // page.
                        isFinish = false;
                        isEmpty = false;
                    }
                    params.put("access_token", accessToken);
                    params.put("user_id", AppSettings.getCurrentUserId());
                    params.put("order_by", EXPIRY);
                    params.put("order", "asc");
                    params.put("page", String.valueOf(page));

                    RestClient.get().getCouponList(params)
                    .enqueue(new Callback<ResponseWrapper<List<Coupon>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Coupon>>> call, Response<ResponseWrapper<List<Coupon>>> response) {
                            // The spinner is stopped before the isAdded check.
                            refreshList.setRefreshing(false);

                            // Responses that arrive after the fragment is detached are ignored.
                            if (!isAdded()) {
                                return;
                            }
                            isLoading = false;

                            if(response.isSuccessful() && (response.body() != null)){
                                ResponseWrapper<List<Coupon>> couponsResponseWrapper = response.body();
                                List<Coupon> coupons = couponsResponseWrapper.getData();

                                if (!Utility.isEmpty(coupons)) {
                                    for (Coupon coupon : coupons) {
                                        // Each coupon gets a display expiry formatted from
                                        // discountRedeemExpireAt, which the adapter's dropdown
                                        // rows show.
                                        coupon.expiryDateDisplay = AppSettings.parseDateToNice(getActivity(), coupon.discountRedeemExpireAt);
                                        list.add(coupon);
                                    }
                                    // A page of fewer than 10 coupons counts as the last one. For
                                    // example, 7 items end paging, while exactly 10 allow another
                                    // request, which may come back empty and then sets isFinish.
                                    if(coupons.size() < 10) isFinish = true;

                                    if(Utility.isEmpty(getActivity())) return;

                                    // The adapter is notified on the UI thread.
                                    getActivity().runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    );
                                }
                                else {
                                    isFinish = true;
                                }
                            }else{
                                // An unsuccessful response also stops paging until the next
                                // clearing load resets isFinish.
                                isFinish = true;
                                if(!Utility.getInstance().isNetworkAvailable()){
                                    running = false;
                                }
                            }

                            // The empty state appears only when nothing at all has been loaded, so
                            // a failed later page keeps the existing rows.
                            if(Utility.isEmpty(list)){
                                isEmpty = true;
                                displayEmptyState();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Coupon>>> call, Throwable t) {
                            if (!isAdded()) {
                                return;
                            }
                            if(t != null){
                                t.printStackTrace();
                            }else{
                                Timber.d("throwable is NULL");
                            }
                            isLoading = false;
                            refreshList.setRefreshing(false);
                            isFinish = true;

                            if(Utility.isEmpty(list)){
                                isEmpty = true;
                                displayEmptyState();
                            }
                            if(!Utility.getInstance().isNetworkAvailable()){
                                running = false;
                            }
                        }
                    });
                }
            }
            @Override
            public void failure(String msg) {
                isLoading = false;
                // Undoes the scroll-triggered page increment so the same page is requested next
                // time.
                if(!clear) page--;
                refreshList.setRefreshing(false);

                Timber.d("Failure to get access token: " + msg);
            }
        });
    }

    /**
     * Shows the fixed no-promo text and hides both action buttons inside the empty box.
     */
    private void displayEmptyState() {
        // updating text to text view
        emptyBox.setVisibility(View.VISIBLE);
        emptyText.setText("No promo code available.");
        emptyButton.setVisibility(View.GONE);
        learnMore.setVisibility(View.GONE);
    }

    /**
     * Wired to the discover button by the view binding. displayEmptyState hides that button.
     */
    @OnClick(R.id.discover_btn) public void onButtonClick() {
        EventBus.getDefault().post(new SendToRedeemFormEvent());
    }
}
