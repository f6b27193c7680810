/*
 * Lets the professional finish an appointment's checkout with a cash payment. The appointment and
 * the request parameters arrive in a sticky CheckoutOptionsEvent. That event is delivered once the
 * fragment registers on the event bus in onStart, after onCreateView has found the total label, so
 * the handler can write the price there. Pressing checkout fetches an access token, switches the
 * parameters to cash and sends the checkout request. On success it removes the sticky event, posts
 * a sticky BookingStatusChangedEvent and finishes the activity with RESULT_OK.
 */
package com.priviro.services.home.artist.home.bookings.checkout;

import android.app.Activity;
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
import com.priviro.services.event.BookingStatusChangedEvent;
import com.priviro.services.event.CheckoutOptionsEvent;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The checkout of an appointment whose client's card was declined (CheckoutOptionsEvent): the professional collects the
 * payment in cash and checks out with the checkout's params.
 */
public class FragmentCheckoutOptions extends Fragment {

    TextView total;
    ProgressBar progress;
    Button checkout;

    /**
     * Only the sticky event handler sets these two fields, and checkoutInCash reads both, so the
     * button depends on that event having been delivered first.
     */
    Appointment appointment;
    Map<String, String> params;

    public static FragmentCheckoutOptions create(Bundle args) {
        FragmentCheckoutOptions f = new FragmentCheckoutOptions();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here at once delivers any pending sticky CheckoutOptionsEvent, which fills
        // the fields and the total.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true)
    public void receiveCheckoutOptionsEvent(CheckoutOptionsEvent event) {
        appointment = event.appointment;
        params = event.params;
        // Example: a final price of 45.5 shows as $45.50; the device locale decides the decimal
        // separator.
        total.setText(String.format(Locale.getDefault(), "$%.2f", appointment.priceFinal));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.frame_title_appointment_checkout);
        View root = inflater.inflate(R.layout.frame_checkout_options, container, false);
        total = (TextView) root.findViewById(R.id.checkout_total);
        progress = (ProgressBar) root.findViewById(R.id.progress);
        checkout = (Button) root.findViewById(R.id.checkout);
        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkoutInCash();
            }
        });
        return root;
    }

    private void checkoutInCash() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                progress.setVisibility(View.VISIBLE);
                checkout.setVisibility(View.GONE);
                // Marks the payment as cash and drops any card nonce. This edits the same map the
                // event holds.
                params.put("payment_method", "1");
                params.remove("payment_method_nonce");

                RestClient.get().checkoutBooking(appointment.id, accessToken, params).enqueue(new Callback<ResponseWrapper<Appointment>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                        // The reply can arrive after the fragment has left its activity; views and
                        // getActivity must not be touched then, so the result is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        progress.setVisibility(View.GONE);
                        checkout.setVisibility(View.VISIBLE);
                        if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                            // Removing the sticky event stops a later checkout screen from
                            // receiving this appointment again.
                            EventBus.getDefault().removeStickyEvent(CheckoutOptionsEvent.class);
                            EventBus.getDefault().postSticky(new BookingStatusChangedEvent());
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            Utility.displayErrors(getActivity(), response, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                        if (isAdded()) {
                            progress.setVisibility(View.GONE);
                            checkout.setVisibility(View.VISIBLE);
                            Utility.displayErrors(getActivity(), null, t, true);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                // The token failed before the progress was shown, so the button is still visible
                // and only the error is reported.
                Utility.displayErrors(getActivity(), null, new Throwable(msg), true);
            }
        });
    }
}
