/*
 * Collects a four-digit verification code for a phone number and sends it to the server. A hidden
 * EditText holds the typed code, and four pin text views and dots mirror it by length. The submit
 * button is enabled only when the code is complete. Resend asks the server for a new code. Submit
 * fetches an access token, then posts the code. On success, it records the verified number in
 * AppSettings and SPFUser and posts a sticky MobileVerifiedEvent. It then reruns any pending
 * access check and finishes with RESULT_OK. Both requests first obtain a token through
 * AppSettings.getAccessToken.
 */
package com.priviro.services.ui.main;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.HasAccessListenerEvent;
import com.priviro.services.event.MobileVerifiedEvent;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.FontText;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentVerificationCode extends Fragment {
    /**
     * Number to verify, from the phone_number argument. It is sent with both requests and saved as
     * mobile_no after success. It stays null if the key is absent.
     */
    String verificationMobileNumber;

    TextView pin1, pin2, pin3, pin4;

    ImageView dot1, dot2, dot3, dot4;

    /**
     * Colour ints resolved once by setupColors and read by setMobileNumberValidUI to style the
     * submit button.
     */
    int greyBlue200Color;
    int greyBlue300Color;
    int greyBlue500Color;
    int seaFoamBlueColor;
    int whiteColor;

    View root;
    FrameLayout verificationCodePinLayout;
    /**
     * Holds the typed code itself. The pin views and dots only mirror its length and characters.
     */
    EditText verificationCodeHiddenEditText;
    TextView submit, resendCode;
    ProgressBar progress;
    /**
     * Country ISO code from the country_iso2 argument, sent as mobile_no_country when a code is
     * requested.
     */
    String countryIso2;

    public static FragmentVerificationCode create(Bundle args){
        FragmentVerificationCode fragmentVerificationCode = new FragmentVerificationCode();
        fragmentVerificationCode.setArguments(args);

        return fragmentVerificationCode;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.frame_verification_code, container, false);

        getBundle();

        setupColors();

        ((AppCompatActivity) getActivity()).getSupportActionBar();

        getActivity().setTitle(R.string.frame_title_verification_code);

        // The watcher is attached before submit and progress are looked up. This works because it
        // only fires on later text changes, by which time setupSubmitButton and setupProgressBar
        // have run.
        setupVerificationCode();

        setupResendCode();

        setupSubmitButton();

        setupProgressBar();

        return root;
    }

    private void setupResendCode() {
        resendCode = (FontText) root.findViewById(R.id.tv_phone_verification_code_resend);
        resendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap sends a new code request through the same token-then-request path.
                proceedToGetVerificationCode();
            }
        });
    }

    private void getVerificationCode() {
    }

    private void proceedToGetVerificationCode() {

        // The token is fetched first, and the request is built only inside its success callback. A
        // token failure is shown as an error instead.
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                String access_token;
                access_token = accessToken;

                Map<String, String> params = new VaniHashMap<>();
                params.put("mobile_no", verificationMobileNumber);
                params.put("access_token", access_token);
                params.put("mobile_no_country", countryIso2);
                // code_length 4 matches the four pin boxes that updateCodeUIChange fills.
                params.put("code_length", "4");

                Call<ResponseWrapper<Object>> call = RestClient.get()
                        .getVerificationCode(AppSettings.getCurrentUserId(), params);
                call.enqueue(new Callback<ResponseWrapper<Object>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Object>> call, Response<ResponseWrapper<Object>> response) {
                        // The server's message is toasted on success. An error status, an empty
                        // body or a missing response goes to displayErrors.
                        if(!Utility.isEmpty(response)){
                            if(response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                String message = response.body().message;
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }else{
                                Utility.displayErrors(getActivity(), response, true);
                            }
                        }else{
                            Utility.displayErrors(getActivity(), null, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Object>> call, Throwable t) {
                        if(!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                        // Transport failures, such as no connection, arrive here rather than in
                        // onResponse.
                        Utility.displayErrors(getActivity(), null, t, false);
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

    public void setupColors(){
        greyBlue200Color = ContextCompat.getColor(getActivity(), R.color.greyBlue_200);
        greyBlue300Color = ContextCompat.getColor(getActivity(), R.color.greyBlue_300);
        greyBlue500Color = ContextCompat.getColor(getActivity(), R.color.greyBlue_500);
        seaFoamBlueColor = ContextCompat.getColor(getActivity(), R.color.turquoise_500);
        whiteColor =ContextCompat.getColor(getActivity(), R.color.white);
    }

    private void getBundle() {
        Bundle bundle = getArguments();
        // Each field is set only when its key exists, so an absent key leaves it null. A key
        // mapped to null yields the empty-string default.
        if(!Utility.isEmpty(bundle)) {
            if (bundle.containsKey("phone_number")) {
                verificationMobileNumber = bundle.getString("phone_number", "");
            }

            if (bundle.containsKey("country_iso2")) {
                countryIso2 = bundle.getString("country_iso2", "");
            }
        }
    }

    private void setupSubmitButton() {
        submit = (FontText) root.findViewById(R.id.tv_phone_verification_code_submit);
        // Starts disabled. setMobileNumberValidUI enables it once the code reaches four
        // characters.
        submit.setEnabled(false);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label is blanked and the spinner shown. Every outcome of verifyPhone,
                // including a token failure, calls setProgressUI(false) again.
                setProgressUI(true);
                verifyPhone();
            }
        });
    }

    private void setupProgressBar() {
        progress = (ProgressBar) root.findViewById(R.id.pgb_phone_verification_code);
        // Tints the indeterminate spinner white. SRC_IN keeps the drawable's shape and replaces
        // its colour.
        progress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
    }

    private void verifyPhone() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                String getCode;
                String access_token;

                // The code is read when the token arrives, so it is whatever the hidden field
                // holds at that moment.
                getCode = verificationCodeHiddenEditText.getText().toString();
                access_token = accessToken;

                Map<String, String> params = new VaniHashMap<>();
                params.put("code", getCode);
                params.put("access_token", access_token);

                RestClient.get().verifyMobile(AppSettings.getCurrentUserId(), params).enqueue(new Callback<ResponseWrapper<Object>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Object>> call, Response<ResponseWrapper<Object>> response) {
                        // Progress is cleared before branching, so the button gets its label back
                        // whether verification passes or fails.
                        setProgressUI(false);

                        if(!Utility.isEmpty(response)) {
                            if(response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                String message = response.body().message;
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                                // GET BACK TO USER SETTINGS AND MODIFY nov AND mobile_no VALUES
                                AppSettings.nov = "1";
                                AppSettings.mobile_no = verificationMobileNumber;

                                // The same two values go into SPFUser, with nov stored as the
                                // boolean true rather than the string "1" set in memory.
                                AppSettings.SPFUser.putValue("nov", true);
                                AppSettings.SPFUser.putValue("mobile_no", verificationMobileNumber);

                                AppSettings.saveUser(getActivity());

                                // Posted sticky, so subscribers that register later still receive
                                // it.
                                EventBus.getDefault().postSticky(new MobileVerifiedEvent());

                                // A sticky HasAccessListenerEvent left by an earlier access check
                                // is removed first, so later lookups do not find it again.
                                // hasAccess is then called again with its stored flags and
                                // callback.
                                HasAccessListenerEvent hasAccessListenerEvent = EventBus.getDefault().getStickyEvent(HasAccessListenerEvent.class);
                                if(!Utility.isEmpty(hasAccessListenerEvent)) {
                                    EventBus.getDefault().removeStickyEvent(hasAccessListenerEvent);
                                    AppSettings.hasAccess(getActivity(), hasAccessListenerEvent.requirePhoneRegistration,
                                            hasAccessListenerEvent.fromRegistration, hasAccessListenerEvent.hasAccessCallback);
                                }

                                // The only RESULT_OK exit here. It carries no data, and the screen
                                // closes.
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }else{
                                Utility.displayErrors(getActivity(), response, true);
                            }
                        }else{
                            Utility.displayErrors(getActivity(), null, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Object>> call, Throwable t) {
                        setProgressUI(false);
                        if(!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                        Utility.displayErrors(getActivity(), null, t, false);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                setProgressUI(false);
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null,throwable, true);
            }
        });
    }

    /**
     * Binds the four pin text views and dots and mirrors each change of the hidden field into them
     * by length.
     */
    private void setupVerificationCode() {
        pin1 = (FontText) root.findViewById(R.id.tv_phone_verification_code_1);
        pin2 = (FontText) root.findViewById(R.id.tv_phone_verification_code_2);
        pin3 = (FontText) root.findViewById(R.id.tv_phone_verification_code_3);
        pin4 = (FontText) root.findViewById(R.id.tv_phone_verification_code_4);

        dot1 = (ImageView) root.findViewById(R.id.imgv_phone_verification_code_1);
        dot2 = (ImageView) root.findViewById(R.id.imgv_phone_verification_code_2);
        dot3 = (ImageView) root.findViewById(R.id.imgv_phone_verification_code_3);
        dot4 = (ImageView) root.findViewById(R.id.imgv_phone_verification_code_4);

        verificationCodeHiddenEditText = (EditText) root.findViewById(R.id.pin_hidden_edittext);

        verificationCodeHiddenEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Timber.d("EditText length: " + s.length());
                // Only the new length is passed. The characters are read back from the hidden
                // field.
                updateCodeUIChange(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Each case updates only the box at the new length and the one after it, so the display tracks
     * the text when it grows or shrinks one character at a time; case 0 resets all four. Example:
     * typing 7 then 3 shows 7 in pin1 and 3 in pin2 and hides dots 1 and 2. Deleting the 3 (length
     * 1) then hides pin2, shows dot2 again and resets pin2 to 0. A length above 4 matches no case
     * and changes nothing.
     */
    private void updateCodeUIChange(int length) {
        switch (length) {
            case 0:
                dot1.setVisibility(View.VISIBLE);
                dot2.setVisibility(View.VISIBLE);
                dot3.setVisibility(View.VISIBLE);
                dot4.setVisibility(View.VISIBLE);

                // Pins hold "0" while invisible. INVISIBLE still keeps their space in the layout,
                // so the row does not shift.
                pin1.setText("0");
                pin2.setText("0");
                pin3.setText("0");
                pin4.setText("0");

                pin1.setVisibility(View.INVISIBLE);
                pin2.setVisibility(View.INVISIBLE);
                pin3.setVisibility(View.INVISIBLE);
                pin4.setVisibility(View.INVISIBLE);

                setMobileNumberValidUI(false);
                break;

            case 1:
                dot1.setVisibility(View.INVISIBLE);
                dot2.setVisibility(View.VISIBLE);

                pin1.setText(verificationCodeHiddenEditText.getText().subSequence(0 , 1));
                pin2.setText("0");

                pin1.setVisibility(View.VISIBLE);
                pin2.setVisibility(View.INVISIBLE);

                setMobileNumberValidUI(false);
                break;

            case 2:
                dot2.setVisibility(View.INVISIBLE);
                dot3.setVisibility(View.VISIBLE);

                pin2.setText(verificationCodeHiddenEditText.getText().subSequence(1 , 2));
                pin3.setText("0");

                pin2.setVisibility(View.VISIBLE);
                pin3.setVisibility(View.INVISIBLE);
                setMobileNumberValidUI(false);
                break;

            case 3:
                dot3.setVisibility(View.INVISIBLE);
                dot4.setVisibility(View.VISIBLE);

                pin3.setText(verificationCodeHiddenEditText.getText().subSequence(2 , 3));
                pin4.setText("0");

                pin3.setVisibility(View.VISIBLE);
                pin4.setVisibility(View.INVISIBLE);

                setMobileNumberValidUI(false);
                break;

            case 4:
                dot4.setVisibility(View.INVISIBLE);

                pin4.setText(verificationCodeHiddenEditText.getText().subSequence(3 , 4));

                pin4.setVisibility(View.VISIBLE);

                // Only a full four-character code enables submit.
                setMobileNumberValidUI(true);
                break;
        }
    }

    /**
     * Colour and enabled state change together, so the greyed look always matches a button that
     * cannot be tapped.
     */
    private void setMobileNumberValidUI(boolean isValid) {
        submit.setBackgroundColor(isValid ? seaFoamBlueColor : greyBlue200Color);
        submit.setTextColor(isValid ? whiteColor: greyBlue300Color);
        submit.setEnabled(isValid);
    }

    private void setProgressUI(boolean inProgress) {
        // The label is cleared while the spinner shows and restored from activation_btn
        // afterwards. The enabled state is not touched here.
        submit.setText(inProgress ? "" : getString(R.string.activation_btn));
        progress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
    }
}
