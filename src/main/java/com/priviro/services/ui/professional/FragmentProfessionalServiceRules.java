/*
 * Lets a professional edit a free-text service rules field and pick one of three cancellation
 * policies, either as a step of an intro flow or as a standalone settings screen. onCreateView
 * reads the two flags stored by create, builds the form and starts getProfessionalDetails. That
 * method fetches the profile, turns its cancellation lead time in minutes into a radio selection
 * and reveals the form. saveRules runs from the bottom button in intro mode or from the menu item
 * otherwise; it turns the selection back into minutes and sends the update. Both requests check
 * and set the shared isLoading flag, so a new fetch or save is skipped while one is pending.
 */
package com.priviro.services.ui.professional;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentProfessionalServiceRules extends Fragment {

    /**
     * introStep is the intro-only header, shown only when isIntro is true; main holds the form and
     * stays hidden until the profile has loaded.
     */
    View introStep, main;
    /**
     * progress covers the initial profile load, while next_progress takes the place of the next
     * button while a save is pending.
     */
    ProgressBar progress, next_progress;
    Button next;
    /**
     * isLoading is the in-flight guard shared by both requests; needResult makes a successful save
     * finish the host activity with RESULT_OK; isIntro chooses the bottom-button flow over the
     * menu item.
     */
    boolean isLoading, needResult, isIntro;
    EditText rules;
    RadioGroup policyGroup;

    String[] policyArray;

    public FragmentProfessionalServiceRules() {
    }

    /**
     * Both flags go into the arguments bundle rather than fields, so they survive the system
     * re-creating the fragment; onCreateView reads them back.
     */
    public static FragmentProfessionalServiceRules create(boolean isIntro, boolean needResult) {
        FragmentProfessionalServiceRules fragment = new FragmentProfessionalServiceRules();
        Bundle b = new Bundle();
        b.putBoolean("isIntro", isIntro);
        b.putBoolean("needResult", needResult);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reset on every new view because the same fragment instance can get a fresh view after
        // returning from the back stack, and a leftover true would make getProfessionalDetails
        // below do nothing.
        isLoading = false;
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.frame_title_service_rules);

        View root = inflater.inflate(R.layout.frame_professional_service_rules, container, false);

        // Tinting the status bar needs API 21 and an attached activity to resolve the colour.
        if (Build.VERSION.SDK_INT >= 21 && isAdded()) {
            int primaryPinkTintColor = ContextCompat.getColor(getActivity(), R.color.primaryPinkDark);

            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(primaryPinkTintColor);
        }



        introStep = root.findViewById(R.id.introStep);
        main = root.findViewById(R.id.main);

        progress = (ProgressBar) root.findViewById(R.id.progress);
        next_progress = (ProgressBar) root.findViewById(R.id.next_progress);

        next = (Button) root.findViewById(R.id.next);
        next.setVisibility(View.GONE);

        // Each radio label is used as a format string; its placeholder receives the pixel value
        // returned for 8f, and the result is then parsed as HTML markup.
        int dp = (int) AppSettings.getPixel(getActivity(), 8f);
        RadioButton flex = (RadioButton) root.findViewById(R.id.radio_flexible);
        RadioButton mod = (RadioButton) root.findViewById(R.id.radio_moderate);
        RadioButton stri = (RadioButton) root.findViewById(R.id.radio_strict);

        flex.setText(Html.fromHtml(String.format(flex.getText().toString(),""+dp)));
        mod.setText(Html.fromHtml(String.format(mod.getText().toString(),""+dp)));
        stri.setText(Html.fromHtml(String.format(stri.getText().toString(),""+dp)));



        rules = (EditText) root.findViewById(R.id.rules);

        policyArray = getResources().getStringArray(R.array.service_cancellation_policy_desc_array);

        policyGroup = (RadioGroup) root.findViewById(R.id.policy);

        // Defaults for a fragment created without arguments; needResult then keeps its field
        // default of false.
        isIntro = false;
        Bundle b = getArguments();
        if (b != null) {
            isIntro = b.getBoolean("isIntro");
            needResult = b.getBoolean("needResult");
        }
        // In intro mode the bottom button saves; otherwise saving goes through the menu item added
        // in onCreateOptionsMenu.
        if (isIntro) {
            introStep.setVisibility(View.VISIBLE);
            next.setText(getString(R.string.action_save));
            next.setVisibility(View.VISIBLE);

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveRules();
                }
            });
        } else {
            next.setVisibility(View.GONE);
        }
        // Whatever the branch above set, the form and button stay hidden behind the spinner until
        // a successful load reveals them; after any load error they stay hidden.
        main.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        next.setVisibility(View.GONE);

        getProfessionalDetails();
        return root;
    }

    private void getProfessionalDetails() {
        // Skips the request when the fragment is detached or another request is pending.
        if (isAdded() && !isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(final String accessToken) {
                    // The flag is set only once a token is obtained, so a token failure leaves
                    // later calls free to retry.
                    isLoading = true;
                    getActivity().setProgressBarIndeterminateVisibility(true);
                    RestClient.get().getProfessional(AppSettings.getCurrentProUserId(), accessToken).enqueue(new Callback<ResponseWrapper<Professional>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response) {
                            // The response can arrive after the fragment is detached, when
                            // getActivity() would be null; nothing is touched then, and isLoading
                            // is left as it was.
                            if (isAdded()) {
                                isLoading = false;
                                getActivity().setProgressBarIndeterminateVisibility(false);
                                if(!Utility.isEmpty(response)){
                                    if(response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        Professional professional = response.body().getData();
                                        // Starts empty so the trim below never runs on null when
                                        // the profile has no rules.
                                        String getRules = "";
                                        if(!Utility.isEmpty(professional.serviceRules)) {
                                            getRules = professional.serviceRules;
                                        }

                                        int policyMinutes = professional.leadTimeCancellationPolicy;

                                        Timber.d("policy minutes: "+policyMinutes);

                                        // Maps the stored lead time in minutes to a radio index,
                                        // reversing saveRules: 0 minutes gives strict (2) and 4320
                                        // minutes (3 days) gives moderate (1). Any other value
                                        // falls to flexible (0), including the 1440 minutes a
                                        // flexible save sends; for example, 720 minutes would also
                                        // show as flexible.
                                        if(0 == policyMinutes) {
                                            professional.policy = 2;
                                        }
                                        else if(4320 == policyMinutes) {
                                            professional.policy = 1;
                                        }
                                        else {
                                            professional.policy = 0;
                                        }

                                        int getPolicy = professional.policy;

                                        rules.setText(getRules.trim());

                                        // Only indexes 0 to 2 are produced above, so one of the
                                        // three cases always matches.
                                        switch (getPolicy) {
                                            case 0: //flexible
                                                Timber.d("Check flexible");
                                                policyGroup.check(R.id.radio_flexible);
                                                break;

                                            case 1: //moderate
                                                Timber.d("Check moderate");
                                                policyGroup.check(R.id.radio_moderate);
                                                break;

                                            case 2: //strict
                                                Timber.d("Check strict");
                                                policyGroup.check(R.id.radio_strict);
                                                break;
                                        }
                                        main.setVisibility(View.VISIBLE);
                                        progress.setVisibility(View.GONE);
                                        // The button is made visible here in both modes, not only
                                        // in intro mode.
                                        next.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        // The server answered with an error or an empty body; the
                                        // error is shown and the spinner stays up.
                                        Utility.displayErrors(getActivity(), response, true);
                                    }
                                }
                                else {
                                    Utility.displayErrors(getActivity(), null, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
                            if (isAdded()) {
                                isLoading = false;
                                // A network failure lands here; the form is not revealed, and
                                // isLoading is cleared so a later call can try again.
                                Utility.displayErrors(getActivity(), null, t, false);
                                getActivity().setProgressBarIndeterminateVisibility(false);
                                if(!Utility.isEmpty(t)) {
                                    t.printStackTrace();
                                }
                            }
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    // Token failure only reports the message; the request never started, so there
                    // is no loading state to undo.
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Intro mode saves through the bottom button, so the save menu item is added only on the
        // standalone screen.
        if (!isIntro) {
            inflater.inflate(R.menu.menu_professional_save, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Returning true consumes the click, so it goes no further.
            case R.id.action_save:
                saveRules();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void saveRules() {
        // The same guard as the fetch, so a pending load or an earlier save blocks a second save.
        if (!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {

                @Override
                public void success(String accessToken) {
                    isLoading = true;
                    Map<String, String> params = new VaniHashMap<String, String>();
                    params.put("access_token", accessToken);
                    // The rules text is trimmed before sending, the same way it is trimmed when
                    // shown after loading.
                    params.put("service_rules", rules.getText().toString().trim());

                    // Converts the checked radio into a lead time in minutes: flexible is 1×24×60
                    // = 1440, moderate is 3×24×60 = 4320, and strict is 0. These are the values
                    // getProfessionalDetails maps back to the same buttons.
                    switch(policyGroup.getCheckedRadioButtonId()) {
                        case R.id.radio_flexible:
                            Timber.d("flexible selected");
                            params.put("lead_time_cancellation", String.valueOf(1*24*60));
                            break;

                        case R.id.radio_moderate:
                            Timber.d("Moderate selected");
                            params.put("lead_time_cancellation", String.valueOf(3*24*60));
                            break;

                        case R.id.radio_strict:
                            Timber.d("strict selected");
                            params.put("lead_time_cancellation", String.valueOf(0));
                            break;

                        // With nothing checked, the lead time key is left out of the request
                        // entirely.
                        default:
                            Timber.d("No button selected");
                            break;
                    }


                    getActivity().setProgressBarIndeterminateVisibility(true);
                    next_progress.setVisibility(View.VISIBLE);
                    // The button is swapped for next_progress while the save runs and comes back
                    // in both callbacks.
                    next.setVisibility(View.GONE);

                    // Keys are sorted so the debug log lists parameters in a stable order.
                    List<String> keys = new ArrayList<String>(params.keySet());
                    Collections.sort(keys);
                    for (String key : keys) {
                        // keep the access token out of the log
                        if ("access_token".equals(key)) {
                            continue;
                        }
                        Timber.d(key + ": " + params.get(key));
                    }
                    // Added after the log loop, so this field is sent but not printed; it names
                    // PUT as a field of the request sent by updateProfessional.
                    params.put("_method","PUT");
                    RestClient.get().updateProfessional(AppSettings.getCurrentProUserId(),params,null).enqueue(new Callback<ResponseWrapper<Professional>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response) {
                            // The same detach check as the fetch; once detached, the button and
                            // progress views are left untouched.
                            if (isAdded()) {
                                isLoading = false;
                                next_progress.setVisibility(View.GONE);
                                next.setVisibility(View.VISIBLE);
                                getActivity().setProgressBarIndeterminateVisibility(false);
                                if(!Utility.isEmpty(response)){
                                    if(response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        if (getActivity() != null) {
                                            AppSettings.closeKeyboard(getActivity());
                                            // Intro mode moves on to the location question and
                                            // keeps this step on the back stack, so Back returns
                                            // here; the standalone screen just confirms with a
                                            // toast.
                                            if (isIntro) {
                                                getActivity().getSupportFragmentManager().beginTransaction()
                                                        .replace(R.id.container, new FragmentProfessionalLocationQuestion())
                                                        .addToBackStack("next")
                                                        .commit();
                                            } else {
                                                Toast.makeText(getActivity(), getString(R.string.save_success), Toast.LENGTH_SHORT).show();

                                            }
                                            // This is checked apart from isIntro, so in intro mode
                                            // with needResult the transaction above is committed
                                            // just before the activity finishes with RESULT_OK.
                                            if (needResult) {
                                                getActivity().setResult(Activity.RESULT_OK);
                                                getActivity().finish();
                                            }
                                        }
                                    }
                                    else {
                                        // A rejected save shows the server's errors and keeps the
                                        // user's input, since the button was already restored
                                        // above.
                                        Utility.displayErrors(getActivity(), response, true);
                                    }
                                }
                                else {
                                    Utility.displayErrors(getActivity(), null, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
                            if (isAdded()) {
                                isLoading = false;
                                // A network failure restores the button so the user can retry;
                                // isLoading is cleared first so that retry is not blocked.
                                Utility.displayErrors(getActivity(), null, t, false);
                                next_progress.setVisibility(View.GONE);
                                next.setVisibility(View.VISIBLE);
                                getActivity().setProgressBarIndeterminateVisibility(false);
                                if(!Utility.isEmpty(t)) {
                                    t.printStackTrace();
                                }
                            }
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    // The token failure message is wrapped in a Throwable so it goes through the
                    // same error display as network failures.
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });
        }
    }
}
