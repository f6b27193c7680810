/*
 * Shows the suspension message with the stored plan title and a pay button. The button first gets
 * an access token, then asks the server for an estimate of the stored plan, and opens the payment
 * screen built from that estimate. While the request runs, a progress bar takes the button's
 * place. Both are restored when the request ends, unless the fragment was detached by then.
 */
package com.priviro.services.home.artist.home.subscription.block;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.artist.home.subscription.list.FragmentSubscriptionPlans;
import com.priviro.services.model.PlanEstimate;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shown instead of the shop's side when the professional's account is suspended but holds a plan: the side stays closed
 * until the plan is paid, which the button leads to (its estimate, then the plan's payment screen).
 */
public class FragmentSubscriptionSuspended extends Fragment {

    /**
     * Exactly one of these two is visible: the progress bar while the estimate request runs, the
     * pay button otherwise.
     */
    ProgressBar progress;
    Button pay;

    public static FragmentSubscriptionSuspended create(Bundle args) {
        FragmentSubscriptionSuspended f = new FragmentSubscriptionSuspended();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen's title is set on the hosting activity each time the view is created.
        getActivity().setTitle(R.string.frame_feature_list);
        View root = inflater.inflate(R.layout.frame_subscription_suspended, container, false);
        ((TextView) root.findViewById(R.id.subscription_block_desc)).setText(
                getString(R.string.subscription_suspended_desc, AppSettings.SPFUser.getValue("plan_title", "")));
        progress = (ProgressBar) root.findViewById(R.id.progress);
        pay = (Button) root.findViewById(R.id.subscription_block_action);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPriceEstimate();
            }
        });
        return root;
    }

    /** The plan's price for a month, handed to the payment screen as the plans screen hands it. */
    private void getPriceEstimate() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                progress.setVisibility(View.VISIBLE);
                pay.setVisibility(View.GONE);
                // The plan slug and the title shown above both come from stored user values, with
                // empty strings used when they are missing.
                RestClient.get().getPlanEstimate(accessToken, AppSettings.getCurrentProUserId(), AppSettings.SPFUser.getValue("plan_slug", ""))
                        .enqueue(new Callback<ResponseWrapper<PlanEstimate>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<PlanEstimate>> call, Response<ResponseWrapper<PlanEstimate>> response) {
                                // A detached fragment touches no views and starts nothing.
                                if (!isAdded()) {
                                    return;
                                }
                                progress.setVisibility(View.GONE);
                                pay.setVisibility(View.VISIBLE);
                                // Only a successful response with a body opens payment, and its
                                // data is passed on unchanged to paymentIntent.
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    startActivity(FragmentSubscriptionPlans.paymentIntent(getContext(), response.body().getData()));
                                } else {
                                    // A failed response restores the button before showing the
                                    // error, so the professional can try again.
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<PlanEstimate>> call, Throwable t) {
                                if (isAdded()) {
                                    progress.setVisibility(View.GONE);
                                    pay.setVisibility(View.VISIBLE);
                                    Utility.displayErrors(getContext(), null, t, true);
                                }
                            }
                        });
            }

            @Override
            public void failure(String msg) {
                // A token failure happens before the button is hidden, so there is nothing to
                // restore, and only the error is shown.
                Utility.displayErrors(getContext(), null, new Throwable(msg), true);
            }
        });
    }
}
