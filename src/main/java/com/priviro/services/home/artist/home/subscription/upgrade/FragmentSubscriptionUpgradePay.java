/*
 * Runs the final payment step of a subscription upgrade, reusing the views and fields inherited
 * from FragmentSubscriptionPay. prepareDetailsView labels the pay button from the last add-on
 * entry's charge and wires it to a confirmation dialog. Confirming calls upgradeSubscription,
 * which fetches an access token and then sends the upgrade request with the chosen card and the
 * selected slugs. On success it stores the returned plan and shows a success dialog whose button
 * posts FinishSubscriptionUpgradeEvent and finishes the host activity. Every network callback
 * checks isAdded before it touches any view.
 */
package com.priviro.services.home.artist.home.subscription.upgrade;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.FinishSubscriptionUpgradeEvent;
import com.priviro.services.home.artist.home.subscription.buy.FragmentSubscriptionPay;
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

public class FragmentSubscriptionUpgradePay extends FragmentSubscriptionPay {

    /**
     * Factory that attaches the caller's bundle as fragment arguments, which Android keeps when it
     * recreates the fragment, unlike constructor parameters.
     */
    public static FragmentSubscriptionUpgradePay create(Bundle bundle) {
        FragmentSubscriptionUpgradePay fragmentSubscriptionUpgradePay = new FragmentSubscriptionUpgradePay();
        fragmentSubscriptionUpgradePay.setArguments(bundle);
        return fragmentSubscriptionUpgradePay;
    }

    /**
     * Delegates unchanged, so the layout and view binding come entirely from
     * FragmentSubscriptionPay.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Swaps the progress indicator for the payment box and button. It requires addOnsSlugsList to
     * be non-empty, because the totals are read from its last element.
     */
    @Override
    public void prepareDetailsView() {
        progress.setVisibility(View.GONE);
        boxPayment.setVisibility(View.VISIBLE);
        next.setVisibility(View.VISIBLE);

        // The last entry carries the overall charge. A charge of zero or less leaves
        // totalAmountDisplay empty, so the button shows the credits text with the plan title
        // instead of a price.
        double totalAmount = addOnsSlugsList.get(addOnsSlugsList.size() - 1).priceCharge;
        String totalAmountDisplay = "";

        if (totalAmount > 0) {
            totalAmountDisplay = addOnsSlugsList.get(addOnsSlugsList.size() - 1).priceChargeDisplay;
            next.setText(getString(R.string.pay).toUpperCase() + " " + totalAmountDisplay);
        } else {
            next.setText(String.format(getString(R.string.susbcription_upgrade_button_text_with_credits), planToUpgradeTitle));
        }

        // The colour only signals whether a payment method exists; the click handler below does
        // nothing until chosenCard is set.
        if (Utility.isEmpty(paymentMethod)) {
            GradientDrawable drawable = (GradientDrawable) next.getBackground();
            drawable.setColor(ContextCompat.getColor(getContext(), R.color.greyBlue_200));
        } else {
            GradientDrawable drawable = (GradientDrawable) next.getBackground();
            drawable.setColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
        }

        // Lambdas may only capture effectively final locals, and totalAmountDisplay is reassigned
        // above, so a final copy is taken for the listener.
        String finalTotalAmountDisplay = totalAmountDisplay;
        next.setOnClickListener(click -> {
            if (!Utility.isEmpty(chosenCard)) {
                // Keeps the characters from index 12 onward, so a 16-digit number shows its last
                // four. The number must have at least 12 characters, or substring throws.
                String cardNo = chosenCard.getCreditCardNo().substring(12);
                String dot = getString(R.string.dot);
                String cardInfo = chosenCard.getIssuer() + " " + dot + dot + dot + dot + " " + cardNo;
                String payTitle = String.format(getString(R.string.upgrade_subscription_plan), planToUpgradeTitle);
                String payDesc = "";

                // Only when nothing is charged and the last entry also uses no credits does the
                // dialog explain credits. Otherwise it states the amount and the masked card, for
                // example the issuer, four dots and the trailing digits.
                if (totalAmount == 0 && addOnsSlugsList.get(addOnsSlugsList.size() - 1).creditsToUse == 0) {
                    payDesc = payDesc + Html.fromHtml(String.format(getString(R.string.subscription_credits_info_desc), getString(R.string.subscription_upgrade_business_credits)));
                } else {
                    payDesc = String.format(getString(R.string.vanipay_pay_dialog_desc), finalTotalAmountDisplay, cardInfo);
                }

                PriviroDialog.create(getActivity())
                        .setTitle(payTitle)
                        .setMessage(payDesc)
                        .setPositiveButton(getString(R.string.confirm_btn), (dialog, view) -> {
                            upgradeSubscription();
                            dialog.dismiss();
                        }).setNegativeButton(getString(R.string.cancel_btn), null)
                        .show();
            }
        });

        prepareCurrentCardView("");
    }

    /**
     * Hides the button and terms and shows progress for the whole request, so a second upgrade
     * cannot be started while one is running. Every failure path restores them.
     */
    private void upgradeSubscription() {
        next.setVisibility(View.GONE);
        termsOfService.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        // The token arrives asynchronously, and the REST call is made only inside success, with
        // the plan slug, the comma-separated add-on slugs and the chosen card id.
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String token) {
                RestClient.get().upgradeSubscription(token, AppSettings.getCurrentProUserId(), planSlugToUpgrade, commaSeparatedSlugs, chosenCard.id).enqueue(new Callback<ResponseWrapper<ProfessionalPlan>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<ProfessionalPlan>> call, Response<ResponseWrapper<ProfessionalPlan>> response) {
                        // Callbacks can arrive after the fragment is detached, when getContext
                        // would be null, so nothing runs unless the fragment is still added. A
                        // null response is ignored entirely.
                        if (isAdded() && !Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                ProfessionalPlan professionalPlan = response.body().getData();
                                // The successful path leaves progress showing and the button
                                // hidden, because the success dialog ends the activity.
                                AppSettings.saveProfessionalPlans(getContext(), professionalPlan);
                                showSucessDialog();
                            } else {
                                // An unsuccessful HTTP status or an empty body counts as failure,
                                // so the controls come back and the user can retry.
                                next.setVisibility(View.VISIBLE);
                                termsOfService.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                                showFailureDialog();
                                Utility.displayErrors(getContext(), response, true);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseWrapper<ProfessionalPlan>> call, Throwable t) {
                        if (!isAdded()) {
                            return;
                        }
                        next.setVisibility(View.VISIBLE);
                        termsOfService.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        showFailureDialog();
                        // Network or conversion failures end here and are reported from the
                        // throwable alone, with no response.
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String error) {
                if (!isAdded()) {
                    return;
                }
                next.setVisibility(View.VISIBLE);
                termsOfService.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                // The token error text is wrapped in a Throwable so that the same displayErrors
                // overload used for network failures can show it.
                Throwable throwable = new Throwable(error);
                Utility.displayErrors(getContext(), null, throwable, true);
                showFailureDialog();
            }
        });
    }

    /**
     * Replaces the inherited purchase success dialog with one naming the upgraded plan.
     */
    @Override
    public void showSucessDialog() {
        PriviroDialog.create(getContext())
                .setTitle(getString(R.string.subscription_purchase_success_dialog_title))
                .setMessage(Html.fromHtml(String.format(getString(R.string.subscription_purchase_success_dialog_message), planToUpgradeTitle)))
                .singleButtonDialog()
                .setOkButton(getString(R.string.awesome), (dialog, view) -> {
                    dialog.dismiss();
                    // The event is posted before finish, so any subscribers learn that the upgrade
                    // is complete while this activity closes.
                    EventBus.getDefault().post(new FinishSubscriptionUpgradeEvent());
                    getActivity().finish();
                }).show();
    }
}
