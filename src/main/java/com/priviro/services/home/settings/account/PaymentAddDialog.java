/*
 * Collects a card number and an MM/YY expiry in a dialog, checks them locally, then turns them
 * into a Braintree payment method nonce. A click on the add button validates the input, switches
 * the view to its busy state with updateUI and calls addCreditCard. addCreditCard chains an
 * access-token lookup, a client-token request, Braintree tokenization and, unless
 * isOneStepCheckout is set, a createCard request to the server. Results go back through the
 * PaymentListDialog.OnAddCard callback passed to create, and each error path returns the view to
 * its editable state.
 */
package com.priviro.services.home.settings.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.CardBuilder;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.CreditCard;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.OtherCardTextWatcher;
import com.priviro.services.view.TwoDigitsCardTextWatcher;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public class PaymentAddDialog extends DialogFragment {

	/**
	 * Sets the fields on a new instance. onAddCard is called on the success paths, so it should
	 * not be null.
	 */
	public static PaymentAddDialog create(PaymentListDialog.OnAddCard onAddCard,
			ArrayList<CreditCard> cards, boolean isOneStepCheckout) {
		PaymentAddDialog dialog = new PaymentAddDialog();
		dialog.cards = cards;
		dialog.onAddCard = onAddCard;
		dialog.isOneStepCheckout = isOneStepCheckout;
		return dialog;
	}
    /**
     * Sizes the window once it exists: the width is six sevenths of the screen in pixels and the
     * height wraps the content. For example, a 1080-pixel-wide screen gives 6480 / 7 = 925 with
     * integer division.
     */
    public void onStart() {
        super.onStart();
        // safety check
        if (getDialog() == null) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        getDialog().getWindow().setLayout((width * 6) / 7,WindowManager.LayoutParams.WRAP_CONTENT);
    }

	TextView addCard;
	Button add;
	ArrayList<CreditCard> cards;
	ProgressBar progress;
	ImageView expand;
	RelativeLayout top;
	LinearLayout info, list;
	TextView showPrice, showChosen;
	String chosenId;
	DialogFragment dialog;
	PaymentListDialog.OnAddCard onAddCard;
	EditText cardNumber;
	EditText cardExpiry;
    /**
     * When true, the nonce is handed to the caller instead of being saved as a card on the server.
     */
    boolean isOneStepCheckout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Title removal is requested here because it must happen before the dialog's content is
		// set.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		; // Make popup dialog have no title
		chosenId = null;
		// create may pass null, so an empty list is substituted.
		if (cards == null)
			cards = new ArrayList<CreditCard>();
		View root = inflater.inflate(R.layout.frame_payment_add, container,
				false);
		progress = (ProgressBar) root.findViewById(R.id.progress);
		cardNumber = (EditText) root.findViewById(R.id.card_number);
        cardNumber.addTextChangedListener(new OtherCardTextWatcher(cardNumber));

		cardExpiry = (EditText) root.findViewById(R.id.card_expiry);
        cardExpiry.addTextChangedListener(new TwoDigitsCardTextWatcher(cardExpiry));

		addCard = (Button) root.findViewById(R.id.add);
		addCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // All whitespace is removed, so "4111 1111 1111 1111" becomes a 16-character
                // string before the digit checks.
                String credit_card_no = cardNumber.getText().toString().trim().replaceAll("[\\s]+", "");
                if(credit_card_no.length() <= 0){
                    Toast.makeText(getActivity(), R.string.payment_invalid_number, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each character is parsed as a single digit into an int array, which is the form
                // Utility.checkCreditCardNumber takes.
                int[] getDigits = new int[credit_card_no.length()];
                for (int i = 0; i < credit_card_no.length(); i++) {
                    getDigits[i] = Integer.parseInt(credit_card_no.substring(i,i+1));
                }

                if(!Utility.checkCreditCardNumber(getDigits)){
                    Toast.makeText(getActivity(), R.string.payment_invalid_number, Toast.LENGTH_SHORT).show();
                    return;
                }

				String expiry = cardExpiry.getText().toString();
				// The shortest accepted form is five characters, as in "07/25". The month is read
				// from the first two characters and the year from everything after the slash.
				if(Utility.isEmpty(expiry) || expiry.length() < 5){
					Toast.makeText(getActivity(), getString(R.string.expiry_invalid), Toast.LENGTH_SHORT).show();
					return;
				}

				String expiry_month = expiry.substring(0,2);
				int forwardSlashIndex = expiry.indexOf("/");
				if(forwardSlashIndex == -1){
					Toast.makeText(getActivity(), getString(R.string.expiry_invalid), Toast.LENGTH_SHORT).show();
					return;
				}
				// For "07/25" the slash is at index 2, so the year is "25". The year is later sent
				// with "20" in front.
				String expiry_year = cardExpiry.getText().toString().substring(forwardSlashIndex + 1);

				if(expiry_month.length() <= 0){
					Toast.makeText(getActivity(), R.string.payment_invalid_month, Toast.LENGTH_SHORT).show();
					return;
				}

				// Months outside 1 to 12, such as "00" or "13", are rejected.
				int checkMonth = Integer.parseInt(expiry_month);
				if(checkMonth <= 0 || checkMonth > 12){
					Toast.makeText(getActivity(), R.string.payment_invalid_month, Toast.LENGTH_SHORT).show();
					return;
				}

				if(expiry_year.length() <= 0){
					Toast.makeText(getActivity(), R.string.payment_invalid_year, Toast.LENGTH_SHORT).show();
					return;
				}

				// The busy state is set before the network chain starts, and each failure callback
				// below turns it off again.
				updateUI(true);
				addCreditCard(credit_card_no, expiry_month, expiry_year);
			}
		});

		getDialog().setCanceledOnTouchOutside(true);
		return root;
	}

	/**
	 * Switches between editable and busy. While a request is in flight, the inputs are disabled
	 * and the button is replaced by the progress bar.
	 */
	public void updateUI(boolean inProgress){
		cardNumber.setEnabled(!inProgress);
		cardExpiry.setEnabled(!inProgress);
		addCard.setVisibility(inProgress? View.GONE : View.VISIBLE);
		progress.setVisibility(inProgress? View.VISIBLE : View.GONE);
	}
	/**
	 * Runs four asynchronous steps in order: fetch an access token, request a Braintree client
	 * token with it, tokenize the card through Braintree, then save the resulting nonce to the
	 * server or pass it back. Each step starts only from the success callback of the step before
	 * it.
	 */
	public void addCreditCard(String credit_card_no, String expiry_month, String expiry_year){
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(final String accessToken) {
                RestClient.get().retrieveClientToken(accessToken).enqueue(new Callback<ResponseWrapper<Object>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Object>> call, Response<ResponseWrapper<Object>> response) {
                        if(!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {

                                // The response data is read as a map whose "client_token" entry is
                                // the string used to create the Braintree instance.
                                String client_token = (String) ((Map) response.body().getData()).get("client_token");
                                Braintree bt = Braintree.getInstance(getActivity(), client_token);
                                // Both listeners are attached before tokenize is called, so they
                                // are in place when the result arrives.
                                bt.addListener(new Braintree.PaymentMethodNonceListener() {
                                    @Override
                                    public void onPaymentMethodNonce(String payment_method_nonce) {
                                        // In normal mode, the nonce and access token are posted to
                                        // createCard for the current user. The caller is told
                                        // through onAddCard only after the server returns a
                                        // successful response with a body.
                                        if(!isOneStepCheckout) {

                                            Map<String, String> params = new VaniHashMap<String, String>();
                                            params.put("payment_method_nonce", payment_method_nonce);
                                            params.put("access_token", accessToken);

                                            RestClient.get().createCard(params, AppSettings.getCurrentUserId()).enqueue(new Callback<ResponseWrapper<CreditCard>>() {
                                                @Override
                                                public void onResponse(Call<ResponseWrapper<CreditCard>> call, Response<ResponseWrapper<CreditCard>> response) {
                                                    updateUI(false);

                                                    if (!Utility.isEmpty(response)) {
                                                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                                            onAddCard.onAddCard();
                                                            dismiss();
                                                        } else {
                                                            Utility.displayErrors(getActivity(), response, true);
                                                        }
                                                    } else {
                                                        Utility.displayErrors(getActivity(), null, true);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<ResponseWrapper<CreditCard>> call, Throwable t) {
                                                    if(!Utility.isEmpty(t)){
                                                        t.printStackTrace();
                                                    }
                                                    updateUI(false);
                                                }
                                            });
                                        }
                                        else{
                                            // In one-step checkout nothing is stored here: the
                                            // caller receives the raw nonce and the dialog closes.
                                            onAddCard.onPaymentMethodNonce(payment_method_nonce);
                                            Log.d("PaymentDialog", "In on paymentMethod Nonce");
                                            dismiss();
                                        }
                                    }
                                });

                                bt.addListener(new Braintree.ErrorListener() {
                                    @Override
                                    public void onUnrecoverableError(Throwable throwable) {
                                        updateUI(false);
                                        Utility.displayErrors(getActivity(), null, throwable, true);
                                    }

                                    @Override
                                    public void onRecoverableError(ErrorWithResponse errorWithResponse) {
                                        updateUI(false);
                                        Utility.displayErrors(getActivity(), null, errorWithResponse, true);
                                    }
                                });

                                // The expiry is passed as MM/YYYY, built by putting "20" before
                                // the typed year, so "07/25" becomes "07/2025".
                                CardBuilder cardBuilder = new CardBuilder()
                                    .cardNumber(credit_card_no)
                                    .expirationDate(expiry_month + "/20" + expiry_year);

                                bt.tokenize(cardBuilder);
                            } else {
                                // On an unsuccessful status, the error body is parsed with
                                // Retrofit's converter for ResponseWrapper so its message can be
                                // shown. A parse failure is only logged, and the busy state is
                                // cleared either way.
                                Converter<ResponseBody, ResponseWrapper> errorConverter =
                                    RestClient.retrofit().responseBodyConverter(ResponseWrapper.class, new Annotation[0]);

                                try {
                                    ResponseWrapper responseWrapper = errorConverter.convert(response.errorBody());
                                    Toast.makeText(getActivity(), responseWrapper.message, Toast.LENGTH_SHORT).show();
								} catch (IOException e) {
									e.printStackTrace();
								}
                                updateUI(false);
                            }
						} else{
							// With no response object, the same resets as updateUI(false) are done
							// field by field.
							Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
							cardNumber.setEnabled(true);
							cardExpiry.setEnabled(true);
							addCard.setVisibility(View.VISIBLE);
							progress.setVisibility(View.GONE);
						}
					}

                    @Override
                    public void onFailure(Call<ResponseWrapper<Object>> call, Throwable t) {
                        updateUI(false);
                        t.printStackTrace();
                        cardNumber.setEnabled(true);
                        cardExpiry.setEnabled(true);
                        addCard.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                // The token failure message is wrapped in a Throwable so it goes through the same
                // error display as the Braintree errors.
                updateUI(false);
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		// Cancellation is forwarded to the target fragment only if it implements OnCancelListener.
		Fragment fragment = getTargetFragment();
		if (fragment instanceof DialogInterface.OnCancelListener) {
			((DialogInterface.OnCancelListener) fragment).onCancel(dialog);
		}
	}
}
