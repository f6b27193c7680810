/*
 * Shows a gift card order form with four selectable rows, collects recipient details and hands the
 * order to a separate checkout screen. onCreateView binds the views, wires each row click to
 * trSelected, which repaints the rows, and starts loadCards, which gets an access token and then
 * fetches the user's saved credit cards into creditCards. The checkout button runs allFieldsValid,
 * which also copies the trimmed inputs into fields. proceedToCheckout then starts
 * GiftCheckoutActivity and posts a sticky GiftCardCheckoutEvent carrying the cards and a GiftCard.
 * Between onStart and onStop the fragment listens on the default EventBus and finishes its
 * activity when a sticky GiftCardPurchaseSuccessEvent arrives.
 */
package com.priviro.services.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.GiftCardCheckoutEvent;
import com.priviro.services.event.GiftCardPurchaseSuccessEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.CreditCard;
import com.priviro.services.model.GiftCard;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.Font;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.view.FontText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.priviro.services.util.Utility.displayErrors;
import static com.priviro.services.util.Utility.isEmpty;

public class FragmentGiftCards extends Fragment {

    /**
     * The row constants serve both as the selection state for trSelected and, through
     * String.valueOf in allFieldsValid, as the campaignId put into the GiftCard, so choosing
     * ROW_FIFTY sends "1079".
     */
    private static final int ROW_TWENTY = 1078;
    private static final int ROW_FIFTY = 1079;
    private static final int ROW_EIGHTY = 1080;
    private static final int ROW_HUNDRED = 1081;
    /**
     * Used as a LengthFilter on the message field, so typed or pasted text beyond 150 characters
     * is cut off by the filter.
     */
    private static final int MAX_LENGTH = 150;

    EditText giftMessageView, giftRecipientNameView, giftRecipientAddressView,
    giftPostalCodeView, giftUnitView;
    TableRow trTwenty, trFifty, trEighty, trHundred;
    /**
     * Holds one of the ROW_ constants; onCreateView sets ROW_FIFTY as the default and each row
     * click overwrites it.
     */
    int rowSelected;

    LinearLayout fiftyCell;
    FontText twentyText, twentyDesc, fiftyText, fiftyDesc, eightyText, eightyDesc, hundredText, hundredDesc,
            errorMsg;
    Button checkoutBtn;
    ProgressBar progressBar;
    ImageView fiftyHeart;

    int creditCardId;
    /**
     * Filled asynchronously by loadCards and handed by reference to the checkout event; it stays
     * null until the token callback first succeeds, so an early checkout carries whatever state
     * the list is in at that moment.
     */
    List<CreditCard> creditCards;

    /**
     * Overwritten from the input views by allFieldsValid on every checkout tap, then read by
     * proceedToCheckout.
     */
    String campaignId, recipientName, recipientAddress, recipientPostalCode, recipientUnit, message;

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    private boolean isPaused;

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart means a sticky success event posted while this fragment was
        // stopped, for example by the checkout screen, is delivered as soon as the fragment
        // becomes visible again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop keeps events from arriving while stopped, and pairs
        // with onStart so the next start does not register twice, which EventBus rejects with an
        // exception.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true)
    public void onConfirmEvent(GiftCardPurchaseSuccessEvent event) {
        if (!isEmpty(event)) {
            // Removing the sticky event stops it being redelivered on the next registration, which
            // would otherwise close a freshly opened form straight away.
            EventBus.getDefault().removeStickyEvent(event);
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((WelcomeActivity) getActivity()).setTitle(R.string.about_us);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_gift_cards, container, false);

        progressBar = root.findViewById(R.id.pgb_gift_card);
        giftMessageView = root.findViewById(R.id.edt_gift_card_message);
        giftRecipientNameView = root.findViewById(R.id.edt_gift_card_name);
        giftRecipientAddressView = root.findViewById(R.id.edt_gift_card_address);
        giftPostalCodeView = root.findViewById(R.id.edt_gift_card_postal);
        giftUnitView = root.findViewById(R.id.edt_gift_card_unit);
        fiftyCell = root.findViewById(R.id.ll_gift_fifty_cell);
        twentyText = root.findViewById(R.id.textv_gift_twenty);
        twentyDesc = root.findViewById(R.id.textv_gift_twenty_desc);
        fiftyText = root.findViewById(R.id.textv_gift_fifty);
        fiftyHeart = root.findViewById(R.id.imgv_gift_fifty_heart);
        fiftyDesc = root.findViewById(R.id.textv_gift_fifty_desc);
        eightyText = root.findViewById(R.id.textv_gift_eighty);
        eightyDesc = root.findViewById(R.id.textv_gift_eighty_desc);
        hundredText = root.findViewById(R.id.textv_gift_hundred);
        hundredDesc = root.findViewById(R.id.textv_gift_hundred_desc);
        errorMsg = root.findViewById(R.id.textv_gift_card_error);
        checkoutBtn = root.findViewById(R.id.btn_gift_card_checkout);

        trTwenty = root.findViewById(R.id.tr_gift_cards_twenty);
        // Each of the four row listeners records its constant in rowSelected and then repaints
        // through trSelected.
        trTwenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rowSelected = ROW_TWENTY;
                trSelected();
            }
        });
        trFifty = root.findViewById(R.id.tr_gift_cards_fifty);
        trFifty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rowSelected = ROW_FIFTY;
                trSelected();
            }
        });
        trEighty = root.findViewById(R.id.tr_gift_cards_eighty);
        trEighty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rowSelected = ROW_EIGHTY;
                trSelected();
            }
        });
        trHundred = root.findViewById(R.id.tr_gift_cards_hundred);
        trHundred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rowSelected = ROW_HUNDRED;
                trSelected();
            }
        });

        // setFilters replaces any filters the layout set, leaving only the length cap.
        giftMessageView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});

        giftMessageView.setTypeface(Font.getInstance(getActivity()).getKarlaRegular());
        giftRecipientNameView.setTypeface(Font.getInstance(getActivity()).getKarlaRegular());
        giftRecipientAddressView.setTypeface(Font.getInstance(getActivity()).getKarlaRegular());
        giftPostalCodeView.setTypeface(Font.getInstance(getActivity()).getKarlaRegular());
        giftUnitView.setTypeface(Font.getInstance(getActivity()).getKarlaRegular());
        checkoutBtn.setTypeface(Font.getInstance(getActivity()).getKarlaRegular());

        checkoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single generic error view is shown when any required field is empty and hidden
                // again on the next valid tap.
                if (allFieldsValid()) {
                    errorMsg.setVisibility(View.INVISIBLE);
                    proceedToCheckout();
                } else {
                    errorMsg.setVisibility(View.VISIBLE);
                }
            }
        });

        // trSelected is not called here, so the rows keep their inflated appearance until a row is
        // tapped, even though the state says fifty.
        rowSelected = ROW_FIFTY;
        // Runs in the background, so creditCards may still be empty or null when the user first
        // reaches checkout.
        loadCards();

        return root;
    }

    /**
     * Repaints all four rows from rowSelected. The chosen row gets white value text on the pink
     * square and pink description text with a pink border, and the other three get dark gray text
     * with gray borders. The fifty row colours fiftyCell rather than fiftyText and swaps its heart
     * icon, white when selected and black otherwise.
     */
    private void trSelected() {
        int white = ContextCompat.getColor(getActivity(), R.color.white);
        int pink = ContextCompat.getColor(getActivity(), R.color.pink500);
        int darkgray = ContextCompat.getColor(getActivity(), R.color.grey_500);

        int pinkSquare = R.drawable.square_pink;
        int grayBorderSquare = R.drawable.square_gray_border;
        int pinkBorderSquare = R.drawable.square_pink_border;

        int blackHeart = R.drawable.ic_heart_black;
        int whiteHeart = R.drawable.ic_heart;

        // A value outside the four constants matches no case and leaves every view as it was.
        switch (rowSelected) {
            case ROW_TWENTY:
                twentyText.setTextColor(white);
                fiftyText.setTextColor(darkgray);
                eightyText.setTextColor(darkgray);
                hundredText.setTextColor(darkgray);

                twentyDesc.setTextColor(pink);
                fiftyDesc.setTextColor(darkgray);
                eightyDesc.setTextColor(darkgray);
                hundredDesc.setTextColor(darkgray);

                twentyDesc.setBackgroundResource(pinkBorderSquare);
                fiftyDesc.setBackgroundResource(grayBorderSquare);
                eightyDesc.setBackgroundResource(grayBorderSquare);
                hundredDesc.setBackgroundResource(grayBorderSquare);

                twentyText.setBackgroundResource(pinkSquare);
                fiftyCell.setBackgroundResource(grayBorderSquare);
                eightyText.setBackgroundResource(grayBorderSquare);
                hundredText.setBackgroundResource(grayBorderSquare);

                fiftyHeart.setImageResource(blackHeart);
                break;
            case ROW_FIFTY:
                twentyText.setTextColor(darkgray);
                fiftyText.setTextColor(white);
                eightyText.setTextColor(darkgray);
                hundredText.setTextColor(darkgray);

                twentyDesc.setTextColor(darkgray);
                fiftyDesc.setTextColor(pink);
                eightyDesc.setTextColor(darkgray);
                hundredDesc.setTextColor(darkgray);

                twentyDesc.setBackgroundResource(grayBorderSquare);
                fiftyDesc.setBackgroundResource(pinkBorderSquare);
                eightyDesc.setBackgroundResource(grayBorderSquare);
                hundredDesc.setBackgroundResource(grayBorderSquare);

                twentyText.setBackgroundResource(grayBorderSquare);
                fiftyCell.setBackgroundResource(pinkSquare);
                eightyText.setBackgroundResource(grayBorderSquare);
                hundredText.setBackgroundResource(grayBorderSquare);

                fiftyHeart.setImageResource(whiteHeart);
                break;
            case ROW_EIGHTY:
                twentyText.setTextColor(darkgray);
                fiftyText.setTextColor(darkgray);
                eightyText.setTextColor(white);
                hundredText.setTextColor(darkgray);

                twentyDesc.setTextColor(darkgray);
                fiftyDesc.setTextColor(darkgray);
                eightyDesc.setTextColor(pink);
                hundredDesc.setTextColor(darkgray);

                twentyDesc.setBackgroundResource(grayBorderSquare);
                fiftyDesc.setBackgroundResource(grayBorderSquare);
                eightyDesc.setBackgroundResource(pinkBorderSquare);
                hundredDesc.setBackgroundResource(grayBorderSquare);

                twentyText.setBackgroundResource(grayBorderSquare);
                fiftyCell.setBackgroundResource(grayBorderSquare);
                eightyText.setBackgroundResource(pinkSquare);
                hundredText.setBackgroundResource(grayBorderSquare);

                fiftyHeart.setImageResource(blackHeart);
                break;
            case ROW_HUNDRED:
                twentyText.setTextColor(darkgray);
                fiftyText.setTextColor(darkgray);
                eightyText.setTextColor(darkgray);
                hundredText.setTextColor(white);

                twentyDesc.setTextColor(darkgray);
                fiftyDesc.setTextColor(darkgray);
                eightyDesc.setTextColor(darkgray);
                hundredDesc.setTextColor(pink);

                twentyDesc.setBackgroundResource(grayBorderSquare);
                fiftyDesc.setBackgroundResource(grayBorderSquare);
                eightyDesc.setBackgroundResource(grayBorderSquare);
                hundredDesc.setBackgroundResource(pinkBorderSquare);

                twentyText.setBackgroundResource(grayBorderSquare);
                fiftyCell.setBackgroundResource(grayBorderSquare);
                eightyText.setBackgroundResource(grayBorderSquare);
                hundredText.setBackgroundResource(pinkSquare);

                fiftyHeart.setImageResource(blackHeart);
                break;
        }
    }

    /**
     * Validates and also stores the trimmed inputs into the fields that proceedToCheckout reads,
     * so it must run first on each tap. Name, address and postal code are required, while unit and
     * message may be empty. Every check runs before returning, with no early exit.
     */
    private boolean allFieldsValid() {
        boolean isValid = true;

        recipientName = giftRecipientNameView.getText().toString().trim();
        recipientAddress = giftRecipientAddressView.getText().toString().trim();
        String postalCodeStr = giftPostalCodeView.getText().toString().trim();
        try {
            recipientPostalCode = postalCodeStr;
        } catch (Exception e) {
            recipientPostalCode = "";
            e.printStackTrace();
        }
        recipientUnit = giftUnitView.getText().toString().trim();
        message = giftMessageView.getText().toString().trim();
        // The selected row constant becomes the campaign id as a string; ROW_EIGHTY gives "1080".
        campaignId = String.valueOf(rowSelected);

        if (isEmpty(recipientName)) {
            isValid = false;
        }

        if (isEmpty(recipientAddress)) {
            isValid = false;
        }

        if (isEmpty(postalCodeStr)) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Starting the activity before posting is fine because the event is sticky, so
     * GiftCheckoutActivity receives it whenever it registers.
     */
    private void proceedToCheckout() {
        Intent intent = new Intent(getActivity(), GiftCheckoutActivity.class);
        startActivity(intent);

        // Appends the unit to the address: "12 Main St" with unit "4" becomes "12 Main St #4". A
        // repeated tap does not append twice because allFieldsValid rereads the address from the
        // view first.
        recipientAddress += (isEmpty(recipientUnit) ? "" : " #" + recipientUnit);

        GiftCard giftCard = new GiftCard (
                campaignId,
                recipientName,
                recipientAddress,
                recipientPostalCode,
                message
        );

        // postSticky replaces any earlier sticky GiftCardCheckoutEvent, so the checkout screen
        // sees only the latest order.
        EventBus.getDefault().postSticky(
                new GiftCardCheckoutEvent(creditCards, giftCard)
        );
    }

    /**
     * Gets a token first and only then requests the cards; the list is reset inside the token
     * callback, before the request is sent.
     */
    private void loadCards() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // The list object is created once and reused, and clearing it stops a reload from
                // duplicating cards.
                if (creditCards == null) {
                    creditCards = new ArrayList<>();
                }
                creditCards.clear();
                RestClient.get().getCards(accessToken, AppSettings.getCurrentUserId()).enqueue(new Callback<ResponseWrapper<List<CreditCard>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<CreditCard>>> call, Response<ResponseWrapper<List<CreditCard>>> response) {
                        // The isAdded check stops getString and getActivity from running after the
                        // fragment has been detached while the request was in flight.
                        if (isEmpty(response) || !isAdded()) {
                            return;
                        }
                        if (response.isSuccessful() && !isEmpty(response.body())) {
                            List<CreditCard> creditCardList = response.body().getData();
                            for (CreditCard creditCard : creditCardList) {
                                String creditCardNo = creditCard.getCreditCardNo();
                                // Keeps only the digits after the last asterisk: issuer "Visa"
                                // with number "****1234" gives "Visa-1234". With no asterisk,
                                // lastIndexOf returns -1, the increment makes it 0 and the whole
                                // number is kept.
                                int index = creditCardNo.lastIndexOf("*");
                                index++;
                                creditCard.info = creditCard.getIssuer() + "-" + creditCardNo.substring(index);
                                creditCards.add(creditCard);
                            }

                            // Extra entry for adding a new payment method
                            CreditCard newCard = new CreditCard();
                            // A trailing pseudo card of TYPE_NEW gives the checkout screen an
                            // entry for adding a payment method.
                            newCard.setType(CreditCard.TYPE_NEW);

                            // The list was cleared before this response, so a size above zero
                            // means the user has at least one saved card and a short "+" label is
                            // enough; otherwise the full add_payment_method text is shown.
                            if (creditCards.size() > 0) {
                                newCard.info = ("+");
                            } else {
                                newCard.info = (getString(R.string.add_payment_method));
                            }

                            // The placeholder's id is the string form of TYPE_NEW, which keeps it
                            // apart from the ids of real cards.
                            newCard.id = String.valueOf(CreditCard.TYPE_NEW);

                            creditCards.add(newCard);
                        } else {
                            try {
                                // Reading the error body can throw IOException, which is only
                                // logged, so no failure handling runs in that case.
                                AppSettings.onFailure(getActivity(), response.code(), null, response.errorBody().bytes(), null, true);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<CreditCard>>> call, Throwable t) {
                        if (!isEmpty(t)) {
                            t.printStackTrace();
                        }
                        // A transport failure has no HTTP status, so 0 is passed as the code
                        // together with the throwable.
                        AppSettings.onFailure(getActivity(), 0, null, null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                // The token failure message is wrapped in a Throwable so it can go through the
                // same displayErrors path as request errors.
                Throwable throwable = new Throwable(msg);
                displayErrors(getActivity(), null, throwable, true);
            }
        });
    }
}
