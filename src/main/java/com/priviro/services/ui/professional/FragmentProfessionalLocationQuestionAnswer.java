/*
 * Asks a professional either for a service address or for a base address with a house-call
 * surcharge, depending on the mode passed in its arguments, and saves the answer to their profile.
 * onCreateView reads the arguments, inflates a shared layout and shows or hides fields for the
 * mode. It hides the form until the professional's profile has loaded, then fills in the surcharge
 * in base-address mode. The next button checks the input and calls updateProfessionalDetails,
 * which gets an access token, sends a PUT-style update and, on success, passes the mode to
 * FragmentProfessionalLocationQuestion.gotoNext. isLoading and the enabled state of the next
 * button change together while a request is in flight.
 */
package com.priviro.services.ui.professional;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priviro.services.AppSettings;
import com.priviro.services.ProfileLoadResponse;
import com.priviro.services.R;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.ErrorObject;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfessionalLocationQuestionAnswer extends Fragment {

    boolean isIntro;
    View introStep;
    boolean toReturn;
    String title;
    EditText address, extra_cost;
    boolean isFirst, isLoading;
    boolean wasNo = false;
    int id;
    ProgressBar progress, loadProgress;
    Button next;
    RelativeLayout main;

    ArrayList<Appointment> appointments;
    LinearLayout extra_box;

    /**
     * Mode codes kept in the "mode" argument; a stored 0 is treated as MODE_SERVICE_ADDRESS in
     * onCreateView.
     */
    public static final int MODE_SERVICE_ADDRESS = 1003;
    public static final int MODE_BASE_ADDRESS = 1004;

    int mode = 0;

    /**
     * Same as the three-argument factory with toReturn set to false.
     */
    public static FragmentProfessionalLocationQuestionAnswer create(int mode, boolean wasNo) {
        return create(mode, wasNo, false);
    }

    /**
     * Values go into the fragment's argument Bundle rather than fields, so onCreateView can read
     * them again whenever the fragment's view is rebuilt.
     */
    public static FragmentProfessionalLocationQuestionAnswer create(int mode, boolean wasNo, boolean toReturn) {
        FragmentProfessionalLocationQuestionAnswer f = new FragmentProfessionalLocationQuestionAnswer();
        Bundle b = new Bundle();
        b.putInt("mode", mode);
        b.putBoolean("wasNo", wasNo);
        b.putBoolean("toReturn", toReturn);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reset on every view creation, so no earlier request is treated as still running.
        isLoading = false;

        setHasOptionsMenu(true);

        // Gives the activity a title straight away; the mode block below may replace it once the
        // mode is known.
        title = getString(R.string.frame_title_service_location);
        getActivity().setTitle(title);

        Bundle b = getArguments();

        if (b != null) {
            // The default only applies when the key is missing, so an explicit 0 can still arrive
            // here; the check after inflation catches that.
            mode = b.getInt("mode", MODE_SERVICE_ADDRESS);
            wasNo = b.getBoolean("wasNo", false);
            toReturn = b.getBoolean("toReturn", false);

        } else {
            mode = MODE_SERVICE_ADDRESS;
            wasNo = false;
            toReturn = false;
        }


        View root = inflater.inflate(R.layout.frame_yesno_answer, container, false);

        main = (RelativeLayout) root.findViewById(R.id.main);

        introStep = root.findViewById(R.id.introStep);
        extra_box = (LinearLayout) root.findViewById(R.id.surcharge_box);
        extra_cost = (EditText) root.findViewById(R.id.housecall_surcharge);
        progress = (ProgressBar) root.findViewById(R.id.progress);
        loadProgress = (ProgressBar) root.findViewById(R.id.loadProgress);
        next = (Button) root.findViewById(R.id.next);
        address = (EditText) root.findViewById(R.id.address);

        progress.setVisibility(View.GONE);
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Covers a mode argument that was stored as 0, as opposed to one that was missing.
        if (mode == 0)
            mode = MODE_SERVICE_ADDRESS;

        // Service mode uses the grey step indicator and hides the surcharge box; base mode uses
        // the green one, shows the surcharge and hides the address field. Any other mode leaves
        // both fields visible and keeps the service-location title.
        if (mode == MODE_SERVICE_ADDRESS) {
            title = getString(R.string.frame_title_service_location);
            introStep.findViewById(R.id.nextStep).setBackgroundResource(R.drawable.progress_grey);
            extra_box.setVisibility(View.GONE);
        } else if (mode == MODE_BASE_ADDRESS) {
            title = getString(R.string.frame_title_service_base);
            introStep.findViewById(R.id.nextStep).setBackgroundResource(R.drawable.progress_green);
            extra_box.setVisibility(View.VISIBLE);
            address.setVisibility(View.GONE);
        }

        if (getActivity() != null)
            getActivity().setTitle(title);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only non-base modes need a non-empty address; in base mode even an empty
                // surcharge field is submitted.
                if (address.getText().length() == 0 && mode != MODE_BASE_ADDRESS) {
                    Toast.makeText(getActivity(), R.string.error_missing_address, Toast.LENGTH_SHORT).show();

                } else {

                    updateProfessionalDetails();
                    return;
                }
            }
        });


        // The form stays hidden until the profile callback below runs; each branch of that
        // callback shows it again.
        main.setVisibility(View.GONE);
        loadProgress.setVisibility(View.VISIBLE);

        AppSettings.loadProProfile(getActivity(), AppSettings.getCurrentProUserId(), new ProfileLoadResponse<Professional>() {
            @Override
            public void done(boolean success, Professional object, ErrorObject errorObject) {
                // If loading fails, the form is still shown, with empty fields, so the user can
                // type an answer.
                if (!success) {
                    main.setVisibility(View.VISIBLE);
                    loadProgress.setVisibility(View.GONE);
                    return;
                }
                try {
                    if (mode == MODE_BASE_ADDRESS) {

                        // A zero surcharge leaves the field blank instead of showing "0.00". Other
                        // values use two decimals with Locale.US, so 12.5 becomes "12.50" with a
                        // dot whatever the device locale.
                        if (object.housecall_surcharge == 0)
                            extra_cost.setText("");
                        else
                            extra_cost.setText(String.format(Locale.US, "%.2f", object.housecall_surcharge));

                    }


                } catch (Exception e) {
                    // A failure while filling the field, such as a null profile in base mode, is
                    // only logged; the form is still shown after the catch.
                    e.printStackTrace();

                    if (address.getText().length() == 0 && !isFirst && mode != MODE_BASE_ADDRESS) {
                        isFirst = true;
                    }
                }
                main.setVisibility(View.VISIBLE);
                loadProgress.setVisibility(View.GONE);
            }
        });

        return root;
    }

    /**
     * Gets a token first; the request is built and sent only inside the token callback, so nothing
     * is sent if no token comes back.
     */
    private void updateProfessionalDetails() {

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {

                Map<String, String> map = new VaniHashMap<>();
                map.put("access_token", accessToken);

                // Base mode sends housecall "1" and the trimmed surcharge text, so " 15 " is sent
                // as "15"; other modes send only the token and the method field.
                if (mode == MODE_BASE_ADDRESS) {
                    map.put("housecall", "1");
                    map.put("housecall_charges", extra_cost.getText().toString().trim());
                }

                // The spinner appears and next is disabled only once the token arrives; disabling
                // next stops a second submission while this one runs.
                progress.setVisibility(View.VISIBLE);
                isLoading = true;
                next.setEnabled(false);

                // Adds the form field _method=PUT, the common convention for marking a
                // form-encoded request as an update.
                map.put("_method", "PUT");
                RestClient.get().updateProfessional(AppSettings.getCurrentProUserId(), map, null).enqueue(new Callback<ResponseWrapper<Professional>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response) {

                        // The callback can run after the fragment has left its activity; skipping
                        // the body then avoids touching views or a null activity.
                        if (isAdded()) {
                            progress.setVisibility(View.GONE);
                            isLoading = false;
                            next.setEnabled(true);

                            // Three outcomes: a successful response with a body closes the
                            // keyboard and moves on; an unsuccessful response or empty body shows
                            // the response's errors; a missing response shows a generic error.
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    AppSettings.closeKeyboard(getActivity());
                                    FragmentProfessionalLocationQuestion.gotoNext(getActivity(), false, mode);
                                } else {
                                    Utility.displayErrors(getActivity(), response, true);
                                }

                            } else {
                                Utility.displayErrors(getActivity(), null, true);

                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {

                        if (isAdded()) {
                            progress.setVisibility(View.GONE);
                            isLoading = false;
                            next.setEnabled(true);

                            if (!Utility.isEmpty(t))
                                t.printStackTrace();

                            // Network failures pass false as the last flag to displayErrors, while
                            // the other error paths pass true.
                            Utility.displayErrors(getActivity(), null, t, false);
                        }

                    }
                });
            }

            // Runs before any loading state was set, so there is no spinner or button to restore.
            @Override
            public void failure(String msg) {
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, t, true);
            }


        });


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returning true for the save item marks it as handled here, so it never reaches the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
