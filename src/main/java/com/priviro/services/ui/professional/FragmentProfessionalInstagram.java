/*
 * Links the current professional's Instagram account by running the connect flow in an embedded
 * WebView and passing the resulting code to the backend. Tapping bind installs a WebViewClient
 * that inspects each page start. A callback URL carrying a code hides the web view and calls
 * bindInstagram. A failure callback, or any address outside the listed prefixes, hides the web
 * view without binding. The arguments decide whether skip is shown and where gotoNext goes. In
 * intro mode it moves on to the photos fragment on the back stack; otherwise it finishes the
 * activity.
 */
package com.priviro.services.ui.professional;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.settings.artist.FragmentProfessionalPhotos;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.User;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentProfessionalInstagram extends Fragment {

    private static final String CONNECT_INSTAGRAM_URL = "connect/instagram/";
    private static final String CALLBACK = "callback";

    Button skip, bind;
    ProgressBar progress, loadProgress;
    RelativeLayout emptyState;
    WebView webView;
    TextView loginVerification;
    /**
     * Set only from the success callback URL; bindInstagram does nothing while it is null.
     */
    String instagramCode;

    boolean isIntro, hideSkip;
    WebViewClient client;

    public static FragmentProfessionalInstagram create(Bundle b) {
        FragmentProfessionalInstagram fragment = new FragmentProfessionalInstagram();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // setStatusBarColor exists only from Lollipop onward, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isAdded()) {
            int primaryPinkTintColor = ContextCompat.getColor(getActivity(), R.color.primaryPinkDark);
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(primaryPinkTintColor);
        }

        Bundle b = getArguments();
        if (b != null) {
            hideSkip = b.getBoolean("hideSkip", false);
            // With arguments, isIntro is the inverse of hideSkip. Without arguments both are
            // false, so skip is shown and gotoNext finishes the activity.
            isIntro = !b.getBoolean("hideSkip", false);
        }
        else {
            hideSkip = false;
            isIntro = false;
        }

        getActivity().setTitle(R.string.connect_instagram);

        View root = inflater.inflate(R.layout.frame_professional_instagram, container, false);
        emptyState = (RelativeLayout) root.findViewById(R.id.rl_instagram_connect);
        loginVerification = (TextView) root.findViewById(R.id.textv_instagram_login_verification);
        webView = (WebView) root.findViewById(R.id.webView);

        // Cookies, cache, history and form data are cleared so the web view starts with no session
        // or saved input from an earlier connect.
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies was added in Lollipop; older versions need the deprecated
        // removeAllCookie.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            cookieManager.removeAllCookies(null);
        else
            cookieManager.removeAllCookie();

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearFormData();
        webView.getSettings().setSaveFormData(false);

        TextView image = (TextView) root.findViewById(R.id.image);
        image.setTypeface(AppSettings.getTypeFace(getActivity()));

        progress = (ProgressBar) root.findViewById(R.id.progress);
        loadProgress = (ProgressBar) root.findViewById(R.id.loadProgress);
        skip = (Button) root.findViewById(R.id.skip);
        if (hideSkip)
            skip.setVisibility(View.GONE);
        else {
            skip.setVisibility(View.VISIBLE);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoNext();
                }
            });
        }

        bind = (Button) root.findViewById(R.id.bind);
        bind.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void onClick(View v) {
                // A new client is built on every tap; it replaces the previous one through
                // setWebViewClient.
                client = new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        loadProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        loadProgress.setVisibility(View.VISIBLE);

                        // Logs only the part before '?', so query values such as the returned code
                        // stay out of the log.
                        Log.v("URL", "URL: " + (url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url));
                        String successUrl = "https://api.salon-app.example/connect/instagram/callback?code=";
                        String failUrl = "https://api.salon-app.example/connect/instagram/callback?error_reason=";

                        // The app's own login page shows the verification message instead of the
                        // empty state, and URL checking stops here.
                        if (url.startsWith(AppSettings.API_BASE_URL + "login")) {
                            loginVerification.setVisibility(View.VISIBLE);
                            emptyState.setVisibility(View.GONE);
                        }
                        else {
                            loginVerification.setVisibility(View.GONE);
                            emptyState.setVisibility(View.VISIBLE);

                            if (url.startsWith(successUrl)) {
                                // Everything after the "code=" prefix becomes the code. For
                                // example, "...callback?code=abc123" yields "abc123".
                                instagramCode = url.substring(successUrl.length());

                                // Stops the web view and blanks it before binding, so the callback
                                // page is never shown. The return skips the superclass call.
                                webView.stopLoading();
                                webView.loadUrl("about:blank");
                                webView.clearCache(false);
                                webView.clearHistory();
                                webView.setVisibility(View.GONE);
                                loadProgress.setVisibility(View.GONE);

                                Timber.d("Successfully gotten code");
                                bindInstagram();
                                return;
                            }
                            // about:blank is on the allowed list, so the teardown's own blank page
                            // is not caught by this check again.
                            if (url.startsWith(failUrl) ||
                                    (!url.startsWith("https://api.salon-app.example/connect/instagram/")
                                            && !url.startsWith("https://api.salon-app.example/connect/instagram/")
                                            && !url.startsWith("https://api.instagram.com/")
                                            && !url.startsWith("https://instagram.com/")
                                            && !url.startsWith("https://www.instagram.com/")
                                            && !url.startsWith("http://instagram.com/")
                                            && !url.startsWith("about:blank"))) {
                                Log.v("URL OFF", "URL OFF");
                                webView.stopLoading();
                                webView.loadUrl("about:blank");
                                webView.clearCache(false);
                                webView.clearHistory();
                                webView.setVisibility(View.GONE);
                                loadProgress.setVisibility(View.GONE);
                                return;
                            }
                        }
                        // Only pages that passed every check reach the default handling.
                        super.onPageStarted(view, url, favicon);
                    }
                };
                // JavaScript is turned on only once the user starts the flow, just before the
                // connect page loads.
                webView.setVisibility(View.VISIBLE);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl("https://api.salon-app.example/connect/instagram/");
                webView.setWebViewClient(client);

            }
        });

        return root;
    }

    /**
     * Closes the keyboard first. In intro mode it swaps in the photos fragment under the "next"
     * back-stack entry; otherwise it finishes the activity.
     */
    public void gotoNext() {
        AppSettings.closeKeyboard(getActivity());
        if (isIntro)
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, FragmentProfessionalPhotos.create(true))
                    .addToBackStack("next")
                    .commit();
        else
            getActivity().finish();
    }

    /**
     * Sends the captured code for the current user after getting an access token. While the
     * request runs, progress replaces bind and skip.
     */
    public void bindInstagram() {
        if (instagramCode != null) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    progress.setVisibility(View.VISIBLE);
                    bind.setVisibility(View.GONE);
                    skip.setVisibility(View.GONE);
                    RestClient.get().linkInstagram(AppSettings.getCurrentUserId(), accessToken, instagramCode)
                            .enqueue(new Callback<ResponseWrapper<User>>() {
                                @Override
                                public void onResponse(Call<ResponseWrapper<User>> call, final Response<ResponseWrapper<User>> response) {
                                    if (isAdded()) {
                                        if (!Utility.isEmpty(response)) {
                                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                                Toast.makeText(getActivity(), R.string.instagram_success, Toast.LENGTH_SHORT).show();
                                                gotoNext();
                                                // On success the method returns before the buttons
                                                // are restored, because gotoNext has already moved
                                                // away from this screen.
                                                return;
                                            }
                                            else
                                                Utility.displayErrors(getActivity(), response, true);
                                        }
                                        else
                                            Utility.displayErrors(getActivity(), null, true);

                                        // After any error the buttons come back so the user can
                                        // retry or skip; skip is shown here whatever hideSkip was.
                                        progress.setVisibility(View.GONE);
                                        bind.setVisibility(View.VISIBLE);
                                        skip.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<User>> call, Throwable t) {

                                    if (isAdded()) {
                                        if (!Utility.isEmpty(t)) {
                                            t.printStackTrace();
                                        }
                                        Utility.displayErrors(getActivity(), null, t, false);

                                        progress.setVisibility(View.GONE);
                                        bind.setVisibility(View.VISIBLE);
                                        skip.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                }

                @Override
                public void failure(String msg) {

                    // Token failure happens before the buttons are hidden, so only the error is
                    // shown.
                    Throwable t = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, t, true);
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The add action is consumed without doing anything.
        if (item.getItemId() == R.id.action_add) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
