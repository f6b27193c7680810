/*
 * Drives the screen where a customer buys a deal by chaining network calls off a deal id. A sticky
 * BuyDealEvent supplies the id and starts setupView, which fetches the deal. getPriceCalculation
 * then asks the server for the price, including any coupon and LinkPoints figures, and
 * prepareDetailsView renders the totals and wires the pay button to buyDeal. The LinkPoints switch
 * and the promo box feed back into the same chain: flipping the switch re-renders totals from the
 * last calculation, while adding or removing a coupon reloads from setupView. Event bus
 * registration lasts from onStart to onStop, so sticky events posted earlier are delivered on each
 * start. Network steps swap the pay button for the progress view while they run.
 */
package com.priviro.services.home.customer.offers.buy;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.BuyDealEvent;
import com.priviro.services.event.CouponRedeemedEvent;
import com.priviro.services.event.GoToDealWallets;
import com.priviro.services.event.RefreshCreditsInPaymentScreenEvent;
import com.priviro.services.home.customer.HomeActivity;
import com.priviro.services.home.customer.vaniteepay.BaseFragmentPayment;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.Deal;
import com.priviro.services.model.PriceCalculation;
import com.priviro.services.model.PriceDiscount;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

@SuppressWarnings("ConstantConditions")
public class FragmentDealPay extends BaseFragmentPayment {
    /**
     * Request code passed to startActivityForResult when the coupon chooser is opened from the
     * promo box.
     */
    static final int TYPE_COUPON_SCREEN = 102;
    /**
     * Filled only after getDealDetails succeeds in setupView; the switch listener checks it before
     * re-rendering because the toggle can change before any deal has loaded.
     */
    public Deal deal;
    /**
     * Starts empty, and setupView and prepareDetailsView do nothing deal-specific while it stays
     * empty.
     */
    private String dealId = "";
    /**
     * Latest server calculation. While it is null, prepareDetailsView falls back to the deal's own
     * discounted price.
     */
    private PriceCalculation priceCalculation;

    @BindView(R.id.card_view_deal)
    CardView cardView;
    @BindView(R.id.deal_image)
    ImageView dealImage;
    @BindView(R.id.deal_title)
    TextView dealTitle;
    @BindView(R.id.discounted_price)
    TextView discountedPrice;
    @BindView(R.id.original_price)
    TextView originalPrice;

    @BindView(R.id.deal_promo_container)
    View dealPromoContainer;
    @BindView(R.id.deal_promo_title)
    TextView dealPromoTitle;
    @BindView(R.id.deal_promo_price)
    TextView dealPromoPrice;

    @BindView(R.id.ntuc_box) View ntucBox;
    @BindView(R.id.link_points_toggle) View linkPointsToggle;
    @BindView(R.id.ntuc_divider) View ntucDivider;
    @BindView(R.id.link_points_title) TextView linkPointsTitle;
    @BindView(R.id.link_points_desc) TextView linkPointsDesc;

    private double totalAmount;
    private double totalAmountAfterCredits;
    private double totalAmountAfterPromo;
    /**
     * Coupon currently applied. It is set from a sticky CouponRedeemedEvent in onResume and
     * cleared when the promo box is tapped again or when the discount request fails.
     */
    private Coupon promo;
    private PriceDiscount priceToDeduct;

    /**
     * Mirrors the LinkPoints switch. It decides whether the usable LinkPoints credit is subtracted
     * from the shown total and is sent to buyDeal as use_ntuc "1" or "0".
     */
    boolean useLinkPoints = true;
    /**
     * Guards the one-time hiding of the LinkPoints box so later recalculations, such as after a
     * coupon change, don't repeat it.
     */
    boolean firstLinkPointsLoad = true;

    /**
     * Copies of the last PriceCalculation values, refreshed on every setupLinkPointsView call.
     */
    Double userCredits;
        String userCreditsDisplay;
        Double finalPrice;
        String finalPriceDisplay;
        Double linkPointBalanceTotal;
        Double linkPointCreditUsable;
        String linkPointCreditUsableDisplay;
        Double linkPointUsable;

    /**
     * Delivered on register if posted earlier. It is removed after handling so the next onStart
     * does not replay it and reload the screen.
     */
    @Subscribe(sticky = true)
    public void onBuyDealEvent(BuyDealEvent event) {
        if (!Utility.isEmpty(event)) {
            this.dealId = event.dealId;
            setupView();
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Only consumes the sticky refresh event; nothing on this screen is reloaded in response.
     */
    @Subscribe(sticky = true)
    public void refreshData(RefreshCreditsInPaymentScreenEvent event) {
        if (!Utility.isEmpty(event)) {
            EventBus.getDefault().removeStickyEvent(event);
        }

    }

    /**
     * Factory that attaches the given arguments bundle to a new instance.
     */
    public static FragmentDealPay create(Bundle b) {
        FragmentDealPay fragment = new FragmentDealPay();
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Resets the switch state on each view creation. Any server value replaces it once
        // setupLinkPointsView runs.
        setHasOptionsMenu(false);
        useLinkPoints = true;

        // The toggle is looked up after the base call returns the root, so the bound view is
        // already available here.
        Switch switchLinkPoints = (Switch) linkPointsToggle.findViewById(R.id.link_points_toggle);
        switchLinkPoints.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The total is recomputed locally from the cached priceCalculation; no new request
                // is made when the switch is flipped.
                useLinkPoints = b;
                if (deal != null) {
                    prepareDetailsView();
                }
            }
        });



        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any pending sticky BuyDealEvent right away, which is what
        // starts loading the screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A redeemed coupon is picked up on every resume rather than through onActivityResult. It
        // is removed first so it is applied only once.
        CouponRedeemedEvent couponRedeemedEvent = EventBus.getDefault().getStickyEvent
                (CouponRedeemedEvent.class);
        if (!Utility.isEmpty(couponRedeemedEvent)) {
            EventBus.getDefault().removeStickyEvent(couponRedeemedEvent);
            promo = couponRedeemedEvent.coupon;
            updatePromo();
        }
    }

    /**
     * Acts as a toggle. With no coupon it opens the coupon chooser; with one applied it drops the
     * coupon and reloads, so getPriceCalculation no longer sends coupon_id.
     */
    @OnClick(R.id.promo_box)
    public void onClickPromoBox() {
        if (Utility.isEmpty(promo)) {
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            i.putExtra("type", 73);
            i.putExtra("toReturn", true);
            i.putExtra("only_coupon_type", "offers");
            startActivityForResult(i, FragmentDealPay.TYPE_COUPON_SCREEN);
        } else {
            promo = null;
            setupView();
        }
    }

    /**
     * Asks the server for the discount of the current coupon on this deal, then reloads the whole
     * screen through setupView on every outcome. On any failure the coupon is cleared first so the
     * reload prices the deal without it.
     */
    private void updatePromo() {
        next.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                HashMap<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                params.put("deal_id", dealId);
                // Sends an empty coupon_id when the promo was cleared before the token arrived.
                params.put("coupon_id", promo != null ? promo.id : "");

                RestClient.get().getPriceDiscount(params).enqueue(new Callback<ResponseWrapper<PriceDiscount>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<PriceDiscount>> call,
                                           Response<ResponseWrapper<PriceDiscount>> response) {
                        // The response can arrive after the fragment is detached, when getContext
                        // would be null; such late callbacks are ignored.
                        if (!isAdded() || Utility.isEmpty(response)) {
                            return;
                        }

                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                            // Stored for reference. The totals shown come from the later
                            // calculateDeal request, not from this value.
                            priceToDeduct = response.body().getData();
                        } else {
                            promo = null;
                            Utility.displayErrors(getContext(), response, true);
                        }
                        setupView();
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<PriceDiscount>> call, Throwable t) {
                        if (!isAdded()) {
                            return;
                        }

                        promo = null;
                        setupView();
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                if (!isAdded()) {
                    return;
                }

                promo = null;
                setupView();

                Throwable t = new Throwable(msg);
                Utility.displayErrors(getContext(), null, t, true);
            }
        });
    }

    public void getPriceCalculation(){
        next.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // coupon_id is only added when a promo is set. calculateDeal then prices the deal
                // with or without it, and setupLinkPointsView runs before prepareDetailsView so
                // the switch state is settled before the totals are drawn.
                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", accessToken);
                params.put("user_id" , AppSettings.getCurrentUserId());
                params.put("deal_id", deal.id);

                if (!Utility.isEmpty(promo)) {
                    params.put("coupon_id", promo.id);
                }

                RestClient.get().calculateDeal(params).enqueue(new Callback<ResponseWrapper<PriceCalculation>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<PriceCalculation>> call, Response<ResponseWrapper<PriceCalculation>> response) {
                        // The pay button is restored for any non-null response before success is
                        // checked, so it returns on server errors too.
                        if (!Utility.isEmpty(response)) {
                            next.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);

                            if (response.isSuccessful()) {
                                if (!Utility.isEmpty(response.body())) {
                                    priceCalculation = response.body().getData();
                                    // Changing the switch here can fire its listener and render
                                    // once already; prepareDetailsView then runs again with the
                                    // final state.
                                    setupLinkPointsView();
                                    prepareDetailsView();
                                }
                            } else {
                                Utility.displayErrors(getActivity(), response, true);
                            }
                        } else {
                            Utility.displayErrors(getActivity(), null, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<PriceCalculation>> call, Throwable t) {
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                        next.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        Utility.displayErrors(getActivity(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Fills the LinkPoints box from priceCalculation and forces the switch to match the server. It
     * must only run after priceCalculation is set, since it reads its fields unguarded.
     */
    public void setupLinkPointsView() {

        // Only when the page first loads
        if (firstLinkPointsLoad) {
            // not enough LinkPoints credits, switch the toggle off
            if (priceCalculation.linkPointCreditUsable < 1) {
                // Unchecked when the usable credit is below one, e.g. 0.40. This happens only on
                // the first load.
                Switch switchLinkPoints = (Switch) ntucBox.findViewById(R.id.link_points_toggle);
                switchLinkPoints.setChecked(false);
            }
            // user has no LinkPoints, hide the box and its divider
            if (priceCalculation.linkPointBalanceTotal < 1) {
                // A total balance below one hides the whole box and divider for the rest of this
                // fragment's life, because the flag below stops this check from running again.
                ntucBox.setVisibility(View.GONE);
                ntucDivider.setVisibility(View.GONE);
            }
            firstLinkPointsLoad = false;
        }
        userCredits = priceCalculation.userCredits;
        userCreditsDisplay = priceCalculation.userCreditsDisplay;
        finalPrice = priceCalculation.finalPrice;
        finalPriceDisplay = priceCalculation.finalPriceDisplay;
        linkPointBalanceTotal = priceCalculation.linkPointBalanceTotal;
        linkPointCreditUsable = priceCalculation.linkPointCreditUsable;
        linkPointCreditUsableDisplay = priceCalculation.linkPointCreditUsableDisplay;
        linkPointUsable = priceCalculation.linkPointUsable;

        // Uses the default locale, so 120.5 becomes "120.50 LinkPoints Available", or "120,50" in
        // locales with a decimal comma.
        String titleToDisplay = String.format(Locale.getDefault(), "%.2f", linkPointBalanceTotal) +
                " LinkPoints Available" ;
        String descToDisplay = "Redeem " + String.format(Locale.getDefault(), "%.2f", linkPointUsable) + " " +
                "LinkPoints for " + linkPointCreditUsableDisplay;

        linkPointsTitle.setText(titleToDisplay);
        linkPointsDesc.setText(descToDisplay);

        // Runs on every calculation and overrides the user's earlier choice. For example, 0.5
        // usable points turns the switch off and locks it, and 50 turns it back on.
        if (priceCalculation.linkPointUsable < 1) {
            useLinkPoints = false;
            Switch switchLinkPoints = (Switch) linkPointsToggle.findViewById(R.id.link_points_toggle);
            switchLinkPoints.setChecked(false);
            linkPointsToggle.setClickable(false);
        } else {
            useLinkPoints = true;
            Switch switchLinkPoints = (Switch) linkPointsToggle.findViewById(R.id.link_points_toggle);
            switchLinkPoints.setChecked(true);
            linkPointsToggle.setClickable(true);
        }

    }

    /**
     * Resets the pay button and progress before the guard, so they are restored even when it
     * returns early without a deal id or when detached. It hides the base payment boxes, shows the
     * deal card, then fetches the deal and hands off to getPriceCalculation.
     */
    @Override
    public void setupView() {
        progress.setVisibility(View.GONE);
        next.setVisibility(View.VISIBLE);

        if (!isAdded() || Utility.isEmpty(dealId)){
            return;
        }

        if(!Utility.isEmpty(getActivity())) {
            getActivity().setTitle(getString(R.string.buy_deal));
        }

        // Show buy deal box.
        boxWho.setVisibility(View.GONE);
        boxAmount.setVisibility(View.GONE);
        serviceBox.setVisibility(View.GONE);
        vanipayUserBox.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
        cardView.setVisibility(View.VISIBLE);

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getDealDetails(dealId, accessToken, AppSettings.getCurrentUserId())
                        .enqueue(new Callback<ResponseWrapper<Deal>>() {

                    @Override
                    public void onResponse(Call<ResponseWrapper<Deal>> call,
                                           Response<ResponseWrapper<Deal>> response) {
                        // On a failed or empty response the chain stops here and deal keeps its
                        // previous value.
                        if (!response.isSuccessful() || Utility.isEmpty(response.body())) {
                            Utility.displayErrors(getActivity(), response, true);

                            return;
                        }

                        deal = response.body().getData();

                        getPriceCalculation();
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Deal>> call, Throwable t) {
                        // A network failure here is only logged; no message is shown.
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Renders the deal card and totals, and rebinds the pay button each time it runs. It expects
     * deal to be loaded whenever dealId is set, since it reads deal without a null check.
     */
    @Override
    public void prepareDetailsView() {
        super.prepareDetailsView();
        totalAmountAfterCredits = 0;
        totalAmountAfterPromo = 0;
        totalAmount = 0;

        String creditDisplay = "";

        // The base screen's promo, card, payment and credits boxes stay hidden for deals.
        promoBox.setVisibility(View.GONE);
        boxCurrentCard.setVisibility(View.GONE);
        boxPromo.setVisibility(View.GONE);
        boxPayment.setVisibility(View.GONE);
        boxCredits.setVisibility(View.GONE);

        if (!Utility.isEmpty(this.dealId)) {

            subTotal.setText(deal.discountedPriceDisplay);
            totalAmount = deal.discountedPrice;
            if (priceCalculation != null) {
                // For example, finalPrice 30 and linkPointCreditUsable 5 give 25 with the switch
                // on and 30 with it off.
                totalAmount = priceCalculation.finalPrice - (useLinkPoints ? priceCalculation.linkPointCreditUsable : 0);
            }
            // Reuses the first character of the deal's price text as the prefix, so "$40.00" with
            // a total of 25 shows "$25.00".
            String totalAmountDisplay = deal.discountedPriceDisplay.substring(0,1) + String.format("%.2f", totalAmount);
            totalPayment.setText(totalAmountDisplay);

            // When detached, the total is already set but the card details are left unchanged.
            if (Utility.isEmpty(getContext())) return;

            // Uses the first entry of the deal's photo list, so the list must not be empty here.
            Glide.with(getContext())
                    .load(deal.photoList.get(0).image)
                    .crossFade()
                    .placeholder(R.drawable.logo_placeholder_card)
                    .into(dealImage);

            dealTitle.setText(deal.title);

            discountedPrice.setText(deal.discountedPriceDisplay);
            originalPrice.setText(deal.originalPriceDisplay);
            // ORs in the strike-through flag, so the existing paint flags are kept.
            originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            String buttonText = getButtonText();
            next.setText(buttonText);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyDeal();
                }
            });
        }

        // The credit text passed on is always empty for deals.
        prepareCurrentCardView(creditDisplay);
    }

    /**
     * Always returns the same fixed label.
     */
    private String getButtonText() {
        String buttonText = "Book and pay at store";

        return buttonText;
    }

    /**
     * Sends the purchase with the current coupon and LinkPoints choice. The request uses its own
     * parameter map; the outer one only carries deal_id for event tracking.
     */
    private void buyDeal() {
        next.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        final HashMap<String, String> params = new VaniHashMap<>();
        params.put("deal_id", this.dealId);
        Utility.sendEventTracking(getActivity(), "Offers - Pay Button Clicked", params);

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {

                HashMap<String, String> params = new VaniHashMap<>();

                params.put("access_token", accessToken);
                params.put("customer_user_id", AppSettings.getCurrentUserId());
                params.put("deal_id", dealId);

                if (!Utility.isEmpty(promo)) {
                    params.put("coupon_id", promo.id);
                }

                params.put(
                        "use_ntuc",
                        useLinkPoints ? "1" : "0"
                );

                RestClient.get().buyDeal(params).enqueue(new Callback<ResponseWrapper<Deal>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Deal>> call, Response<ResponseWrapper<Deal>> response) {
                        // On a null response, an unsuccessful one or a network failure, the button
                        // comes back so the user can retry.
                        if (Utility.isEmpty(response)) {
                            next.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);

                            Utility.displayErrors(getContext(), response, true);
                        } else if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                            Timber.d("Deal with dealId: " + dealId + " successfully bought");
                            // Posted as sticky before HomeActivity starts so it is still available
                            // once that screen registers. CLEAR_TOP brings an existing
                            // HomeActivity to the front and closes the screens above it. The
                            // progress view is left showing on success.
                            EventBus.getDefault().postSticky(new GoToDealWallets());
                            Intent intent = new Intent(getContext(), HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            next.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);

                            Utility.displayErrors(getContext(), response, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Deal>> call, Throwable t) {
                        next.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);

                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                next.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);

                Throwable t = new Throwable(msg);
                Utility.displayErrors(getContext(), null, t, true);
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart's register. Events posted while stopped stay pending only if sticky.
        EventBus.getDefault().unregister(this);
    }

    private class AlertDialogText {
        private String title;
        private String desc;
    }
}
