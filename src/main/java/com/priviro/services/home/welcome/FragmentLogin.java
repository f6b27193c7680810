/*
 * Signs a user in from a username and password form, either as the main account or as a secondary
 * account linked to the stored session, chosen per click by whether the arguments hold a
 * "secondaryLogin" key. Both paths first wait for AppSettings.getAccessToken to succeed, then read
 * the fields and hide the button behind the progress bar while requests run, restoring it on
 * errors. The main login fetches a user token, stores it, loads the profile, posts sticky login
 * events, broadcasts "closeDrawer" and finishes the activity. The secondary path logs in with a
 * password grant, then calls addSecondaryAccount with the primary and new tokens, saves both
 * sessions, broadcasts "updateAccountListing" and finishes.
 */
package com.priviro.services.home.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priviro.services.AppSettings;
import com.priviro.services.ProfileLoadResponse;
import com.priviro.services.R;
import com.priviro.services.event.HasAccessListenerEvent;
import com.priviro.services.event.UserLoginEvent;
import com.priviro.services.event.UserLoginEventSettings;
import com.priviro.services.model.Account;
import com.priviro.services.model.ErrorObject;
import com.priviro.services.model.Oauth;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.network.VtResponseHandler;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentLogin extends Fragment {

    /**
     * Arguments captured at the end of onCreateView by getBundle; passed to
     * AppSettings.launchDeepLink after a successful main login, and null when the fragment was
     * created without arguments.
     */
    Bundle bundle;
    /**
     * The view fields are assigned only in onCreateView, and the network callbacks toggle them
     * later, so no method here may run before the view is created.
     */
    EditText username;
    EditText password;
    ProgressBar progress;
    Button loginBtn;
    TextView forgot_password_text;

    /**
     * Factory that attaches the bundle as fragment arguments, which the framework keeps across
     * fragment recreation; the keys read are "secondaryEmail" and "secondaryLogin".
     */
    public static FragmentLogin create(Bundle bundle) {
        FragmentLogin fragmentLogin = new FragmentLogin();
        fragmentLogin.setArguments(bundle);
        return fragmentLogin;
    }

    /**
     * The cast assumes the host is an AppCompatActivity with a support action bar; otherwise the
     * next line throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        View root = inflater.inflate(R.layout.frame_login, container, false);
        username = (EditText) root.findViewById(R.id.username);

        // Focus is requested in a posted Runnable so it runs after the view is attached, not
        // during inflation.
        username.post(new Runnable() {
            @Override
            public void run() {
                username.requestFocus();
            }
        });

        // A passed "secondaryEmail" pre-fills the username and locks it, so only the password can
        // be typed for that account.
        if (getArguments() != null && getArguments().containsKey("secondaryEmail")) {
            username.setText(getArguments().getString("secondaryEmail"));
            username.setEnabled(false);
        }

        password = (EditText) root.findViewById(R.id.password);
        progress = (ProgressBar) root.findViewById(R.id.progress);
        loginBtn = (Button) root.findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments are read on each click rather than from the field, so the branch
                // follows whatever arguments the fragment holds at click time.
                Bundle bundle = getArguments();
                if (bundle != null && bundle.containsKey("secondaryLogin")) {
                    addSecondaryAccount();
                } else {
                    loginUser();
                }
            }
        });

        forgot_password_text = (TextView) root.findViewById(R.id.forgot_password_text);
        forgot_password_text.setClickable(true);
        // LinkMovementMethod makes the links in the HTML string below respond to taps;
        // setClickable alone would not open them.
        forgot_password_text.setMovementMethod(LinkMovementMethod.getInstance());

        String text = getString(R.string.forgot_password);
        forgot_password_text.setText(Html.fromHtml(text));
        // Called after the text is set, so AppSettings.prepareUrl receives the view with its final
        // link text.
        AppSettings.prepareUrl(getActivity(), forgot_password_text);

        getBundle();

        return root;
    }

    private void getBundle() {
        bundle = getArguments();
    }

    /**
     * Links a second account: sign the new credentials in to obtain their token, then register
     * that token against the primary session on the server.
     */
    private void addSecondaryAccount() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                AppSettings.closeKeyboard(getActivity());
                final String getUsername = username.getText().toString().trim();
                final String getPassword = password.getText().toString().trim();

                // Blank input after trimming returns silently, with no message and the button
                // still visible.
                if (getUsername.length() == 0 || getPassword.length() == 0) {
                    return;
                }

                // prefer the stored primary session, fall back to the current one
                Oauth session = new Oauth();
                // If neither preference holds a session, session stays the freshly constructed
                // Oauth and its fields feed the link request below as they are.
                Gson gson = new Gson();
                String json = AppSettings.SPFPrimaryUser.getValue("PRIMARY_SESSION", "");
                if (!Utility.isEmpty(json)) {
                    session = gson.fromJson(json, Oauth.class);
                } else {
                    json = AppSettings.SPFUser.getValue("CURRENT_SESSION", "");
                    if (!Utility.isEmpty(json)) {
                        session = gson.fromJson(json, Oauth.class);
                    }
                }

                // Hiding the button blocks a second submit while the requests are in flight; every
                // error branch below shows it again.
                loginBtn.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);

                // A final copy is needed because the anonymous callbacks capture this variable.
                final Oauth finalSession = session;
                // Password-grant token request built from the entered credentials, sent through
                // RestClient instead of AppSettings.getUserTokenFromAPI.
                Map<String, String> queryParams = new VaniHashMap<>();
                queryParams.put("client_secret", "YOUR_CLIENT_SECRET");
                queryParams.put("grant_type", "password");
                queryParams.put("client_id", "android");
                queryParams.put("username", getUsername); // user entered username
                queryParams.put("password", getPassword); // user entered password

                RestClient.get().login(queryParams).enqueue(new Callback<ResponseWrapper<Oauth>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Oauth>> call, Response<ResponseWrapper<Oauth>> response) {
                        // The response can arrive after the fragment is detached, so nothing is
                        // touched unless it is still added.
                        if (isAdded() && !Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                HashMap<String, String> params = new HashMap<>();
                                final Oauth responseObject = response.body().getData();

                                // When the stored session is itself a secondary account it carries
                                // primaryUserId, which is sent; otherwise its own userId is the
                                // primary. Example: a session with userId "7" and no primaryUserId
                                // sends primary_user_id "7".
                                if (!Utility.isEmpty(finalSession.primaryUserId)) {
                                    params.put("primary_user_id", finalSession.primaryUserId);
                                } else {
                                    params.put("primary_user_id", finalSession.userId);
                                }

                                // Same rule for the token: the primary user's token when recorded,
                                // else the session's own access token.
                                if (!Utility.isEmpty(finalSession.primaryUserToken)) {
                                    params.put("access_token", finalSession.primaryUserToken);
                                } else {
                                    params.put("access_token", finalSession.accessToken);
                                }

                                // The freshly issued token and professional ID identify the
                                // account being linked.
                                params.put("secondary_user_access_token", responseObject.accessToken);
                                params.put("secondary_professional_id", responseObject.professionalId);

                                RestClient.get().addSecondaryAccount(params).enqueue(new Callback<ResponseWrapper<Account>>() {
                                    @Override
                                    public void onResponse(Call<ResponseWrapper<Account>> call, Response<ResponseWrapper<Account>> response) {
                                        if (!Utility.isEmpty(response)) {
                                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                                // Copies only the token, expiry, refresh token and
                                                // user and professional IDs from the login response
                                                // into a new Oauth for savePrimaryData.
                                                final Oauth oauth = new Oauth();
                                                oauth.accessToken = responseObject.accessToken;
                                                oauth.expiresIn = responseObject.expiresIn;
                                                oauth.refreshToken = responseObject.refreshToken;
                                                oauth.userId = responseObject.userId;
                                                oauth.professionalId = responseObject.professionalId;

                                                // Registers the device for the new account with its
                                                // own user ID and token before the sessions are
                                                // saved.
                                                AppSettings.createDeviceForAccount(getContext(), responseObject.userId, responseObject.accessToken);
                                                AppSettings.savePrimaryData(getActivity(), finalSession, oauth, responseObject.professionalId);

                                                // Tells local listeners on "customEvent" to refresh
                                                // the account list; skipped when the fragment has no
                                                // context.
                                                if (!Utility.isEmpty(getContext())) {
                                                    LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());
                                                    Intent intent = new Intent("customEvent");
                                                    intent.putExtra("name", "updateAccountListing");

                                                    mLocalBroadcastManager.sendBroadcast(intent);
                                                }

                                                // Finish only while attached, since getActivity() is
                                                // null after detachment.
                                                if (isAdded()) getActivity().finish();
                                            } else {
                                                // The link request was rejected: show the server
                                                // errors and let the user retry.
                                                Utility.displayErrors(getContext(), response, true);
                                                loginBtn.setVisibility(View.VISIBLE);
                                                progress.setVisibility(View.GONE);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseWrapper<Account>> call, Throwable t) {
                                        // Transport failure of the link request; UI is restored
                                        // only while an activity is still available.
                                        if (!Utility.isEmpty(getActivity())) {
                                            Utility.displayErrors(getActivity(), null, new Throwable(t), true);
                                            loginBtn.setVisibility(View.VISIBLE);
                                            progress.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            } else {
                                // The login itself was rejected, so the link request is never
                                // sent.
                                Utility.displayErrors(getContext(), response, true);
                                loginBtn.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Oauth>> call, Throwable t) {
                        if (isAdded()) {
                            Utility.displayErrors(getContext(), null, new Throwable(t), true);
                            loginBtn.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                // Token lookup failed before anything was hidden, so only the error needs showing.
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Method used to login User
     */
    private void loginUser() {
        // Main login: token lookup, credential check, user token fetch, then profile load; the
        // activity finishes only after the profile loads.
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                AppSettings.closeKeyboard(getActivity());
                final String getUsername = username.getText().toString().trim();
                final String getPassword = password.getText().toString().trim();
                // Same silent return on blank credentials as the secondary path.
                if (getUsername.length() == 0 || getPassword.length() == 0) {
                    return;
                }
                loginBtn.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                // The two null arguments are passed through to AppSettings.getUserTokenFromAPI
                // unchanged.
                AppSettings.getUserTokenFromAPI(getUsername, getPassword, null, null, new VtResponseHandler<Oauth>() {
                    @Override
                    public void onSuccess(int responseCode, final Oauth responseObject) {
                        Utility.sendEventTracking(getContext(), "Logged In Manual");
                        // The new IDs and token are stored in static fields and preferences before
                        // saveUser and loadProfile run.
                        AppSettings.account_id = responseObject.userId;
                        AppSettings.access_token = responseObject.accessToken;
                        AppSettings.SPFKey.putValue("user_token", responseObject.accessToken);
                        AppSettings.SPFUser.putValue("user_id", responseObject.userId);

                        // save this data in app settings
                        AppSettings.saveUser(getActivity());

                        // Tracking parameter only; "Password" here is not sent to the login
                        // endpoint.
                        Map<String, String> params = new VaniHashMap<>();
                        params.put("grant_type", "Password");
                        Utility.sendEventTracking(getActivity(), "General - Logged In", params);

                        AppSettings.loadProfile(getActivity(), new ProfileLoadResponse<Account>() {
                            @Override
                            public void done(boolean isSuccessful, Account results, ErrorObject errorObject) {
                                // The profile can load after the user leaves; a detached fragment
                                // must not touch its activity.
                                if (!isAdded()) return;
                                if (isSuccessful) {
                                    AppSettings.saveUser(getActivity(), results);
                                    Utility.setWelcomeSupportChatCreationFlag(getActivity(), true);

                                    // RESULT_OK tells the caller that started this activity for a
                                    // result that login succeeded.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    // Sticky posts reach subscribers that register after this
                                    // activity closes, not just current ones.
                                    EventBus.getDefault().postSticky(new UserLoginEvent());
                                    EventBus.getDefault().postSticky(new UserLoginEventSettings());
                                    AppSettings.launchDeepLink(getActivity().getBaseContext(), bundle);
                                    // A pending access check left as a sticky event is consumed:
                                    // removed first so it is not replayed, then run with its saved
                                    // flags and callback.
                                    HasAccessListenerEvent hasAccessListenerEvent = EventBus.getDefault().getStickyEvent(HasAccessListenerEvent.class);
                                    if (!Utility.isEmpty(hasAccessListenerEvent)) {
                                        EventBus.getDefault().removeStickyEvent(hasAccessListenerEvent);
                                        AppSettings.hasAccess(getActivity(), hasAccessListenerEvent.requirePhoneRegistration, hasAccessListenerEvent.fromRegistration, hasAccessListenerEvent.hasAccessCallback);
                                    }

                                    // Saved as the primary session with no secondary data, unlike
                                    // the secondary path which passes both.
                                    AppSettings.savePrimaryData(getActivity(), responseObject, null, null);
                                    sendLocalBroadcast();

                                    // Finish comes last so the events, deep link and broadcast go
                                    // out while the activity is still valid.
                                    getActivity().finish();

                                } else {
                                    // Falls back to the generic unknown_error string when the
                                    // error object has no text.
                                    String error_msg = errorObject.errorString;
                                    if (Utility.isEmpty(error_msg)) {
                                        error_msg = getString(R.string.unknown_error);
                                    }
                                    Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT).show();
                                    loginBtn.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(int responseCode, final String errorResponse, Throwable e) {
                        // A toast appears only for a non-empty message; with no activity the
                        // method returns before restoring the button, since the view is gone.
                        if (!Utility.isEmpty(errorResponse)) {
                            if (Utility.isEmpty(getActivity())) return;
                            Toast.makeText(getActivity(), errorResponse, Toast.LENGTH_SHORT).show();
                        }
                        // The error text is logged even when it was empty and no toast was shown.
                        Timber.d(errorResponse);
                        loginBtn.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);

                    }
                });
            }

            @Override
            public void failure(String msg) {
                // Token lookup failed; the button was never hidden, so only the error is shown.
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });

    }

    /**
     * Asks local "customEvent" listeners to close the drawer after a main login; silently skipped
     * without a context.
     */
    private void sendLocalBroadcast() {
        if (!Utility.isEmpty(getContext())) {
            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            Intent intent = new Intent("customEvent");
            intent.putExtra("name", "closeDrawer");

            mLocalBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume so the title is correct after returning from another screen.
        getActivity().setTitle(R.string.login_frame);
    }
}
