/*
 * Collects the professional's brand name, description and phone number, prefilled from values
 * stored in AppSettings.SPFUser. Next closes the keyboard and calls saveInfo, which fetches a
 * token and sends the trimmed fields as an update of the current professional. On success it
 * stores the returned professional and finishes the hosting activity with RESULT_OK. isLoading
 * blocks a second submit while a request runs, and the callbacks check isAdded before touching the
 * views.
 */
package com.priviro.services.ui.professional;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The last step of the professional's sign-up (after the portfolio photos): the business name,
 * the description customers read and the contact number. Saving it ends the sign-up screens.
 */
public class FragmentProfessionalPersonalInfo extends Fragment {

    EditText brandname;
    EditText desc;
    EditText phone;
    ProgressBar progress;
    Button next;

    boolean isLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset whenever the view is rebuilt, so a recreated view starts with Next enabled.
        isLoading = false;
        getActivity().setTitle(R.string.frame_title_personal_info);

        View root = inflater.inflate(R.layout.frame_professional_personal_info, container, false);
        brandname = (EditText) root.findViewById(R.id.edit_brandname);
        desc = (EditText) root.findViewById(R.id.edit);
        phone = (EditText) root.findViewById(R.id.editPhone);
        progress = (ProgressBar) root.findViewById(R.id.progress);
        next = (Button) root.findViewById(R.id.next);

        // Each field falls back to "" when nothing is stored.
        brandname.setText(AppSettings.SPFUser.getValue("professional_brandname", ""));
        desc.setText(AppSettings.SPFUser.getValue("professional_description", ""));
        phone.setText(AppSettings.SPFUser.getValue("professional_phone_no", ""));

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.closeKeyboard(getActivity());
                saveInfo();
            }
        });
        return root;
    }

    private void saveInfo() {
        // Returns while a request is running.
        if (isLoading) {
            return;
        }
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // The flag and spinner are set inside the token callback, so the guard only takes
                // effect once the token is available.
                isLoading = true;
                progress.setVisibility(View.VISIBLE);
                next.setVisibility(View.GONE);

                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                params.put("brand_name", brandname.getText().toString().trim());
                params.put("description", desc.getText().toString().trim());
                params.put("phone_no", phone.getText().toString().trim());
                params.put("_method", "PUT");

                RestClient.get().updateProfessional(AppSettings.getCurrentProUserId(), params, null)
                        .enqueue(new Callback<ResponseWrapper<Professional>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response) {
                                // The fragment may be detached when the reply arrives; its views
                                // and activity are not touched then.
                                if (!isAdded()) {
                                    return;
                                }
                                isLoading = false;
                                progress.setVisibility(View.GONE);
                                next.setVisibility(View.VISIBLE);
                                if (!Utility.isEmpty(response)) {
                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        Professional professional = response.body().getData();
                                        // The returned professional is stored only when present,
                                        // but the sign-up finishes on any successful reply with a
                                        // body.
                                        if (!Utility.isEmpty(professional)) {
                                            AppSettings.saveProfessionalUser(getActivity(), professional);
                                        }
                                        finishSignUp();
                                    } else {
                                        Utility.displayErrors(getActivity(), response, true);
                                    }
                                } else {
                                    // No response object at all is reported as a generic error.
                                    Utility.displayErrors(getActivity(), null, true);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
                                if (!isAdded()) {
                                    return;
                                }
                                isLoading = false;
                                progress.setVisibility(View.GONE);
                                next.setVisibility(View.VISIBLE);
                                if (!Utility.isEmpty(t)) {
                                    t.printStackTrace();
                                }
                                Utility.displayErrors(getActivity(), null, t, false);
                            }
                        });
            }

            @Override
            public void failure(String msg) {
                // The spinner was never shown at this point, so only the error needs reporting.
                Utility.displayErrors(getActivity(), null, new Throwable(msg), true);
            }
        });
    }

    private void finishSignUp() {
        // RESULT_OK tells the activity that started the sign-up that this last step was saved.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
