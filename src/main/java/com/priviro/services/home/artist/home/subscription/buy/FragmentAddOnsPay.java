/*
 * Shows an add-on payment screen on top of the shared payment fragment. It hides the base layout's
 * generic payment boxes, lists the entries from the "slugs" argument in a vertical list, and
 * labels the pay button with the display total of the list's last entry. The first payment method
 * is taken as the card by default. Tapping pay asks for confirmation, then sends the
 * comma-separated slugs and the card id to the add-ons purchase endpoint. Success stores the
 * returned plan, posts a finish event and closes the activity, while failure restores the pay
 * button and offers to add a card. setupView builds the list from the arguments once and must run
 * before prepareDetailsView, which reads that list.
 */
package com.priviro.services.home.artist.home.subscription.buy;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.FinishAddOnsPayEvent;
import com.priviro.services.home.customer.vaniteepay.BaseFragmentPayment;
import com.priviro.services.home.settings.account.PaymentAddDialog;
import com.priviro.services.home.settings.account.PaymentListDialog;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.AddOnsEstimate;
import com.priviro.services.model.ProfessionalPlan;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.view.PriviroDialog;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAddOnsPay extends BaseFragmentPayment {

    /**
     * Factory that stores the bundle as fragment arguments. The bundle must carry "slugs";
     * setupRecyclerView also reads "slugs_to_buy" and the optional plan keys from it.
     */
    public static FragmentAddOnsPay create(Bundle b) {
        FragmentAddOnsPay fragment = new FragmentAddOnsPay();
        fragment.setArguments(b);
        return fragment;
    }

    @BindView(R.id.add_ons_recycler_view)
    RecyclerView addOnsRecyclerView;

    @BindView(R.id.add_ons_container)
    View addOnsContainer;
    /**
     * Entries shown in the list. The last entry's priceCharge and priceChargeDisplay act as the
     * total, so the list must hold at least one entry by the time prepareDetailsView runs.
     */
    public List<AddOnsEstimate.AddOnsSlugs> addOnsSlugsList;
    /**
     * Filled from the "slugs_to_buy" argument and sent unchanged as the purchase parameter.
     */
    public String commaSeparatedSlugs;

    /**
     * Both fields fall back to an empty string when their argument keys are absent. The
     * subscription subclass uses the title to pick its dialog heading.
     */
    public String planToUpgradeTitle;
    public String planSlugToUpgrade;

    /**
     * Null until setupRecyclerView runs, so setupView uses it as the sign that the list is already
     * built.
     */
    private AddOnsPaymentAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class creates the view. Enabling the options menu here makes
        // onCreateOptionsMenu add the question item.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void setupView() {
        // The inherited setup runs first. The generic boxes are then hidden, leaving the card row,
        // the pay button and the add-on list.
        super.setupView();
        boxWho.setVisibility(View.GONE);
        boxAmount.setVisibility(View.GONE);
        boxPromo.setVisibility(View.GONE);
        boxDetails.setVisibility(View.GONE);
        vanipayUserBox.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
        addOnsContainer.setVisibility(View.VISIBLE);
        addOnsRecyclerView.setVisibility(View.VISIBLE);

        // The list is built only while no adapter exists, so later setupView calls do not add a
        // second item decoration or reread the arguments.
        if (Utility.isEmpty(mAdapter)) {
            setupRecyclerView();
        }
        // This runs on every setupView, so the total and the card row follow the current payment
        // methods.
        prepareDetailsView();
    }


    /**
     * Reads the arguments, then hands one list instance to both the adapter and the decoration so
     * they see the same entries.
     */
    private void setupRecyclerView() {
        addOnsSlugsList = new ArrayList<>();
        Bundle bundle = getArguments();
        // getParcelableArrayList gives null when "slugs" is missing, and the later size lookups
        // need a list, so callers must supply this key.
        addOnsSlugsList = bundle.getParcelableArrayList("slugs");
        this.commaSeparatedSlugs = bundle.getString("slugs_to_buy");
        this.planToUpgradeTitle = bundle.containsKey("plan_to_upgrade") ? bundle.getString("plan_to_upgrade") : "";
        this.planSlugToUpgrade = bundle.containsKey("plan_slug_to_upgrade") ? bundle.getString("plan_slug_to_upgrade") : "";
        this.mAdapter = new AddOnsPaymentAdapter(getContext(), addOnsSlugsList);
        // Nested scrolling is turned off so the list moves with the enclosing page rather than
        // scrolling on its own.
        addOnsRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        addOnsRecyclerView.setLayoutManager(linearLayoutManager);
        AddOnPaymentListDecoration itemDecoration = new AddOnPaymentListDecoration(getContext(), addOnsSlugsList);
        addOnsRecyclerView.addItemDecoration(itemDecoration);
        addOnsRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClickCurrentCard() {
        // Without a chosen card, the add-card dialog opens. Otherwise the welcome activity starts
        // for a result with request code 101, receiving the card number, the expiry and the
        // inherited useCredits flag, with credits hidden and toReturn set.
        if (Utility.isEmpty(chosenCard)) {
            addCard();
        } else {
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            i.putExtra("type", 21);
            i.putExtra("showCredits", false);
            i.putExtra("useCredits", useCredits);
            i.putExtra("toReturn", true);
            i.putExtra("credit_card_no", chosenCard.getCreditCardNo());
            i.putExtra("credit_card_expiry", chosenCard.expiry);
            startActivityForResult(i, 101);

        }
    }

    @Override
    public void prepareDetailsView() {

        // Hides the spinner and shows the payment box and pay button; buyAddOns reverses this
        // while a request runs.
        progress.setVisibility(View.GONE);
        boxPayment.setVisibility(View.VISIBLE);
        next.setVisibility(View.VISIBLE);

        double priceCharge = addOnsSlugsList.get(addOnsSlugsList.size() - 1).priceCharge;
        // Only the last entry is read. For example, with entries A, B and C, the button shows PAY
        // followed by C's display price.
        final String totalAmountDisplay =addOnsSlugsList.get(addOnsSlugsList.size() - 1).priceChargeDisplay;
        next.setText(getString(R.string.pay).toUpperCase() + " " + totalAmountDisplay);


        // The button is tinted grey when there are no payment methods and turquoise otherwise. The
        // cast requires the button background to be a GradientDrawable.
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
                // A tap does nothing without a chosen card, and prepareCurrentCardView leaves
                // chosenCard null when there are no payment methods.
                if (!Utility.isEmpty(FragmentAddOnsPay.this.chosenCard)) {
                    // substring(12) keeps the characters from index 12 onward, so a 16-character
                    // card number yields its last 4. The number must be at least 12 characters
                    // long.
                    String cardNo = FragmentAddOnsPay.this.chosenCard.getCreditCardNo().substring(
                            12);
                    String dot = getString(R.string.dot);
                    String cardInfo = FragmentAddOnsPay.this.chosenCard.getIssuer()
                            + " " + dot + dot + dot + dot
                            + " " + cardNo;
                    String payTitle = "";
                    // Three or more entries get the plural title; one or two entries get the
                    // singular one.
                    if(FragmentAddOnsPay.this.addOnsSlugsList.size() > 2) {
                        payTitle = getString(R.string.purchase_subscription_multiple);
                    }
                    else{
                        payTitle = getString(R.string.purchase_subscription_single);
                    }
                    // The format string receives the total first and the masked card text second.
                    String payDesc = String.format(getString(R.string.vanipay_pay_dialog_desc), totalAmountDisplay, cardInfo);

                    PriviroDialog.create(getActivity())
                            .setTitle(payTitle)
                            .setMessage(payDesc)
                            .setPositiveButton(getString(R.string.pay), new PriviroDialog.OnClick() {
                                @Override
                                public void onClick(PriviroDialog dialog, View view) {
                                    // buyAddOns hides the pay button right away, so it cannot be
                                    // pressed again while the request is pending.
                                    buyAddOns();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel_btn), null)
                            .show();
                }
            }
        });
        // An empty suffix is passed, so the card row shows only the trailing card digits.
        prepareCurrentCardView("");
    }

    @Override
    public void prepareCurrentCardView(String descCredit) {
        // With no payment methods, chosenCard is reset to null. That blocks the pay flow and makes
        // the card row open the add-card dialog.
        boxCurrentCard.setVisibility(View.VISIBLE);
        if (Utility.isEmpty(paymentMethod)) {
            currentCardIcon.setImageResource(R.drawable.ic_credit_card_white);
            currentCard.setText(getString(R.string.payment_no_credit_card));
            chosenCard = null;
        } else {
            // A card that was already picked is kept; otherwise the first payment method becomes
            // the default.
            if (Utility.isEmpty(chosenCard)) {
                chosenCard = paymentMethod.get(0);
            }
            currentCardIcon.setVisibility(View.VISIBLE);
            String cardNo = chosenCard.getCreditCardNo().substring(
                    12);
            String dot = getString(R.string.dot);
            currentCard.setText(cardNo + descCredit);
            // The icon follows the issuer's first letter, ignoring case: "v" and "m" pick the two
            // branded icons, and any other letter gets the generic card icon.
            if (chosenCard.getIssuer().toLowerCase().startsWith("v")) {
                currentCardIcon.setImageResource(R.drawable.ic_card_visa);
            } else if (chosenCard.getIssuer().toLowerCase().startsWith("m")) {
                currentCardIcon.setImageResource(R.drawable.ic_card_master);
            } else {
                currentCardIcon.setImageResource(R.drawable.ic_credit_card_white);
            }
        }
    }

    /**
     * Hides the pay button and shows progress, fetches an access token, then posts the purchase
     * with the current pro user id, the comma-separated slugs and the chosen card id.
     */
    private void buyAddOns() {
        next.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String access_token) {
                RestClient.get().buySubscriptionAddOns(access_token,
                        AppSettings.getCurrentProUserId(), commaSeparatedSlugs, chosenCard.id)
                        .enqueue(new Callback<ResponseWrapper<ProfessionalPlan>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<ProfessionalPlan>> call, Response<ResponseWrapper<ProfessionalPlan>> response) {
                                // Callbacks can arrive after the fragment is detached. Each one
                                // therefore returns early when the fragment is no longer added,
                                // before touching views or the context.
                                if (!isAdded()) {
                                    return;
                                }
                                if (Utility.isEmpty(response)) {
                                    return;
                                }
                                // A non-success status or an empty body shows the server errors,
                                // offers the add-card dialog and brings the pay button back.
                                if (!response.isSuccessful() || Utility.isEmpty(response.body())) {
                                    Utility.displayErrors(getContext(), response, true);
                                    showFailureDialog();
                                    next.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                } else {
                                    // The returned plan is stored before the success dialog opens.
                                    // The pay button stays hidden because confirming that dialog
                                    // closes the activity.
                                    ProfessionalPlan professionalPlan = response.body().getData();
                                    AppSettings.saveProfessionalPlans(getContext(), professionalPlan);
                                    showSucessDialog();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<ProfessionalPlan>> call, Throwable t) {
                                if (!isAdded()) {
                                    return;
                                }
                                next.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                                // Network failures pass the throwable with no response object.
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
                progress.setVisibility(View.GONE);
                // A token failure is wrapped in a Throwable so it goes through the same error
                // display as a network failure.
                Throwable t = new Throwable(err);
                Utility.displayErrors(getContext(), null, t, true);
                showFailureDialog();
            }
        });
    }

    /**
     * Opens the add-card dialog with the current payment methods. After a card is added, the
     * inherited checkUserPayment is called.
     */
    private void addCard() {
        PaymentAddDialog dialog = PaymentAddDialog.create(new PaymentListDialog.OnAddCard() {
            @Override
            public void onPaymentMethodNonce(String nonce) {
            }
            @Override
            public void onAddCard() {
                checkUserPayment();
            }
        }, paymentMethod, false);
        dialog.show(getChildFragmentManager(), "paymentAdd");
    }

    /**
     * Shared with the subscription subclass. Its positive button leads straight to the add-card
     * dialog.
     */
    public void showFailureDialog() {
        PriviroDialog.create(getContext())
                .setTitle(getString(R.string.add_on_purchase_failure_dialog_title))
                .setMessage(getString(R.string.add_on_purchase_failure_dialog_message))
                .setPositiveButton(getString(R.string.add_card), new PriviroDialog.OnClick() {
                    @Override
                    public void onClick(PriviroDialog dialog, View view) {
                        dialog.dismiss();
                        addCard();
                    }
                })
                .setNegativeButton(getString(R.string.cancel_btn), new PriviroDialog.OnClick() {
                    @Override
                    public void onClick(PriviroDialog dialog, View view) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Overridden by the subscription subclass. Confirming posts FinishAddOnsPayEvent on the
     * default EventBus, then finishes the hosting activity.
     */
    public void showSucessDialog() {
        PriviroDialog.create(getContext())
                .setTitle(getString(R.string.add_on_purchase_success_dialog_title))
                .setMessage(getString(R.string.add_on_purchase_success_dialog_message))
                .singleButtonDialog()
                .setOkButton(getString(R.string.awesome), new PriviroDialog.OnClick() {
                    @Override
                    public void onClick(PriviroDialog dialog, View view) {
                        dialog.dismiss();
                        EventBus.getDefault().post(new FinishAddOnsPayEvent());
                        getActivity().finish();
                    }
                })
                .show();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The question menu is inflated before the superclass adds its own items.
        inflater.inflate(R.menu.menu_question, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The question item opens the chat activity; every other item is passed to the superclass.
        if (item.getItemId() == R.id.action_question) {
            startActivity(new Intent(getContext(), ZopimChatActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
