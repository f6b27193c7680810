/*
 * Runs a two-step password change. A tap on save first fetches an access token, then checks that
 * the new password matches its repetition. It then requests an OTP token using the current
 * password. On success, a second access-token fetch sends the OTP token and the new password to
 * the update endpoint, and a successful reply saves the returned account and clears all three
 * inputs. The isLoading flag and the button and progress visibility are shared by both steps.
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
import android.widget.Toast;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Account;
import com.priviro.services.model.OTP;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAccountSettingsPassword extends Fragment {
    ProgressBar progress;
    EditText current_password;
    EditText password;
    EditText passwordAgain;
    Button registerBtn;

    /**
     * Blocks repeated taps. It becomes true once the fields pass validation and is reset as soon
     * as the OTP reply or failure arrives, so it is already false while the update request runs.
     */
    boolean isLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the email screen, no host cast is needed for the title, though a successful save
        // later casts the host to WelcomeActivity.
        getActivity().setTitle(getString(R.string.action_edit_change) + getString(R.string.action_edit_password));

		View root = inflater.inflate(R.layout.frame_edit_password, container, false);

        progress = (ProgressBar) root.findViewById(R.id.progress);
        current_password = (EditText) root.findViewById(R.id.current_password);
		password = (EditText) root.findViewById(R.id.password);
		passwordAgain = (EditText) root.findViewById(R.id.password_again);
		registerBtn = (Button) root.findViewById(R.id.register_btn);

        registerBtn.setText(R.string.action_save);
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                updatePassword();
			}
		});

		return root;
	}

    private void updatePassword() {
        // Only guards the OTP stage, since the flag is cleared before the update request is sent.
        if (isLoading)
            return;

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // Validation runs inside the token callback, so a mismatch is reported only after
                // a token is obtained, and it returns before any loading state is set.
                if (!verifyFieldsCorrect())
                    return;

                isLoading = true;
                registerBtn.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                AppSettings.closeKeyboard(getActivity());

                // The current password proves identity for the OTP request. The new password is
                // final so it can be handed to the second step.
                String getCurrentPassword = current_password.getText().toString().trim();
                final String newPassword = password.getText().toString().trim();

                getActivity().setProgressBarIndeterminateVisibility(true);

                Call<ResponseWrapper<OTP>> getOtpCall = RestClient.get().getOTPToken(AppSettings.getCurrentUserId(), accessToken, getCurrentPassword);
                getOtpCall.enqueue(new Callback<ResponseWrapper<OTP>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<OTP>> call, Response<ResponseWrapper<OTP>> response) {
                        if (!isAdded())
                            return;

                        // The loading state is cleared on every OTP reply, including the success
                        // path that goes on to start the update request.
                        isLoading = false;
                        registerBtn.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);

                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                String otpToken = response.body().getData().otpToken;

                                // The OTP token returned in the response data authorizes the
                                // password update.
                                proceedToUpdatePassword(newPassword, otpToken);
                            } else {
                                Utility.displayErrors(getActivity(), response, true);
                            }
                        } else {
                            Utility.displayErrors(getActivity(), null, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<OTP>> call, Throwable t) {
                        isLoading = false;
                        registerBtn.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);

                        // The views are reset before this check, so a late failure still restores
                        // the button.
                        if (!isAdded())
                            return;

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

    /**
     * Passes when the new password is empty, whatever the repeat field holds. For example "" and
     * "x" passes, "abc" and "abd" fails, and on failure both fields get the same error text. The
     * current password is never checked here.
     */
    private boolean verifyFieldsCorrect() {
        boolean result = true;

        String newPassword = password.getText().toString().trim();
        String newPasswordAgain = passwordAgain.getText().toString().trim();

        //Check that a new password matches its repetition
        if (!Utility.isEmpty(newPassword) && !newPassword.equals(newPasswordAgain)) {
            password.setError(getString(R.string.password_not_matching));
            passwordAgain.setError(getString(R.string.password_not_matching));
            result = false;
        }

        return result;
    }

    private void proceedToUpdatePassword(final String newPassword, final String otpToken) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // The new password comes from the first step, captured when the token callback
                // ran, not re-read from the field.
                Call<ResponseWrapper<Account>> call = RestClient.get().updateUserPassword(AppSettings.getCurrentUserId(), accessToken, otpToken, newPassword);
                call.enqueue(new Callback<ResponseWrapper<Account>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Account>> call, Response<ResponseWrapper<Account>> response) {
                        isLoading = false;
                        registerBtn.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);

                        if (!isAdded())
                            return;

                        getActivity().setProgressBarIndeterminateVisibility(false);

                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                Account user = response.body().getData();
                                // After saving, the code shows a toast, sets checkBack on the
                                // host, which must be a WelcomeActivity, and empties all three
                                // inputs.
                                AppSettings.saveUser(getActivity(), user);
                                Toast.makeText(getActivity(), R.string.save_success, Toast.LENGTH_SHORT).show();
                                ((WelcomeActivity) getActivity()).checkBack = false;
                                current_password.setText("");
                                password.setText("");
                                passwordAgain.setText("");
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
