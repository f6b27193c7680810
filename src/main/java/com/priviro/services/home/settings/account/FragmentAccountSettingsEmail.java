/*
 * Runs a two-step email change for the signed-in user. A tap on the save button first asks the
 * server for an OTP token in exchange for the typed password. That token, with the trimmed new
 * email, is then sent in a second request. Each request first fetches an access token
 * asynchronously through AppSettings.getAccessToken. The isLoading flag and the button and
 * progress visibility are shared by both steps, and they stay in the loading state from the start
 * of the OTP request until either step fails or the update request answers.
 */
package com.priviro.services.home.settings.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.EmailUpdatedEvent;
import com.priviro.services.event.UserDetailsUpdatedEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Account;
import com.priviro.services.model.OTP;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAccountSettingsEmail extends Fragment {
	ProgressBar progress;

	/**
	 * Builds the fragment and attaches the given bundle as its arguments before returning it.
	 */
	public static FragmentAccountSettingsEmail create(Bundle args) {
        FragmentAccountSettingsEmail fragment = new FragmentAccountSettingsEmail();
        fragment.setArguments(args);

        return fragment;
    }

    TextView current_email;
	EditText username;
	EditText password;
    Button registerBtn;

    /**
     * Set to true only after an access token is obtained in updateEmail. It is cleared on an OTP
     * error or failure, or on any reply or failure of the update request, and while it is true
     * repeated taps on the button do nothing.
     */
    boolean isLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((WelcomeActivity) getActivity()).setTitle(getString(R.string.action_edit_change) + getString(R.string.action_edit_email));

		View root = inflater.inflate(R.layout.frame_edit_email, container, false);

        progress = (ProgressBar) root.findViewById(R.id.progress);
        current_email = (TextView) root.findViewById(R.id.current_email);
        // Reads the stored user email with an empty string as the default, so an unset value shows
        // only the label.
        current_email.setText(getString(R.string.current_email) + AppSettings.SPFUser.getValue("email", ""));

        username = (EditText) root.findViewById(R.id.username);
		password = (EditText) root.findViewById(R.id.password);
		registerBtn = (Button) root.findViewById(R.id.register_btn);

        registerBtn.setText(R.string.action_save);
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                updateEmail();
			}
		});

		return root;
	}

	private void updateEmail() {
        // Prevents a second OTP request while one flow is already running.
        if (isLoading)
            return;

        // Loading state is set only inside success, so if the token fetch fails there is nothing
        // to undo and the button stays visible.
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                isLoading = true;
                registerBtn.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                AppSettings.closeKeyboard(getActivity());

                getActivity().setProgressBarIndeterminateVisibility(true);

                // The field is read when the token arrives, not when the button was tapped. It is
                // final so the OTP callback can pass it on to proceedToUpdateEmail.
                final String email = username.getText().toString().trim();
                String getPassword = password.getText().toString().trim();

                // The current password is what the server checks to issue the OTP token, and that
                // token then authorizes the email update.
                Call<ResponseWrapper<OTP>> getOtpCall = RestClient.get().getOTPToken(AppSettings.getCurrentUserId(), accessToken, getPassword);
                getOtpCall.enqueue(new Callback<ResponseWrapper<OTP>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<OTP>> call, Response<ResponseWrapper<OTP>> response) {
                        // The reply can arrive after the fragment is detached, when getActivity
                        // may no longer be usable, so nothing is touched in that case.
                        if (!isAdded())
                            return;

                        // A null response and an unsuccessful or empty one both end the loading
                        // state; only the latter passes the response to the error display.
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                String otpToken = response.body().getData().otpToken;

                                // The loading state is deliberately left on here, because the
                                // second step's callbacks are what turn it off.
                                proceedToUpdateEmail(email, otpToken);
                            } else {
                                isLoading = false;
                                registerBtn.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);

                                Utility.displayErrors(getActivity(), response, true);
                            }
                        } else {
                            isLoading = false;
                            registerBtn.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);

                            Utility.displayErrors(getActivity(), null, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<OTP>> call, Throwable t) {
                        if (!isAdded())
                            return;

                        if (!Utility.isEmpty(t))
                            t.printStackTrace();

                        isLoading = false;
                        registerBtn.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, t, true);
            }
        });
	}

	private void proceedToUpdateEmail(final String email, final String otpToken) {
        // A fresh access token is fetched for the update rather than reusing the one from the OTP
        // step.
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                Call<ResponseWrapper<Account>> call = RestClient.get().updateUserEmail(AppSettings.getCurrentUserId(), accessToken, otpToken, email);
                call.enqueue(new Callback<ResponseWrapper<Account>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Account>> call, Response<ResponseWrapper<Account>> response) {
                        // Here the views are reset before the isAdded check, so the button returns
                        // even if the fragment was detached meanwhile.
                        isLoading = false;
                        registerBtn.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);

                        if (!isAdded())
                            return;

                        getActivity().setProgressBarIndeterminateVisibility(false);

                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                Account user = response.body().getData();
                                // The saved account is read back through SPFUser a few lines below
                                // to refresh the displayed current email.
                                AppSettings.saveUser(getActivity(), user);
                                // Both events are posted as sticky, so subscribers that register
                                // later still receive the latest instance.
                                EventBus.getDefault().postSticky(new UserDetailsUpdatedEvent());
                                EventBus.getDefault().postSticky(new EmailUpdatedEvent());
                                current_email.setText(getString(R.string.current_email) + AppSettings.SPFUser.getValue("email", ""));
                                Toast.makeText(getActivity(), R.string.save_success, Toast.LENGTH_SHORT).show();
                                // Only the password field is cleared; the typed email remains in
                                // the input.
                                password.setText("");
                            } else {
                                Utility.displayErrors(getActivity(), response, true);
                            }
                        } else {
                            Utility.displayErrors(getActivity(), null, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Account>> call, Throwable t) {
                        isLoading = false;
                        registerBtn.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);

                        if (!isAdded())
                            return;

                        getActivity().setProgressBarIndeterminateVisibility(false);

                        if (!Utility.isEmpty(t))
                            t.printStackTrace();
                    }
                });
            }

            @Override
            public void failure(String msg) {
                isLoading = false;
                registerBtn.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, t, true);
            }
        });
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
