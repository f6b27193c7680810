/*
 * Lists the add-ons that change price when moving to another subscription plan, lets the user pick
 * which to buy, and opens the payment screen with a server price estimate. When the view is
 * created it reads the plan from the arguments, then fetches the current plan's add-ons and, only
 * after that succeeds, the target plan's add-ons. The two lists are merged into finalAddOnsList,
 * which the adapter shares. Clicking upgrade turns the checked rows into a comma-separated slug
 * list, may offer to keep paid add-ons that are enabled now, and requests the estimate.
 */
package com.priviro.services.home.artist.home.subscription.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.AddOns;
import com.priviro.services.model.AddOnsEstimate;
import com.priviro.services.model.PlanAddOns;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.UpgradePriceEstimate;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.view.PriviroDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSubscriptionUpgradeFeatureList extends Fragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.upgrade_button)
    Button upgradeBtn;

    /**
     * Built over the same finalAddOnsList object, so position i in its checkStates lines up with
     * finalAddOnsList.get(i) when the upgrade click is handled.
     */
    private UpgradeFeatureListAdapter mAdapter;
    private String upgradePlanSlug;
    private String upgradePlanTitle;
    /**
     * Starts true and is cleared by buildAddOnsList when any add-on shared by both plans still has
     * a price in the target plan; it is copied into the info row.
     */
    private boolean upgradeToHighestTier = true;

    /**
     * Rows shown by the adapter: one header row (type 0), one info row (type 1), and the type 2
     * and type 3 add-on rows chosen by buildAddOnsList.
     */
    private List<AddOns> finalAddOnsList;
    /**
     * Add-on groups returned for the user's current plan; each PlanAddOns holds its own
     * addOnsList.
     */
    private List<PlanAddOns> currentAddOnsList;
    /**
     * Add-on groups returned for the target plan named by upgradePlanSlug.
     */
    private List<PlanAddOns> upgradeAddOnsList;

    /**
     * Parallel comma-separated lists with the same order: the slugs and titles of add-ons that are
     * enabled now and still paid in the target plan. getDialogMessage splits both and pairs them
     * by index.
     */
    private String previouslyAddedSlugs;
    private String previouslyAddedTitle;

    /**
     * The Bundle must hold "plan_slug" and should hold "plan_title"; getPlanSlug reads both once
     * the view exists.
     */
    public static Fragment create(Bundle args) {
        FragmentSubscriptionUpgradeFeatureList fragment = new FragmentSubscriptionUpgradeFeatureList();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frame_subscription_upgrade, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(FragmentSubscriptionUpgradeFeatureList.this, view);
        // getPlanSlug also sets upgradePlanTitle as a side effect, so it has to run before
        // setButtonText, which formats that title into the button label.
        upgradePlanSlug = getPlanSlug();

        setButtonText();
        setupRecyclerView();
        // Starts the chain current add-ons, then target add-ons, then buildAddOnsList; until the
        // chain finishes the adapter shows the empty list created in setupRecyclerView.
        fetchCurrentPlanAddons();
    }

    @OnClick(R.id.upgrade_button)
    public void onClickUpgrade() {
        String newlyAddedTitle = "";
        String newAddedSlugs = "";

        HashMap<String, AddOns> newlyAddedFeatureMap = new HashMap<>();
        // Only rows whose check state equals 1 count as selected; their slugs are joined with
        // commas, so checking rows with slugs a and c gives "a,c".
        for(int i = 0; i < mAdapter.checkStates.size(); i++) {
            if(mAdapter.checkStates.get(i) == 1) {
                // Titles are joined with no separator, because the result is only tested for
                // emptiness in getDialogMessage.
                newlyAddedTitle += finalAddOnsList.get(i).title;
                if(newAddedSlugs.length() > 0) {
                    newAddedSlugs += ",";
                }
                newAddedSlugs += finalAddOnsList.get(i).slug;

                newlyAddedFeatureMap.put(finalAddOnsList.get(i).slug, finalAddOnsList.get(i));
            }
        }

        // A non-empty message means some add-on enabled now would be dropped, so the user is asked
        // whether to keep it before the estimate is requested.
        String dialogMessage = getDialogMessage(newlyAddedTitle, newlyAddedFeatureMap);
        if(!Utility.isEmpty(dialogMessage)) {
            final String finalNewAddedSlugs = newAddedSlugs;
            PriviroDialog.create(getContext())
                    .setTitle(getString(R.string.last_added_feature_dialog_title))
                    .setMessage(Html.fromHtml(String.format(getString(R.string.last_added_feature_dialog_description), dialogMessage)))
                    .setPositiveButton(getString(R.string.last_added_feature_dialog_positive_button_text), new PriviroDialog.OnClick() {
                        @Override
                        public void onClick(PriviroDialog dialog, View v) {
                            // With previous slugs "x,y" and new slugs "z", keeping gives "z,x,y";
                            // when nothing new was checked the comma is skipped and the result is
                            // just "x,y".
                            String slugsToBuy = finalNewAddedSlugs;
                            if(!Utility.isEmpty(slugsToBuy)) {
                                slugsToBuy += "," + previouslyAddedSlugs;
                            } else {
                                slugsToBuy += previouslyAddedSlugs;
                            }
                            dialog.dismiss();
                            getPriceEstimate(slugsToBuy);
                        }
                    })
                    .setNegativeButton(getString(R.string.last_added_feature_dialog_negative_button_text), new PriviroDialog.OnClick() {
                        @Override
                        public void onClick(PriviroDialog dialog, View v) {
                            dialog.dismiss();
                            // Declining requests the estimate only for the newly checked slugs,
                            // which is the empty string if nothing was checked.
                            getPriceEstimate(finalNewAddedSlugs);
                        }
                    }).show();
        } else {
            // No add-on enabled now is at risk, so the estimate uses the checked slugs as they
            // are.
            getPriceEstimate(newAddedSlugs);
        }
    }

    private String getDialogMessage(String newlyAddedTitle, HashMap<String, AddOns> newlyAddedFeatureMap) {
        String dialogMessage = "";
        // Builds an HTML list with one "<br>"-terminated line per previously enabled add-on the
        // user is about to lose. If nothing new was checked, every previous title is listed;
        // otherwise only those whose slug is missing from the checked map. Example: previous "x,y"
        // with titles "X,Y" and only z checked gives "X<br>Y<br>".
        if(!Utility.isEmpty(previouslyAddedSlugs)) {
            String[] lastAddedSlugs = previouslyAddedSlugs.split(",");
            String[] lastAddedFeatures = previouslyAddedTitle.split(",");

            for(int i = 0; i < lastAddedSlugs.length; i++) {
                if(!Utility.isEmpty(newlyAddedTitle)) {
                    if(!newlyAddedFeatureMap.containsKey(lastAddedSlugs[i])) {
                        dialogMessage += lastAddedFeatures[i] + "<br>";
                    }
                } else {
                    dialogMessage += lastAddedFeatures[i] + "<br>";
                }
            }
        }

        return dialogMessage;
    }

    private void setButtonText() {
        // The string resource receives upgradePlanTitle as its format argument, which is still
        // null if the arguments had no "plan_title".
        upgradeBtn.setText(String.format(getString(R.string.subscription_upgrade_button_text), upgradePlanTitle));
    }

    private void setupRecyclerView() {
        // Ensures all three lists exist before the adapter is built, so the adapter and
        // buildAddOnsList never start from a null list.
        if(Utility.isEmpty(currentAddOnsList)) {
            currentAddOnsList = new ArrayList<>();
        }

        if(Utility.isEmpty(upgradeAddOnsList)) {
            upgradeAddOnsList = new ArrayList<>();
        }

        if(Utility.isEmpty(finalAddOnsList)) {
            finalAddOnsList = new ArrayList<>();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new UpgradeFeatureListAdapter(getContext(), finalAddOnsList);
        recyclerView.setAdapter(mAdapter);

        // Spacing values of 16 and 12 are converted to pixels through AppSettings.getPixel before
        // being handed to the decoration.
        UpgradeFeatureListItemDecoration itemDecoration = new UpgradeFeatureListItemDecoration((int) AppSettings.getPixel(getContext(), 16F),
                (int) AppSettings.getPixel(getContext(), 12F));

        recyclerView.addItemDecoration(itemDecoration);
    }

    private String getPlanSlug() {
        Bundle b = getArguments();
        // Reads the plan title into the field and returns the slug, or null when the Bundle has no
        // "plan_slug".
        if (b.containsKey("plan_title")) {
            upgradePlanTitle = b.getString("plan_title");
        }

        if (b.containsKey("plan_slug")) {
            return b.getString("plan_slug");
        }

        return null;
    }

    private void getPriceEstimate(final String slugsToBuy) {
        // Stays visible until the estimate call answers, or until the token lookup fails.
        progressBar.setVisibility(View.VISIBLE);

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getUpgradePriceEstimate(accessToken, AppSettings.getCurrentProUserId(),
                        upgradePlanSlug, slugsToBuy).enqueue(
                        new Callback<ResponseWrapper<UpgradePriceEstimate>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<UpgradePriceEstimate>> call,
                                                   Response<ResponseWrapper<UpgradePriceEstimate>> response) {
                                // The reply can arrive after the fragment has left its activity;
                                // stopping here avoids getContext and getString on a detached
                                // fragment.
                                if (!isAdded()) {
                                    return;
                                }

                                progressBar.setVisibility(View.GONE);

                                if (Utility.isEmpty(response)) {
                                    return;
                                }

                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    UpgradePriceEstimate upgradePriceEstimate = response.body().getData();
                                    // Filled by populateAddOnsList with the display rows of the
                                    // payment breakdown, then passed as a parcelable list extra.
                                    List<AddOnsEstimate.AddOnsSlugs> addOnsSlugs = new ArrayList<>();

                                    populateAddOnsList(addOnsSlugs, upgradePriceEstimate);

                                    Intent intent = new Intent(getContext(), WelcomeActivity.class);
                                    intent.putExtra("type", 119);
                                    intent.putExtra("plan_to_upgrade", upgradePriceEstimate.planToUpgradeTitle);
                                    intent.putExtra("slugs_to_buy", slugsToBuy);
                                    intent.putExtra("plan_slug_to_upgrade", upgradePlanSlug);
                                    intent.putParcelableArrayListExtra("slugs", (ArrayList) addOnsSlugs);
                                    intent.putExtra("title", getString(R.string.frame_title_add_ons_payment_details));
                                    startActivity(intent);
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<UpgradePriceEstimate>> call, Throwable t) {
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

    private void populateAddOnsList(List<AddOnsEstimate.AddOnsSlugs> addOnsSlugs, UpgradePriceEstimate upgradePriceEstimate) {
        // Each purchase, then each refund, is followed by a type 2 separator row; the remove after
        // both loops drops the last separator. Example: two purchases and one refund give P, sep,
        // P, sep, R, sep, which becomes P, sep, P, sep, R. Refund rows put refundAmountDisplay in
        // the priceChargeDisplay slot.
        for(UpgradePriceEstimate.Purchases purchase : upgradePriceEstimate.purchaseList) {
            AddOnsEstimate.AddOnsSlugs purchaseItem = new AddOnsEstimate.AddOnsSlugs();
            purchaseItem.title = purchase.title;
            purchaseItem.durationDisplay = purchase.durationDisplay;
            purchaseItem.priceChargeDisplay = purchase.priceChargeDisplay;
            addOnsSlugs.add(purchaseItem);

            AddOnsEstimate.AddOnsSlugs dividerItem = new AddOnsEstimate.AddOnsSlugs();
            dividerItem.type = 2;
            addOnsSlugs.add(dividerItem);
        }

        for(UpgradePriceEstimate.Refunds refund : upgradePriceEstimate.refundList) {
            AddOnsEstimate.AddOnsSlugs refundItem = new AddOnsEstimate.AddOnsSlugs();
            refundItem.title = refund.title;
            refundItem.durationDisplay = refund.durationDisplay;
            refundItem.priceChargeDisplay = refund.refundAmountDisplay;
            addOnsSlugs.add(refundItem);

            AddOnsEstimate.AddOnsSlugs dividerItem = new AddOnsEstimate.AddOnsSlugs();
            dividerItem.type = 2;
            addOnsSlugs.add(dividerItem);
        }

        // Drop the trailing divider
        addOnsSlugs.remove(addOnsSlugs.size() - 1);

        // A type 4 row with the credits applied and the subtotal is added only when some credit is
        // used.
        if(upgradePriceEstimate.creditsToUse > 0) {
            AddOnsEstimate.AddOnsSlugs creditsAndSubtotal = new AddOnsEstimate.AddOnsSlugs();
            creditsAndSubtotal.creditsToUse = upgradePriceEstimate.creditsToUse;
            creditsAndSubtotal.creditsToUseDisplay = upgradePriceEstimate.creditsToUseDisplay;
            creditsAndSubtotal.subtotal = upgradePriceEstimate.totalPriceDisplay;
            creditsAndSubtotal.type = 4;
            addOnsSlugs.add(creditsAndSubtotal);
        }

        // The type 1 total row always follows, so it is last unless a credit refund row comes
        // after it.
        AddOnsEstimate.AddOnsSlugs totalPayment = new AddOnsEstimate.AddOnsSlugs();
        totalPayment.title = getString(R.string.add_on_total_payment);
        totalPayment.priceCharge = upgradePriceEstimate.priceToCharge;
        totalPayment.priceChargeDisplay = upgradePriceEstimate.priceToChargeDisplay;
        totalPayment.type = 1;
        addOnsSlugs.add(totalPayment);

        // A type 3 row for refunded credits is added only when creditsToRefund is positive.
        if(upgradePriceEstimate.creditsToRefund > 0) {
            AddOnsEstimate.AddOnsSlugs creditsRefund = new AddOnsEstimate.AddOnsSlugs();
            creditsRefund.creditsRefund = upgradePriceEstimate.creditsToRefundDisplay;
            creditsRefund.type = 3;
            addOnsSlugs.add(creditsRefund);
        }
    }

    /**
     * Gets an access token, then loads the current plan's add-ons. Errors from the token lookup,
     * the call or a failed response are shown through Utility.displayErrors, and the chain stops
     * there.
     */
    private void fetchCurrentPlanAddons() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(final String accessToken) {
                RestClient.get().getAddOns(AppSettings.getCurrentProUserId(), accessToken).enqueue(
                        new Callback<ResponseWrapper<List<PlanAddOns>>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<List<PlanAddOns>>> call, Response<ResponseWrapper<List<PlanAddOns>>> response) {
                                if (!isAdded()) {
                                    return;
                                }

                                if (Utility.isEmpty(response)) {
                                    return;
                                }

                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    currentAddOnsList = response.body().getData();
                                    // The same token is reused for the second request, which
                                    // starts only after currentAddOnsList is stored.
                                    fetchUpgradePlanAddOns(accessToken);
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<List<PlanAddOns>>> call, Throwable t) {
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

    /**
     * Loads the target plan's add-ons and, on success, merges them with the current ones. It is
     * reached only from the success path of fetchCurrentPlanAddons.
     */
    private void fetchUpgradePlanAddOns(String accessToken) {
        RestClient.get().getAddOnsForUpgrade(AppSettings.getCurrentProUserId(), accessToken, upgradePlanSlug).enqueue(
                new Callback<ResponseWrapper<List<PlanAddOns>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<PlanAddOns>>> call, Response<ResponseWrapper<List<PlanAddOns>>> response) {
                        if (!isAdded()) {
                            return;
                        }

                        if (Utility.isEmpty(response)) {
                            return;
                        }

                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                            upgradeAddOnsList = response.body().getData();
                            // Both currentAddOnsList and upgradeAddOnsList are filled at this
                            // point, which buildAddOnsList needs.
                            buildAddOnsList();
                        } else {
                            Utility.displayErrors(getContext(), response, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<PlanAddOns>>> call, Throwable t) {
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
    }

    /**
     * Compares every add-on slug of the current plan with the same slug in the target plan and
     * adds a row to finalAddOnsList for each one whose price differs in a way the user should see.
     * It also rebuilds the previously-added strings and clears upgradeToHighestTier where needed,
     * then adds the header and info rows, sorts the list and refreshes the adapter.
     */
    private void buildAddOnsList() {
        HashMap<String, AddOns> currentAddOnMap = new HashMap<>();
        HashMap<String, AddOns> upgradeAddOnMap = new HashMap<>();

        previouslyAddedTitle = "";
        previouslyAddedSlugs = "";

        // Groups are flattened into one slug-keyed map per plan; if a slug appears in more than
        // one group, the last one seen is kept.
        for(PlanAddOns planAddOn : currentAddOnsList) {
            for(int i = 0; i < planAddOn.addOnsList.size(); i++) {
                currentAddOnMap.put(planAddOn.addOnsList.get(i).slug, planAddOn.addOnsList.get(i));
            }
        }

        for(PlanAddOns planAddOn : upgradeAddOnsList) {
            for(int i = 0; i < planAddOn.addOnsList.size(); i++) {
                upgradeAddOnMap.put(planAddOn.addOnsList.get(i).slug, planAddOn.addOnsList.get(i));
            }
        }

        // Slugs only in the target plan are never listed, since the loop walks the current plan's
        // slugs and skips those missing from the upgrade map.
        for(String slug : currentAddOnMap.keySet()) {
            if(upgradeAddOnMap.get(slug) == null) {
                continue;
            }

            // Free in both plans means no change to show.
            if(currentAddOnMap.get(slug).price == 0 && upgradeAddOnMap.get(slug).price == 0) {
                continue;
            }

            if(currentAddOnMap.get(slug).price > 0 && upgradeAddOnMap.get(slug).price == 0) {
                // Paid in the current plan, free in the upgrade plan
                AddOns addOns = upgradeAddOnMap.get(slug);
                addOns.type = 2;

                finalAddOnsList.add(addOns);
            } else if(upgradeAddOnMap.get(slug).price > 0) {
                // Still paid in the upgrade plan; remember it if it is enabled now
                AddOns addOns = upgradeAddOnMap.get(slug);
                addOns.type = 3;

                finalAddOnsList.add(addOns);

                // Only add-ons enabled in the current plan are remembered, so they can be offered
                // for keeping in the upgrade dialog.
                if(currentAddOnMap.get(slug).enabled) {
                    if(previouslyAddedTitle.length() > 0) {
                        previouslyAddedTitle += ",";
                    }
                    previouslyAddedTitle += currentAddOnMap.get(slug).title;

                    if(previouslyAddedSlugs.length() > 0) {
                        previouslyAddedSlugs += ",";
                    }
                    previouslyAddedSlugs += currentAddOnMap.get(slug).slug;
                }
            }

            // Any shared add-on still priced in the target plan marks the upgrade as not reaching
            // the highest tier.
            if(upgradeAddOnMap.get(slug).price > 0) {
                upgradeToHighestTier = false;
            }
        }

        // The header and info rows are inserted at positions 0 and 1, but their final place is set
        // by the sort below.
        AddOns header = new AddOns();
        header.type = 0;
        finalAddOnsList.add(0, header);

        AddOns info = new AddOns();
        info.type = 1;
        info.upgradeToHighestTier = upgradeToHighestTier;
        info.upgradePlanTitle = upgradePlanTitle;

        finalAddOnsList.add(1, info);

        // Sorting replaces the HashMap's unspecified iteration order with the order
        // AddOns.compareTo defines.
        Collections.sort(finalAddOnsList);

        // setData receives the same list object the adapter was built with, and
        // notifyDataSetChanged redraws every row.
        mAdapter.setData(finalAddOnsList);
        mAdapter.notifyDataSetChanged();
    }
}
