/*
 * Collects a review of a professional from three rating switches, a "would use again" switch and
 * free-text notes, then submits it in two network steps. Pressing the button fetches an access
 * token and posts the review, and on success the returned review id is passed to publishReview,
 * which fetches a fresh token and publishes it. Only a successful publish sets RESULT_OK and
 * finishes the host activity. The view fields are bound in onCreateView and read later by these
 * callbacks, which check isAdded before touching views or the activity.
 */
package com.priviro.services.ui.professional;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Review;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfessionalReview extends Fragment {

    Switch punctual, friendly, tips, serviceAgain;

    EditText review_notes;

    ProgressBar progress;

    Button review;

    /**
     * Read from the "id" argument and sent with createReview as the review's target.
     */
    String id;

    /**
     * The bundle must carry the target under the "id" key, because onCreateView reads it from the
     * arguments without a fallback.
     */
    public static FragmentProfessionalReview create(Bundle b) {
        FragmentProfessionalReview fragment = new FragmentProfessionalReview();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        id = getArguments().getString("id");

        View root = inflater.inflate(R.layout.frame_professional_review, container, false);

        punctual = (Switch) root.findViewById(R.id.punctual);
        friendly = (Switch) root.findViewById(R.id.friendly);
        tips = (Switch) root.findViewById(R.id.tips);
        serviceAgain = (Switch) root.findViewById(R.id.serviceAgain);
        // Unchecking asks for confirmation. Yes has no listener, so it only dismisses and leaves
        // the switch off. No turns it back on, and that re-entry arrives with isChecked true, so
        // no second dialog opens.
        serviceAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.block_user)
                            .setMessage(R.string.block_user_desc)
                            .setPositiveButton(R.string.yes_btn, null)
                            .setNegativeButton(R.string.no_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    serviceAgain.setChecked(true);
                                }
                            }).show();
                }
            }
        });
        review_notes = (EditText) root.findViewById(R.id.review_notes);
        progress = (ProgressBar) root.findViewById(R.id.progress);
        review = (Button) root.findViewById(R.id.review);

        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before submitting so it does not cover the progress bar
                // or error messages.
                AppSettings.closeKeyboard(getActivity());
                createReview();
            }
        });

        return root;
    }

    private void createReview() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // The button is swapped for the spinner only after a token is obtained. If
                // fetching the token fails, the button stays as it was.
                review.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                Map<String, String> params = new VaniHashMap<>();
                Map<String, Integer> rating = new VaniHashMap<>();

                // The type value is sent exactly as written here.
                params.put("type", "2");
                // Each switch becomes an all-or-nothing score. For example, punctual on and
                // friendly off give rating_punctual=100 and rating_friendly=0.
                rating.put("rating_punctual", punctual.isChecked() ? 100 : 0);
                rating.put("rating_friendly", friendly.isChecked() ? 100 : 0);
                rating.put("rating_tips", tips.isChecked() ? 100 : 0);
                // The block flag is the inverse of the switch: checked sends "0" and unchecked
                // sends "1".
                params.put("block", serviceAgain.isChecked() ? "0" : "1");
                // Notes are trimmed, so blank input is sent as an empty message.
                params.put("message", review_notes.getText().toString().trim());

                Call<ResponseWrapper<Review>> call = RestClient.get().createReview(id, accessToken, params, rating);
                call.enqueue(new Callback<ResponseWrapper<Review>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Review>> call, Response<ResponseWrapper<Review>> response) {
                        // The response can arrive after the fragment has been detached. In that
                        // case the views and getActivity are skipped entirely.
                        if (isAdded()) {
                            review.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);

                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    // The button is already restored above, so the publish step
                                    // runs with the button visible and no spinner.
                                    String reviewId = response.body().getData().id;
                                    publishReview(reviewId);
                                } else
                                    Utility.displayErrors(getActivity(), response, true);
                            } else {
                                // A null response is reported through the same error display with
                                // no response object.
                                Utility.displayErrors(getActivity(), null, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Review>> call, Throwable t) {
                        if (isAdded()) {
                            review.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);

                            if (!Utility.isEmpty(t))
                                t.printStackTrace();
                            // Network failures are logged and shown with the last argument false,
                            // unlike the response-error paths.
                            Utility.displayErrors(getActivity(), null, t, false);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                // The token error text is wrapped in a Throwable so it goes through the same error
                // display as network failures.
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Runs only after createReview succeeds, and takes the id that the server assigned to the new
     * review.
     */
    private void publishReview(final String reviewId) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                Call<ResponseWrapper<Review>> call = RestClient.get().publishReview(reviewId, accessToken);
                call.enqueue(new Callback<ResponseWrapper<Review>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Review>> call, Response<ResponseWrapper<Review>> response) {
                        // Returning early here keeps a late response from calling getActivity
                        // after the fragment has been detached.
                        if (!isAdded()) return;
                        if (!Utility.isEmpty(response)) {

                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                // This is the only path that finishes the activity, and it reports
                                // RESULT_OK to the caller. Every failure leaves the form open.
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            } else
                                Utility.displayErrors(getActivity(), response, true);
                        } else {
                            Utility.displayErrors(getActivity(), null, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Review>> call, Throwable t) {
                        if (isAdded()) {
                            if (!Utility.isEmpty(t))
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
}
