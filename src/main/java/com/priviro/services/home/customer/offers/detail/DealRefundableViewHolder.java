/*
 * Shows a refund button for a refundable deal and carries out the refund. onBind stores the deal,
 * a tap opens a confirmation dialog, and confirming fetches an access token and sends the refund
 * request for the deal's refundableCouponId. While the request runs, the button is hidden and a
 * progress bar shown. Each failure path restores the button and hides the progress bar, while
 * success posts sticky EventBus events instead.
 */
package com.priviro.services.home.customer.offers.detail;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.RefreshCreditsEvent;
import com.priviro.services.event.RefundDealEvent;
import com.priviro.services.event.ShowToastEvent;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.view.PriviroDialog;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DealRefundableViewHolder extends BaseViewHolder<DiscoveryItem> {
    @BindView (R.id.refund_button)
    View refundButton;
    @BindView(R.id.progress)
    ProgressBar progress;

    /**
     * Set in onBind and read by the click handler, so the holder must be bound before its button
     * is tapped.
     */
    private Deal deal;

    public DealRefundableViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_refundable_layout);

        ButterKnife.bind(this, itemView);

        // StaggeredGridLayoutManager.LayoutParams
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);

        view.setLayoutParams(layoutParams);
    }

    @OnClick(R.id.refund_button)
    public void onClickRefundButton(){
        // The message is filled with the deal title and then an amount: priceBreakdown's
        // creditsRefundDisplay when priceBreakdown is not null, otherwise the deal's
        // discountedPriceDisplay.
        PriviroDialog
                .create(context)
                .setTitle(context.getString(R.string.refund_deal))
                .setMessage(String.format(context.getString(R.string.offer_refund_dialog_message),
                        deal.title,
                        deal.priceBreakdown != null ?
                        deal.priceBreakdown.creditsRefundDisplay:
                        deal.discountedPriceDisplay))
                .setPositiveButton(context.getString(R.string.refund).toUpperCase(), new PriviroDialog.OnClick() {
                    @Override
                    public void onClick(PriviroDialog dialog, View v) {
                        // The button is hidden before the token and request start, so it cannot be
                        // tapped again while they are pending.
                        refundButton.setVisibility(View.INVISIBLE);
                        progress.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                        AppSettings.getAccessToken(new GetTokenCallback() {
                            @Override
                            public void success(String access_token) {
                                // Sends the access token, the current user id and the deal's
                                // refundableCouponId. Retrofit on Android delivers enqueue
                                // callbacks on the main thread, which lets them change the views
                                // directly.
                                Call<ResponseWrapper<Coupon>> call = RestClient.get().refundDeal(access_token,
                                        AppSettings.getCurrentUserId(),
                                        deal.refundableCouponId);
                                call.enqueue(new Callback<ResponseWrapper<Coupon>>() {
                                    @Override
                                    public void onResponse(Call<ResponseWrapper<Coupon>> call, Response<ResponseWrapper<Coupon>> response) {
                                        if (!Utility.isEmpty(response)) {
                                            if(response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                                // Sticky posts stay with EventBus until removed, so
                                                // subscribers that register later still get the
                                                // refund, the credit refresh and a toast event
                                                // carrying discountedPriceDisplay. On this path the
                                                // button stays hidden and the progress bar stays
                                                // visible.
                                                EventBus.getDefault().postSticky(new RefundDealEvent(deal));
                                                EventBus.getDefault().postSticky(new RefreshCreditsEvent());
                                                EventBus.getDefault().postSticky(new ShowToastEvent(true, deal.discountedPriceDisplay));
                                            } else {
                                                // An unsuccessful status and an empty body both end
                                                // here, showing the errors and putting the button
                                                // back.
                                                Utility.displayErrors(context, response, true);
                                                refundButton.setVisibility(View.VISIBLE);
                                                progress.setVisibility(View.GONE);
                                            }
                                        } else {
                                            Utility.displayErrors(context, response, true);
                                            refundButton.setVisibility(View.VISIBLE);
                                            progress.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseWrapper<Coupon>> call, Throwable t) {
                                        // A network failure has no response, so only the Throwable
                                        // is passed for display.
                                        Utility.displayErrors(context, null, t, true);
                                        refundButton.setVisibility(View.VISIBLE);
                                        progress.setVisibility(View.GONE);
                                    }
                                });
                            }
                            @Override
                            public void failure(String error) {
                                // The token error message is wrapped in a Throwable so the same
                                // error display as a network failure is used.
                                Utility.displayErrors(context, null, new Throwable(error), true);
                                refundButton.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                            }
                        });
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel_btn).toUpperCase(), null)
                .show();
    }

    @Override
    public void onBind(DiscoveryItem discoveryItem) {
        // Only the deal is kept; binding changes nothing on screen.
        deal = discoveryItem.deal;
    }

    @Override
    public void onItemClick(DiscoveryItem discoveryItem) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem discoveryItem) {

    }
}
