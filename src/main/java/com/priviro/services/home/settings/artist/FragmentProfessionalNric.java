/*
 * Tapping next hides the keyboard and calls submit(). submit() first obtains an access token, then
 * sends both trimmed numbers in one updateProfessional request for the current professional user
 * id, with no file part. A successful response with a non-empty body finishes the activity with
 * RESULT_OK; otherwise the errors are shown and the screen stays open. The fields are not
 * validated here, so empty input is sent as empty strings.
 */
package com.priviro.services.home.settings.artist;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
 * The shop owner's NRIC and the business's ACRA registration number, submitted for verification: the shop is then registered.
 */
public class FragmentProfessionalNric extends Fragment {

    /**
     * Bound in onCreateView and read only when the token arrives, so the values sent are those in
     * the fields at that moment.
     */
    EditText nric;
    EditText acra;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.nric_sumit);
        View root = inflater.inflate(R.layout.frame_professional_nric, container, false);
        nric = (EditText) root.findViewById(R.id.nric);
        acra = (EditText) root.findViewById(R.id.acra);
        root.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.closeKeyboard(getActivity());
                submit();
            }
        });
        return root;
    }

    private void submit() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                // Values are trimmed, so surrounding spaces never reach the server.
                params.put("id_no", nric.getText().toString().trim());
                params.put("acra_no", acra.getText().toString().trim());
                params.put("_method", "PUT");
                // Null is passed as the third argument, so no file part goes with the request.
                RestClient.get().updateProfessional(AppSettings.getCurrentProUserId(), params, null)
                        .enqueue(new Callback<ResponseWrapper<Professional>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response) {
                                // Callbacks return without action when the fragment has already
                                // left its activity, which avoids calling into a null activity.
                                if (isAdded()) {
                                    // An HTTP success with an empty body is treated as an error,
                                    // not as a completed registration.
                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                    } else {
                                        Utility.displayErrors(getActivity(), response, true);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
                                if (isAdded()) {
                                    Utility.displayErrors(getActivity(), null, t, false);
                                }
                            }
                        });
            }

            @Override
            public void failure(String msg) {
                Utility.displayErrors(getActivity(), null, new Throwable(msg), true);
            }
        });
    }
}
