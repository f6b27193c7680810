/*
 * Shows the customer payment screen and keeps its card choice in step with the server.
 * onCreateView binds the views, resets the card list and, unless paymentReady is set, calls
 * checkUserPayment, which gets an access token, fetches the user's saved cards into paymentMethod
 * and ends every outcome with setupView. Tapping the current-card box opens an add-card dialog
 * when no card is chosen, or otherwise starts a card screen for a result. onActivityResult then
 * reads the picked card from a sticky EventBus event and the credits flag from the result, and
 * fetches the cards again. prepareCurrentCardView renders the chosen card, plus wallet credits,
 * from that shared state.
 */
package com.priviro.services.home.customer.vaniteepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.CreditCardSelectedEvent;
import com.priviro.services.home.settings.account.PaymentAddDialog;
import com.priviro.services.home.settings.account.PaymentListDialog;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.CreditCard;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Wallet;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.BackFragment;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseFragmentPayment extends BackFragment {
    /**
     * These views are filled in by ButterKnife.bind in onCreateView and stay null before it runs.
     */
    @BindView(R.id.progress) public ProgressBar progress;
    @BindView(R.id.user_image) ImageView userImage;
    @BindView(R.id.pro_image) ImageView proImage;
    @BindView(R.id.pro_placeholder) View proImagePlaceholder;

    @BindView(R.id.box_pay_who) public View boxWho;
    @BindView(R.id.vanipay_who) EditText who;

    @BindView(R.id.box_pay_amount) public View boxAmount;
    @BindView(R.id.amount_desc) TextView amountDesc;
    @BindView(R.id.vanipay_amount) EditText amount;
    @BindView(R.id.currency) TextView currency;

    @BindView(R.id.box_pay_details) public View boxDetails;
    @BindView(R.id.promo) public View promoBox;
    @BindView(R.id.promo_icon) public ImageView promoIcon;
    @BindView(R.id.promo_text) public TextView promoText;
    @BindView(R.id.promo_price) public TextView promoPrice;
    @BindView(R.id.service_price) TextView servicePrice;
    @BindView(R.id.sub_total) public TextView subTotal;
    @BindView(R.id.credits_box) public View boxCredits;
    @BindView(R.id.credits) public TextView credits;
    @BindView(R.id.total_payment) public TextView totalPayment;

    @BindView(R.id.box_pay_payment) public View boxPayment;
    @BindView(R.id.current_card_box) public View boxCurrentCard;
    @BindView(R.id.current_card_icon) public ImageView currentCardIcon;
    @BindView(R.id.current_card) public TextView currentCard;

    @BindView(R.id.promo_box) public View boxPromo;
    @BindView(R.id.add_promo) public TextView addPromo;
    @BindView(R.id.promo_next) public ImageView promoNext;

    @BindView(R.id.next) public Button next;

    @BindView(R.id.service_box) public View serviceBox;
    @BindView(R.id.vanipay_user_artist_box) public View vanipayUserBox;
    @BindView(R.id.separator) public View separator;

    @BindView(R.id.service_price_text) public TextView servicePriceText;

    /**
     * Not assigned in this class; prepareCurrentCardView reads it only while useCredits is true
     * and Utility.isEmpty reports it as non-empty.
     */
    public Wallet wallet;
    /**
     * Starts true, is sent to the card screen in onClickCurrentCard and is replaced by that
     * screen's "useCredits" result, which defaults to true when the extra is missing.
     */
    public boolean useCredits = true;
    /**
     * Made anew in each onCreateView and then refilled in place by checkUserPayment, so the list
     * passed to PaymentAddDialog sees later refreshes.
     */
    public ArrayList<CreditCard> paymentMethod;
    /**
     * While false, onCreateView starts a card fetch.
     */
    private boolean paymentReady;
    /**
     * Empty means no card is selected, which makes a tap on the card box open the add-card dialog
     * instead of the card screen.
     */
    public CreditCard chosenCard;
    View root;


    /**
     * Request codes that onActivityResult uses to tell which screen returned.
     */
    public static final int TYPE_CREDIT_CARD_SCREEN = 101;
    static final int TYPE_COUPON_SCREEN = 102;

    public static BaseFragmentPayment create(Bundle b) {
        BaseFragmentPayment fragment = new BaseFragmentPayment();
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_vanipay, container, false);
        ButterKnife.bind(this, root);

        // Raw input type brings up the phone keypad without changing how the field filters what is
        // typed.
        amount.setRawInputType(InputType.TYPE_CLASS_PHONE);

        setupView();

        paymentMethod = new ArrayList<>();
        if(!paymentReady)
            checkUserPayment();

        return root;
    }

    @OnClick(R.id.current_card_box)
    public void onClickCurrentCard() {
        // With no chosen card the user adds one first; after a card is added, onAddCard fetches
        // the list again.
        if(Utility.isEmpty(chosenCard)){
            PaymentAddDialog dialog = PaymentAddDialog.create(
                    new PaymentListDialog.OnAddCard(){
                        @Override
                        public void onAddCard() {
                            // just to refresh
                            checkUserPayment();
                        }

                        @Override
                        public void onPaymentMethodNonce(String payment_method_nonce) {

                        }
                    }, paymentMethod, false);
            dialog.show(getChildFragmentManager(),  "paymentAdd");
        } else {
            // A chosen card exists, so the card screen gets the current selection and credits
            // flag; its answer comes back through onActivityResult as TYPE_CREDIT_CARD_SCREEN.
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            i.putExtra("type", 21);
            i.putExtra("showCredits", true);
            i.putExtra("useCredits", useCredits);
            i.putExtra("toReturn", true);
            i.putExtra("credit_card_no", chosenCard.getCreditCardNo());
            i.putExtra("credit_card_expiry", chosenCard.expiry);

            startActivityForResult(i, TYPE_CREDIT_CARD_SCREEN);
        }
    }

    /**
     * Hides the next button behind the spinner for the whole token and network round trip; each
     * callback checks isAdded so a fragment that has left its activity is not touched.
     */
    public void checkUserPayment() {
        progress.setVisibility(View.VISIBLE);
        next.setVisibility(View.GONE);
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getCards(accessToken, AppSettings.getCurrentUserId()).enqueue(new Callback<ResponseWrapper<List<CreditCard>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<CreditCard>>> call, Response<ResponseWrapper<List<CreditCard>>> response) {
                        if(isAdded()){
                            // Only this branch replaces the list contents; on error the old
                            // contents stay and an error is shown, and every branch then restores
                            // the button through setupView.
                            if(response.isSuccessful() && !Utility.isEmpty(response.body())){
                                paymentMethod.clear();
                                paymentMethod.addAll(response.body().getData());
                                setupView();
                            } else {
                                Utility.displayErrors(getActivity(), response, null, true);
                                setupView();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<CreditCard>>> call, Throwable t) {
                        if (isAdded()) {
                            Utility.displayErrors(getActivity(), null, t, true);
                            setupView();
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                if (isAdded()) {
                    Utility.displayErrors(getActivity(), null, new Exception(msg), true);
                    setupView();
                }
            }
        });
    }

    /**
     * Only swaps the spinner back to the button; it does not redraw the card row.
     */
    public void setupView(){
        if(isAdded()) {
            progress.setVisibility(View.GONE);
            next.setVisibility(View.VISIBLE);
        }
    }

    public void prepareDetailsView(){

        // Returns early when Utility.isEmpty reports no context, so views of a detached fragment
        // are not changed.
        if(Utility.isEmpty(getContext()))
            return;

        progress.setVisibility(View.GONE);
        boxDetails.setVisibility(View.VISIBLE);
        boxPayment.setVisibility(View.VISIBLE);
        next.setVisibility(View.VISIBLE);
    }

    public void prepareCurrentCardView(String creditDisplay){
        boxCurrentCard.setVisibility(View.VISIBLE);

        // The caller's creditDisplay is replaced when credits are in use, e.g. with
        // creditsRemainingDisplay "5" it becomes " " + dot + " " + credits label + " 5".
        if(useCredits && !Utility.isEmpty(wallet)){
            creditDisplay = " " + getString(R.string.dot) + " "+getString(R.string.credits) + " " + wallet.creditsRemainingDisplay;
        }

        // With no saved cards, any earlier choice is dropped so the next tap opens the add-card
        // dialog.
        if(Utility.isEmpty(paymentMethod)){
            currentCardIcon.setImageResource(R.drawable.ic_credit_card_white);
            currentCard.setText(getString(R.string.payment_no_credit_card) + creditDisplay);
            chosenCard = null;
        } else {
            // Defaults to the first card; an earlier choice is kept as it is and is not checked
            // against the refreshed list.
            if(Utility.isEmpty(chosenCard)){
                chosenCard = paymentMethod.get(0);
            }
            currentCardIcon.setVisibility(View.VISIBLE);
            // Takes the characters from index 12 onward, so the number must be at least 12
            // characters long; a 16-digit number yields its last four digits.
            String cardNo = chosenCard.getCreditCardNo().substring(12);
            getString(R.string.dot);
            currentCard.setText(cardNo + creditDisplay);


            // Matches the issuer by its first letter, ignoring case: "Visa" gets the Visa icon,
            // "MasterCard" the Master icon, anything else the generic card icon.
            if (chosenCard.getIssuer().toLowerCase().startsWith("v")){
                currentCardIcon.setImageResource(R.drawable.ic_card_visa);
            } else if (chosenCard.getIssuer().toLowerCase().startsWith("m")){
                currentCardIcon.setImageResource(R.drawable.ic_card_master);
            } else {
                currentCardIcon.setImageResource(R.drawable.ic_credit_card_white);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == TYPE_CREDIT_CARD_SCREEN && resultCode == Activity.RESULT_OK){

            // The card screen passes the picked card as a sticky event; it is removed after
            // reading so a later result cannot pick up the same stale event.
            CreditCardSelectedEvent event = EventBus.getDefault().getStickyEvent(CreditCardSelectedEvent.class);
            if(!Utility.isEmpty(event)){
                EventBus.getDefault().removeStickyEvent(event);
                chosenCard = event.selectedCard;
            }
            useCredits = data.getBooleanExtra("useCredits", true);
            checkUserPayment();
        }else if(requestCode == TYPE_COUPON_SCREEN && resultCode == Activity.RESULT_OK){
            setupView();
        }
    }

}
