/*
 * Shows the signed-in user's deal coupons in a vertical list that loads one page at a time from
 * the coupon endpoint and supports pull-to-refresh. onCreateView wires the list, the scroll
 * listener, the tap handler and the refresh gesture, then starts the first load. loadDeals is the
 * single fetch path: it gets an access token, requests a page and appends the results. It
 * coordinates with the scroll listener through the shared page, isLoading and isLastPage fields.
 * Sticky event-bus events, received between onStart and onStop, show payment or refund toasts and
 * force a reload from page one.
 */
package com.priviro.services.home.customer.account.wallet.offers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.event.RefreshDealsEvent;
import com.priviro.services.event.ShowToastEvent;
import com.priviro.services.home.helpermodals.FragmentHelperModal;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.InstructionsModel;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.util.VerticalSpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentDeals extends Fragment{
    private Context context;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.empty_box)
    RelativeLayout emptyBox;
    /**
     * Backing list handed to the adapter; the loader appends to it and clears it in place rather
     * than replacing it.
     */
    List<Coupon> dealsList;
    DealsAdapter adapter;
    /**
     * Number of the last requested page. It is incremented before each request and decremented
     * when that request fails, so the next attempt asks for the same page. For example, pages 1
     * and 2 are loaded, the request for 3 fails, page drops back to 2, and the next scroll asks
     * for 3 again.
     */
    private int page;
    /**
     * Set for the whole time a request is in flight, so scrolling and refresh events cannot start
     * an overlapping request.
     */
    private boolean isLoading;
    /**
     * Set once the server returns an empty page; it stops scroll-driven loads until a clearing
     * reload resets it.
     */
    private boolean isLastPage;
    /**
     * Used only as the minimum item count before scroll paging starts, so a list of fewer than 10
     * items never requests more pages by scrolling.
     */
    private static final int PAGE_SIZE = 10;
    LinearLayoutManager manager;
    /**
     * Sent as the deal_coupon parameter on every coupon request.
     */
    private static final String DEAL_COUPON = "1";

    /**
     * Because the subscription is sticky, an event posted while the fragment is stopped is
     * delivered when it registers in onStart. Removing the event afterwards makes each toast
     * appear only once. The refund toast puts the amount between two string resources.
     */
    @Subscribe(sticky = true)
    public void showToastEvent(ShowToastEvent event) {
        if (!Utility.isEmpty(event)) {
            if(event.showRefundToast) {
                Toast.makeText(context, getString(R.string.deal_refunded) + " "
                        + event.amount + " " + getString(R.string.to_your_amount), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, getString(R.string.payment_successful), Toast.LENGTH_LONG).show();
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true)
    public void refreshDealsEvent(RefreshDealsEvent event) {
        if(!Utility.isEmpty(event)) {
            // The sticky event is removed before the reload check, so if a load is already running
            // the refresh is dropped, not queued.
            EventBus.getDefault().removeStickyEvent(event);
            if(!isLoading) {
                loadDeals(true);
            }
        }
    }

    public static Fragment create() {
        return new FragmentDeals();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for toasts, intents, the adapter and pixel conversion.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deals_layout, container, false);
        ButterKnife.bind(this, view);

        emptyBox.setVisibility(View.GONE);

        // A new list is created only when the current one is empty, so items already held are
        // passed to the new adapter.
        if(Utility.isEmpty(dealsList)) {
            dealsList = new ArrayList<>();
        }

        adapter = new DealsAdapter(context, dealsList);
        recyclerView.setAdapter(adapter);
        // Spacing between items is 16 units converted to pixels by AppSettings.getPixel.
        VerticalSpacesItemDecoration itemDecoration = new VerticalSpacesItemDecoration((int) AppSettings.getPixel(context, 16));
        recyclerView.addItemDecoration(itemDecoration);
        manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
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

                // load the next page once the end of the list is visible
                if (!isLoading && !isLastPage && visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                    // The spinner change is posted, so it runs after the current scroll callback
                    // returns.
                    refreshLayout.post(new Runnable() {
                        @Override public void run() {
                            refreshLayout.setRefreshing(true);
                        }
                    });
                    loadDeals(false);
                 }
            }
        });

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Refunded deals ignore taps; only unrefunded ones open the detail screen.
                if(Utility.isEmpty(dealsList.get(position).refundedAt)) {
                    // Opens the OfferDetail screen with a props bundle; bookingId is added only
                    // when the coupon has been used in a booking.
                    Intent intent = new Intent(context, PriviroReactActivity.class);
                    Bundle props = new Bundle();
                    props.putString("offerId", dealsList.get(position).dealId);
                    props.putString("bookableCouponId", dealsList.get(position).id);

                    if(!Utility.isEmpty(dealsList.get(position).bookingIdUsedIn)) {
                        props.putString("bookingId", dealsList.get(position).bookingIdUsedIn);
                    }
                    intent.putExtra("bundle", props);
                    intent.putExtra("name", "OfferDetail");

                    // The analytics event reports the coupon's own id as offer_id, not its dealId.
                    HashMap<String, String> myMap = new VaniHashMap<>();
                    myMap.put("offer_id", dealsList.get(position).id);
                    myMap.put("view_name", "My Account Offer Listing");
                    Utility.sendEventTracking(getActivity(), "Screen - Offer Viewed", myMap);

                    context.startActivity(intent);
                }
            }
        });

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.pink500));

        // Shows the spinner for the initial load below; it is posted so it runs after the layout
        // is attached.
        refreshLayout.post(new Runnable() {
            @Override public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // Pull-to-refresh empties the list and restarts from page one.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                loadDeals(true);
            }
        });

        loadDeals(false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with unregistering in onStop; any pending sticky events are
        // delivered at this point.
        EventBus.getDefault().register(this);
    }

    @OnClick(R.id.learn_more_btn)
    public void displayHelperModal() {
        if(!Utility.isEmpty(context)) {
            FragmentHelperModal simpleHelperModal = FragmentHelperModal.create();
            simpleHelperModal.addInstruction(new InstructionsModel(getString(R.string.deal_helper_title_one), getString(R.string.deal_helper_desc_one), getString(R.string.next_btn), null));
            simpleHelperModal.addInstruction(new InstructionsModel(getString(R.string.deal_helper_title_two), getString(R.string.deal_helper_desc_two), getString(R.string.next_btn), null));
            simpleHelperModal.addInstruction(new InstructionsModel(getString(R.string.deal_helper_title_three), getString(R.string.deal_helper_desc_three), getString(R.string.awesome), null));

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.helper_fragment_container, simpleHelperModal);
            // Adding the transaction to the back stack lets the back button remove the help
            // overlay.
            fragmentTransaction.addToBackStack("helper_fragment");
            fragmentTransaction.commit();
        }
    }

    @OnClick(R.id.discover_btn)
    public void displayAllDeals() {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("type", 87);
        intent.putExtra("title", getString(R.string.featured_deals));
        startActivity(intent);
    }


    /**
     * With toClear set, the page counter resets to 0 and the list is emptied at once, before the
     * response arrives. The increment below then makes the request ask for page 1. The request
     * itself waits for the access token, which arrives asynchronously.
     */
    private void loadDeals(boolean toClear) {
        isLoading = true;
        if(toClear) {
            page = 0;
            isLastPage = false;
            dealsList.clear();
            adapter.notifyDataSetChanged();
        }

        page++;

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                HashMap<String, String> coupon_map = new VaniHashMap<>();
                coupon_map.put("access_token", accessToken);
                coupon_map.put("user_id", AppSettings.getCurrentUserId());
                coupon_map.put("deal_coupon", DEAL_COUPON);

                // page is read inside the token callback, so the request uses its value at that
                // moment.
                Call<ResponseWrapper<List<Coupon>>> coupons = RestClient.get().getCoupons(coupon_map, page, null);
                coupons.enqueue(new Callback<ResponseWrapper<List<Coupon>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Coupon>>> call, Response<ResponseWrapper<List<Coupon>>> response) {
                        // The loading flag and spinner are reset for every response before its
                        // content is checked.
                        isLoading = false;
                        refreshLayout.setRefreshing(false);
                        if(!Utility.isEmpty(response) && response.isSuccessful() && !Utility.isEmpty(response.body())) {
                            List<Coupon> deals = response.body().getData();
                            // An empty page marks the end of the data; page is not rolled back in
                            // this case.
                            if(Utility.isEmpty(deals)) {
                                isLastPage = true;
                            }

                            dealsList.addAll(deals);

                            // The empty box is shown only when nothing has accumulated across all
                            // pages.
                            if(!Utility.isEmpty(dealsList))  {
                                emptyBox.setVisibility(View.GONE);

                                if(!Utility.isEmpty(getActivity())) {
                                    // The adapter refresh runs on the UI thread and is skipped
                                    // when the fragment has no activity.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.setData(dealsList);
                                        }
                                    });
                                }
                            } else {
                                emptyBox.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // An unsuccessful or empty-bodied response rolls page back so the same
                            // page is requested again; this branch shows no error.
                            page--;
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Coupon>>> call, Throwable t) {
                        t.printStackTrace();
                        // A network failure gets the same rollback as a bad response, and the
                        // error is displayed as well.
                        isLoading = false;
                        page--;
                        refreshLayout.setRefreshing(false);
                        Utility.displayErrors(context, null, t, true);
                    }
                });
            }

            @Override
            public void failure(String message) {
                // If the token cannot be obtained, no request is made; the page counter still
                // rolls back and the message is shown as an error.
                isLoading = false;
                page--;
                refreshLayout.setRefreshing(false);
                Utility.displayErrors(context, null, new Throwable(message), true);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here stops event toasts and reloads from running while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this);
    }
}
