/*
 * Shows a booking summary screen with points, price, card charge text and optional link points
 * taken from the fragment arguments, plus three buttons. onCreateView fills the views from the
 * Bundle passed to create. The redeem button opens a shop page through WelcomeActivity. The link
 * points button first loads the member record through an access token and a REST call, then opens
 * PriviroReactActivity. The details button closes the host activity.
 */
package com.priviro.services.home.bookingdetail.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.NtucMember;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentBookingYayView extends Fragment {

    @BindView(R.id.points_header) TextView pointsHeader;
    @BindView(R.id.price_description) TextView priceDescription;
    @BindView(R.id.price_header) TextView priceHeader;
    @BindView(R.id.points_container) View pointsContainer;
    @BindView(R.id.link_points_container) View linkPointsContainer;
    @BindView(R.id.link_points_header) TextView linkPointsHeader;

    public FragmentBookingYayView() {
    }

    /**
     * Arguments must be set this way, because onCreateView reads getArguments without a null
     * check.
     */
    public static FragmentBookingYayView create(Bundle bundle) {
        FragmentBookingYayView fragmentBookingYayView = new FragmentBookingYayView();
        fragmentBookingYayView.setArguments(bundle);
        return fragmentBookingYayView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_booking_yay, container, false);
        ButterKnife.bind(this, view);

        Bundle bundle = this.getArguments();

        // Points
        if (bundle.getString("points") != null) {
            // A missing points string hides the points row. The price views keep their layout text
            // when their keys are absent.
            pointsHeader.setText(bundle.getString("points"));
        } else {
            pointsContainer.setVisibility(View.GONE);
        }

        // Price
        if (bundle.getString("bookingFinalPrice") != null) {
            priceHeader.setText(bundle.getString("bookingFinalPrice"));
        }
        if (bundle.getString("creditCardNumber") != null) {
            // The card number fills the resource format string to form the charge description.
            String textToDisplay = String.format(getString(R.string.will_be_automatically_charged_to), bundle.getString("creditCardNumber"));
            priceDescription.setText(textToDisplay);
        }

        // Link Points
        if (bundle.getString("linkPoints") != null) {
            // Link points only switch their row to visible; without the key, the row keeps the
            // layout's visibility.
            linkPointsContainer.setVisibility(View.VISIBLE);
            linkPointsHeader.setText(bundle.getString("linkPoints"));
        }

        return view;
    }

    @OnClick(R.id.redeem_button)
    public void onClickRedeemButton() {
        // Opens a fixed shop URL through WelcomeActivity with type code 22.
        Intent intent =new Intent(getContext(), WelcomeActivity.class);
        intent.putExtra("type", 22);
        intent.putExtra("url", "https://www.beauty.example/beauty-trends/shop/");
        startActivity(intent);
    }

    @OnClick(R.id.link_points_redeem_button)
    public void onClickLinkPointsRedeem() {
        // PriviroReactActivity opens only after a member loads, with the member id and nric in its
        // bundle; on failure nothing more happens here.
        getNtucMemberData(new NTUCMemberLoadedCallback() {
            @Override
            public void success(NtucMember member) {
                Intent intent = new Intent(getContext(), PriviroReactActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("cardAdded", true);
                bundle.putString("member_id", member.id);
                bundle.putString("nric", member.nric);
                intent.putExtra("bundle", bundle);
                intent.putExtra("name", "NTUCLinkPoints");
                startActivity(intent);
            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * Gets an access token, then requests the current user's member list. It passes the first
     * entry to callback.success, or calls callback.failure on a request error, an empty list or a
     * token failure. Errors are displayed for failed requests and token errors, but not for an
     * empty list.
     */
    private void getNtucMemberData(final NTUCMemberLoadedCallback callback) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get()
                    .getNtucMemberData(AppSettings.getCurrentUserId(), accessToken)
                    .enqueue(new Callback<ResponseWrapper<List<NtucMember>>>() {
                        @Override public void onResponse(Call<ResponseWrapper<List<NtucMember>>> call,
                            Response<ResponseWrapper<List<NtucMember>>> response) {

                            // If the fragment is no longer added or the response is empty, this
                            // returns without calling the callback at all.
                            if (!isAdded() || Utility.isEmpty(response)) {
                                return;
                            }

                            // A successful response with a body yields its first member. An
                            // unsuccessful response has its errors displayed before failure is
                            // called.
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                List<NtucMember> memberList = response.body().getData();
                                if (!Utility.isEmpty(memberList)) {
                                    callback.success(memberList.get(0));
                                } else {
                                    callback.failure();
                                }
                            } else {
                                Utility.displayErrors(getContext(), response, true);
                                callback.failure();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<NtucMember>>> call,
                            Throwable t) {
                            Utility.displayErrors(getContext(), null, t, true);
                            callback.failure();
                        }
                    });
            }

            @Override
            public void failure(String error) {
                // The token error string is wrapped in a Throwable so it uses the same error
                // display path as a network failure.
                Throwable t = new Throwable(error);
                Utility.displayErrors(getContext(), null, t, true);
                callback.failure();
            }
        });
    }

    @OnClick(R.id.view_booking_details)
    public void onClickViewDetailsButton() {
        // This only closes the host activity; getActivity must not be null, so the fragment must
        // still be attached.
        getActivity().finish();
    }

}
