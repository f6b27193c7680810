/*
 * Runs an in-app payment to a professional in three steps: find the payee, enter an amount, then
 * review and pay a booking the server creates, with credits, card and coupon applied. The fields
 * pro, inputAmount, booking and promo hold the progress, and setupView reads them to decide which
 * box to show, so most network callbacks update those fields and then call setupView or
 * prepareDetailsView to redraw. Every server request is made inside an AppSettings.getAccessToken
 * callback and enqueued with Retrofit. A confirmed payment runs updateBooking and then
 * processPayment, which checks out the booking, opens a follow-up screen and finishes the host
 * activity. Sticky EventBus events, received while registered between onStart and onStop, can
 * preset the professional and refresh credits, and a redeemed coupon is picked up on resume.
 */
package com.priviro.services.home.customer.vaniteepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.CouponRedeemedEvent;
import com.priviro.services.event.ProVanipayEvent;
import com.priviro.services.event.RefreshCreditsInPaymentScreenEvent;
import com.priviro.services.home.bookingdetail.OnUpdateBooking;
import com.priviro.services.home.helpermodals.FragmentHelperModal;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.ErrorObject;
import com.priviro.services.model.InstructionsModel;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Wallet;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.PriviroDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Drives the inherited views and fields of BaseFragmentPayment, such as who, amount, next,
 * progress, the box views, wallet, useCredits, chosenCard and paymentMethod, through the pay flow.
 */
public class FragmentPriviroPay extends BaseFragmentPayment {

    /**
     * Amount the user entered. A value of 0 means no amount has been accepted, which keeps
     * setupView on the amount step. Only processAmount sets a positive value, and failed booking
     * creation resets it to 0.
     */
    private double inputAmount;
    /**
     * Payee professional. Null means the search step is shown, and it is cleared again when the
     * match is the current user's own pro account.
     */
    private Professional pro;
    /**
     * Booking created on the server when the details step is first reached. Once it is set,
     * setupView updates it instead of creating another, and each successful update response
     * replaces it.
     */
    private Appointment booking;
    /**
     * Coupon attached to the booking, or null for none. It is set from a redeemed-coupon sticky
     * event and afterwards mirrored from the coupon on the booking that the server returns.
     */
    private Coupon promo;

    /**
     * Receives a professional chosen elsewhere. Because the subscription is sticky, an event
     * posted before onStart is delivered as soon as the fragment registers.
     */
    @Subscribe(sticky = true)
    public void onProVanipayEvent(ProVanipayEvent event) {
        // Removing the sticky event makes it apply once, so the next onStart registration does not
        // select the same professional again.
        EventBus.getDefault().removeStickyEvent(event);
        pro = event.pro;

        // Paying oneself is refused. When the id matches the current user's pro id, pro is cleared
        // so that setupView stays on the search step.
        if (pro.id.equals(AppSettings.getCurrentProUserId())) {
            Toast.makeText(getActivity(), R.string.vanipay_self_pay_error, Toast.LENGTH_SHORT).show();
            pro = null;
            setupView();

        } else {
            setupView();
        }
    }

    /**
     * Sticky request to reload the wallet. It is removed before the reload, so each posting
     * triggers a single fetch.
     */
    @Subscribe(sticky = true)
    public void refreshData(RefreshCreditsInPaymentScreenEvent refreshData) {
        if (!Utility.isEmpty(refreshData)) {
            EventBus.getDefault().removeStickyEvent(refreshData);
            getCredits();
        }
    }

    /**
     * Builds the fragment with the given bundle stored as its arguments.
     */
    public static FragmentPriviroPay create(Bundle extras) {
        FragmentPriviroPay f = new FragmentPriviroPay();
        f.setArguments(extras);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The listeners below rely on the who and amount views already being in place after the
        // base call.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Enables onCreateOptionsMenu, so the question icon that opens the help overlay appears.
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.vanipay_amount_title);

        // The keyboard search action on the who field runs the same lookup as the next button does
        // on the search step.
        who.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                // Other actions return false, so the system handles them as usual.
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    searchPro();
                    handled = true;
                }

                return handled;
            }
        });

        // The keyboard next action on the amount field submits the amount, just as the next button
        // does on the amount step.
        amount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                if (id == EditorInfo.IME_ACTION_NEXT) {
                    processAmount();
                    handled = true;
                }

                return handled;
            }
        });

        // Credits are fetched only when no wallet is loaded yet; getCredits redraws through
        // setupView once the wallet arrives.
        if (Utility.isEmpty(wallet)) {
            getCredits();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();


        // Check if we have a coupon and if we do, set it in the promo field.
        CouponRedeemedEvent couponRedeemedEvent = EventBus.getDefault().getStickyEvent(CouponRedeemedEvent.class);
        // A redeemed coupon arrives as a sticky CouponRedeemedEvent, and checking in onResume
        // picks it up when the user comes back to this screen.
        if (!Utility.isEmpty(couponRedeemedEvent)) {
            // The event is consumed before it is applied, so a later resume does not send the same
            // coupon again. updatePromo needs booking to be set, because it uses booking.id.
            EventBus.getDefault().removeStickyEvent(couponRedeemedEvent);
            promo = couponRedeemedEvent.coupon;
            updatePromo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means sticky events are delivered on each
        // start and no events reach the fragment while it is stopped.
        EventBus.getDefault().register(this);
    }

    /**
     * The promo row works as a toggle. With no coupon it opens the coupon screen; with one it
     * removes the coupon from the booking.
     */
    @OnClick(R.id.box_promo)
    public void onClickPromoBox() {
        if (Utility.isEmpty(promo)) {
            //Send to the Coupon screen
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            // The extras type 73, toReturn and only_coupon_type go to WelcomeActivity as they
            // stand.
            i.putExtra("type", 73);
            i.putExtra("toReturn", true);
            i.putExtra("only_coupon_type", "bookings");
            // Uses request code 102. This class reads the chosen coupon from the sticky event in
            // onResume and does not handle the activity result itself.
            startActivityForResult(i, 102);

        } else {
            //Remove coupon from booking.
            promo = null;
            // With promo now null, updatePromo sends an empty coupon_id for the booking.
            updatePromo();
        }
    }

    /**
     * Loads the current user's wallet and redraws on success. A failure is only reported, and
     * wallet keeps its previous value.
     */
    private void getCredits() {
        AppSettings.getAccessToken(new GetTokenCallback() {

            @Override
            public void success(String token) {
                Call<ResponseWrapper<Wallet>> call = RestClient.get().getCredits(token, AppSettings.getCurrentUserId());
                call.enqueue(new Callback<ResponseWrapper<Wallet>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Wallet>> call, Response<ResponseWrapper<Wallet>> response) {
                        // A successful status and a non-empty body are both required. On an
                        // unsuccessful status nothing is reported and the view is not redrawn.
                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                            wallet = response.body().getData();
                            setupView();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Wallet>> call, Throwable t) {
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String error) {
                Throwable t = new Throwable(error);
                Utility.displayErrors(getContext(), null, t, true);
            }
        });
    }

    /**
     * Sends the current promo, or its removal, to the existing booking and then redraws. On any
     * failure promo is reset to null, so the screen does not keep a coupon the server did not
     * accept.
     */
    private void updatePromo() {
        // Next stays hidden and progress shown until the updateBooking that setupView starts on
        // the details step brings them back in its callbacks.
        next.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        AppSettings.getAccessToken(new GetTokenCallback() {

            @Override
            public void success(String token) {
                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", token);
                // The PUT override is sent as a form parameter alongside access_token, and the
                // same pattern appears in updateBooking.
                params.put("_method", "PUT");
                // An empty coupon_id is sent when promo is null; that is how removing a coupon is
                // expressed.
                params.put("coupon_id", Utility.isEmpty(promo) ? "" : promo.id);
                params.put("booking_id", booking.id);
                Call<ResponseWrapper<Appointment>> call = RestClient.get().updateBooking(booking.id, params);
                call.enqueue(new Callback<ResponseWrapper<Appointment>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                        // The response can arrive after the fragment is detached. isAdded guards
                        // the getActivity and view work that follows.
                        if (isAdded()) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                booking = response.body().getData();
                                // promo is replaced by the coupon on the returned booking, so the
                                // screen follows the server's answer rather than the local choice.
                                promo = booking.coupon;
                            } else {
                                promo = null;
                                Utility.displayErrors(getActivity(), response, null, true);
                            }
                            // The redraw runs after both outcomes. On the details step setupView
                            // then calls updateBooking, which resends the credit and card settings
                            // before prepareDetailsView shows the new totals.
                            setupView();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                        if (isAdded()) {
                            promo = null;
                            setupView();
                            Utility.displayErrors(getActivity(), null, t, true);
                        }
                    }
                });
            }

            @Override
            public void failure(String error) {
                if (isAdded()) {
                    promo = null;
                    setupView();
                    Utility.displayErrors(getActivity(), null, new Exception(error), true);
                }
            }
        });
    }

    /**
     * Chooses one of three steps from the shared fields. A null pro shows the search box; a set
     * pro with inputAmount 0 shows the amount box; anything else shows details. For example, with
     * pro set, inputAmount 12.5 and no booking, createBooking is sent; once booking is set,
     * updateBooking runs instead and prepareDetailsView fills in the totals. The search and amount
     * branches wire next here, while the details step wires it in prepareDetailsView. boxPayment
     * is hidden in every branch.
     */
    @Override
    public void setupView() {
        super.setupView();

        // The current user's own image is read from stored preferences, and an empty value falls
        // back to the placeholder drawable.
        String loadImg = AppSettings.SPFUser.getValue("user_image", "");
        if (!Utility.isEmpty(loadImg)) {
            Glide.with(getActivity()).load(loadImg)
                    .placeholder(R.drawable.ic_nav_profile_placeholder)
                    .transform(new CircleTransform(getActivity()))
                    .into(userImage);
        } else {
            userImage.setImageResource(R.drawable.ic_nav_profile_placeholder);
        }

        if (Utility.isEmpty(pro)) {
            // Search step: only boxWho is shown, and the payee image goes back to a plain circle
            // with its placeholder overlay.
            getActivity().setTitle(R.string.vanipay_who_title);
            boxWho.setVisibility(View.VISIBLE);
            boxAmount.setVisibility(View.GONE);
            boxDetails.setVisibility(View.GONE);
            boxPayment.setVisibility(View.GONE);
            proImagePlaceholder.setVisibility(View.VISIBLE);
            proImage.setImageResource(R.drawable.circle_white100);

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchPro();
                }
            });
        } else if (inputAmount == 0) {
            // Amount step: loads the payee's picture and labels the amount with the payee's name
            // and currency symbol.
            getActivity().setTitle(R.string.vanipay_amount_title);
            boxWho.setVisibility(View.GONE);
            boxAmount.setVisibility(View.VISIBLE);
            boxDetails.setVisibility(View.GONE);
            boxPayment.setVisibility(View.GONE);
            // Focus moves to the amount field so the keyboard's next action can submit it.
            amount.requestFocus();

            proImagePlaceholder.setVisibility(View.GONE);
            Glide.with(getActivity()).load(pro.getUserImg())
                    .transform(new CircleTransform(getActivity()))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // On a load error the placeholder icon is set directly. Returning true
                            // tells Glide the failure is handled, so it does not apply its own
                            // error handling to the target.
                            proImagePlaceholder.setVisibility(View.GONE);
                            proImage.setImageResource(R.drawable.ic_nav_profile_placeholder);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide place the loaded image into proImage as
                            // usual.
                            return false;
                        }
                    })
                    .into(proImage);
            // The amount description string takes the payee's username as its single format
            // argument.
            amountDesc.setText(String.format(getText(R.string.vanipay_amount_desc).toString(), pro.username));
            currency.setText(pro.currencySymbol);

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processAmount();
                }
            });
        } else {
            // Details step: the keyboard is closed because the amount has already been accepted.
            getActivity().setTitle(R.string.vanipay_details);
            AppSettings.closeKeyboard(getActivity());

            boxWho.setVisibility(View.GONE);
            boxAmount.setVisibility(View.GONE);
            boxDetails.setVisibility(View.VISIBLE);
            boxPayment.setVisibility(View.GONE);

            // First entry into this step: no booking exists, so one is created for the payee,
            // starting now, with the entered amount.
            if (Utility.isEmpty(booking)) {
                boxDetails.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                next.setVisibility(View.GONE);
                AppSettings.getAccessToken(new GetTokenCallback() {
                    @Override
                    public void success(String token) {
                        // The start time is formatted as yyyy-MM-dd HH:mm:ss in the device's
                        // default locale and time zone.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Map<String, String> params = new VaniHashMap<>();
                        params.put("access_token", token);
                        params.put("professional_id", pro.id);
                        params.put("start", format.format(Calendar.getInstance().getTime()));
                        params.put("customer_user_id", AppSettings.getCurrentUserId());
                        // The vpay and use_credits flags are sent as the strings 1 or 0.
                        params.put("vpay", "1");
                        params.put("use_credits", useCredits ? "1" : "0");
                        // The amount goes out as Double's string form, so 20 becomes "20.0" and
                        // 12.5 becomes "12.5".
                        params.put("price_service", "" + inputAmount);
                        // A card id is sent only when one is chosen. updateBooking sends the
                        // current choice again before payment.
                        if(!Utility.isEmpty(chosenCard)){
                            params.put("credit_card_id", chosenCard.id);
                        }

                        Call<ResponseWrapper<Appointment>> call = RestClient.get().createBooking(params);
                        call.enqueue(new Callback<ResponseWrapper<Appointment>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                                // On success the details are drawn directly, because a freshly
                                // created booking needs no extra update.
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    booking = response.body().getData();
                                    prepareDetailsView();
                                } else {
                                    // Resetting inputAmount sends setupView back to the amount
                                    // step so the user can enter the amount again.
                                    inputAmount = 0;
                                    setupView();
                                    if (isAdded()) {
                                        Utility.displayErrors(getActivity(), response, null, true);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                                // A network failure also returns to the amount step, but the
                                // redraw and message happen only while the fragment is attached.
                                inputAmount = 0;
                                if (isAdded()) {
                                    setupView();
                                    Utility.displayErrors(getActivity(), null, t, true);
                                }
                            }
                        });
                    }

                    @Override
                    public void failure(String error) {
                        if (isAdded()) {
                            inputAmount = 0;
                            setupView();
                            Utility.displayErrors(getActivity(), null, new Exception(error), true);
                        }
                    }
                });
            } else {
                // Later entries refresh the existing booking with the current use_credits and card
                // choices, then redraw the totals.
                updateBooking(new OnUpdateBooking() {
                    @Override
                    public void bookingUpdated() {
                        prepareDetailsView();
                    }
                });
            }
        }
    }

    /**
     * Fills the details box from the booking's server-formatted display strings, then wires next
     * to a confirmation dialog. Both booking and pro must be set before this runs.
     */
    @Override
    public void prepareDetailsView() {
        super.prepareDetailsView();

        // The *Display strings are shown exactly as received; priceSubtotal and priceCredit are
        // only compared, never formatted, here.
        servicePriceText.setText(booking.priceServiceDisplay);
        subTotal.setText(booking.priceSubtotalDisplay);
        totalPayment.setText(booking.priceFinalDisplay);

        // promoNext is always visible on the details step; only its icon changes with the coupon
        // state.
        promoNext.setVisibility(View.VISIBLE);
        // With no coupon, the promo row invites the user to add one and shows a chevron. With a
        // coupon, its campaign name and discount appear and the icon turns into a close mark,
        // which onClickPromoBox treats as remove.
        if (Utility.isEmpty(promo)) {
            promoBox.setVisibility(View.GONE);
            promoIcon.setImageResource(R.drawable.ic_promo_inactive);
            addPromo.setText(R.string.redeem_use_promo);
            promoNext.setImageResource(R.drawable.ic_chevron);

        } else {
            promoBox.setVisibility(View.VISIBLE);
            promoText.setText(promo.campaign.name);
            promoIcon.setImageResource(R.drawable.ic_promo_active);
            promoPrice.setText("-" + booking.priceDiscountDisplay);
            addPromo.setText(promo.campaign.name);
            promoNext.setImageResource(R.drawable.ic_close_black_24dp);
        }

        // The credits row appears only when some credit is applied, and shows it as a negative
        // amount.
        if (booking.priceCredit > 0) {
            boxCredits.setVisibility(View.VISIBLE);
            credits.setText("-" + booking.priceCreditDisplay);
        } else {
            boxCredits.setVisibility(View.GONE);
        }

        // When credits exactly equal the subtotal, for example 30 and 30, the button names the
        // credit amount in upper case. Otherwise it names the final amount to be charged.
        if (booking.priceSubtotal == booking.priceCredit) {
            next.setText(String.format(getString(R.string.vpay_payment_credits_button_text), booking.priceCreditDisplay).toUpperCase());
        } else {
            next.setText(String.format(getString(R.string.vpay_payment_button_text), booking.priceFinalDisplay));
        }

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Get the card info
                boolean creditsOnly = useCredits && booking.priceSubtotal == booking.priceCredit;
                // Payment needs a chosen card, unless credits are in use and exactly cover the
                // subtotal. In any other case the tap does nothing.
                if (!Utility.isEmpty(chosenCard) || creditsOnly) {
                    String cardInfo = "";
                    if (!Utility.isEmpty(chosenCard)) {
                        // Keeps the card number from index 12 onward, so the stored number must
                        // have at least 12 characters; a 16-digit number leaves its last four.
                        String cardNo = chosenCard.getCreditCardNo().substring(12);
                        String dot = getString(R.string.dot);
                        cardInfo = chosenCard.getIssuer() + " " + dot + dot + dot + dot + " " + cardNo;
                    }

                    String payTitle;
                    String payDesc;

                    // The credits-only wording appears only when useCredits is on and credits
                    // equal the subtotal. Every other case names the final amount and the card
                    // line.
                    if (useCredits) {
                        if (booking.priceSubtotal == booking.priceCredit) {
                            payTitle = getString(R.string.vanipay_pay_dialog_with_credits_title, pro.username, booking.priceSubtotalDisplay);
                            payDesc = getString(R.string.vanipay_pay_dialog_with_credits_desc);
                        } else {
                            payTitle = getString(R.string.vanipay_pay_dialog_title, pro.username, booking.priceFinalDisplay);
                            payDesc = getString(R.string.vanipay_pay_dialog_desc, booking.priceFinalDisplay, cardInfo);
                        }
                    } else {
                        payTitle = getString(R.string.vanipay_pay_dialog_title, pro.username, booking.priceFinalDisplay);
                        payDesc = getString(R.string.vanipay_pay_dialog_desc, booking.priceFinalDisplay, cardInfo);
                    }


                    // Pay first resends the booking settings and checks out only after that update
                    // succeeds; cancel just closes the dialog.
                    PriviroDialog.create(getActivity())
                            .setTitle(payTitle)
                            .setMessage(payDesc)
                            .setPositiveButton(getString(R.string.pay), new PriviroDialog.OnClick() {
                                @Override
                                public void onClick(PriviroDialog dialog, View button) {
                                    // Updating right before checkout makes sure the server holds
                                    // the latest use_credits and card choices, which may have
                                    // changed since the details were drawn.
                                    updateBooking(new OnUpdateBooking() {
                                        @Override
                                        public void bookingUpdated() {
                                            processPayment();
                                        }
                                    });
                                    // The dialog closes at once while the update runs, with
                                    // progress shown in place of next.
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
     * Checks out the current booking. On success it opens the follow-up screen for that booking
     * and finishes the host activity with RESULT_OK; on failure next comes back so the user can
     * try again.
     */
    private void processPayment() {
        next.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String token) {
                Map<String, String> params = new VaniHashMap<>();
                // The amount is sent again in the same Double string form used when the booking
                // was created.
                params.put("price_service", "" + inputAmount);
                // payment_method is sent as the literal 2.
                params.put("payment_method", "2");
                Call<ResponseWrapper<Appointment>> call = RestClient.get().checkoutBooking(booking.id, token, params);
                call.enqueue(new Callback<ResponseWrapper<Appointment>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                        // The returned booking, not the booking field, supplies the professional
                        // and id for the message and the follow-up screen.
                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                            Appointment completedBooking = response.body().getData();
                            Toast.makeText(getActivity(), (getString(R.string.vanipay_pay_success, completedBooking.professional.username)), Toast.LENGTH_LONG).show();

                            // Open the follow-up screen for the completed booking.
                            Intent i = new Intent(getActivity(), WelcomeActivity.class);
                            // The extras type 65, proId and appointmentId go to WelcomeActivity as
                            // they stand.
                            i.putExtra("type", 65);
                            i.putExtra("proId", completedBooking.professional.id);
                            i.putExtra("appointmentId", completedBooking.id);
                            startActivity(i);

                            // Close this screen.
                            getActivity().setResult(Activity.RESULT_OK);
                            // Next and progress are left in their loading state on this path,
                            // because the host activity is finishing.
                            getActivity().finish();
                        } else {
                            Utility.displayErrors(getActivity(), response, null, true);
                            // After an error, next comes back so the user can tap pay again.
                            next.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                        Utility.displayErrors(getActivity(), null, t, true);
                        next.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void failure(String error) {
                Utility.displayErrors(getActivity(), null, new Exception(error), true);
                next.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Entry point that starts with zero card retries used.
     */
    private void updateBooking(OnUpdateBooking listener) {
        updateBooking(listener, 0);
    }

    /**
     * Sends use_credits and the chosen card to the existing booking, stores the reply and calls
     * listener.bookingUpdated. numberErrors counts card retries. If the server rejects
     * credit_card_id, the first entry of paymentMethod replaces chosenCard and the call repeats. A
     * second rejection arrives with numberErrors 1, so 1 < 1 fails and the errors are shown.
     */
    private void updateBooking(final OnUpdateBooking listener, final int numberErrors) {
        // Next is hidden during the request, which prevents a second tap from sending an
        // overlapping update.
        next.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String token) {
                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", token);
                params.put("_method", "PUT");
                params.put("booking_id", booking.id);
                params.put("use_credits", useCredits ? "1" : "0");
                if(!Utility.isEmpty(chosenCard)) {
                    params.put("credit_card_id", chosenCard.id);
                }

                Call<ResponseWrapper<Appointment>> call = RestClient.get().updateBooking(booking.id, params);
                call.enqueue(new Callback<ResponseWrapper<Appointment>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                        // Next and progress are restored before the listener runs, so a listener
                        // such as processPayment can hide them again.
                        next.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                            booking = response.body().getData();
                            listener.bookingUpdated();
                        } else {
                            // This first call passes false and is used only to read the parsed
                            // errors; the message is shown by a second call with true when no
                            // retry happens. If the parsed error has no response wrapper, neither
                            // a retry nor the second call happens.
                            ErrorObject errorObject = Utility.displayErrors(getActivity(), response, null, false);
                            if (!Utility.isEmpty(errorObject.errorResponseWrapper)) {
                                if (errorObject.errorResponseWrapper.errors.containsKey("credit_card_id") &&
                                        numberErrors < 1 && !Utility.isEmpty(paymentMethod)) {

                                    // The chosen card was rejected; retry once with the first payment method.
                                    chosenCard = paymentMethod.get(0);
                                    // The retry keeps the same listener, so a success still
                                    // continues on to bookingUpdated, for example processPayment
                                    // after the pay dialog.
                                    updateBooking(listener, numberErrors + 1);

                                } else {
                                    // Reached for errors on other fields, after the one retry, or
                                    // when no payment methods are loaded.
                                    Utility.displayErrors(getActivity(), response, null, true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                        Utility.displayErrors(getActivity(), null, t, true);
                        next.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void failure(String error) {
                Utility.displayErrors(getActivity(), null, new Exception(error), true);
                next.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Looks up a professional by the exact text in who and stores the first match, then redraws.
     * Self matches and unpublished matches are cleared with a message, and a lookup with no match
     * leaves pro as it was.
     */
    private void searchPro() {
        // The query is trimmed and lower-cased, so " Studio " is searched as "studio".
        final String find = who.getText().toString().trim().toLowerCase();
        // An empty query does nothing: next stays visible and no request is sent.
        if (!Utility.isEmpty(find)) {
            next.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);

            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String token) {
                    Call<ResponseWrapper<List<Professional>>> callBrowse = RestClient.get().searchProfessionalExact(find, token);
                    callBrowse.enqueue(new Callback<ResponseWrapper<List<Professional>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Professional>>> call, Response<ResponseWrapper<List<Professional>>> response) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                List<Professional> getProfessionals = response.body().getData();
                                if (!Utility.isEmpty(getProfessionals)) {
                                    // Only the first match is used, even when the server returns
                                    // several.
                                    pro = getProfessionals.get(0);

                                    // Track the scan
                                    HashMap<String, String> tracking = new VaniHashMap<>();
                                    // Tracking is sent for every match, before the self-pay and
                                    // published checks run.
                                    tracking.put("professional_id", pro.id);
                                    tracking.put("scan_type", "Search");
                                    Utility.sendEventTracking(getContext(), "Vpay - Vpay Professional Scanned", tracking);

                                    // The same self-pay rule as onProVanipayEvent applies.
                                    if (pro.id.equals(AppSettings.getCurrentProUserId())) {
                                        Toast.makeText(getActivity(), R.string.vanipay_self_pay_error, Toast.LENGTH_SHORT).show();
                                        pro = null;
                                        setupView();
                                    } else if (!Utility.isEmpty(pro.published_at)) {
                                        // A published professional is reported as scanned. That
                                        // call's result is ignored, and setupView moves to the
                                        // amount step without waiting for it.
                                        RestClient.get().postScannedPro(token, "1", pro.id).enqueue(new Callback<ResponseWrapper<Object>>() {
                                            @Override
                                            public void onResponse(Call<ResponseWrapper<Object>> call, Response<ResponseWrapper<Object>> response) {
                                                //Do nothing
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseWrapper<Object>> call, Throwable t) {
                                                //Do nothing
                                            }
                                        });
                                        setupView();
                                    } else {
                                        // A match without published_at is handled as not found: it
                                        // gets the same dialog as an empty result, and pro is
                                        // cleared below.
                                        PriviroDialog.create(getActivity())
                                                .singleButtonDialog()
                                                .setTitle(getString(R.string.vanipay_amount_error_not_found_title))
                                                .setMessage(getString(R.string.vanipay_amount_error_not_found_desc, find))
                                                .setOkButton(getString(R.string.okay_btn), new PriviroDialog.OnClick() {
                                                    @Override
                                                    public void onClick(PriviroDialog dialog, View v) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                        pro = null;
                                        setupView();
                                    }
                                } else {
                                    // No match: pro is not changed, and the same not-found dialog
                                    // names the searched text.
                                    PriviroDialog.create(getActivity())
                                            .singleButtonDialog()
                                            .setTitle(getString(R.string.vanipay_amount_error_not_found_title))
                                            .setMessage(getString(R.string.vanipay_amount_error_not_found_desc, find))
                                            .setOkButton(getString(R.string.okay_btn), new PriviroDialog.OnClick() {
                                                @Override
                                                public void onClick(PriviroDialog dialog, View v) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                    setupView();
                                }
                            } else {
                                // A non-successful response gets the same not-found dialog, so it
                                // looks the same to the user as a missing professional.
                                PriviroDialog.create(getActivity())
                                        .singleButtonDialog()
                                        .setTitle(getString(R.string.vanipay_amount_error_not_found_title))
                                        .setMessage(getString(R.string.vanipay_amount_error_not_found_desc, find))
                                        .setOkButton(getString(R.string.okay_btn), new PriviroDialog.OnClick() {
                                            @Override
                                            public void onClick(PriviroDialog dialog, View v) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                setupView();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Professional>>> call, Throwable t) {
                            // A network failure also ends in the not-found dialog and a redraw.
                            PriviroDialog.create(getActivity())
                                    .singleButtonDialog()
                                    .setTitle(getString(R.string.vanipay_amount_error_not_found_title))
                                    .setMessage(getString(R.string.vanipay_amount_error_not_found_desc, find))
                                    .setOkButton(getString(R.string.okay_btn), new PriviroDialog.OnClick() {
                                        @Override
                                        public void onClick(PriviroDialog dialog, View v) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                            setupView();
                        }
                    });
                }

                @Override
                public void failure(String error) {
                    // A token failure ends the same way: the not-found dialog, followed by a
                    // redraw.
                    PriviroDialog.create(getActivity())
                            .singleButtonDialog()
                            .setTitle(getString(R.string.vanipay_amount_error_not_found_title))
                            .setMessage(getString(R.string.vanipay_amount_error_not_found_desc))
                            .setOkButton(getString(R.string.okay_btn), new PriviroDialog.OnClick() {
                                @Override
                                public void onClick(PriviroDialog dialog, View v) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    setupView();
                }
            });
        }
    }

    /**
     * Accepts the typed amount only when it parses to a number above 0. "12.50" gives 12.5 and
     * moves on to the details step. "0", "-5" and "abc" (a parse error mapped to 0) show the
     * invalid-number toast. Double.parseDouble does not accept a comma decimal, so "1,5" is
     * rejected too. An empty field is ignored without a message.
     */
    private void processAmount() {
        if (amount.getText().length() > 0) {
            double parseAmount = 0;
            try {
                parseAmount = Double.parseDouble(amount.getText().toString());
            } catch (NumberFormatException e) {
                parseAmount = 0;
            }

            if (parseAmount > 0) {
                inputAmount = parseAmount;
                setupView();
            } else {
                Toast.makeText(getActivity(), R.string.vanipay_amount_error_invalid_number, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds the question icon whose help overlay is built in onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_question, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The help depends on the step: one instruction while searching, and three once a
        // professional is chosen.
        if (item.getItemId() == R.id.action_question) {
            FragmentHelperModal fragment = FragmentHelperModal.create();
            if (Utility.isEmpty(pro)) {
                fragment.addInstruction(new InstructionsModel(getString(R.string.vanipay_who_one_title),
                        getString(R.string.vanipay_who_one_desc),
                        getString(R.string.awesome),
                        null));
            } else {
                fragment.addInstruction(new InstructionsModel(getString(R.string.vanipay_amount_one_title),
                        getString(R.string.vanipay_amount_one_desc),
                        getString(R.string.next_btn),
                        null));
                fragment.addInstruction(new InstructionsModel(getString(R.string.vanipay_amount_two_title),
                        getString(R.string.vanipay_amount_two_desc),
                        getString(R.string.next_btn),
                        null));
                fragment.addInstruction(new InstructionsModel(getString(R.string.vanipay_amount_three_title),
                        getString(R.string.vanipay_amount_three_desc),
                        getString(R.string.awesome),
                        null));
            }

            // The helper goes into helper_fragment_container and onto the back stack, so the back
            // button removes it.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.helper_fragment_container, fragment);
            transaction.addToBackStack("helper_fragment");
            transaction.commit();
        } else {
            // Other items go to the base handling, and its result is returned.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering pairs with onStart. Events posted while the fragment is stopped are not
        // received, and sticky ones wait for the next start.
        EventBus.getDefault().unregister(this);
    }
}
