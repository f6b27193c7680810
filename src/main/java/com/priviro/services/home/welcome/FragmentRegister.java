/*
 * Registration screen that collects name, email, password, gender, date of birth, country and an
 * invite code, creates the account through the REST client, then logs the user in and loads their
 * profile. Optional Bundle arguments from a social sign-in prefill the form. registerUser,
 * loginUser and loadUserProfile run as a chain of asynchronous callbacks, each starting the next
 * on success. Date of birth lives in static fields shared with the nested DatePickerFragment,
 * which writes the picked date back into them and into the static dob field. The country comes
 * either from the initial country list load or from a sticky EventBus event received while the
 * fragment is registered between onStart and onStop.
 */
package com.priviro.services.home.welcome;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.priviro.services.AppSettings;
import com.priviro.services.ProfileLoadResponse;
import com.priviro.services.R;
import com.priviro.services.event.CountriesLoadEvent;
import com.priviro.services.event.CountrySelectedEvent;
import com.priviro.services.event.DisplayReferralDialog;
import com.priviro.services.event.HasAccessListenerEvent;
import com.priviro.services.event.UserLoginEvent;
import com.priviro.services.home.customer.HomeActivity;
import com.priviro.services.model.Account;
import com.priviro.services.model.Country;
import com.priviro.services.model.ErrorObject;
import com.priviro.services.model.Oauth;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.network.VtResponseHandler;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.FontText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.grandcentrix.tray.TrayAppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

import static com.priviro.services.util.Utility.dateIsBeforeToday;
import static com.priviro.services.util.Utility.displayErrors;
import static com.priviro.services.util.Utility.isEmpty;
import static com.priviro.services.util.Utility.setWelcomeSupportChatCreationFlag;

/**
 * Instances are made through create, so the optional prefill Bundle is attached as fragment
 * arguments.
 */
public class FragmentRegister extends Fragment {

    /**
     * ISO alpha-2 code preselected on load and passed to the country picker; setCountry matches it
     * against each country's iso2 ignoring case.
     */
    private static final String DEFAULT_COUNTRY_CODE = "SG";

    /**
     * v holds the last view touched in the date field and is handed to showDatePickerDialog;
     * countryLayout is the tappable row that opens the country picker.
     */
    View v, countryLayout;

    TextView countryString;

    /**
     * Filled by setCountry from the server response and handed to the picker through a sticky
     * CountriesLoadEvent; it may still be empty if the picker is opened before the load finishes.
     */
    List<Country> countries;
    /**
     * Currently chosen country; null until the load finds a match or a selection event arrives,
     * and registerUser omits the country parameter while it is null.
     */
    private Country country;

    /**
     * Static so the nested static DatePickerFragment can write the chosen date into it.
     */
    static EditText dob;
    EditText firstName, lastName, username, password;

    EditText inviteCode;

    TextView dobText, genderText;
    TextView password_title;
    ProgressBar progress;
    Button registerBtn;
    /**
     * Guard so repeated taps, or a tap followed by a long press, open only one picker; cleared
     * when a date is set or the dialog is cancelled or dismissed.
     */
    static boolean dob_dialog_open = false;

    /**
     * Date of birth with a 1-based month; zero in all three means none chosen yet. Being static,
     * the value outlives a single fragment instance within the process.
     */
    static int dob_year = 0, dob_month = 0, dob_day = 0;

    Spinner gender;

    /**
     * Read from the arguments; they stay null for a manual sign-up.
     */
    String facebook_id, facebook_token;
    /**
     * True while a create request is in flight, so registerUser ignores repeat taps.
     */
    boolean isLoading;
    /**
     * Account returned by the create call, kept so loadUserProfile can repost it in the referral
     * dialog event.
     */
    private Account result;
    /**
     * Set when the created account carries a referrer coupon; makes loadUserProfile open
     * HomeActivity before finishing.
     */
    private boolean fromDeeplinkReferral;

    /**
     * Sticky, so a selection posted by the picker while this fragment is stopped is still
     * delivered once onStart registers again. Removing the sticky event keeps it from being
     * redelivered on the next registration.
     */
    @Subscribe(sticky = true)
    public void onCountrySelectedEvent(CountrySelectedEvent event) {
        if (!isEmpty(event)) {
            EventBus.getDefault().removeStickyEvent(event);
            setCountryUI(event.country);
        }
    }

    public static FragmentRegister create(Bundle b) {
        FragmentRegister fragment = new FragmentRegister();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop so events reach the fragment only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        View root = inflater.inflate(R.layout.frame_register, container, false);

        TextView terms = (TextView) root.findViewById(R.id.terms);
        // register_terms holds HTML; LinkMovementMethod makes its links tappable.
        terms.setText(Html.fromHtml(getString(R.string.register_terms)));
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        AppSettings.prepareUrl(getActivity(), terms);

        firstName = (EditText) root.findViewById(R.id.firstName);
        lastName = (EditText) root.findViewById(R.id.lastName);
        username = (EditText) root.findViewById(R.id.username);
        progress = (ProgressBar) root.findViewById(R.id.progress);

        password = (EditText) root.findViewById(R.id.password);

        password_title = (TextView) root.findViewById(R.id.password_title);
        password_title.setText(R.string.setPassword);

        inviteCode = (EditText) root.findViewById(R.id.invite_code);
        // Prefills the invite code from a stored referral code, or leaves it empty when none was
        // saved.
        String referralCode = new TrayAppPreferences(getContext()).getString("referral_code", "");
        inviteCode.setText(referralCode);
        gender = (Spinner) root.findViewById(R.id.gender);

        dob = (EditText) root.findViewById(R.id.dob);

        genderText = (TextView) root.findViewById(R.id.genderText);
        dobText = (TextView) root.findViewById(R.id.dobText);
        countryLayout = root.findViewById(R.id.rl_register_country);

        Bundle b = getArguments();

        // Arguments come from a social sign-in: name and email are prefilled and focus moves to
        // the password, the one field they do not supply.
        if (b != null) {
            password.requestFocus();
            firstName.setText(b.getString("first_name"));
            lastName.setText(b.getString("last_name"));
            username.setText(b.getString("email"));

            // Spinner position 1 means male and 0 female, the same mapping registerUser uses when
            // building the request.
            if (b.getString("gender", "").equals("male")) {
                gender.setSelection(1);
            } else {
                gender.setSelection(0);
            }

            if (b.getString("dob") != null) {

                // The incoming date is month/day/year. For example "07/25/1990" gives month 7, day
                // 25, year 1990, displayed via dateFormat from "25/7/1990". Any other number of
                // parts leaves the date unset.
                String[] getDob = b.getString("dob", "").split("/");
                if (getDob.length == 3) {
                    dob_day = Integer.parseInt(getDob[1]);
                    dob_month = Integer.parseInt(getDob[0]);
                    dob_year = Integer.parseInt(getDob[2]);
                    dob.setText(AppSettings.dateFormat(getActivity(), dob_day + "/" + dob_month + "/" + dob_year));
                }
            }

            facebook_id = b.getString("facebook_id", null);
            facebook_token = b.getString("facebook_token", null);
        } else {
            firstName.requestFocus();
        }

        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current list is posted sticky before starting the picker so the new activity
                // can read it without another request; type 16 is passed to WelcomeActivity along
                // with the default code, and the choice comes back as a CountrySelectedEvent.
                EventBus.getDefault().postSticky(new CountriesLoadEvent(countries));
                Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                intent.putExtra("type", 16);
                intent.putExtra("country_selected", DEFAULT_COUNTRY_CODE);
                startActivity(intent);
            }
        });
        countryString = (FontText) root.findViewById(R.id.tv_register_country);
        // Starts the asynchronous country load and preselects DEFAULT_COUNTRY_CODE once its entry
        // arrives.
        setCountry(DEFAULT_COUNTRY_CODE);



        // Opens the date picker on a single tap or a long press; the remaining gestures do
        // nothing.
        final GestureDetector gDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!dob_dialog_open) {
                    dob_dialog_open = true;
                    showDatePickerDialog(v);
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (!dob_dialog_open) {
                    dob_dialog_open = true;
                    showDatePickerDialog(v);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        // Removing the key listener stops typed input, so the date can only come from the picker.
        dob.setKeyListener(null);

        dob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Remembers the touched view for showDatePickerDialog before the detector sees the
                // event.
                v = view;
                return gDetector.onTouchEvent(event);
            }
        });

        registerBtn = (Button) root.findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerUser();
            }
        });

        return root;
    }

    /**
     * Fetches countries with an access token, appends every returned entry to countries, and calls
     * setCountryUI for each whose iso2 matches userCountry ignoring case. An unsuccessful
     * response, a null response, a network failure or a token failure is reported through
     * displayErrors.
     */
    private void setCountry(final String userCountry) {
        if (countries == null) {
            countries = new ArrayList<>();
        }

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {

                RestClient.get().getCountries(accessToken).enqueue(new Callback<ResponseWrapper<Map<String, Country>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Map<String, Country>>> call, Response<ResponseWrapper<Map<String, Country>>> response) {

                        if (!isEmpty(response)) {
                            if (response.isSuccessful() && !isEmpty(response.body())) {
                                Map<String, Country> countryMap = response.body().getData();
                                if (!isEmpty(countryMap)) {
                                    // The loop does not stop at a match, so if several entries
                                    // match, the last one is kept.
                                    for (Country country : countryMap.values()) {
                                        countries.add(country);

                                        if (!isEmpty(userCountry) && !isEmpty(country.iso2) && country.iso2.equalsIgnoreCase(userCountry)) {
                                            // populate the country tag
                                            setCountryUI(country);
                                        }
                                    }
                                }
                            } else {
                                displayErrors(getActivity(), response, true);
                            }
                        } else {
                            displayErrors(getActivity(), null, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Map<String, Country>>> call, Throwable t) {
                        if (!isEmpty(t)) {
                            t.printStackTrace();
                            displayErrors(getActivity(), null, t, false);
                        }
                    }
                });

            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Stores the choice used by registerUser and shows its name.
     */
    public void setCountryUI(Country country) {
        this.country = country;
        countryString.setText(country.name);
    }

    /**
     * Creates the account once an access token is available, then hands off to loginUser.
     * isLoading is checked before the token is fetched but set only inside the token callback.
     */
    private void registerUser() {
        if (!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(final String accessToken) {
                    // Hides the button and shows progress so the request cannot be started again
                    // from the UI while it runs.
                    progress.setVisibility(View.VISIBLE);
                    registerBtn.setVisibility(View.GONE);
                    isLoading = true;

                    AppSettings.closeKeyboard(getActivity());

                    final String getUsername = username.getText().toString().trim();
                    final String getPassword = password.getText().toString().trim();
                    final String getFirstName = firstName.getText().toString().trim();
                    final String getLastName = lastName.getText().toString().trim();
                    // Position 0 sends F and any other position sends M.
                    final String getGender;
                    if (gender.getSelectedItemPosition() == 0)
                        getGender = "F";
                    else
                        getGender = "M";

                    // A date that is not before today is rejected with a message and the form is
                    // returned to idle without sending anything.
                    if (!dateIsBeforeToday(dob_year, dob_month, dob_day)) {
                        Toast.makeText(getActivity(), R.string.error_date_future, Toast.LENGTH_SHORT).show();
                        resetInterface();
                    } else {
                        String getYear = dob_year + "";
                        String getMonth = dob_month + "";
                        String getDay = dob_day + "";

                        // Pads to two digits for a year-month-day string; month 7 and day 5 in
                        // 1990 give "1990-07-05".
                        if (getMonth.length() == 1)
                            getMonth = "0" + getMonth;

                        if (getDay.length() == 1)
                            getDay = "0" + getDay;

                        final Map<String, String> params = new VaniHashMap<>();
                        // This runs inside an asynchronous callback, after which the fragment may
                        // have been detached, so isAdded is checked before touching the activity
                        // or token.
                        if (isAdded()) {
                            params.put("access_token", accessToken);
                        }
                        params.put("email", getUsername);
                        params.put("password", getPassword);
                        params.put("first_name", getFirstName);
                        params.put("last_name", getLastName);
                        params.put("gender", getGender);

                        // Date of birth is sent only when all three parts are nonzero.
                        if (dob_year != 0 && dob_month != 0 && dob_day != 0) {
                            params.put("date_of_birth", getYear + "-" + getMonth + "-" + getDay);
                        }
                        if (!isEmpty(country)) {
                            // save the country selected
                            params.put("country", country.iso2);
                        }
                        params.put("facebook_token", facebook_token);
                        params.put("referral_code", inviteCode.getText().toString());

                        if (isAdded()) {
                            getActivity().setProgressBarIndeterminateVisibility(true);
                            // Responses arriving after the fragment is detached are ignored, since
                            // getActivity would then return null.
                            RestClient.get().createUser(params).enqueue(new Callback<ResponseWrapper<Account>>() {
                                @Override
                                public void onResponse(Call<ResponseWrapper<Account>> call, Response<ResponseWrapper<Account>> response) {

                                    if (isAdded()) {
                                        if (!isEmpty(response)) {
                                            if (response.isSuccessful() && !isEmpty(response.body())) {
                                                // On success the new id is stored both in
                                                // AppSettings and in the user preferences before
                                                // login starts.
                                                result = response.body().getData();
                                                if (!isEmpty(result)) {
                                                    AppSettings.account_id = result.getId();
                                                    AppSettings.SPFUser.putValue("user_id", result.getId());
                                                    // A referrer coupon posts a sticky
                                                    // DisplayReferralDialog and sets a preference flag
                                                    // for showing it; loadUserProfile posts the event
                                                    // again before opening HomeActivity.
                                                    if (!isEmpty(result.referrerCoupon)) {
                                                        fromDeeplinkReferral = true;
                                                        AppSettings.SPFUser.putValue("display_referrer_dialog", true);
                                                        EventBus.getDefault().postSticky(new DisplayReferralDialog(result, fromDeeplinkReferral));
                                                    }

                                                    //AppsFlyer
                                                    if (params.containsKey("facebook_token")) {
                                                        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Sign Up Facebook", null);
                                                    } else {
                                                        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Sign Up Manual", null);
                                                    }
                                                    Utility.facebookTracking(getActivity().getApplicationContext(), null, "Account Created", false);
                                                    Utility.googleAdsTracking(getActivity().getApplicationContext(), 1, 0.0, null);

                                                    Timber.d("Account created! User: " + result.toString());
                                                    // Logs in with the same trimmed credentials and the
                                                    // Facebook token, which chains into loadUserProfile.
                                                    loginUser(getUsername, getPassword, facebook_token);
                                                }
                                            } else {
                                                displayErrors(getActivity(), response, true);
                                            }
                                        } else {
                                            displayErrors(getActivity(), null, true);
                                        }

                                        // Runs after every response, success or error, so the
                                        // button returns and isLoading clears while login
                                        // continues asynchronously.
                                        progress.setVisibility(View.GONE);
                                        registerBtn.setVisibility(View.VISIBLE);
                                        getActivity().setProgressBarIndeterminateVisibility(false);
                                        isLoading = false;
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<Account>> call, Throwable t) {
                                    if (isAdded()) {
                                        displayErrors(getActivity(), null, t, false);

                                        if (!isEmpty(t)) {
                                            t.printStackTrace();
                                        }

                                        // Restores the button and clears isLoading so the user can
                                        // retry.
                                        resetInterface();
                                    }
                                }
                            });
                        }

                    }

                }

                @Override
                public void failure(String msg) {
                    // The loading state is set only on token success, so on token failure there is
                    // nothing to reset.
                    Throwable throwable = new Throwable(msg);
                    displayErrors(getActivity(), null, throwable, true);
                }
            });

        }
    }

    /**
     * Exchanges the credentials for an OAuth token, stores the user id and access token in
     * AppSettings and persists them with saveUser before loading the profile, which runs with that
     * stored session. On failure the server message is shown and the button restored.
     */
    private void loginUser(String getUsername, String getPassword, String facebookToken) {

        AppSettings.getUserTokenFromAPI(getUsername, getPassword, facebookToken, null, new VtResponseHandler<Oauth>() {
            @Override
            public void onSuccess(int responseCode, Oauth responseObject) {
                AppSettings.account_id = responseObject.userId;
                AppSettings.access_token = responseObject.accessToken;
                AppSettings.saveUser(getActivity());
                loadUserProfile();
            }

            @Override
            public void onFailure(int responseCode, String errorResponse, Throwable t) {
                Toast.makeText(getActivity(), errorResponse, Toast.LENGTH_SHORT).show();
                Timber.d(errorResponse);
                progress.setVisibility(View.GONE);
                registerBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loads the profile of the just-logged-in user. On success it saves the user, flags the
     * welcome support chat for creation, sets RESULT_OK, posts a sticky UserLoginEvent and
     * finishes the activity; on failure it shows the error text or a generic message when that
     * text is empty.
     */
    private void loadUserProfile() {
        AppSettings.loadProfile(getActivity(), new ProfileLoadResponse<Account>() {
            @Override
            public void done(boolean success, Account results, ErrorObject errorObject) {
                if (success) {
                    if (isAdded()) {
                        AppSettings.saveUser(getActivity());
                        // Flag that the welcome support chat should be created for the user.
                        setWelcomeSupportChatCreationFlag(getActivity(), true);
                        //Post the User Login success and notify the listeners
                        getActivity().setResult(Activity.RESULT_OK);

                        EventBus.getDefault().postSticky(new UserLoginEvent(true));

                        // A pending access check left as a sticky event is consumed here and rerun
                        // now that the user is logged in, with its original flags and callback.
                        HasAccessListenerEvent hasAccessListenerEvent = EventBus.getDefault().getStickyEvent(HasAccessListenerEvent.class);
                        if (!isEmpty(hasAccessListenerEvent)) {
                            EventBus.getDefault().removeStickyEvent(hasAccessListenerEvent);
                            AppSettings.hasAccess(getActivity(),
                                    hasAccessListenerEvent.requirePhoneRegistration,
                                    hasAccessListenerEvent.fromRegistration,
                                    hasAccessListenerEvent.hasAccessCallback);
                        }

                        // For referral sign-ups the dialog event is posted again and HomeActivity
                        // started before this activity finishes; the flag is then cleared.
                        if (fromDeeplinkReferral) {
                            EventBus.getDefault().postSticky(new DisplayReferralDialog(result, fromDeeplinkReferral));
                            Intent intent = new Intent(getActivity(), HomeActivity.class);
                            startActivity(intent);
                            fromDeeplinkReferral = false;
                        }

                        getActivity().finish();
                    }
                } else {
                    String errorString = errorObject.errorString;
                    if (isEmpty(errorString)) {
                        errorString = getString(R.string.unknown_error);
                    }
                    Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void showDatePickerDialog(View v) {
        DatePickerFragment newFragment = new DatePickerFragment();
        // The dialog takes no arguments; it reads and writes the static date fields directly. It
        // goes through the platform fragment manager because DatePickerFragment extends the
        // platform DialogFragment.
        newFragment.show(getActivity().getFragmentManager(), "datePicker");
    }


    /**
     * Static nested dialog with no reference to a fragment instance, so it edits the outer class's
     * static date fields and dob view.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // With no date yet, opens on today's date sixteen years back; Calendar.MONTH is
            // 0-based, so 1 is added to match dob_month, and the dialog then gets dob_month - 1.
            if (dob_day == 0) {
                final Calendar c = Calendar.getInstance();
                dob_year = c.get(Calendar.YEAR) - 16;
                dob_month = c.get(Calendar.MONTH) + 1;
                dob_day = c.get(Calendar.DAY_OF_MONTH);
            }

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog d = new DatePickerDialog(getActivity(), this, dob_year, dob_month - 1, dob_day);
            // Back presses and outside touches do not close the dialog; only its own buttons do.
            d.setCanceledOnTouchOutside(false);
            d.setCancelable(false);
            return d;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Clearing the flag on cancel lets the next tap open a new picker.
            dob_dialog_open = false;
            super.onCancel(dialog);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clearing the flag on dismiss as well covers every way the dialog can close.
            dob_dialog_open = false;
            super.onDismiss(dialog);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker reports a 0-based month; adding 1 gives the 1-based month used elsewhere,
            // so July arrives as 6 and becomes 7.
            month += 1;
            dob.setText(AppSettings.dateFormat(getActivity(), day + "/" + month + "/" + year));

            dob_year = year;
            dob_month = month;
            dob_day = day;

            dob_dialog_open = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title returns after another screen has changed it.
        getActivity().setTitle(R.string.register_frame);
    }

    /**
     * Returns the form to its idle state after a rejected date or a failed create request.
     */
    private void resetInterface() {
        getActivity().setProgressBarIndeterminateVisibility(false);
        isLoading = false;
        progress.setVisibility(View.GONE);
        registerBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the register in onStart so no events arrive while stopped; sticky ones are
        // delivered on the next start.
        EventBus.getDefault().unregister(this);
    }

}
