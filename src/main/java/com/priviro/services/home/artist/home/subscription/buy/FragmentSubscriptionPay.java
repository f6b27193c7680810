/*
 * Turns the add-on payment screen into a plan purchase or upgrade screen, reusing the parent's
 * list, card row, card dialogs and failure dialog. It adds a terms-of-service row that opens a web
 * page. The confirmation dialog is titled from the upgrade-title argument or from the first
 * entry's plan name. The slugs and card id go to the subscription purchase endpoint, and the terms
 * row is hidden along with the pay button while the request runs. On success the plan is stored,
 * and a plan-specific dialog posts FinishSubscriptionPayEvent before closing the activity.
 */
package com.priviro.services.home.artist.home.subscription.buy;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.FinishSubscriptionPayEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.ProfessionalPlan;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.view.PriviroDialog;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSubscriptionPay extends FragmentAddOnsPay {

    /**
     * Takes the same arguments as the parent factory but returns this subclass, so the overridden
     * methods take effect.
     */
    public static FragmentSubscriptionPay create(Bundle bundle) {
        FragmentSubscriptionPay fragmentSubscriptionPay = new FragmentSubscriptionPay();
        fragmentSubscriptionPay.setArguments(bundle);
        return fragmentSubscriptionPay;
    }

    @BindView(R.id.terms_of_service) public View termsOfService;
    @BindView(R.id.terms_of_service_text) TextView termsOfServiceText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // termsOfService is used right after this call, so the views must already be bound by
        // super.onCreateView.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        termsOfService.setVisibility(View.VISIBLE);
        // Html.fromHtml renders the markup in the string resource as styled text.
        termsOfServiceText.setText(Html.fromHtml(getString(R.string.vanite_terms_and_conditions_subscription_pay)));
        return rootView;
    }


    @OnClick(R.id.terms_of_service)
    public void onClickTermsOfService() {
        Intent intent = new Intent(getContext(), WelcomeActivity.class);
        intent.putExtra("type", 22);
        intent.putExtra("url", "https://help.example/hc/en-us/articles/115010202407-Terms-of-Service");
        startActivity(intent);
    }

    /**
     * Repeats the parent's total label, button tint and card row. It changes only the dialog title
     * and calls buySubscription instead of buyAddOns.
     */
    @Override
    public void prepareDetailsView() {

        progress.setVisibility(View.GONE);
        boxPayment.setVisibility(View.VISIBLE);
        next.setVisibility(View.VISIBLE);

        double priceCharge = addOnsSlugsList.get(addOnsSlugsList.size() - 1).priceCharge;
        // The display total again comes from the last list entry.
        final String totalAmountDisplay =addOnsSlugsList.get(addOnsSlugsList.size() - 1).priceChargeDisplay;
        next.setText(getString(R.string.pay).toUpperCase() + " " + totalAmountDisplay);


        if (Utility.isEmpty(paymentMethod)) {
            GradientDrawable drawable = (GradientDrawable) next.getBackground();
            drawable.setColor(ContextCompat.getColor(getContext(), R.color.greyBlue_200));
        } else {
            GradientDrawable drawable = (GradientDrawable) next.getBackground();
            drawable.setColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
        }

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.isEmpty(FragmentSubscriptionPay.this.chosenCard)) {
                    String cardNo = FragmentSubscriptionPay.this.chosenCard.getCreditCardNo().substring(
                            12);
                    String dot = getString(R.string.dot);
                    String cardInfo = FragmentSubscriptionPay.this.chosenCard.getIssuer()
                            + " " + dot + dot + dot + dot
                            + " " + cardNo;
                    String payTitle = "";
                    // A non-empty "plan_to_upgrade" argument gives the upgrade title; otherwise
                    // the first list entry's plan name fills the purchase title.
                    if (!Utility.isEmpty(planToUpgradeTitle)) {
                        payTitle = String.format(getString(R.string.upgrade_subscription_plan),planToUpgradeTitle);
                    } else {
                        payTitle = String.format(getString(R.string.purchase_subscription_plan),addOnsSlugsList.get(0).planName);
                    }
                    String payDesc = String.format(getString(R.string.vanipay_pay_dialog_desc), totalAmountDisplay, cardInfo);

                    PriviroDialog.create(getActivity())
                            .setTitle(payTitle)
                            .setMessage(payDesc)
                            .setPositiveButton(getString(R.string.pay), new PriviroDialog.OnClick() {
                                @Override
                                public void onClick(PriviroDialog dialog, View view) {
                                    // Because this listener replaces the parent's, this button
                                    // never reaches the parent's buyAddOns.
                                    buySubscription();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel_btn), null)
                            .show();
                }
            }
        });

        prepareCurrentCardView("");
    }

    /**
     * Follows the parent's token-then-request sequence, but calls buySubscription and also hides
     * the terms row while the request is pending.
     */
    private void buySubscription() {

        next.setVisibility(View.GONE);
        termsOfService.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String access_token) {
                RestClient.get().buySubscription(access_token,
                        AppSettings.getCurrentProUserId(), commaSeparatedSlugs, chosenCard.id)
                        .enqueue(new Callback<ResponseWrapper<ProfessionalPlan>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<ProfessionalPlan>> call, Response<ResponseWrapper<ProfessionalPlan>> response) {
                                if (Utility.isEmpty(response)) {
                                    return;
                                }
                                // When the purchase is rejected, the pay button and terms row come
                                // back and the add-card dialog is offered.
                                if (!response.isSuccessful() || Utility.isEmpty(response.body())) {
                                    Utility.displayErrors(getContext(), response, true);
                                    showFailureDialog();
                                    next.setVisibility(View.VISIBLE);
                                    termsOfService.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                } else {
                                    // The returned plan is stored through AppSettings before the
                                    // success dialog opens.
                                    ProfessionalPlan professionalPlan = response.body().getData();
                                    AppSettings.saveProfessionalPlans(getContext(), professionalPlan);
                                    showSucessDialog();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<ProfessionalPlan>> call, Throwable t) {
                                // Returns early when the fragment is detached, before any view or
                                // the context is touched.
                                if (!isAdded()) {
                                    return;
                                }
                                next.setVisibility(View.VISIBLE);
                                termsOfService.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                                Utility.displayErrors(getContext(), null, t, true);
                                showFailureDialog();
                            }
                        });
            }
            @Override
            public void failure(String err) {
                if (!isAdded()) {
                    return;
                }
                next.setVisibility(View.VISIBLE);
                termsOfService.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                // A token failure is wrapped in a Throwable so it uses the same error display as a
                // network failure.
                Throwable t = new Throwable(err);
                Utility.displayErrors(getContext(), null, t, true);
                showFailureDialog();
            }
        });
    }

    /**
     * Names the purchased plan from the first list entry, rendered as HTML. Confirming posts
     * FinishSubscriptionPayEvent instead of the add-on event, then finishes the activity.
     */
    @Override
    public void showSucessDialog() {
        PriviroDialog.create(getContext())
                .setTitle(getString(R.string.subscription_purchase_success_dialog_title))
                .setMessage(Html.fromHtml(String.format(getString(R.string.subscription_purchase_success_dialog_message), addOnsSlugsList.get(0).planName)))
                .singleButtonDialog()
                .setOkButton(getString(R.string.awesome), new PriviroDialog.OnClick() {
                    @Override
                    public void onClick(PriviroDialog dialog, View view) {
                        dialog.dismiss();
                        EventBus.getDefault().post(new FinishSubscriptionPayEvent());
                        getActivity().finish();
                    }
                })
                .show();
    }
}
