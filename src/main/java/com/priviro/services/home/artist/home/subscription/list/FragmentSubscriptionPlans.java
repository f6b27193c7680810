/*
 * Shows the professional user's available subscription plans as a horizontal, snapping list of
 * cards and drives the purchase flow from it. Once the view exists it binds views, registers on
 * the EventBus, builds the list and then fetches the plans with an access token. Before the
 * adapter shows the plans, each one is tagged as an upgrade or a downgrade using slug lists stored
 * in user preferences. A subscribe click on a card arrives here as an event, fetches a price
 * estimate and opens the payment screen built by paymentIntent. When a payment finishes, sticky
 * tab-switch and plan-update events are posted and MainActivity is started again.
 */
package com.priviro.services.home.artist.home.subscription.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.FinishSubscriptionPayEvent;
import com.priviro.services.event.FinishSubscriptionUpgradeEvent;
import com.priviro.services.event.ScrollToBusinessEvent;
import com.priviro.services.event.SubscribeBtnClickEvent;
import com.priviro.services.event.SwitchToBusinessTabEvent;
import com.priviro.services.event.UpdatePlanEvent;
import com.priviro.services.home.artist.MainActivity;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.AddOnsEstimate;
import com.priviro.services.model.AvailableProfessionalPlans;
import com.priviro.services.model.PlanEstimate;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSubscriptionPlans extends Fragment {

    /**
     * Both views are bound by ButterKnife in onViewCreated, so they are null before that call.
     */
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    private SubscriptionPlanAdapter mAdapter;
    /**
     * This is the same list instance that setupRecyclerView hands to the adapter; populatePlanList
     * appends to it, and setData passes it back to the adapter.
     */
    private List<AvailableProfessionalPlans> planList;

    /**
     * Posted by a card's button only when no plan slug is stored for the user; it carries the slug
     * of the tapped card.
     */
    @Subscribe
    public void onClickSubscribeBtn(SubscribeBtnClickEvent event) {
        if(!Utility.isEmpty(event)) {
            getPriceEstimate(event.planSlug);
        }
    }

    @Subscribe
    public void onFinishAddOnsPayment(FinishSubscriptionPayEvent event) {
        if(!Utility.isEmpty(event)) {
            // The events are posted sticky, before MainActivity starts, so they are still held
            // when the new activity registers. Finishing the current activity keeps back
            // navigation from returning to this screen.
            EventBus.getDefault().postSticky(new SwitchToBusinessTabEvent());
            EventBus.getDefault().postSticky(new UpdatePlanEvent());
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Subscribe
    public void onFinishUpgradePayment(FinishSubscriptionUpgradeEvent event) {
        if(!Utility.isEmpty(event)) {
            // The same as after an add-ons payment, except that this activity is not finished
            // directly: NEW_TASK together with CLEAR_TASK removes the whole task, so MainActivity
            // becomes its only activity.
            EventBus.getDefault().postSticky(new SwitchToBusinessTabEvent());
            EventBus.getDefault().postSticky(new UpdatePlanEvent());
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Subscribe
    public void scrollToBusiness(ScrollToBusinessEvent event) {
        if(!Utility.isEmpty(event)) {
            // Position 2 is the third card. This smooth scroll only helps once the plans are
            // loaded; a sticky copy of the event that arrives before the data is handled in
            // getAvailablePlans.
            recyclerView.smoothScrollToPosition(2);
        }
    }

    public static Fragment create(Bundle args) {
        Fragment fragmentTransaction = new FragmentSubscriptionPlans();
        fragmentTransaction.setArguments(args);
        return fragmentTransaction;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frame_subscription_plans, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: the views must be bound before setupRecyclerView touches
        // recyclerView, and the adapter must exist before the plans response calls
        // mAdapter.setData. Registration here is paired with unregister in onDestroyView.
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        setupRecyclerView();
        getAvailablePlans();
    }

    private void setupRecyclerView() {
        planList = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        // Each card is the screen width divided by 1.3, so on a 1080 px wide screen a card is
        // about 830 px, which leaves part of the next card visible.
        mAdapter = new SubscriptionPlanAdapter(getContext(), planList, AppSettings.getWidth(getContext()) / 1.3F);
        // The 32 passed to getPixel is converted to pixels for the spacing between cards.
        SubscriptionCardItemDecoration itemDecoration = new SubscriptionCardItemDecoration((int) AppSettings.getPixel(getContext(), 32));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(mAdapter);
        // The snap helper settles the list on the nearest card after a fling.
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    private void getAvailablePlans() {
        // The token is obtained first, and the request is only sent from its success callback. The
        // progress bar is hidden on every outcome, whether the response succeeds, fails or the
        // token cannot be fetched.
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getAvailablePlans(accessToken, AppSettings.getCurrentProUserId()).enqueue(new Callback<ResponseWrapper<List<AvailableProfessionalPlans>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<AvailableProfessionalPlans>>> call, Response<ResponseWrapper<List<AvailableProfessionalPlans>>> response) {
                        // The response can arrive after the fragment has been detached; this check
                        // skips touching views and the context in that case.
                        if(isAdded()) {
                            progressBar.setVisibility(View.GONE);
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    populatePlanList(response.body().getData());
                                    mAdapter.setData(planList);
                                    // The sticky scroll request is only consumed after the items
                                    // exist, because scrolling to position 2 in an empty list does
                                    // nothing. It is then removed so it does not apply again on a
                                    // later load.
                                    ScrollToBusinessEvent event = EventBus.getDefault().getStickyEvent(ScrollToBusinessEvent.class);
                                    if (!Utility.isEmpty(event)) {
                                        recyclerView.scrollToPosition(2);
                                        EventBus.getDefault().removeStickyEvent(event);
                                    }
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<AvailableProfessionalPlans>>> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                progressBar.setVisibility(View.GONE);
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getContext(), null, t, true);
            }
        });
    }

    private void populatePlanList(List<AvailableProfessionalPlans> data) {
        // Each preference holds a JSON array of plan slugs; a missing value leaves the matching
        // list empty.
        String downgradableJsonList = AppSettings.SPFUser.getList("downgradable_to_slugs", null);
        String upgradableJsonList = AppSettings.SPFUser.getList("upgradable_to_slugs", null);
        List<String> downgradableSlugList = new ArrayList<>();
        List<String> upgradableSlugList = new ArrayList<>();
        Gson gson = new Gson();
        if(!Utility.isEmpty(downgradableJsonList)) {
            String[] downgradableItems = gson.fromJson(downgradableJsonList, String[].class);
            // Arrays.asList returns a fixed-size list, which is fine here because the list is only
            // iterated.
            downgradableSlugList = Arrays.asList(downgradableItems);
        }
        if(!Utility.isEmpty(upgradableJsonList)) {
            String[] upgradableItems = gson.fromJson(upgradableJsonList, String[].class);
            upgradableSlugList = Arrays.asList(upgradableItems);
        }
        // The downgrade flag takes priority: a slug found in both lists is marked as a downgrade
        // only. For example, with downgradable ["basic"] and upgradable ["pro", "basic"], basic
        // becomes a downgrade, pro becomes an upgrade, and any other plan gets neither flag.
        for(AvailableProfessionalPlans plan : data) {
            for(String downgradeSlug : downgradableSlugList) {
                if(plan.slug.equals(downgradeSlug)) {
                    plan.downgrade = true;
                    break;
                }
            }
            if(!plan.downgrade) {
                for(String upgradeSlug : upgradableSlugList) {
                    if (plan.slug.equals(upgradeSlug)) {
                        plan.upgrade = true;
                        break;
                    }
                }
            }
            // Every plan is appended whatever its flags; the flags only change how the adapter
            // draws its button.
            planList.add(plan);
        }
    }

    private void getPriceEstimate(final String planSlug) {
        // This follows the same token-then-request pattern as getAvailablePlans, but shows no
        // progress bar. On success it opens the payment screen straight away.
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getPlanEstimate(accessToken, AppSettings.getCurrentProUserId(), planSlug).enqueue(new Callback<ResponseWrapper<PlanEstimate>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<PlanEstimate>> call, Response<ResponseWrapper<PlanEstimate>> response) {
                        // This guards startActivity and getContext against a response that arrives
                        // after the fragment has been detached.
                        if(isAdded()) {
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    PlanEstimate planEstimate = response.body().getData();
                                    startActivity(paymentIntent(getContext(), planEstimate));
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<PlanEstimate>> call, Throwable t) {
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

    /** The payment screen (WelcomeActivity type 114) for a plan's estimate: the plan, any credits used, and the total. */
    public static Intent paymentIntent(Context context, PlanEstimate planEstimate) {
        // The rows are built in display order: a plan row, then a credits row only when
        // creditsToUse is above zero, then a total row. With creditsToUse 0 the screen gets 2
        // rows; with 5 it gets 3.
        List<AddOnsEstimate.AddOnsSlugs> addOnsSlugs = new ArrayList<>();
        AddOnsEstimate.AddOnsSlugs planPayment = new AddOnsEstimate.AddOnsSlugs();
        planPayment.title = planEstimate.billingCycleDisplay;
        planPayment.planName = planEstimate.title;
        planPayment.durationDisplay = planEstimate.durationMultiplierDisplay;
        // The plan row shows the full price before any credits are applied. The credits row
        // repeats that price as its subtotal, while the total row carries priceCharge instead.
        planPayment.priceChargeDisplay = planEstimate.totalPriceDisplay;
        addOnsSlugs.add(planPayment);
        if (planEstimate.creditsToUse > 0) {
            AddOnsEstimate.AddOnsSlugs subtotal = new AddOnsEstimate.AddOnsSlugs();
            subtotal.type = 4;
            subtotal.creditsToUseDisplay = planEstimate.creditsToUseDisplay;
            subtotal.subtotal = planEstimate.totalPriceDisplay;
            addOnsSlugs.add(subtotal);
        }
        AddOnsEstimate.AddOnsSlugs totalPayment = new AddOnsEstimate.AddOnsSlugs();
        totalPayment.title = context.getString(R.string.add_on_total_payment);
        // The total row keeps both the raw charge and its display string.
        totalPayment.priceCharge = planEstimate.priceCharge;
        totalPayment.priceChargeDisplay = planEstimate.priceChargeDisplay;
        totalPayment.type = 1;
        addOnsSlugs.add(totalPayment);
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("type", 114);
        intent.putExtra("slugs_to_buy", planEstimate.slug);
        // The cast is to ArrayList, which addOnsSlugs is at runtime because it was created as one
        // above.
        intent.putParcelableArrayListExtra("slugs", (ArrayList<? extends Parcelable>) addOnsSlugs);
        intent.putExtra("title", context.getString(R.string.frame_title_add_ons_payment_details));
        return intent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This mirrors the register call in onViewCreated, so events stop reaching the fragment
        // once its views are gone.
        EventBus.getDefault().unregister(this);
    }

}
