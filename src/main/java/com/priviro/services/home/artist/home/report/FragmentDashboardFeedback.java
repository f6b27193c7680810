/*
 * A feedback form fragment where the user ticks one or more promotion media and picks a budget
 * from a radio group. Every checkbox click and radio change goes through toggleButton, which
 * enables submit only when at least one medium and a budget are chosen. onClickSubmit builds an
 * HTML message from the current choices, fetches an access token, and then posts the message
 * through RestClient. The radioButton field is shared state: onCheckedChanged writes it, and
 * toggleButton and onClickSubmit read it. Views must be bound in onCreateView before any listener
 * or toggleButton can touch them.
 */
package com.priviro.services.home.artist.home.report;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentDashboardFeedback extends Fragment implements RadioGroup.OnCheckedChangeListener {

    private View root;
    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    /**
     * Holds the currently selected budget option; stays null until the radio group reports a
     * check.
     */
    private RadioButton radioButton;
    private String text;

    //checkboxes
    @BindView(R.id.facebook_cb)
    CheckBox facebookCheckbox;
    @BindView(R.id.google_cb)
    CheckBox googleCheckbox;
    @BindView(R.id.twitter_cb)
    CheckBox twitterCheckbox;
    @BindView(R.id.online_cb)
    CheckBox onlineArticleCheckbox;
    @BindView(R.id.influencer_cb)
    CheckBox influencerCheckbox;

    @BindView(R.id.other_field)
    EditText otherField;

    @BindView(R.id.submit_btn)
    Button submitBtn;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    public FragmentDashboardFeedback() {
    }

    public static Fragment create() {
        return new FragmentDashboardFeedback();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frame_dashboard_feedback, container, false);
        ButterKnife.bind(this, root);

        // The listener is registered only after ButterKnife has bound radioGroup.
        radioGroup.setOnCheckedChangeListener(this);

        // Sets the submit button's starting state before any user input arrives.
        toggleButton();

        return root;
    }

    private void toggleButton() {
        // Submit is enabled only when at least one medium is ticked and a budget option has been
        // recorded; missing either one greys the button out and disables it.
        if ((facebookCheckbox.isChecked()
                || googleCheckbox.isChecked()
                || twitterCheckbox.isChecked()
                || onlineArticleCheckbox.isChecked()
                || influencerCheckbox.isChecked())
                && !Utility.isEmpty(radioButton)) {
            submitBtn.setBackgroundResource(R.color.turquoise_500);
            submitBtn.setText(R.string.submit);
            submitBtn.setEnabled(true);
        } else {
            submitBtn.setBackgroundResource(R.color.grey_300);
            submitBtn.setText(R.string.submit);
            submitBtn.setEnabled(false);
        }
    }

    /**
     * A click on the view with id facebook_checkbox flips facebookCheckbox (bound from
     * facebook_cb) and re-checks the submit rule; the four handlers below follow the same pattern.
     */
    @OnClick(R.id.facebook_checkbox)
    public void onClickFb() {
        facebookCheckbox.setChecked(!facebookCheckbox.isChecked());

        toggleButton();
    }

    @OnClick(R.id.google_checkbox)
    public void onClickGoogle() {
        googleCheckbox.setChecked(!googleCheckbox.isChecked());

        toggleButton();
    }

    @OnClick(R.id.twitter_checkbox)
    public void onClicktwitter() {
        twitterCheckbox.setChecked(!twitterCheckbox.isChecked());

        toggleButton();
    }

    @OnClick(R.id.online_article_checkbox)
    public void onClickOnline() {
        onlineArticleCheckbox.setChecked(!onlineArticleCheckbox.isChecked());

        toggleButton();
    }

    @OnClick(R.id.influencers_checkbox)
    public void onClickInfluencer() {
        influencerCheckbox.setChecked(!influencerCheckbox.isChecked());

        toggleButton();
    }

    @OnClick(R.id.submit_btn)
    public void onClickSubmit() {
        // The button is hidden for the whole request so it cannot be pressed again; each outcome
        // below (success, HTTP error, network failure, token failure) shows it again.
        submitBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // For example, with Facebook and Twitter ticked, Others empty and budget "X", the result
        // is "<strong>Title: </strong>Dashboard Feedback<br/><br/><strong>Medium:
        // </strong>Facebook, Twitter<br/><br/><strong>Budget: </strong>X".
        String message = "<strong>Title: </strong>Dashboard Feedback<br/><br/>";

        message += "<strong>Medium: </strong>";

        if (facebookCheckbox.isChecked())
            message += "Facebook, ";

        if (googleCheckbox.isChecked())
            message += "Google, ";

        if (twitterCheckbox.isChecked())
            message += "Twitter, ";

        if (onlineArticleCheckbox.isChecked())
            message += "Online Articles, ";

        if (influencerCheckbox.isChecked())
            message += "Influencers / Bloggers, ";

        // drop the separator after the last medium
        if (message.endsWith(", "))
            message = message.substring(0, message.length() - 2);

        // The Others section is appended only when the free-text field has content.
        if (!Utility.isEmpty(otherField.getText().toString()))
            message += "<br/><br/><strong>Others: </strong>" + otherField.getText().toString();

        message += "<br/><br/><strong>Budget: </strong>";

        // Checked again because the message is built from the field and not from the button state.
        if (!Utility.isEmpty(radioButton))
            message += radioButton.getText();

        // The anonymous callbacks below can capture only an effectively final variable, and
        // message is reassigned above.
        final String finalMessage = message;

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // All values are sent as strings, so the app version is turned into one by
                // concatenating it with "".
                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                params.put("type", "3");
                params.put("user_id", AppSettings.getCurrentUserId());
                params.put("message", finalMessage);
                params.put("app_version", "" + AppSettings.getAppVersion(getActivity()));
                params.put("device_type", "1");
                params.put("send_to_email", "4");

                RestClient.get().sendFeedback2(params).enqueue(new Callback<ResponseWrapper>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper> call, Response<ResponseWrapper> response) {
                        // The response can arrive after the fragment has been detached, when
                        // getContext and getActivity are no longer usable, so nothing runs unless
                        // the fragment is still added.
                        if (isAdded() && !Utility.isEmpty(response)) {
                            if (response.isSuccessful()) {
                                Toast.makeText(getContext(), R.string.feedback_toast, Toast.LENGTH_SHORT).show();
                                getActivity().finish();

                                submitBtn.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(getContext(), "Error, Please try again later", Toast.LENGTH_SHORT).show();

                                submitBtn.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper> call, Throwable t) {
                        // Same detachment guard as onResponse; a transport failure never reaches
                        // onResponse.
                        if (!isAdded())
                            return;

                        Toast.makeText(getContext(), "Error, Please try again later", Toast.LENGTH_SHORT).show();

                        submitBtn.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                // If no token can be obtained, no request is sent; the UI is restored so the user
                // can retry.
                if (!isAdded())
                    return;

                Toast.makeText(getContext(), "Error, Please try again later", Toast.LENGTH_SHORT).show();

                submitBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // When the group is cleared, checkedId is -1 and the lookup yields null, which the submit
        // rule then treats as no budget chosen.
        radioButton = (RadioButton) radioGroup.findViewById(checkedId);

        toggleButton();
    }
}
