/*
 * Builds a gift card purchase from a sticky GiftCardCheckoutEvent, which EventBus delivers when
 * the activity registers in onStart, after onCreate has built the views and the card adapter. The
 * creditCards list goes to the adapter, and every change to it is followed by
 * notifyDataSetChanged. loadCards refills the list from the server, ensureAddCardEntry appends the
 * "add card" entry, and showCards picks a default card. Paying checks that a real card is chosen,
 * sends one buy request guarded by isPaying, posts a sticky success event and swaps in the success
 * fragment. isPaused decides whether dialogs and fragments are shown or the screen simply
 * finishes.
 */
package com.priviro.services.ui.main;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.CreditCardHorizontalListAdapter;
import com.priviro.services.event.GiftCardCheckoutEvent;
import com.priviro.services.event.GiftCardPurchaseSuccessEvent;
import com.priviro.services.home.settings.account.PaymentAddDialog;
import com.priviro.services.home.settings.account.PaymentListDialog;
import com.priviro.services.model.CreditCard;
import com.priviro.services.model.GiftCard;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.HorizontalListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Checkout of a gift card chosen in {@link FragmentGiftCards}: shows the amount, the recipient and
 * the message, lets the customer pick (or add) the credit card to pay with, buys the gift card and
 * then shows {@link FragmentGiftCheckoutSuccess}.
 */
public class GiftCheckoutActivity extends BaseActivity {

    /** Campaign ids of the gift card amounts offered in {@link FragmentGiftCards}. */
    private static final int CAMPAIGN_TWENTY = 1078;
    private static final int CAMPAIGN_FIFTY = 1079;
    private static final int CAMPAIGN_EIGHTY = 1080;
    private static final int CAMPAIGN_HUNDRED = 1081;

    /**
     * Null until the sticky event arrives; showGiftCard and purchaseGiftCard return early while it
     * is empty.
     */
    private GiftCard giftCard;
    /**
     * Cleared and refilled in place and never reassigned, so the adapter and the click listener
     * index into the same list object.
     */
    private List<CreditCard> creditCards = new ArrayList<>();
    /**
     * Id of the selected card, or null. The "add card" entry's id is String.valueOf(TYPE_NEW),
     * which purchaseGiftCard treats the same as no choice.
     */
    private String chosenPayment;

    private TextView amountText;
    private TextView recipientText;
    private TextView addressText;
    private TextView messageText;
    private HorizontalListView selectPayment;
    private CreditCardHorizontalListAdapter creditCardAdapter;
    private Button payButton;
    private ProgressBar progress;
    /**
     * Tracks onResume and onPause. While true, the add-card dialog is not shown, and showSuccess
     * finishes the screen instead of committing a fragment.
     */
    private boolean isPaused;
    /**
     * True from the start of a purchase until one of its callbacks reports back, so repeated taps
     * on Pay do nothing.
     */
    private boolean isPaying;

    /**
     * Called when register runs in onStart, because the event is sticky, so the views from
     * onCreate already exist.
     */
    @Subscribe(sticky = true)
    public void onGiftCardCheckoutEvent(GiftCardCheckoutEvent event) {
        if (Utility.isEmpty(event)) {
            return;
        }
        // Removed once consumed, so a later onStart does not replay it and reset the list and the
        // chosen card.
        EventBus.getDefault().removeStickyEvent(event);
        giftCard = event.getGiftCard();
        creditCards.clear();
        if (!Utility.isEmpty(event.getCreditCards())) {
            creditCards.addAll(event.getCreditCards());
        }
        // Without cards from the event the list is fetched; loadCards appends the add entry itself
        // once the response arrives.
        if (creditCards.isEmpty()) {
            loadCards();
        } else {
            ensureAddCardEntry();
        }
        // With an empty list showCards chooses nothing yet; loadCards calls it again when the
        // cards come back.
        showGiftCard();
        showCards();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_checkout);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.gift_checkout_title);

        amountText = (TextView) findViewById(R.id.gift_checkout_amount);
        recipientText = (TextView) findViewById(R.id.gift_checkout_recipient);
        addressText = (TextView) findViewById(R.id.gift_checkout_address);
        messageText = (TextView) findViewById(R.id.gift_checkout_message);
        selectPayment = (HorizontalListView) findViewById(R.id.gift_checkout_cards);
        payButton = (Button) findViewById(R.id.gift_checkout_pay);
        progress = (ProgressBar) findViewById(R.id.gift_checkout_progress);

        // chosenPayment is still null here; showCards later hands the adapter the real choice.
        creditCardAdapter = new CreditCardHorizontalListAdapter(this, 0, creditCards, chosenPayment);
        selectPayment.setAdapter(creditCardAdapter);
        selectPayment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes creditCards directly, so the adapter must show the entries
                // in list order.
                CreditCard card = creditCards.get(position);
                // The trailing TYPE_NEW entry opens the add-card dialog; any other entry becomes
                // the chosen card and is redrawn as selected.
                if (card.getType() == CreditCard.TYPE_NEW) {
                    addPayment();
                } else {
                    chosenPayment = card.id;
                    creditCardAdapter.setChosenPayment(chosenPayment);
                    creditCardAdapter.notifyDataSetChanged();
                }
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseGiftCard();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showGiftCard() {
        if (Utility.isEmpty(giftCard)) {
            return;
        }
        // getAmount yields 0 for an unknown campaign, so the text then shows an amount of 0.
        amountText.setText(getString(R.string.gift_checkout_amount, getAmount(giftCard.getCampaignId())));
        recipientText.setText(giftCard.getName());
        addressText.setText(giftCard.getAddress() + " " + giftCard.getPostalCode());
        if (Utility.isEmpty(giftCard.getMessage())) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setVisibility(View.VISIBLE);
            // The message is wrapped in typographic quotes and hidden entirely when empty.
            messageText.setText("\u201C" + giftCard.getMessage() + "\u201D");
        }
    }

    /**
     * Maps the campaign id string to the amount. For example, "1079" gives 50, "1082" gives 0, and
     * a non-numeric or null string gives 0, because parseInt throws NumberFormatException for
     * both.
     */
    private int getAmount(String campaignId) {
        int campaign;
        try {
            campaign = Integer.parseInt(campaignId);
        } catch (NumberFormatException e) {
            return 0;
        }
        switch (campaign) {
            case CAMPAIGN_TWENTY:
                return 20;
            case CAMPAIGN_FIFTY:
                return 50;
            case CAMPAIGN_EIGHTY:
                return 80;
            case CAMPAIGN_HUNDRED:
                return 100;
            default:
                return 0;
        }
    }

    private void showCards() {
        // Defaults to the first entry when nothing is chosen and that entry is a real card. For
        // [Visa-1234, "+"], Visa's id is chosen; for a list holding only the add entry, nothing is
        // chosen.
        if (Utility.isEmpty(chosenPayment) && !creditCards.isEmpty()
                && creditCards.get(0).getType() != CreditCard.TYPE_NEW) {
            chosenPayment = creditCards.get(0).id;
            selectPayment.setSelection(0);
        }
        // An empty string rather than null is passed when there is no choice.
        creditCardAdapter.setChosenPayment(Utility.isEmpty(chosenPayment) ? "" : chosenPayment);
        creditCardAdapter.notifyDataSetChanged();
    }

    /** The last entry of the list adds a new card, as in {@link FragmentGiftCards}. */
    private void ensureAddCardEntry() {
        // Idempotent: if the last entry is already the add entry, a second call adds nothing.
        if (!creditCards.isEmpty() && creditCards.get(creditCards.size() - 1).getType() == CreditCard.TYPE_NEW) {
            return;
        }
        CreditCard newCard = new CreditCard();
        newCard.setType(CreditCard.TYPE_NEW);
        // Shows the full "add payment method" text when it is the only entry, and "+" when it sits
        // after real cards.
        newCard.info = creditCards.isEmpty() ? getString(R.string.add_payment_method) : "+";
        // This id is the value purchaseGiftCard compares chosenPayment against to refuse paying
        // with the add entry.
        newCard.id = String.valueOf(CreditCard.TYPE_NEW);
        creditCards.add(newCard);
    }

    private void loadCards() {
        progress.setVisibility(View.VISIBLE);
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getCards(accessToken, AppSettings.getCurrentUserId()).enqueue(new Callback<ResponseWrapper<List<CreditCard>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<CreditCard>>> call, Response<ResponseWrapper<List<CreditCard>>> response) {
                        // The response may arrive after the screen has closed; views are left
                        // untouched then.
                        if (isFinishing()) {
                            return;
                        }
                        progress.setVisibility(View.GONE);
                        if (!Utility.isEmpty(response) && response.isSuccessful() && !Utility.isEmpty(response.body())) {
                            // The list is cleared only on success, so after an error the old
                            // entries stay shown.
                            creditCards.clear();
                            List<CreditCard> cards = response.body().getData();
                            if (!Utility.isEmpty(cards)) {
                                for (CreditCard card : cards) {
                                    String cardNo = card.getCreditCardNo();
                                    // Label is the issuer plus the text after the last '*' of the
                                    // masked number. For example, issuer "Visa" and "****1234"
                                    // give "Visa-1234"; with no '*', lastIndexOf returns -1 and
                                    // the whole number is kept.
                                    card.info = card.getIssuer() + "-" + cardNo.substring(cardNo.lastIndexOf("*") + 1);
                                    creditCards.add(card);
                                }
                            }
                            // The add entry goes last, then showCards picks the first real card if
                            // none is chosen.
                            ensureAddCardEntry();
                            showCards();
                        } else {
                            Utility.displayErrors(GiftCheckoutActivity.this, response, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<CreditCard>>> call, Throwable t) {
                        if (!isFinishing()) {
                            progress.setVisibility(View.GONE);
                            Utility.displayErrors(GiftCheckoutActivity.this, null, t, true);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                // The token could not be obtained, so no request was sent; only the spinner and
                // the error remain to handle.
                progress.setVisibility(View.GONE);
                Utility.displayErrors(GiftCheckoutActivity.this, null, new Throwable(msg), true);
            }
        });
    }

    private void addPayment() {
        PaymentAddDialog dialog = PaymentAddDialog.create(new PaymentListDialog.OnAddCard() {
            @Override
            public void onAddCard() {
                // Clearing the choice makes showCards select the first card of the reloaded list.
                chosenPayment = null;
                loadCards();
            }

            @Override
            public void onPaymentMethodNonce(String paymentMethodNonce) {
            }
        }, null, false);
        // While paused the dialog is not shown and the tap is dropped.
        if (!isPaused) {
            dialog.show(getSupportFragmentManager(), "paymentAdd");
        }
    }

    private void purchaseGiftCard() {
        if (isPaying || Utility.isEmpty(giftCard)) {
            return;
        }
        // With no real card chosen, the add-card dialog opens instead of a payment.
        if (Utility.isEmpty(chosenPayment) || String.valueOf(CreditCard.TYPE_NEW).equals(chosenPayment)) {
            addPayment();
            return;
        }

        // Set before the asynchronous token fetch, so a second tap during that fetch already
        // returns early.
        isPaying = true;
        payButton.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                params.put("user_id", AppSettings.getCurrentUserId());
                params.put("campaign_id", giftCard.getCampaignId());
                params.put("credit_card_id", chosenPayment);
                params.put("name", giftCard.getName());
                params.put("address", giftCard.getAddress());
                params.put("postal_code", giftCard.getPostalCode());
                // An absent message is sent as an empty string.
                params.put("message", Utility.isEmpty(giftCard.getMessage()) ? "" : giftCard.getMessage());

                RestClient.get().buyGiftCard(params).enqueue(new Callback<ResponseWrapper<GiftCard>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<GiftCard>> call, Response<ResponseWrapper<GiftCard>> response) {
                        if (isFinishing()) {
                            return;
                        }
                        isPaying = false;
                        progress.setVisibility(View.GONE);
                        // Success is judged by the HTTP status alone; the body is not read.
                        if (!Utility.isEmpty(response) && response.isSuccessful()) {
                            Timber.d("Gift card bought");
                            // Sticky, so a screen that registers later still receives the purchase
                            // notice.
                            EventBus.getDefault().postSticky(new GiftCardPurchaseSuccessEvent());
                            showSuccess();
                        } else {
                            // The Pay button comes back so the customer can retry with the same
                            // card.
                            payButton.setVisibility(View.VISIBLE);
                            Utility.displayErrors(GiftCheckoutActivity.this, response, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<GiftCard>> call, Throwable t) {
                        if (isFinishing()) {
                            return;
                        }
                        isPaying = false;
                        progress.setVisibility(View.GONE);
                        payButton.setVisibility(View.VISIBLE);
                        Utility.displayErrors(GiftCheckoutActivity.this, null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                // The token failed before any request was sent, so the purchase state is reset for
                // another try.
                isPaying = false;
                progress.setVisibility(View.GONE);
                payButton.setVisibility(View.VISIBLE);
                Utility.displayErrors(GiftCheckoutActivity.this, null, new Throwable(msg), true);
            }
        });
    }

    private void showSuccess() {
        // A fragment commit while paused may come after the state is saved, which FragmentManager
        // rejects; the screen just closes then.
        if (isPaused) {
            finish();
            return;
        }
        // The container is made visible first, then the success fragment replaces its content.
        findViewById(R.id.gift_checkout_container).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.gift_checkout_container, FragmentGiftCheckoutSuccess.create(new Bundle()))
                .commit();
    }
}
