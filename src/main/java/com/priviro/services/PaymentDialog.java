/*
 * Shows a payment dialog where the user picks a stored credit card and may apply a coupon before
 * confirming a booking, while the booking itself is run by the parent confirmation fragment.
 * create() must supply the name, price and parent before the dialog is shown. onCreateView wires
 * the views and calls load(false), which gets an access token, fetches the user's cards over REST
 * and passes one of them (or null) to setCreditCard. setCreditCard switches the confirm button
 * between "continue", which opens the card list, and "confirm", which calls parent.processBooking
 * with chosenId. The card list dialog shares cards and chosenId and reports its choice back
 * through OnChooseCard. The public coupon field decides whether prepareCouponLayout shows the
 * code-entry view or the applied-coupon view.
 */
package com.priviro.services;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.priviro.services.home.customer.account.wallet.promo.CouponAdapter;
import com.priviro.services.home.settings.account.PaymentListDialog;
import com.priviro.services.model.Campaign;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.CreditCard;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.main.FragmentServiceBookingConfirmation;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentDialog extends DialogFragment {
    DialogFragment dialog;
    /**
     * Set only by create(); these are plain fields rather than fragment arguments.
     */
    double price;
    String name;
    ProgressBar progress;
    FragmentServiceBookingConfirmation parent;
    /**
     * Cleared and refilled by load(), and passed to PaymentListDialog as the list it offers.
     */
    ArrayList<CreditCard> cards;

    Button paymentOptions, confirm, couponRemove;
    TextView showChosen, infoText, showName, showPrice, finalAmount;
    RelativeLayout top;
    Button codeButton;
    CheckBox useCredits;
    EditText code;
    View enterCode, applyCode, promoBox;
    LinearLayout info;
    ImageView expand;

    /**
     * Id of the selected card, or null when none is chosen; processBooking reads it at click time.
     */
    String chosenId;
    CouponAdapter couponAdapter;

    /**
     * Null means no coupon is applied; prepareCouponLayout reads this value each time it runs.
     */
    public Coupon coupon;

    private RequestManager requestManager;


    /**
     * Factory that fills the fields the views need, since onCreateView reads name and price
     * straight away.
     */
    public static PaymentDialog create(FragmentServiceBookingConfirmation parent, String name, double price){
        PaymentDialog dialog = new PaymentDialog();
        dialog.name = name;
        dialog.price = price;
        dialog.parent = parent;
        return dialog;
    }

    /**
     * Callback that PaymentListDialog uses to hand the picked card back to this dialog.
     */
    public interface OnChooseCard{
       void onChooseCard(CreditCard card);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content is set, and that has not happened
        // yet at this point.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Resets the selection and the card list each time the view is built, so load() starts
        // from an empty state.
        chosenId = null;
        cards = new ArrayList<>();
        View v = inflater.inflate(R.layout.frame_payment, container, false);

        enterCode = v.findViewById(R.id.enterCode);
        applyCode = v.findViewById(R.id.applyCode);
        promoBox = v.findViewById(R.id.promoBox);

        requestManager = Glide.with(this);

        code = v.findViewById(R.id.promoCode);
        codeButton = v.findViewById(R.id.promoCodeApply);
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The apply button only asks the parent to fetch coupons; the text typed in the
                // code field is not read here.
                parent.getCoupons();
            }
        });

        useCredits = v.findViewById(R.id.useCredits);
        useCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checked, strikes through the original price and shows a fixed final amount;
                // unchecking clears the paint flags and hides that amount.
                if (useCredits.isChecked()){
                    showPrice.setPaintFlags(showPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    finalAmount.setVisibility(View.VISIBLE);
                    finalAmount.setText("$1.99");
                } else {
                    // Setting the flags to 0 clears every paint flag, not only the strike-through.
                    showPrice.setPaintFlags(0);
                    finalAmount.setVisibility(View.GONE);
                }
            }
        });


        paymentOptions = v.findViewById(R.id.paymentOptions);
        paymentOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPaymentOptions();
            }
        });

        infoText = v.findViewById(R.id.infoText);
        progress = v.findViewById(R.id.progress);

        showName = v.findViewById(R.id.payTo);
        showName.setText(name);

        showChosen = v.findViewById(R.id.desc);
        showChosen.setText("");

        showPrice  = v.findViewById(R.id.amount);
        // Formats the price with two decimals, so 12.5 becomes "$12.50".
        showPrice.setText(String.format("$%.02f", price));

        finalAmount = v.findViewById(R.id.finalAmount);

        expand = v.findViewById(R.id.expand);
        info = v.findViewById(R.id.info);

        confirm = v.findViewById(R.id.confirm);
        // Confirm and the promo box stay hidden until setCreditCard runs after the cards have
        // loaded.
        confirm.setVisibility(View.GONE);
        promoBox.setVisibility(View.GONE);

        // This empty listener is replaced by setCreditCard once a card, or the lack of one, is
        // known.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        top = v.findViewById(R.id.top);
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With force false this flips the options row, so each tap on the header
                // alternately opens and closes it.
                togglePaymentOptions(false);
            }
        });

        infoText.setVisibility(View.VISIBLE);

        couponRemove = v.findViewById(R.id.couponRemove);
        couponRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coupon = null;
                prepareCouponLayout();
            }
        });

        prepareCouponLayout();

        // false selects the first card returned, not the last.
        load(false);
        return v;
    }

    /**
     * With force set to true this always collapses the row; otherwise it flips visibility and
     * swaps the arrow icon to match.
     */
    public void togglePaymentOptions(boolean force){
        if (paymentOptions.getVisibility() == View.VISIBLE || force){
            expand.setImageResource(R.drawable.ic_expand_more_blue);
            paymentOptions.setVisibility(View.GONE);
        } else {
            expand.setImageResource(R.drawable.ic_expand_less_blue);
            paymentOptions.setVisibility(View.VISIBLE);
        }
    }

    public void showPaymentOptions(){

        // Passes the current selection and the shared card list; a chosen card goes through
        // setCreditCard and then the row is collapsed.
        PaymentListDialog dialog = PaymentListDialog.create(new PaymentDialog.OnChooseCard() {
            @Override
            public void onChooseCard(CreditCard card) {
                setCreditCard(card);
                togglePaymentOptions(true);
            }
        }, chosenId, cards);
        // Uses the child fragment manager, so the list dialog belongs to this dialog rather than
        // to the activity.
        dialog.show(getChildFragmentManager(), "paymentList");
    }

    /**
     * Hides the content and shows progress before the async fetch. selectLast picks the last card
     * in the list, which is how a freshly added card gets selected.
     */
    public void load(final boolean selectLast){
        top.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        cards.clear();

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // Card request is made with the fresh token and the current user id, and its
                // callback runs after this method returns.
                RestClient.get().getCards(accessToken, AppSettings.getCurrentUserId()).enqueue(new Callback<ResponseWrapper<List<CreditCard>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<CreditCard>>> call, Response<ResponseWrapper<List<CreditCard>>> response) {
                        // Any exception, such as a null body on an error response, is caught here:
                        // the chosen text is cleared and the error response is shown.
                        try {
                            List<CreditCard> getCards = response.body().getData();
                            cards.addAll(getCards);

                            // With 3 cards, selectLast picks index 2 and otherwise index 0; with
                            // no cards, setCreditCard(null) turns confirm into "continue".
                            if (cards.size() > 0){
                                if (selectLast) {
                                    setCreditCard(cards.get(cards.size() - 1));
                                } else {
                                    setCreditCard(cards.get(0));
                                }
                            } else {
                                setCreditCard(null);
                            }


                        } catch (Exception e){
                            e.printStackTrace();
                            showChosen.setText("");
                            Utility.displayErrors(getActivity(), response, null, true);
                        }
                        // Restores the content in both the success path and the catch path.
                        progress.setVisibility(View.GONE);
                        top.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<CreditCard>>> call, Throwable t) {
                        Utility.displayErrors(getActivity(), null, t, true);
                        progress.setVisibility(View.GONE);
                        top.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                progress.setVisibility(View.GONE);
                top.setVisibility(View.VISIBLE);
            }
        });

    }

    public void prepareCouponLayout(){
        if (coupon == null){
            enterCode.setVisibility(View.VISIBLE);
            applyCode.setVisibility(View.GONE);
        } else {
            enterCode.setVisibility(View.GONE);
            applyCode.setVisibility(View.VISIBLE);
            couponRemove.setVisibility(View.VISIBLE);

            TextView title = (TextView) applyCode.findViewById(R.id.title);
            TextView desc = (TextView) applyCode.findViewById(R.id.desc);
            ImageView image = (ImageView) applyCode.findViewById(R.id.image);
            TextView expiry = (TextView) applyCode.findViewById(R.id.expiry);

            // Title and description are set only when a campaign is present, so otherwise the
            // views keep whatever text they held before.
            if (!Utility.isEmpty(coupon.campaign)) {
                Campaign campaign = coupon.campaign;
                title.setText(campaign.name);
                if (campaign.description == null) {
                    desc.setVisibility(View.GONE);
                } else {
                    desc.setVisibility(View.VISIBLE);
                    desc.setText(campaign.description);
                }
            }
            if (coupon.expiryDateDisplay == null) {
                expiry.setVisibility(View.GONE);
            } else {
                expiry.setVisibility(View.VISIBLE);
                // The expiry line is the string resource followed directly by the display date.
                expiry.setText(getString(R.string.expires_on) +coupon.expiryDateDisplay);
            }

            if (coupon.image != null) {
                // Glide loads the coupon image into the view with a cross-fade and center crop.
                DrawableTypeRequest r = requestManager.load(coupon.image);
                r.crossFade().centerCrop().into(image).getRequest();
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A card with id "new" triggers a reload; a real card becomes the selection and arms the
     * confirm button; null clears the selection.
     */
    public void setCreditCard(final CreditCard newCard){
        if (newCard != null) {
            // "new" marks a freshly added card: reload the list and pick the last entry
            if (newCard.id.equals("new")) {
                // Returning here skips the promo box and confirm visibility at the end, because
                // the setCreditCard call made from load() will set them.
                load(true);
                return;
            } else {
                chosenId = newCard.id;

                showChosen.setText("" + newCard.info);
                showChosen.setVisibility(View.VISIBLE);


                infoText.setText("");

                confirm.setText(R.string.action_confirm);
                // The listener is replaced on every call, and chosenId is read when the button is
                // clicked, so the latest selection is always used.
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the controls and shows progress while processBooking runs.
                        togglePaymentOptions(true);
                        top.setVisibility(View.GONE);
                        confirm.setVisibility(View.GONE);
                        progress.setVisibility(View.VISIBLE);
                        enterCode.setVisibility(View.GONE);
                        couponRemove.setVisibility(View.GONE);

                        parent.processBooking(chosenId, new FragmentServiceBookingConfirmation.OnBookingCompleted() {

                            @Override
                            public void onBookingCompleted(boolean success) {
                                // Success dismisses the dialog; failure brings the controls back
                                // and redraws the coupon views that were hidden above.
                                if (success){
                                    dismiss();
                                } else {
                                    top.setVisibility(View.VISIBLE);
                                    confirm.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                    prepareCouponLayout();
                                }
                            }

                        });
                    }
                });
            }
        } else {
            // With no card, confirm becomes "continue" and opens the card list so the user can add
            // or pick one.
            chosenId = null;
            showChosen.setVisibility(View.GONE);

            confirm.setText(R.string.action_continue);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPaymentOptions();
                }
            });
            infoText.setText(R.string.payment_empty);
        }

        // Reached on both the card path and the no-card path, but not after a "new" card.
        promoBox.setVisibility(View.VISIBLE);
        confirm.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("replied", "repliedaosdn");
        super.onActivityResult(requestCode, resultCode, data);
    }
}
