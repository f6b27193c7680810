/*
 * Shows whether the signed-in user's mobile number and email are verified, and leads the user to
 * verify whichever is not. loadUserDetails fetches the account with an access token. When both
 * verification timestamps are set, it posts a sticky RefreshUserDetailsEvent and closes the
 * screen; otherwise refreshView fills in the rows. The click handlers read the stored account, so
 * they rely on a successful load having happened first. The fragment is registered on the default
 * EventBus between onStart and onStop, and sticky email-updated or phone-verified events trigger a
 * reload, so changes made in WelcomeActivity show up on return.
 */
package com.priviro.services.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.EmailUpdatedEvent;
import com.priviro.services.event.PhoneVerificationDoneEvent;
import com.priviro.services.event.RefreshUserDetailsEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Account;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.view.PriviroDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentCheckVerifyMobileEmail extends Fragment
{
    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.verify_phone_next)
    View verifiedPhoneNext;
    @BindView(R.id.verify_email_next)
    View verifiedEmailNext;
    @BindView(R.id.verified_phone)
    View verifiedPhone;
    @BindView(R.id.verified_email)
    View verifiedEmail;
    @BindView(R.id.phone_number)
    TextView phoneNumber;
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.change_email)
    TextView changeEmail;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    
    private Bundle bundle;
    /**
     * Last account returned by the server; it is null until the first successful response.
     */
    private Account account;

    /**
     * Because the subscription is sticky, this also fires during registration in onStart for an
     * event posted while the fragment was stopped. Removing the event afterwards keeps it from
     * firing again on the next start.
     */
    @Subscribe(sticky = true)
    public void emailUpdatedEvent(EmailUpdatedEvent event){
        if(!Utility.isEmpty(event)){
            loadUserDetails();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }
    
    /**
     * Same pattern as emailUpdatedEvent, triggered after a phone verification completes.
     */
    @Subscribe(sticky = true)
    public void phoneVerificationDone(PhoneVerificationDoneEvent event){
        if(!Utility.isEmpty(event)){
            loadUserDetails();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }
    
    /**
     * Factory that attaches the given bundle as arguments.
     */
    public static FragmentCheckVerifyMobileEmail create(Bundle b) {
        FragmentCheckVerifyMobileEmail fragment = new FragmentCheckVerifyMobileEmail();
        fragment.setArguments(b);
        return fragment;
    }
    
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list_verify_mobile_email, container, false);
        ButterKnife.bind(this, root);
        getActivity().setTitle(R.string.verify_title);
        bundle = getArguments();
        // The first load happens when the view is created; later loads come from the sticky event
        // handlers.
        loadUserDetails();
        return root;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Any pending sticky event is delivered during this call, so a reload can start as soon as
        // the screen becomes visible again.
        EventBus.getDefault().register(this);
    }
    
    private void loadUserDetails(){
        
        AppSettings.getAccessToken(new GetTokenCallback()
        {
            @Override
            public void success(String accessToken)
            {
                // The user id comes from AppSettings, not from the fragment's arguments.
                RestClient.get().getUser(AppSettings.getCurrentUserId(), accessToken).enqueue(new Callback<ResponseWrapper<Account>>()
                {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Account>> call, Response<ResponseWrapper<Account>> response)
                    {
                        // The content is revealed as soon as any response arrives, whatever its
                        // status.
                        progressBar.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                        if(isAdded()){
                            if(!Utility.isEmpty(response)){
                                if(response.isSuccessful() && !Utility.isEmpty(response.body())){
                                    account = response.body().getData();
                                    // Both timestamps present means nothing is left to verify, so
                                    // the screen closes after posting a sticky event, which a
                                    // subscriber that registers later still receives. For example,
                                    // emailVerifiedAt set but mobileNoVerifiedAt empty goes to
                                    // refreshView instead.
                                    if (!Utility.isEmpty(account.mobileNoVerifiedAt) && !Utility.isEmpty(account.emailVerifiedAt)) {
                                        EventBus.getDefault().postSticky(new RefreshUserDetailsEvent());
                                        getActivity().finish();    /* mobile number and email added are verified */
                                    } else {
                                        refreshView();
                                    }
                                }else{
                                    // Non-2xx responses and responses with an empty body go to the
                                    // shared error display.
                                    Utility.displayErrors(getContext(), response, true);
                                }
                            }
                        }
                    }
                    
                    @Override
                    public void onFailure(Call<ResponseWrapper<Account>> call, Throwable t)
                    {
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
                
            }
            
            @Override
            public void failure(String msg)
            {
                Throwable t = new Throwable();
                Utility.displayErrors(getContext(), null, t, true);
            }
        });
    }
    
    /**
     * Each row shows either its verified mark or its next arrow, depending on its timestamp. The
     * change-email link is hidden once the email is verified; otherwise its visibility is left as
     * the layout set it.
     */
    private void refreshView()
    {
        email.setText(account.email);
        
        // With no number on file, the row shows a hint string instead.
        if(Utility.isEmpty(account.mobile_no)){
            phoneNumber.setText(R.string.verify_mobile_hint);
        }else{
            phoneNumber.setText(account.mobile_no);
        }
    
        if(!Utility.isEmpty(account.emailVerifiedAt)){
            verifiedEmail.setVisibility(View.VISIBLE);
            verifiedEmailNext.setVisibility(View.GONE);
            changeEmail.setVisibility(View.GONE);
        }else{
            verifiedEmail.setVisibility(View.GONE);
            verifiedEmailNext.setVisibility(View.VISIBLE);
        }
    
        if(!Utility.isEmpty(account.mobileNoVerifiedAt)){
            verifiedPhone.setVisibility(View.VISIBLE);
            verifiedPhoneNext.setVisibility(View.GONE);
        }else{
            verifiedPhone.setVisibility(View.GONE);
            verifiedPhoneNext.setVisibility(View.VISIBLE);
        }
    }
    
    
    @OnClick(R.id.verify_phone_box)
    public void gotoVerifyPhone(){
        // Tapping an already verified phone row does nothing; otherwise WelcomeActivity opens with
        // "type" set to 3.
        if (Utility.isEmpty(account.mobileNoVerifiedAt)) {
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            i.putExtra("type", 3);
            startActivity(i);
        }
    }
    
    @OnClick(R.id.change_email)
    public void goToUpdateEmail(){
        // Changing the email is offered only while it is unverified; it opens WelcomeActivity with
        // "type" set to 9.
        if(Utility.isEmpty(account.emailVerifiedAt)) {
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            i.putExtra("type", 9);
            startActivity(i);
        }
    }
    
    @OnClick(R.id.verify_email_box)
    public void goToVerifyEmail(){
        // Asks the server to send a verification mail to the current user, but only while the
        // email is still unverified.
        if(Utility.isEmpty(account.emailVerifiedAt)){
            AppSettings.getAccessToken(new GetTokenCallback()
            {
                @Override
                public void success(String accessToken)
                {
                    RestClient.get().sendVerificationEmail(AppSettings.getCurrentUserId(), accessToken).enqueue(new Callback<ResponseWrapper>()
                    {
                        @Override
                        public void onResponse(Call<ResponseWrapper> call, Response<ResponseWrapper> response)
                        {
                            // Only a 2xx response with a body counts as sent. On success, a dialog
                            // shows account.email inserted into the message format string. Other
                            // statuses show a toast.
                            if(isAdded() && !Utility.isEmpty(response)){
                                if(response.isSuccessful() && !Utility.isEmpty(response.body())){
                                    PriviroDialog.create(getContext())
                                            .singleButtonDialog()
                                            .setTitle(getString(R.string.verification_email_dialog_title))
                                            .setMessage(String.format(getString(R.string.verification_email_dialog_message),account.email))
                                            .setOkButton(getString(R.string.okay_btn), new PriviroDialog.OnClick()
                                            {
                                                @Override
                                                public void onClick(PriviroDialog dialog, View view)
                                                {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                }else{
                                    Toast.makeText(getContext(), "Error sending verification email! Please try again later.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        
                        @Override
                        public void onFailure(Call<ResponseWrapper> call, Throwable t)
                        {
                            Utility.displayErrors(getContext(), null, t, true);
                        }
                    });
                    
                }
                
                @Override
                public void failure(String msg)
                {
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getContext(), null, throwable, true);
                }
            });
        }
    }
    
    
    @Override
    public void onStop()
    {
        super.onStop();
        // Paired with the registration in onStart, so events are handled only while the screen is
        // started.
        EventBus.getDefault().unregister(this);
    }
}
