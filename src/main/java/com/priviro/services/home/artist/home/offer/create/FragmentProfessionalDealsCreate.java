/*
 * Runs the first screen of deal creation. It shows a fee line built from stored user settings, and
 * it offers three paths: the service picker, the plans screen and a four-step help modal. Between
 * onStart and onStop the fragment listens on EventBus; a sticky service-selection event carrying
 * services opens the next WelcomeActivity step. Any RESULT_OK coming back to onActivityResult
 * closes the host activity with RESULT_OK, so each finished sub-flow also ends this screen. A fee
 * request path keeps its state in SPFUser under "subscription_offer_fee": empty or "failed" allows
 * a send, and any other value shows the processing dialog.
 */
package com.priviro.services.home.artist.home.offer.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.FinishActivityEvent;
import com.priviro.services.event.ServiceSelectionSelectedEvent;
import com.priviro.services.home.helpermodals.FragmentHelperModal;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.InstructionsModel;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.PriviroDialog;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfessionalDealsCreate extends Fragment {

    /**
     * Inflated layout kept from onCreateView; ButterKnife binds the fields below against it.
     */
    View root;

    @BindView(R.id.service_discount)
    Button serviceDiscount;

    @BindView(R.id.subscription_text)
    TextView feeText;

    @BindView(R.id.upgrade_now_text)
    TextView upgradeNowText;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Hidden while a fee request is in flight and shown again on every outcome, so the fee area
     * and the progress bar are never shown together.
     */
    @BindView(R.id.subscription_fee_container)
    View subscriptionFeeConatiner;

    /**
     * Sticky, so a selection posted earlier is delivered as soon as onStart registers. A non-empty
     * list starts the next step with request code 0. An empty list is removed so it is not
     * delivered again on the next start. A non-empty event is left on the bus;
     * FragmentProfessionalDealsCreatePrice reads this event type with getStickyEvent and removes
     * it.
     */
    @Subscribe(sticky = true)
    public void onReceiveServiceSelectionSelectedEvent(ServiceSelectionSelectedEvent event){
        if(!Utility.isEmpty(event)){
            if(event.getServices().size() > 0){
                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                i.putExtra("type", 92);
                startActivityForResult(i, 0);
            }else{
                EventBus.getDefault().removeStickyEvent(event);
            }
        }
    }

    /**
     * The Bundle only becomes the fragment's arguments; nothing in this class reads it back.
     */
    public static FragmentProfessionalDealsCreate create(Bundle b){
        FragmentProfessionalDealsCreate fragment = new FragmentProfessionalDealsCreate();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Delivered only while registered (onStart to onStop). It closes the host activity without
     * setting a result.
     */
    @Subscribe
    public void onFinishActivityEvent(FinishActivityEvent event){
        if(!Utility.isEmpty(event)){
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.create_deal);
        root = inflater.inflate(R.layout.frame_professional_deals_create, container, false);
        // Must run before onViewCreated, which reads feeText and upgradeNowText.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An empty or missing setting hides the fee line. Otherwise the value fills the string's
        // format placeholder, so "10" gives the percentage sentence with 10 in it.
        String offerPercentage= AppSettings.SPFUser.getValue("offer_priviro_fee_percentage","");
        if (!Utility.isEmpty(offerPercentage)) {
            feeText.setVisibility(View.VISIBLE);
            feeText.setText(String.format(getString(R.string.offer_create_priviro_fee_subscription_percentage), offerPercentage));
        } else {
            feeText.setVisibility(View.GONE);
        }

        // Only replaces the text when "upgradable_to" is set; otherwise the layout's own text
        // stays.
        if (!Utility.isEmpty(AppSettings.SPFUser.getValue("upgradable_to","")))
            upgradeNowText.setText(Html.fromHtml(getString(R.string.subscription_offer_create_upgrade_now)));
    }

    /**
     * Started with startActivity, not for a result, so closing the plans screen never reaches
     * onActivityResult and does not finish this activity.
     */
    @OnClick(R.id.upgrade_now_text)
    public void onClickUpgradeNow(){
        Intent intent = new Intent(getActivity(), WelcomeActivity.class);
        intent.putExtra("title", getString(R.string.frame_title_plans));
        intent.putExtra("type", 110);
        startActivity(intent);
    }

    /**
     * Opened for a result with the current pro user id, so a RESULT_OK from the picker finishes
     * this activity through onActivityResult.
     */
    @OnClick(R.id.service_discount)
    void clickServiceDiscount(){
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 58);
        i.putExtra("proId", AppSettings.getCurrentProUserId());
        i.putExtra("title", getString(R.string.deal_pro_create_service_title));
        i.putExtra("next", getString(R.string.deal_pro_create_service_next));
        startActivityForResult(i, 0);
    }

    /**
     * Four instructions are shown in the order they are added; only the last uses the "awesome"
     * button label.
     */
    @OnClick(R.id.learn_more)
    public void onClickLearnMore(){
        FragmentHelperModal fragment = FragmentHelperModal.create();
        fragment.addInstruction(new InstructionsModel(getString(R.string.deal_pro_create_info_popup_title_1), getString(R.string.deal_pro_create_info_popup_desc_1), getString(R.string.next_btn), null));
        fragment.addInstruction(new InstructionsModel(getString(R.string.deal_pro_create_info_popup_title_2), getString(R.string.deal_pro_create_info_popup_desc_2), getString(R.string.next_btn), null));
        fragment.addInstruction(new InstructionsModel(getString(R.string.deal_pro_create_info_popup_title_3), getString(R.string.deal_pro_create_info_popup_desc_3), getString(R.string.next_btn), null));
        fragment.addInstruction(new InstructionsModel(getString(R.string.deal_pro_create_info_popup_title_4), getString(R.string.deal_pro_create_info_popup_desc_4), getString(R.string.awesome), null));
        // The host activity's layout must contain helper_fragment_container. The back-stack entry
        // lets Back remove the modal instead of leaving the screen.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.helper_fragment_container, fragment);
        transaction.addToBackStack("helper_fragment");
        transaction.commit();
    }

    /**
     * Shows the spinner first, then either sends a new fee request or, when one is already
     * recorded, restores the view and shows the processing dialog.
     */
    private void sendDataToServer(){
        progressBar.setVisibility(View.VISIBLE);
        subscriptionFeeConatiner.setVisibility(View.INVISIBLE);
        // Send a new fee request unless one is already pending
        if(Utility.isEmpty(AppSettings.SPFUser.getValue("subscription_offer_fee",""))
                || "failed".equals(AppSettings.SPFUser.getValue("subscription_offer_fee",""))) {
            // The message is built before the asynchronous token call, so the callbacks only
            // capture the finished string.
            final String formattedMessage = Utility.getHtmlFormatForSubscription(false, true, getString(R.string.offer_create_priviro_fee_subscription_buy));
            // The token arrives asynchronously; a token failure resets the view and stores
            // "failed" just like a network failure, so the next call can try again.
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    // Every value is a string, so numeric fields such as type 3 and device_type 1
                    // are sent as text.
                    Map<String, String> data3 = new VaniHashMap<>();
                    data3.put("access_token", accessToken);
                    data3.put("type", "3");
                    data3.put("user_id", AppSettings.getCurrentUserId());
                    data3.put("message", formattedMessage);
                    data3.put("app_version", "" + AppSettings.getAppVersion(getActivity()));
                    data3.put("device_type", "1");
                    data3.put("send_to_email", "4");

                    RestClient.get().sendFeedback2(data3).enqueue(new Callback<ResponseWrapper>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper> call, Response<ResponseWrapper> response) {
                            // isAdded keeps a late response from touching views or the context
                            // once the fragment is detached. A null response is ignored and leaves
                            // the spinner showing.
                            if (isAdded() && !Utility.isEmpty(response)) {
                                if (response.isSuccessful()) {
                                    // Storing "processing" makes later calls skip the request and
                                    // show the processing dialog instead.
                                    AppSettings.SPFUser.putValue("subscription_offer_fee", "processing");
                                    AppSettings.SPFUser.apply();
                                    progressBar.setVisibility(View.GONE);
                                    subscriptionFeeConatiner.setVisibility(View.VISIBLE);
                                    showSuccessDialog();
                                } else {
                                    Utility.displayErrors(getContext(), response, true);
                                    // Storing "failed" lets the next call send the request again.
                                    AppSettings.SPFUser.putValue("subscription_offer_fee", "failed");
                                    AppSettings.SPFUser.apply();
                                    progressBar.setVisibility(View.GONE);
                                    subscriptionFeeConatiner.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper> call, Throwable t) {
                            // Network or conversion failure; the same reset as an error response,
                            // but without an isAdded check.
                            Toast.makeText(getContext(), "Error, Please try again later", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                            subscriptionFeeConatiner.setVisibility(View.VISIBLE);
                            AppSettings.SPFUser.putValue("subscription_offer_fee", "failed");
                            AppSettings.SPFUser.apply();
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    Toast.makeText(getContext(), "Error, Please try again later", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    subscriptionFeeConatiner.setVisibility(View.VISIBLE);
                    AppSettings.SPFUser.putValue("subscription_offer_fee", "failed");
                    AppSettings.SPFUser.apply();
                }
            });
        }else {
            progressBar.setVisibility(View.GONE);
            subscriptionFeeConatiner.setVisibility(View.VISIBLE);
            showProcessingDialog();
        }
    }

    /**
     * Hides the progress bar again, so the dialog is correct even when called from a path that
     * left it visible.
     */
    private void showSuccessDialog(){
        progressBar.setVisibility(View.GONE);

        PriviroDialog.create(getContext()).singleButtonDialog()
                .setTitle(getString(R.string.unlock_feature_confirmation_modal_title))
                .setMessage(getString(R.string.unlock_feature_confirmation_modal_description))
                .setOkButton(getString(R.string.okay_btn), new PriviroDialog.OnClick() {
                    @Override
                    public void onClick(PriviroDialog dialog, View view) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shown instead of a second request while the stored state is neither empty nor "failed".
     */
    private void showProcessingDialog(){
        PriviroDialog.create(getContext()).singleButtonDialog()
                .setTitle(getString(R.string.unlock_feature_processing_request_title))
                .setMessage(getString(R.string.unlock_feature_processing_request_description))
                .setOkButton(getString(R.string.okay_btn), new PriviroDialog.OnClick() {
                    @Override
                    public void onClick(PriviroDialog dialog, View view) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Ignores the request code: any launched screen that returns RESULT_OK closes this activity
     * with RESULT_OK, passing success up the chain. Other results go to the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Registering here delivers any pending sticky selection each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistering keeps events from reaching a stopped fragment; every register in onStart is
     * matched here.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
