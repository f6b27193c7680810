/*
 * Shows a paged list of the user's coupons beneath a header that holds a redeem-code field and the
 * remaining credit balance, with swipe to refresh. onCreateView reads the arguments, builds the
 * header and footer spinner through setupListView, and starts the credit fetch. loadCoupons is
 * called by the swipe refresh, the scroll listener, onResume and onActivityResult. These callers
 * share page, isLoading and isFinish: isLoading blocks overlapping requests, including redeem, and
 * isFinish stops paging. Redeeming a code posts the coupon as a sticky event and opens
 * WelcomeActivity with request code 72; tapping a coupon in return mode posts it and finishes the
 * activity.
 */
package com.priviro.services.home.customer.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.CouponRedeemedEvent;
import com.priviro.services.home.customer.account.wallet.promo.CouponAdapter;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Wallet;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.FontText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentCouponsCredits extends Fragment implements View.OnClickListener {

    @BindView(R.id.list)
    ListView listView;
    @BindView(R.id.empty_box)
    View emptyBox;
    /**
     * Inflated by setupListView; the redeem field, button, progress and credit views are all
     * looked up inside it.
     */
    private View header;
    private EditText redeem;
    private Button redeemBtn;
    private ProgressBar redeemProgress;

    @BindView(R.id.refresh)
    SwipeRefreshLayout refreshList;
    private CouponAdapter adapter;
    /**
     * Shared with CouponAdapter; the field outlives the view, so a recreated view reuses already
     * loaded coupons instead of fetching them again.
     */
    private ArrayList<Coupon> list;
    /**
     * Page number sent to the server, reset to 1 by a clearing load and raised by one before each
     * scroll-triggered load.
     */
    private int page;
    /**
     * toReturn and toBook come from the arguments; toLoad is read and cleared in onResume.
     */
    private boolean toReturn, isFinish, isLoading, toBook, toLoad;
    /**
     * Sent as only_coupon_type with both the list and the redeem requests; it is empty when the
     * argument is absent.
     */
    private String couponType;

    /**
     * Footer spinner shown only while a further page is being appended to a non-empty list.
     */
    private ProgressBar progress;
    private LinearLayout progressBox;

    private FontText creditsRemainingText;
    private FontText creditsRemainingValue;

    /**
     * Cleared when a coupon request ends without network and never set back to true here; once
     * false, loadCoupons no longer turns on the swipe spinner.
     */
    volatile boolean running = true;

    /**
     * Reads the bundle keys toReturn, action, only_coupon_type and redeem when the view is
     * created.
     */
    public static FragmentCouponsCredits create(Bundle b) {
        FragmentCouponsCredits fragments = new FragmentCouponsCredits();
        fragments.setArguments(b);
        return fragments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on each view creation so a flag left over from the previous view cannot block the
        // first load.
        isLoading = false;
        setHasOptionsMenu(true);

        Bundle b = getArguments();
        if (b != null) {
            toReturn = b.getBoolean("toReturn");
            if (b.containsKey("action")) {
                String action = b.getString("action");
                // toBook is true only when action is exactly "book"; it makes a request-72 result
                // finish the host activity without reloading.
                toBook = action != null && action.equals("book");
            }
            if (b.containsKey("only_coupon_type")) {
                couponType = b.getString("only_coupon_type");
            } else {
                couponType = "";
            }
        }

        getActivity().setTitle(R.string.my_coupons);

        View root = inflater.inflate(R.layout.frame_coupons, container, false);
        ButterKnife.bind(this, root);
        refreshList.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.pink500));
        // A swipe reloads coupons from page 1 and refreshes the credit balance.
        refreshList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCoupons(true);
                loadCredits();
            }
        });

        // The footer is built first because setupListView adds it to the list.
        progressBox = new LinearLayout(getActivity());
        progressBox.setGravity(Gravity.CENTER);
        progress = new ProgressBar(getActivity());
        progressBox.addView(progress);

        // Must run before the header lookups below, since setupListView inflates the header.
        setupListView(inflater);

        redeemProgress = header.findViewById(R.id.progress);
        redeem = header.findViewById(R.id.code);
        if (b!=null) {
            // Prefills the code field from the "redeem" argument, or leaves it empty.
            redeem.setText(b.getString("redeem", ""));
        }

        redeem.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            int flag = 0;
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (flag == 0) {
                    flag++;
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        creditsRemainingText = header.findViewById(R.id.textv_credits_remaining);
        creditsRemainingValue = header.findViewById(R.id.textv_credits_remaining_value);

        // Credits are fetched on every view creation, independently of the coupon list.
        loadCredits();

        redeemBtn = header.findViewById(R.id.redeemBtn);
        redeemBtn.setOnClickListener(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads from page 1 once, when toLoad was set while the fragment was away.
        if (toLoad) {
            toLoad = false;
            loadCoupons(true);
        }
    }

    private void setupListView(LayoutInflater inflater) {
        if (list == null) {
            list = new ArrayList<>();
        }

        // Inflated against the list for layout parameters but not attached; addHeaderView attaches
        // it.
        header = inflater.inflate(R.layout.list_coupon_header, listView, false);

        adapter = new CouponAdapter(getActivity(), 0, list, true, Glide.with(this));
        // Header and footer are added as non-selectable rows before setAdapter, which shifts
        // adapter positions by one.
        listView.addHeaderView(header, null, false);
        listView.addFooterView(progressBox, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // Position 0 is the header, so row 1 maps to list index 0.
                pos = pos - 1;
                if (toReturn) {
                    // Posted sticky so a listener registered later still receives the chosen
                    // coupon after this activity finishes.
                    CouponRedeemedEvent couponRedeemedEvent = new CouponRedeemedEvent(list.get(pos));
                    EventBus.getDefault().postSticky(couponRedeemedEvent);

                    getActivity().finish();
                }
            }

        });

        // An empty list triggers the first load; a list restored with every page already fetched
        // just hides the spinners and clears isLoading.
        if (list.size() == 0) {
            loadCoupons(true);
        } else if (isFinish) {
            isLoading = false;
            progress.setVisibility(View.GONE);
            refreshList.setRefreshing(false);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads ahead when the first visible row is within ten rows of the last full
                // screen. For example, with 25 rows and 8 visible, paging starts once row 7 is
                // first visible; with 12 rows and 12 visible the threshold is -10, so any scroll
                // qualifies.
                if ((firstVisibleItem >= totalItemCount - visibleItemCount - 10)) {
                    // Load more coupons
                    if (!isFinish && !isLoading) {
                        // The page is raised before the request; if no token is obtained,
                        // loadCoupons lowers it again.
                        page++;
                        loadCoupons(false);
                    }
                }
            }
        });
    }

    /**
     * Shows the credits label once a token is obtained and hides it on any failure; the value text
     * is only set when the wallet arrives non-empty.
     */
    private void loadCredits() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accToken) {

                creditsRemainingText.setVisibility(View.VISIBLE);

                RestClient.get().getCredits(accToken, AppSettings.getCurrentUserId()).enqueue(new Callback<ResponseWrapper<Wallet>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Wallet>> call, Response<ResponseWrapper<Wallet>> response) {
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                Wallet wallet = response.body().getData();
                                if (!Utility.isEmpty(wallet)) {
                                    String creditsRemaining = wallet.creditsRemainingDisplay;
                                    creditsRemainingValue.setText(creditsRemaining);
                                }
                            } else {
                                creditsRemainingText.setVisibility(View.GONE);
                                Utility.displayErrors(getActivity(), response, true);
                            }
                        } else {
                            creditsRemainingText.setVisibility(View.GONE);
                            // An empty response falls back to the generic error display.
                            Utility.displayErrors(getActivity(), null, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Wallet>> call, Throwable t) {
                        creditsRemainingText.setVisibility(View.GONE);
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                            AppSettings.onFailure(getActivity(), 0, null, null, t, true);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                creditsRemainingText.setVisibility(View.GONE);
                Timber.d("Failure to get access token: " + msg);
            }
        });
    }

    /**
     * With clear true, empties the list and fetches page 1; otherwise appends the page held in
     * page. The isLoading check happens after the token arrives, so a call made while a request is
     * in flight is dropped, even a clearing one.
     */
    public void loadCoupons(final boolean clear) {
        final Map<String, String> params = new VaniHashMap<>();

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accToken) {
                if (!isLoading) {
                    isLoading = true;

                    // Posted so the refresh indicator is switched on after the layout is ready,
                    // and only while running is still true.
                    refreshList.post(new Runnable() {
                        @Override
                        public void run() {
                            if (running) {
                                refreshList.setRefreshing(true);
                            }
                        }
                    });

                    // Old rows are removed and the adapter is told at once, so they vanish before
                    // the new page arrives.
                    if (clear) {
                        listView.setEnabled(false);
                        list.clear();
                        adapter.notifyDataSetChanged();
                        listView.setEnabled(true);

                        page = 1;
                        isFinish = false;
                    }

                    if (list.size() > 0) {
                        progress.setVisibility(View.VISIBLE);
                    } else {
                        progress.setVisibility(View.GONE);
                    }

                    params.put("user_id", AppSettings.getCurrentUserId());
                    params.put("access_token", accToken);
                    params.put("only_coupon_type", couponType);
                    params.put("page", String.valueOf(page));

                    RestClient.get().getCouponList(params).enqueue(new Callback<ResponseWrapper<List<Coupon>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Coupon>>> call, Response<ResponseWrapper<List<Coupon>>> response) {
                            // Results that arrive after the fragment is detached are ignored, so
                            // no views are touched then.
                            if (isAdded()) {
                                isLoading = false;
                                refreshList.setRefreshing(false);

                                if (response.isSuccessful() && response.body() != null) {
                                    ResponseWrapper<List<Coupon>> couponsResponseWrapper = response.body();
                                    List<com.priviro.services.model.Coupon> coupons = couponsResponseWrapper.getData();
                                    if (coupons != null && !coupons.isEmpty()) {
                                        for (Coupon coupon : coupons) {
                                            // The readable expiry text is computed once per
                                            // coupon, when it arrives.
                                            coupon.expiryDateDisplay = AppSettings.parseDateToNice(getActivity(), coupon.discountRedeemExpireAt);
                                            list.add(coupon);
                                        }
                                        // A page of fewer than 10 coupons marks the end; for
                                        // example, 4 coupons on page 3 set isFinish and scrolling
                                        // stops loading. A final page of exactly 10 needs one more
                                        // request that returns nothing.
                                        if (coupons.size() < 10) {
                                            isFinish = true;
                                        }

                                        adapter.notifyDataSetChanged();
                                    } else {
                                        isFinish = true;
                                    }
                                } else {
                                    // A failed response also ends paging until a clearing load
                                    // resets isFinish.
                                    isFinish = true;
                                    if(!Utility.getInstance().isNetworkAvailable()) {
                                        running = false;
                                    }
                                }

                                progress.setVisibility(View.GONE);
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
                                progress.setVisibility(View.GONE);
                                refreshList.setRefreshing(false);
                                isFinish = true;

                                if(!Utility.getInstance().isNetworkAvailable()) {
                                    running = false;
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void failure(String msg) {
                // Without a token no request was sent; the page raised by the scroll listener is
                // undone, while a clearing load leaves page unchanged.
                isLoading = false;
                if (!clear) page--;
                progress.setVisibility(View.GONE);
                refreshList.setRefreshing(false);

                Timber.d("Failure to get access token: " + msg);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        // Opens WelcomeActivity with type and request code 42; an OK result reloads the list in
        // onActivityResult.
        if (item.getItemId() == R.id.action_add) {
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            i.putExtra("type", 42);
            startActivityForResult(i, 42);
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.v("iddqd", "iddqd");

        // Only OK results act. Request 72 in booking mode passes the data to the host activity and
        // finishes without reloading. In return mode the activity finishes but the list is still
        // reloaded.
        if (resultCode == Activity.RESULT_OK) {
            if (toBook && requestCode == 72) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                return;
            }
            if (toReturn) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }

            loadCoupons(true);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.redeemBtn:
                // Shares isLoading with loadCoupons, so a redeem is ignored while a coupon page is
                // loading, and paging waits while a redeem is in flight.
                if (!isLoading) {
                    AppSettings.hasAccess(getActivity(), new HasAccessCallback() {
                        @Override
                        public void done(boolean hasAccess) {
                            if (hasAccess) {
                                AppSettings.getAccessToken(new GetTokenCallback() {
                                    @Override
                                    public void success(final String accToken) {
                                        // isLoading is set before the code is checked; an empty
                                        // code clears it again without sending a request.
                                        isLoading = true;
                                        final String getCode = redeem.getText().toString().trim();

                                        if (getCode.length() > 0) {
                                            // The field and button stay locked, with the spinner
                                            // shown, until a response, failure or token error
                                            // restores them.
                                            redeem.clearFocus();
                                            redeem.setEnabled(false);
                                            redeemBtn.setVisibility(View.GONE);
                                            redeemProgress.setVisibility(View.VISIBLE);
                                            AppSettings.closeKeyboard(getActivity());

                                            final HashMap<String, String> params = new VaniHashMap<>();
                                            params.put("user_id", AppSettings.getCurrentUserId());
                                            params.put("access_token", accToken);
                                            params.put("code", getCode);
                                            params.put("only_coupon_type", couponType);

                                            RestClient.get().redeemCoupon(params).enqueue(new Callback<ResponseWrapper<Coupon>>() {
                                                @Override
                                                public void onResponse(Call<ResponseWrapper<Coupon>> call, Response<ResponseWrapper<Coupon>> response) {
                                                    // Both the response and failure paths restore the
                                                    // form before handling the result.
                                                    if (isAdded()) {
                                                        isLoading = false;
                                                        redeem.setEnabled(true);
                                                        redeem.setFocusableInTouchMode(true);
                                                        redeem.setFocusable(true);
                                                        redeemBtn.setVisibility(View.VISIBLE);
                                                        redeemProgress.setVisibility(View.GONE);

                                                        if (!Utility.isEmpty(response)) {
                                                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                                                Coupon coupon  = response.body().getData();
                                                                try {
                                                                    // On success the field is cleared, the coupon is
                                                                    // posted sticky, serialized to JSON for the "json"
                                                                    // extra with toBook set, credits are refreshed, and
                                                                    // WelcomeActivity starts with request 72. A
                                                                    // serialization error shows the unknown-error toast
                                                                    // after the event has already been posted.
                                                                    redeem.setText("");
                                                                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                                                                    i.putExtra("type", 72);
                                                                    CouponRedeemedEvent couponRedeemedEvent = new CouponRedeemedEvent(coupon);
                                                                    EventBus.getDefault().postSticky(couponRedeemedEvent);
                                                                    String couponJson = Utility.getObjectMapper().writeValueAsString(coupon);
                                                                    Timber.d("Coupon JSON: " + couponJson);
                                                                    i.putExtra("json", couponJson);
                                                                    i.putExtra("toBook", true);

                                                                    loadCredits();

                                                                    Map<String, String> param = new VaniHashMap<>();
                                                                    param.put("code", getCode);
                                                                    startActivityForResult(i, 72);
                                                                } catch (Exception e) {
                                                                    Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                                                                }
                                                            } else {
                                                                Utility.displayErrors(getActivity(), response, true);
                                                            }
                                                        } else {
                                                            Utility.displayErrors(getActivity(), null, true);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<ResponseWrapper<Coupon>> call, Throwable t) {
                                                    if (isAdded()) {
                                                        isLoading = false;
                                                        redeem.setEnabled(true);
                                                        redeem.setFocusableInTouchMode(true);
                                                        redeem.setFocusable(true);
                                                        redeemBtn.setVisibility(View.VISIBLE);
                                                        redeemProgress.setVisibility(View.GONE);

                                                        if (!Utility.isEmpty(t)) {
                                                            t.printStackTrace();
                                                            Utility.displayErrors(getActivity(), null, t, false);
                                                        }
                                                    }
                                                }
                                            });
                                        } else {
                                            isLoading = false;
                                        }
                                    }

                                    @Override
                                    public void failure(String msg) {
                                        // Token failure restores the form exactly as a finished
                                        // request does.
                                        isLoading = false;
                                        redeemProgress.setVisibility(View.GONE);

                                        redeem.setEnabled(true);
                                        redeem.setFocusableInTouchMode(true);
                                        redeem.setFocusable(true);
                                        redeemBtn.setVisibility(View.VISIBLE);

                                        Timber.d("Failed to get access token: " + msg);
                                    }
                                });
                            }
                        }
                    });
                }
                break;

        }
    }
}
