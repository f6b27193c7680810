/*
 * Collects a phone number and country, asks the server to send a verification code to that number,
 * then opens a code-entry screen and closes itself once that screen reports success. When the view
 * is created, the country list is fetched from the server with an access token, and the stored or
 * default country is shown once it arrives. Choosing a different country goes through another
 * screen: the list is handed over as a sticky event, and the choice comes back as a sticky
 * CountrySelectedEvent. The chosen country, the fetched list and the number that was submitted are
 * kept in fields shared by the callbacks. Events are received only between onStart and onStop.
 */
package com.priviro.services.home.settings.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.CountriesLoadEvent;
import com.priviro.services.event.CountrySelectedEvent;
import com.priviro.services.event.PhoneVerificationDoneEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Country;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.FontText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.priviro.services.util.Utility.isEmpty;

public class FragmentPhoneActivation extends Fragment {
    /**
     * Request code for the code-entry screen; onActivityResult acts only on results tagged with
     * it.
     */
    private final static int VERIFY_CODE = 3001;
    TextView current_mobile;
    /**
     * Stays false unless the arguments carry "from_registration" as true, and controls whether the
     * skip button is shown.
     */
    private boolean fromRegistration;
    private Bundle bundle;
    FontText countryCode, countryString, confirmButton, skipButton;
    RelativeLayout countryLayout;
    ProgressBar progress;
    EditText mobileNo;
    ImageView mobileNumberValidTick;
    /**
     * Created in setCountry and filled asynchronously from the server response, so it can still be
     * empty when the selection screen is opened.
     */
    List<Country> countries;
    /**
     * Stays null until the server list yields a match or the user picks a country; callers then
     * send a null ISO code.
     */
    Country country;
    /**
     * Holds the trimmed number as it was when the code was requested, so later edits to the field
     * do not change the number passed to the code-entry screen.
     */
    String verificationMobileNumber;

    @ColorInt
    int greyBlue200Color, greyBlue300Color, greyBlue500Color, seaFoamBlueColor, whiteColor;

    public static FragmentPhoneActivation create(Bundle bundle) {
        FragmentPhoneActivation frag = new FragmentPhoneActivation();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any pending sticky CountrySelectedEvent at once, so a choice
        // made while this fragment was stopped is applied when it returns to the front.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop means no events arrive while another screen, such as
        // the country picker, is in front.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The event is removed after use so that the same selection is not delivered again on the next
     * registration in onStart.
     */
    @Subscribe(sticky = true)
    public void onCountrySelectedEvent(CountrySelectedEvent event) {
        if (!isEmpty(event)) {
            EventBus.getDefault().removeStickyEvent(event);
            setCountryUI(event.country);
        }
    }

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frame_phone_activation, container, false);
        // Must run before the skip button is set up, because that step reads fromRegistration.
        getBundle();

        greyBlue200Color = ContextCompat.getColor(getActivity(), R.color.greyBlue_200);
        greyBlue300Color = ContextCompat.getColor(getActivity(), R.color.greyBlue_300);
        greyBlue500Color = ContextCompat.getColor(getActivity(), R.color.greyBlue_500);
        seaFoamBlueColor = ContextCompat.getColor(getActivity(), R.color.turquoise_500);
        whiteColor = ContextCompat.getColor(getActivity(), R.color.white);

        current_mobile = (TextView) root.findViewById(R.id.current_mobile);
        // With the "nov" flag set, the screen is treated as changing an existing number: it shows
        // the stored "mobile_no", uses the edit title and hides the activation text.
        if (AppSettings.SPFUser.getValue("nov", false)) {
            current_mobile.setVisibility(View.VISIBLE);
            current_mobile.setText(getString(R.string.current_mobile) + AppSettings.SPFUser.getValue("mobile_no", ""));
            getActivity().setTitle(getString(R.string.action_edit_change) + getString(R.string.action_edit_phone));
            root.findViewById(R.id.activate_text).setVisibility(View.GONE);
        } else {
            current_mobile.setVisibility(View.GONE);
            getActivity().setTitle(R.string.activate_frame);
        }

        skipButton = (FontText) root.findViewById(R.id.tv_phone_activation_skip);
        if (fromRegistration == false) {
            skipButton.setVisibility(View.GONE);
        }
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        confirmButton = (FontText) root.findViewById(R.id.tv_phone_activation_confirm);
        // Stays disabled until the text watcher sees input and calls setMobileNumberValidUI.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is cleared again in every request callback, whether the request
                // succeeds or fails.
                setProgressUI(true);
                proceedToGetVerificationCode();
            }
        });

        progress = (ProgressBar) root.findViewById(R.id.pgb_phone_activation);
        progress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        mobileNumberValidTick = (ImageView) root.findViewById(R.id.imgv_mobile_verify);
        mobileNo = (EditText) root.findViewById(R.id.edt_mobile_activation_number);
        mobileNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable phoneNumberText) {
                // Nothing happens while the text has one character or none. For example, typing
                // "9" leaves the button disabled, typing "91" enables it, and deleting back to "9"
                // leaves it in its last state.
                if (phoneNumberText.length() > 1) {
                    parseMobileNumber(phoneNumberText);
                    // Keeps the cursor at the end of the text after each change.
                    mobileNo.setSelection(mobileNo.getText().length());
                    setMobileNumberValidUI(isMobileNumberValid());
                }
            }
        });


        countryLayout = (RelativeLayout) root.findViewById(R.id.rl_phone_activation_country);
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCountrySelection();
            }
        });

        countryCode = (FontText) root.findViewById(R.id.tv_country_code);
        countryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCountrySelection();
            }
        });
        countryString = (FontText) root.findViewById(R.id.tv_phone_activation_country);

        // Uses the stored country code if there is one; otherwise "SG" is passed, and the matching
        // entry is selected when the list arrives.
        if (!isEmpty(AppSettings.SPFUser.getValue("country", ""))) {
            setCountry(AppSettings.SPFUser.getValue("country", ""));
        } else
            setCountry("SG");

        mobileNo.requestFocus();
        // Keeps the soft keyboard open so the number can be typed straight away.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return root;
    }

    private void getBundle() {
        bundle = getArguments();
        if (!isEmpty(bundle)) {
            fromRegistration = bundle.getBoolean("from_registration", false);
        }
    }

    private void parseMobileNumber(Editable phoneNumberText) {
    }

    /**
     * One flag drives the tick, the button colours and whether the button is enabled. True gives a
     * visible tick and a turquoise, enabled button with white text; false gives a hidden tick and
     * a grey, disabled button.
     */
    private void setMobileNumberValidUI(boolean isMobileNumberValid) {
        mobileNumberValidTick.setVisibility(isMobileNumberValid ? View.VISIBLE : View.INVISIBLE);
        confirmButton.setBackgroundColor(isMobileNumberValid ? seaFoamBlueColor : greyBlue200Color);
        confirmButton.setTextColor(isMobileNumberValid ? whiteColor : greyBlue300Color);
        confirmButton.setEnabled(isMobileNumberValid);
    }

    private boolean isMobileNumberValid() {
        return true;
    }

    public void goToCountrySelection() {
        // The list is posted as sticky because the selection screen starts after this call and
        // only registers later. It posts whatever has loaded so far, which may be nothing.
        EventBus.getDefault().postSticky(new CountriesLoadEvent(countries));
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 16);
        // The current ISO code is passed to the selection screen, or null if no country has been
        // resolved yet.
        i.putExtra("country_selected", country != null ? country.iso2 : null);
        startActivity(i);
    }

    public void setCountryUI(Country country) {
        this.country = country;
        // For example, a callingCode of 65 is shown as "+65".
        String callingCode = "+" + country.callingCode;
        countryCode.setText(callingCode);
        countryString.setText(country.name);
    }

    /**
     * First gets an access token, then requests the country map. Every entry is appended to
     * countries in the map's iteration order. Any entry whose iso2 matches userCountry, ignoring
     * case, is shown through setCountryUI, so if several entries match, the last one stays
     * selected. If the token fails, an error is shown and no request is made.
     */
    private void setCountry(final String userCountry) {
        if (countries == null) {
            countries = new ArrayList<>();
        }
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(final String accessToken) {
                Call<ResponseWrapper<Map<String, Country>>> call = RestClient.get().getCountries(accessToken);
                call.enqueue(new Callback<ResponseWrapper<Map<String, Country>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Map<String, Country>>> call, Response<ResponseWrapper<Map<String, Country>>> response) {
                        // A null response is shown as an error without any server details.
                        if (isEmpty(response)) {
                            Utility.displayErrors(getActivity(), null, true);
                            return;
                        }
                        // An error status or an empty body is passed to displayErrors with the
                        // response, so its contents can be used in the error shown.
                        if (!response.isSuccessful() || isEmpty(response.body())) {
                            Utility.displayErrors(getActivity(), response, true);
                            return;
                        }
                        Map<String, Country> countryMap = response.body().getData();
                        // If the map is empty, the list stays empty and no country is selected.
                        if (!isEmpty(countryMap)) {
                            for (Country country : countryMap.values()) {
                                countries.add(country);
                                if (!isEmpty(userCountry) && !isEmpty(country.iso2)
                                        && country.iso2.equalsIgnoreCase(userCountry)) {

                                    setCountryUI(country);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Map<String, Country>>> call, Throwable t) {
                        if (!isEmpty(t)) {
                            t.printStackTrace();
                            Utility.displayErrors(getActivity(), null, t, false);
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

    private void activatePhone() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(final String accessToken) {
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Gets a token, then sends the trimmed number, the token, the country ISO code and the
     * requested code length to the current user's verification endpoint. Any non-empty successful
     * body moves on to code entry. Every failure path hides the spinner and shows an error.
     */
    private void proceedToGetVerificationCode() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(final String accessToken) {
                final String getMobileNo = mobileNo.getText().toString().trim();
                verificationMobileNumber = getMobileNo;
                String userAccessToken = accessToken;
                Map<String, String> params = new VaniHashMap<>();
                params.put("mobile_no", getMobileNo);
                params.put("access_token", userAccessToken);
                params.put("mobile_no_country", country != null ? country.iso2 : null);
                // Asks the server for a four-digit code.
                params.put("code_length", "4");
                Call<ResponseWrapper<Object>> call = RestClient.get().getVerificationCode(AppSettings.getCurrentUserId(), params);
                call.enqueue(new Callback<ResponseWrapper<Object>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Object>> call, Response<ResponseWrapper<Object>> response) {
                        // The response may arrive after the fragment has been detached. Returning
                        // early avoids calling getActivity and getString on a fragment that is no
                        // longer attached.
                        if (!isAdded()) return;
                        setProgressUI(false);
                        if (isEmpty(response)) {
                            Utility.displayErrors(getActivity(), null, true);
                            return;
                        }
                        if (!response.isSuccessful() || isEmpty(response.body())) {
                            Utility.displayErrors(getActivity(), response, true);
                            return;
                        }
                        proceedToInputVerificationCode();
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Object>> call, Throwable t) {
                        if (!isAdded()) return;
                        setProgressUI(false);
                        if (!isEmpty(t)) {
                            t.printStackTrace();
                        }
                        // Runs even when t is null, so a failure is always shown to the user.
                        Utility.displayErrors(getActivity(), null, t, false);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                // Restores the button here as well, because no request was sent that could clear
                // the spinner.
                setProgressUI(false);
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Closes the keyboard and opens the code-entry screen for a result, passing the number that
     * was submitted and the country ISO code. The result comes back through onActivityResult with
     * VERIFY_CODE.
     */
    private void proceedToInputVerificationCode() {
        AppSettings.closeKeyboard(getActivity());
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 17);
        i.putExtra("phone_number", verificationMobileNumber);
        i.putExtra("country_iso2", country != null ? country.iso2 : null);
        startActivityForResult(i, VERIFY_CODE);

    }

    private void setProgressUI(boolean isProgress) {
        // While busy, the button text is cleared and the spinner shown; afterwards the activation
        // label comes back.
        confirmButton.setText(isProgress ? "" : getString(R.string.activation_btn));
        progress.setVisibility(isProgress ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful verification is acted on. A cancelled or failed result leaves the user
        // on this screen. The completion event is posted as sticky so that a subscriber
        // registering after this activity finishes still receives it.
        if (requestCode == VERIFY_CODE && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().postSticky(new PhoneVerificationDoneEvent());
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
