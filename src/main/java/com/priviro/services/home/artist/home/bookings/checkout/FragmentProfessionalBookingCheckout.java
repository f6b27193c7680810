/*
 * Shows a booking's checkout summary and lets the professional record payment, as an Android
 * support Fragment. The Appointment `s` comes either from a sticky CheckoutAppointmentEvent or
 * from a "json" argument; setupAppointmentDetails fills the labels and setPrice derives `total`
 * from s.priceFinal. The checkout button asks for confirmation and then calls processCheckout,
 * which builds the shared `params` map and hands off to postCheckout for the server call. A card
 * path (processMPOSCreditCard) checks the typed card, gets a Braintree client token, tokenizes the
 * card and puts the nonce into `params` before the same checkout call runs. Server replies either
 * finish the host activity with RESULT_OK or open error dialogs that can retry, and `isLoading`
 * and `checkoutCCtimes` carry state across those rounds.
 */
package com.priviro.services.home.artist.home.bookings.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.models.CardBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.BookingStatusChangedEvent;
import com.priviro.services.event.CheckoutAppointmentEvent;
import com.priviro.services.event.CheckoutOptionsEvent;
import com.priviro.services.event.SwitchToBusinessTabEvent;
import com.priviro.services.home.artist.MainActivity;
import com.priviro.services.home.artist.home.subscription.block.FragmentSubscriptionBlock;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.BraintreeClientToken;
import com.priviro.services.model.ErrorObject;
import com.priviro.services.model.ProfessionalPlan;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Service;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.OtherCardTextWatcher;
import com.priviro.services.view.TwoDigitsCardTextWatcher;
import com.priviro.services.view.PriviroDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfessionalBookingCheckout extends Fragment
		implements DialogInterface.OnCancelListener {
	private static final String CREDIT_CARD = "Credit Card";
	/**
	 * Request code for the checkout-options screen opened after a failed stored-card checkout;
	 * onActivityResult matches on it.
	 */
	private final static int CHECKOUT_OPTIONS = 1821;
	View root;

	/**
	 * isLoading blocks processCheckout from starting a second request. It is set once a token is
	 * obtained and cleared by either postCheckout response callback.
	 */
	boolean isLoading, isSuccess;

	/**
	 * Request body for the checkout call. It is created lazily and kept between attempts, so the
	 * nonce, notify values and payment_method from an earlier try stay until they are overwritten
	 * or removed.
	 */
	Map<String, String> params;
	/**
	 * Counts "process failed" replies for bookings with a stored card. It is reset to 0 on success
	 * or when the booking turns out to be already checked out.
	 */
	int checkoutCCtimes;

	@BindView(R.id.scroll)
	ScrollView scrollView;

	LinearLayout list;

	@BindView(R.id.checkout)
	Button checkout;

	@BindView(R.id.service_name)
	TextView service;
	LinearLayout notify_box;
	/**
	 * Its checked state sets notify_off in processCheckout, inverted: checked sends "0" and
	 * unchecked sends "1".
	 */
	CheckBox notify_user;

	@BindView(R.id.pro_controls_box)
	View proControlsBox;
	@BindView(R.id.pro_controls_subtotal_box)
	View proControlsSubtotalBox;

	@BindView(R.id.checkout_progress)
	ProgressBar progress;

	@BindView(R.id.checkout_cash)
	TextView checkoutCash;

	@BindView(R.id.checkout_cost)
	TextView checkoutCost;
	@BindView(R.id.mpos_customer_email)
	EditText customerEmail;
	@BindView(R.id.mpos_customer_email_info)
	View customerEmailInfo;

	@BindView(R.id.payment_box)
	LinearLayout payment_box;
	@BindView(R.id.card_number)
	EditText cardNumber;
	@BindView(R.id.card_expiry)
	EditText cardExpiry;

	Button addCard;
	TextView oneTimeCCText;

	@BindView(R.id.mpos_total)
	TextView mposInfoTotal;
	@BindView(R.id.mpos_additional)
	TextView mposInfoAdditional;
	@BindView(R.id.mpos_discounts)
	TextView mposInfoDiscounts;
	@BindView(R.id.mpos_box)
	View mposInfoBox;

	@BindView(R.id.mpos_housecall)
	TextView mposInfoHousecall;


	@BindView(R.id.coupon_text)
	TextView couponText;
	@BindView(R.id.coupon_price)
	TextView couponPrice;
	@BindView(R.id.coupon_box)
	View couponBox;

	@BindView(R.id.housecall_surcharge_box)
	View housecall_surcharge_box;
	@BindView(R.id.housecall_surcharge)
	TextView housecall_surcharge;

	@BindView(R.id.credits_used)
	TextView creditsUsed;
	@BindView(R.id.credits_box)
	View creditsBox;

	@BindView(R.id.deals_paid)
	View dealsPaymentBox;
	@BindView(R.id.checkout_deals_paid_desc)
	TextView dealsPaymentDesc;
	@BindView(R.id.deals_paid_amount)
	TextView dealsPaymentAmount;

	@BindView(R.id.customer_additional)
	TextView customerAdditional;


	@BindView(R.id.subtotal)
	TextView subtotal;
	@BindView(R.id.checkout_total)
	TextView checkoutTotal;
	@BindView(R.id.checkout_total_extra_amount)
	TextView checkoutTotalExtra;
	@BindView(R.id.checkout_total_extra_box)
	View checkoutTotalExtraBox;

	@BindView(R.id.deal_payout_info)
	View dealPayoutInfo;

	/**
	 * The appointment being checked out. It is null until loaded from the event or the arguments,
	 * and setPrice and setupAppointmentDetails do nothing while it is null.
	 */
	Appointment s;

	String json;

	/**
	 * Sticky subscriber. Removing the sticky event first keeps it from being delivered again on
	 * the next register; the fragment then starts MainActivity and finishes its own host activity.
	 */
	@Subscribe(sticky = true)
	public void goToBusinessTabEvent(SwitchToBusinessTabEvent event) {
		if (!Utility.isEmpty(event)) {
			EventBus.getDefault().removeStickyEvent(event);
			final Intent intent = new Intent(getActivity(), MainActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}

	/**
	 * Factory that attaches the arguments; onCreateView reads an appointment JSON string from the
	 * "json" key.
	 */
	public static FragmentProfessionalBookingCheckout create(Bundle args) {
		FragmentProfessionalBookingCheckout f = new FragmentProfessionalBookingCheckout();
		f.setArguments(args);
		return f;
	}

	/**
	 * Registration lasts from onStart to onStop, so sticky events posted while the fragment is
	 * stopped reach it on the next start. onCreateView has already run by then, so bound views
	 * exist when handlers fire.
	 */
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

	/**
	 * Replaces `s` with the delivered appointment and redraws. Removing the sticky event stops it
	 * from being replayed on a later onStart, which would overwrite any state built since.
	 */
	@Subscribe(sticky = true)
	public void receiveAppointmentCheckoutEvent(CheckoutAppointmentEvent event) {
		if (!Utility.isEmpty(event)) {
			EventBus.getDefault().removeStickyEvent(event);
			s = event.appointment;

			setupAppointmentDetails();

			showCreditCardBox(false);

			updateProgressUI(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each new view starts unlocked, so a lock left from a destroyed view does not block
		// checkout.
		isLoading = false;

		setHasOptionsMenu(true);
		getActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getActivity().setTitle(R.string.frame_title_appointment_checkout);

		requestManager = Glide.with(this);

		// Inflated with no parent; the checkbox inside supplies notify_off.
		notify_box = (LinearLayout) inflater.inflate(R.layout.include_notify_checkbox, null);
		notify_user = (CheckBox) notify_box.findViewById(R.id.notify_user);

		root = inflater.inflate(R.layout.frame_professional_booking_checkout, container, false);
		// Binding must come before the listeners below, because the @BindView fields are null
		// until then.
		ButterKnife.bind(this, root);

		// Any change to the cost text recomputes the totals, so the setText calls in
		// setupAppointmentDetails refresh the price rows.
		checkoutCost.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setPrice();
			}
		});


		checkout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refreshes `total` before it is shown. For example, a total of 45.5 appears in
				// the dialog as "$45.50".
				setPrice();

				float toUse = total;

				PriviroDialog.create(getActivity())
						.setTitle(getString(R.string.checkout_check_dialog_title))
						.setMessage(Html.fromHtml(getString(R.string.checkout_check_dialog_desc, String.format(Locale.getDefault(), "$%.2f", toUse))))
						.setPositiveButton(getString(R.string.yes_btn), new PriviroDialog.OnClick() {
							@Override
							public void onClick(PriviroDialog dialog, View view) {
								// Passing true takes the cash path, which sends payment_method "1"
								// and drops any stored card nonce.
								processCheckout(true);
								dialog.dismiss();
							}
						}).setNegativeButton(getString(R.string.cancel_btn), new PriviroDialog.OnClick() {
					@Override
					public void onClick(PriviroDialog dialog, View view) {
						dialog.dismiss();
					}
				}).show();
			}
		});

		// LOAD APPOINTMENT
		if (s == null) {
			Bundle b = getArguments();

			if (b != null) {
				json = b.getString("json");

				if (!Utility.isEmpty(json)) {
					try {
						// On a parse failure the stack trace is printed, `s` stays null and the
						// screen shows no booking details.
						s = Utility.getObjectMapper().readValue(json, Appointment.class);

						setupAppointmentDetails();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Each new view starts with the card entry box hidden and the checkout button showing
		// instead of the spinner.
		showCreditCardBox(false);
		updateProgressUI(false);

		return root;
	}


	/**
	 * When the "use_virtual_card_terminal_to_accept_payments" permission is off, adds a
	 * FragmentSubscriptionBlock into the activity's R.id.rl_view_welcome_root container. The
	 * bundle carries the title, a description with the plan price, and the "upgradable_to" user
	 * setting (default ""). Because it is added to the back stack, pressing back removes it.
	 */
	private void showSubscriptionBlock() {
		final ProfessionalPlan.PermissionObject permissionObject =
				ProfessionalPlan.isPermissionEnabled("use_virtual_card_terminal_to_accept_payments");

		if (!permissionObject.enabled) {
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.checkout_with_card_alert_block_title));
			bundle.putString("desc", String.format(getString(R.string.checkout_with_card_alert_block_desc), permissionObject.permission.priceDisplay));
			bundle.putString("price", permissionObject.permission.priceDisplay);
			bundle.putString("upgrade_to", AppSettings.SPFUser.getValue("upgradable_to", ""));
			bundle.putBoolean("popBackStack", true);
			bundle.putBoolean("show_priviro_dialog", true);

			FragmentSubscriptionBlock alertDialog =
					FragmentSubscriptionBlock.create(bundle, true, permissionObject);

			// Add Fragment to interface
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.rl_view_welcome_root, alertDialog);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	/**
	 * Reports the same permission flag that showSubscriptionBlock checks, without showing
	 * anything.
	 */
	private boolean isSubscribed() {
		final ProfessionalPlan.PermissionObject permissionObject =
				ProfessionalPlan.isPermissionEnabled("use_virtual_card_terminal_to_accept_payments");

		return permissionObject.enabled;
	}

	/**
	 * For deal bookings (isDealBooking == 1), the cost is the coupon's discounted price and the
	 * services label is the offer prefix plus the campaign name. Otherwise the service titles are
	 * joined with ",\n", so ["Cut", "Color"] becomes "Cut,\nColor".
	 */
	public void setupAppointmentDetails() {
		String services = "";
		boolean isFirst = true;
		// Hidden on every run, whatever the booking type.
		proControlsSubtotalBox.setVisibility(View.GONE);

		if (!Utility.isEmpty(s)) {
			if (s.isDealBooking == 1) {
				checkoutCost.setText(s.coupon.serviceDiscountedPriceDisplay);
				dealPayoutInfo.setVisibility(View.GONE);

				services += getString(R.string.booking_offer_services_prefix) + " " + s.coupon.campaign.name;
			} else {
				for (Service serviceItem : s.services) {
					if (isFirst) {
						isFirst = false;
					} else {
						services += ",\n";
					}

					services += serviceItem.title;
				}

				checkoutCost.setText(s.priceServiceDisplay);

				dealPayoutInfo.setVisibility(View.GONE);
			}

			service.setText(services);

			Calendar calendar = Calendar.getInstance();
			calendar.set(s.startYear, s.startMonth, s.startDay, s.startHour, s.startMin);
			SimpleDateFormat df = new SimpleDateFormat("E, dd MMM yyyy", Locale.getDefault());
			String startMin = AppSettings.parseTo12(s.startHour, s.startMin);

			String addonString = String.format(Locale.getDefault(), "%.2f", s.priceAdditional);
			if (addonString.endsWith(".00")) {
				addonString = addonString.substring(0, addonString.length() - 3);
			}

			// The housecall surcharge row is shown only when the booking is a housecall and has a
			// professional.
			if (s.housecall && !Utility.isEmpty(s.professional)) {
				housecall_surcharge_box.setVisibility(View.VISIBLE);

				housecall_surcharge.setText(s.priceHousecallDisplay);
			} else {
				housecall_surcharge_box.setVisibility(View.GONE);
			}

			// The coupon row is reset to hidden first. It is shown only for non-deal bookings that
			// have a coupon, because deal bookings already use the coupon price as their cost.
			couponBox.setVisibility(View.GONE);
			if (!Utility.isEmpty(s.coupon) && s.isDealBooking == 0) {
				couponBox.setVisibility(View.VISIBLE);
				couponText.setText(s.coupon.campaign.name);

				// When the coupon has no discount display, the row shows only "-". Otherwise it
				// shows "-" followed by the appointment-level priceDiscountDisplay.
				if (s.coupon.discountAmountDisplay == null) {
					couponPrice.setText("-");
				} else
					couponPrice.setText("-" + s.priceDiscountDisplay);
			}

			// Runs setPrice directly so the total rows match `s` after the fields above are set.
			setPrice();
		}
	}

	/**
	 * Card-terminal mode means the appointment has no stored card and the card entry box is
	 * visible. The declined-dialog cancel handler uses it to decide whether to unlock the card
	 * fields.
	 */
	private boolean isMPOS() {
		return (Utility.isEmpty(s.creditCard) && payment_box.getVisibility() == View.VISIBLE);
	}

	private void processMPOSCreditCard() {

		AppSettings.getAccessToken(new GetTokenCallback() {
			@Override
			public void success(final String accessToken) {
				// Whitespace is removed, so "4111 1111 1111 1111" becomes a 16-character string.
				final String credit_card_no = cardNumber.getText().toString().trim().replaceAll("[\\s]+", "");

				if (credit_card_no.length() <= 0) {
					Toast.makeText(getActivity(), R.string.payment_invalid_number, Toast.LENGTH_SHORT).show();
					return;
				}
				// Each character is parsed as one digit, so the input must be digits only once
				// whitespace is removed.
				int[] digits = new int[credit_card_no.length()];
				for (int i = 0; i < credit_card_no.length(); i++) {
					digits[i] = Integer.parseInt(credit_card_no.substring(i, i + 1));
				}
				// The number is rejected when Utility.checkCreditCardNumber returns false for the
				// digit array.
				if (!Utility.checkCreditCardNumber(digits)) {
					Toast.makeText(getActivity(), R.string.payment_invalid_number, Toast.LENGTH_SHORT).show();
					return;
				}

				String expiry = cardExpiry.getText().toString();

				// Expects at least five characters, in the form MM/YY. For "07/27", the month is
				// "07", the slash is at index 2 and the year is "27".
				if (Utility.isEmpty(expiry) || expiry.length() < 5) {
					Toast.makeText(getActivity(), getString(R.string.expiry_invalid), Toast.LENGTH_SHORT).show();
					return;
				}

				String expiry_month = expiry.substring(0, 2);
				int forwardSlashIndex = expiry.indexOf("/");

				if (forwardSlashIndex == -1) {
					Toast.makeText(getActivity(), getString(R.string.expiry_invalid), Toast.LENGTH_SHORT).show();
					return;
				}

				// The year is everything after the first slash, read again from the field.
				String expiry_year = cardExpiry.getText().toString().substring(forwardSlashIndex + 1);

				if (expiry_month.length() <= 0) {
					Toast.makeText(getActivity(), R.string.payment_invalid_month, Toast.LENGTH_SHORT).show();
					return;
				}

				// Only months 1 through 12 pass this check.
				int checkMonth = Integer.parseInt(expiry_month);
				if (checkMonth <= 0 || checkMonth > 12) {
					Toast.makeText(getActivity(), R.string.payment_invalid_month, Toast.LENGTH_SHORT).show();
					return;
				}

				if (expiry_year.length() <= 0) {
					Toast.makeText(getActivity(), R.string.payment_invalid_year, Toast.LENGTH_SHORT).show();
					return;
				}

				// Inputs are locked while the token request runs. The token-failure paths below
				// unlock them again.
				cardNumber.setEnabled(false);
				cardExpiry.setEnabled(false);
				addCard.setVisibility(View.GONE);

				updateProgressUI(true);

				// Get a Braintree client token from the server to set up Braintree
				RestClient.get().getCreditCardClientToken(accessToken).enqueue(new Callback<ResponseWrapper<BraintreeClientToken>>() {
					@Override
					public void onResponse(Call<ResponseWrapper<BraintreeClientToken>> call, Response<ResponseWrapper<BraintreeClientToken>> response) {
						if (!Utility.isEmpty(response)) {
							if (!response.isSuccessful() || Utility.isEmpty(response.body())) {
								cardNumber.setEnabled(true);
								cardExpiry.setEnabled(true);

								updateProgressUI(false);

								return;
							}

							// If the body has no data or the token is empty, nothing further
							// happens and the fields stay locked with the spinner showing.
							BraintreeClientToken braintreeClientToken = response.body().getData();

							if (!Utility.isEmpty(braintreeClientToken) && !Utility.isEmpty(braintreeClientToken.clientToken)) {

								Braintree.setup(getActivity(), braintreeClientToken.clientToken, new Braintree.BraintreeSetupFinishedListener() {
									@Override
									public void onBraintreeSetupFinished(boolean setupSuccessful, Braintree braintree, String errorMessage, Exception exception) {
										// Each nonce replaces any earlier one in `params`.
										// processCheckout(false) then sends it with payment_method
										// "2".
										braintree.addListener(new Braintree.PaymentMethodNonceListener() {
											@Override
											public void onPaymentMethodNonce(String paymentMethodNonce) {
												if (params == null)
													params = new VaniHashMap<String, String>();

												if (params.containsKey("payment_method_nonce"))
													params.remove("payment_method_nonce");

												params.put("payment_method_nonce", paymentMethodNonce);

												processCheckout(false);
											}
										});
										// Tokenize the card; the nonce arrives in the listener above
										CardBuilder cardBuilder = new CardBuilder()
												.cardNumber(credit_card_no)
												.expirationDate(expiry_month + "/20" + expiry_year);

										braintree.tokenize(cardBuilder);
									}
								});
							}
						}
					}

					@Override
					public void onFailure(Call<ResponseWrapper<BraintreeClientToken>> call, Throwable t) {
						if (!Utility.isEmpty(t)) {
							t.printStackTrace();
						}

						// A network failure unlocks the fields and hides the spinner so the user
						// can try again.
						cardNumber.setEnabled(true);
						cardExpiry.setEnabled(true);

						updateProgressUI(false);
					}
				});
			}

			@Override
			public void failure(String msg) {
				updateProgressUI(false);

				Throwable throwable = new Throwable(msg);
				Utility.displayErrors(getActivity(), null, throwable, true);
			}
		});
	}


	/**
	 * When shown, the card fields are looked up again from the layout, formatting watchers are
	 * attached and the top padding is set to 0. The one-time-card note is made visible and the add
	 * button is hidden.
	 */
	private void showCreditCardBox(boolean show) {
		if (!show) {
			payment_box.setVisibility(View.GONE);
		} else {
			payment_box.setVisibility(View.VISIBLE);
			View creditcardBox = root.findViewById(R.id.payment_credit_card);
			creditcardBox.setPadding(creditcardBox.getPaddingLeft(), 0, creditcardBox.getPaddingRight(), creditcardBox.getPaddingBottom());

			cardNumber = (EditText) creditcardBox.findViewById(R.id.card_number);
			cardNumber.addTextChangedListener(new OtherCardTextWatcher(cardNumber));
			cardExpiry = (EditText) root.findViewById(R.id.card_expiry);
			cardExpiry.addTextChangedListener(new TwoDigitsCardTextWatcher(cardExpiry));

			oneTimeCCText = (TextView) creditcardBox.findViewById(R.id.oneTimeCCText);
			oneTimeCCText.setVisibility(View.VISIBLE);

			addCard = (Button) creditcardBox.findViewById(R.id.add);
			addCard.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.mpos_customer_email_info)
	public void showCustomerEmailInfo() {
	}

	/**
	 * The isLoading check runs before the token request, but the lock is only set in the success
	 * callback.
	 */
	protected void processCheckout(final boolean override_cash) {

		if (isLoading)
			return;

		AppSettings.getAccessToken(new GetTokenCallback() {
			@Override
			public void success(final String accessToken) {
				isLoading = true;
				updateProgressUI(true);

				if (params == null)
					params = new VaniHashMap<String, String>();

				String method;

				// true gives cash and false gives credit. The labels come from string resources
				// and are compared below.
				if (override_cash) {
					method = getString(R.string.payment_cash);
				} else {
					method = getString(R.string.payment_credit);
				}

				// The notify email is only put into the map when the field is not empty.
				if (customerEmail.getText().toString().length() > 0)
					params.put("notify_email", customerEmail.getText().toString());
				params.put("notify_off", notify_user.isChecked() ? "0" : "1");

				// Any earlier method is removed before a new one is set. Cash maps to "1",
				// complimentary to "3" and anything else to "2".
				if (params.containsKey("payment_method"))
					params.remove("payment_method");
				if (method.equalsIgnoreCase(getString(R.string.payment_cash))) {
					params.put("payment_method", "1");

					// Cash drops any card nonce left from an earlier card attempt so it is not
					// sent.
					if (params.containsKey("payment_method_nonce"))
						params.remove("payment_method_nonce");

					checkoutManualBooking(false);
				} else if (method.equalsIgnoreCase(getString(R.string.payment_complimentary))) {
					params.put("payment_method", "3");

					checkoutManualBooking(false);
				} else {
					params.put("payment_method", "2");

					checkoutManualBooking(true);
				}
			}

			@Override
			public void failure(String msg) {
				updateProgressUI(false);

				Throwable throwable = new Throwable(msg);
				Utility.displayErrors(getActivity(), null, throwable, true);
			}
		});
	}

	/**
	 * Every branch forwards to postCheckout; the flag does not change what is sent.
	 */
	private void checkoutManualBooking(boolean createTransaction) {
		postCheckout();
	}

	/**
	 * Fetches a fresh token, then sends the whole `params` map as the checkout of booking s.id.
	 */
	private void postCheckout() {
		AppSettings.getAccessToken(new GetTokenCallback() {
			@Override
			public void success(final String _accessToken) {
				RestClient.get()
						.checkoutBooking(s.id, _accessToken, params)
						.enqueue(new Callback<ResponseWrapper<Appointment>>() {
							@Override
							public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
								// Replies can arrive after the fragment is detached. The isAdded
								// check keeps getActivity() from being used while it could return
								// null.
								if (isAdded()) {
									isLoading = false;
									updateProgressUI(false);

									if (!Utility.isEmpty(response)) {
										if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
											checkoutCCtimes = 0;
											String showEmailMessage = "";

											// Without a stored card, a success dialog that cannot
											// be dismissed is shown, and the activity only
											// finishes when OK is tapped. With a stored card it
											// finishes right away.
											if (Utility.isEmpty(s.creditCard)) {
												PriviroDialog.create(getContext())
														.singleButtonDialog()
														.setTitle(getString(R.string.checkout_mpos_success_title))
														.setMessage(Html.fromHtml(getString(R.string.checkout_mpos_success_message, showEmailMessage, s.professional.username)))
														.setOkButton(getString(R.string.okay_btn), new PriviroDialog.OnClick() {
															@Override
															public void onClick(PriviroDialog dialog, View view) {
																// Posted as sticky so a subscriber that registers
																// later still receives the status change.
																EventBus.getDefault().postSticky(new BookingStatusChangedEvent());

																getActivity().setResult(Activity.RESULT_OK);
																getActivity().finish();
															}
														})
														.setDismissable(false)
														.show();
											} else {
												EventBus.getDefault().postSticky(new BookingStatusChangedEvent());

												getActivity().setResult(Activity.RESULT_OK);
												getActivity().finish();
											}
										} else {
											// displayErrors returns the parsed error. Its wrapper
											// can hold a field-keyed `errors` map or a single
											// `error` string, and the two are checked below.
											ErrorObject errorObject = Utility.displayErrors(getActivity(), response, false);

											if (!Utility.isEmpty(errorObject.errorResponseWrapper)) {
												Map<String, List<String>> errors = errorObject.errorResponseWrapper.errors;
												String error = errorObject.errorResponseWrapper.error;

												if (!Utility.isEmpty(errors)) {
													// If any error key matches the "already checked out"
													// resource, the call is treated as a success: the
													// status event is posted and the activity finishes
													// with RESULT_OK.
													for (String error_key : errors.keySet()) {
														if (getString(R.string.error_booking_already_checkout).equalsIgnoreCase(error_key)) {
															checkoutCCtimes = 0;

															EventBus.getDefault().postSticky(new BookingStatusChangedEvent());

															getActivity().setResult(Activity.RESULT_OK);
															getActivity().finish();

															return;
														}
													}
												} else if (!Utility.isEmpty(error)) {
													// A "process failed" error on a stored-card booking
													// increments the counter. An "already checked out"
													// error is handled like a success.
													if (!Utility.isEmpty(s.creditCard) && getString(R.string.error_booking_process_failed).equalsIgnoreCase(error)) {
														checkoutCCtimes++;
													}
													else if (getString(R.string.error_booking_already_checkout).equalsIgnoreCase(error)) {
														checkoutCCtimes = 0;
														EventBus.getDefault().postSticky(new BookingStatusChangedEvent());

														getActivity().setResult(Activity.RESULT_OK);
														getActivity().finish();

														return;
													}
												}
											}

											// For stored-card bookings, OK opens WelcomeActivity
											// with type 53 for result. The appointment and the
											// current params go to it as a sticky
											// CheckoutOptionsEvent, and the reply is handled in
											// onActivityResult.
											if (!Utility.isEmpty(s.creditCard)) {
												PriviroDialog.create(getContext())
														.setTitle(getString(R.string.checkout_unsuccessful))
														.setMessage(String.format(getString(R.string.checkout_failure_options_dialog), errorObject.errorString))
														.singleButtonDialog()
														.setOkButton(getString(R.string.okay_btn), new PriviroDialog.OnClick() {
															@Override
															public void onClick(PriviroDialog dialog, View view) {
																Intent i = new Intent(getActivity(), WelcomeActivity.class);
																i.putExtra("type", 53);
																EventBus.getDefault().postSticky(new CheckoutOptionsEvent(s, params));
																startActivityForResult(i, CHECKOUT_OPTIONS);
															}
														}).show();

											} else {
												String message_html = getString(R.string.credit_card_declined_desc);
												// Newlines become <br/> because Html.fromHtml treats
												// plain newlines as spaces.
												String message = message_html.replace("\n", "<br/>");

												AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
														.setTitle(R.string.credit_card_declined)
														.setMessage(Html.fromHtml(message))
														.setPositiveButton(R.string.credit_card_try_again, new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int id) {
																// Try again resends using the existing params,
																// including any nonce already stored.
																processCheckout(false);
															}
														})
														.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int id) {
																dialog.cancel();
															}
														})
														.show();

												// Cancelling, including a tap outside, unlocks the
												// card fields when in card-terminal mode so new
												// details can be entered.
												alertDialog.setCanceledOnTouchOutside(true);
												alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
													public void onCancel(DialogInterface dialog) {
														if (isMPOS()) {
															cardNumber.setEnabled(true);
															cardExpiry.setEnabled(true);
														}
													}
												});
											}
										}
									}
								}
							}

							@Override
							public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {

								// On transport failure the lock is released and the error is
								// shown; params stay as they were for a retry.
								if (isAdded()) {
									isLoading = false;
									updateProgressUI(false);

									Utility.displayErrors(getActivity(), null, t, false);
								}
							}
						});
			}

			@Override
			public void failure(String msg) {
				updateProgressUI(false);

				Throwable throwable = new Throwable(msg);
				Utility.displayErrors(getActivity(), null, throwable, true);
			}
		});
	}

	/**
	 * Swaps the spinner and the checkout button. The cash label stays hidden in both states.
	 */
	public void updateProgressUI(boolean inProgress) {
		progress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
		checkout.setVisibility(inProgress ? View.GONE : View.VISIBLE);
		checkoutCash.setVisibility(View.GONE);
	}

	/**
	 * Written by setPrice and read by the confirmation dialog.
	 */
	float total;

	/**
	 * total is taken straight from s.priceFinal. The credits row shows "- " plus the display value
	 * when priceCredit is above 0; otherwise it is hidden, and nothing here shows it again.
	 */
	public void setPrice() {
		if (s != null) {
			total = s.priceFinal;

			if (!Utility.isEmpty(s.priceCredit) && s.priceCredit > 0) {
				creditsUsed.setText("- " + s.priceCreditDisplay);
			} else {
				creditsBox.setVisibility(View.GONE);
			}

			// Uses the default locale, so 60.0 is shown as "$60.00".
			checkoutTotal.setText(String.format("$%.2f", total));
			checkout.setText("Collect cash and tap here");
			customerAdditional.setVisibility(View.GONE);
			dealsPaymentBox.setVisibility(View.GONE);

			checkoutTotalExtra.setText(String.format("$%.2f", total));
		}
	}

	private RequestManager requestManager;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The save action is consumed without doing anything; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_save:
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * When the options screen returns RESULT_OK, this activity also finishes with RESULT_OK, as
	 * long as the fragment is still attached.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CHECKOUT_OPTIONS) {
			if (resultCode == Activity.RESULT_OK) {
				if (isAdded()) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
	}


	/**
	 * Parses the text, or the hint when the text is empty. Text "12.5" gives 12.5, an empty text
	 * with hint "25" gives 25.0, and anything that will not parse gives 0.
	 */
	public float parseStringPrice(TextView t) {
		float price = 0f;
		try {
			// Falls back to the hint when the text is empty
			price = Float.parseFloat(((t.getText() == null ? "" : t.getText().toString())) + (Utility.isEmpty((t.getText() == null ? "" : t.getText().toString())) ? (t.getHint() == null ? "" : t.getHint().toString()) : ""));
		} catch (Exception e) {
		}

		return price;
	}

}
