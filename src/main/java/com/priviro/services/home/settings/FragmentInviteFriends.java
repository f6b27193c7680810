/*
 * Shows the user's referral code and a server-supplied invite offer, and lets the user copy the
 * code, share it through the system share sheet, or open the program terms. When the view is
 * created, the code is filled at once from stored user settings. An access token and then the
 * invite details are fetched asynchronously, and only when that response arrives are the message,
 * the image and inviteInfo set. Sharing depends on inviteInfo, so the share button does nothing
 * until the fetch succeeds. An "open_sharer" argument makes the share sheet open automatically
 * right after a successful fetch.
 */
package com.priviro.services.home.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.InviteInfo;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentInviteFriends extends Fragment {

    @BindView(R.id.code)
    TextView inviteCode;
    @BindView(R.id.invite_message)
    TextView inviteMessage;
    @BindView(R.id.invite_cat)
    ImageView inviteCat;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Set from the fragment arguments and read in the fetch callback, so the share sheet can open
     * once inviteInfo is available.
     */
    private boolean openSharer;

    /**
     * Null until the invite request succeeds, and openDeafaultShare returns early while it is
     * still null.
     */
    private InviteInfo inviteInfo;

    public FragmentInviteFriends() {

    }

    /**
     * The bundle becomes the fragment arguments. If it holds the key "open_sharer", with any
     * value, the share sheet opens after loading.
     */
    static public Fragment create(Bundle data) {
        FragmentInviteFriends fragment = new FragmentInviteFriends();
        fragment.setArguments(data);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.invite_friends_layout, container, false);
        ButterKnife.bind(this, view);


        // The code appears immediately from saved settings, or as an empty string if none is
        // stored, without waiting for the network request.
        inviteCode.setText(AppSettings.SPFUser.getValue("referral_code", ""));

        getInviteInfo();

        // Only the presence of the key matters. getArguments() is used without a null check, so
        // the fragment needs arguments set, as create does.
        if (getArguments().containsKey("open_sharer"))
            openSharer = true;

        return view;
    }

    /**
     * Runs two asynchronous steps: get a token, then call the invite endpoint with it. Every
     * failure path hides the progress bar itself, while the success path leaves that to the image
     * load listener.
     */
    private void getInviteInfo() {
        progressBar.setVisibility(View.VISIBLE);
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getInviteInfo(accessToken).enqueue(new Callback<ResponseWrapper<InviteInfo>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<InviteInfo>> call, Response<ResponseWrapper<InviteInfo>> response) {
                        // The response can arrive after the fragment has been detached, and
                        // without this check getString and getContext would run with no host.
                        if (!isAdded())
                            return;
                        // A missing response, an unsuccessful status or an empty body all count as
                        // failure and go to the shared error display.
                        if (Utility.isEmpty(response) || !response.isSuccessful() || Utility.isEmpty(response.body())) {
                            progressBar.setVisibility(View.GONE);
                            Utility.displayErrors(getContext(), response, true);
                            return;
                        }
                        inviteInfo = response.body().getData();
                        // The string template takes the referee amount first and the referrer
                        // amount second.
                        inviteMessage.setText(getString(R.string.invite_incentive, inviteInfo.refereeGistCreditsAmountDisplay, inviteInfo.referrerGiftCreditsAmountDisplay));

                        // The progress bar stays visible until the referrer image has loaded or failed
                        Glide.with(getContext()).load(inviteInfo.imageReferrer).listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                                       boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                // Returning false keeps Glide's default failure handling after the
                                // bar is hidden.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                           boolean isFromMemoryCache, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                // Returning false lets Glide place the drawable into inviteCat
                                // itself.
                                return false;
                            }
                        }).crossFade().into(inviteCat);

                        // Reached only after inviteInfo has been assigned above, so the share call
                        // gets past its null check.
                        if (openSharer) {
                            openDeafaultShare();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<InviteInfo>> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Utility.displayErrors(getContext(), null, t, true);
                    }
                });
            }

            @Override
            public void failure(String error) {
                // The token error text is wrapped in a Throwable so it can go through the same
                // error display as a network failure.
                Throwable t = new Throwable((error));
                progressBar.setVisibility(View.GONE);
                Utility.displayErrors(getContext(), null, t, true);
            }
        });
    }

    @OnClick(R.id.code)
    public void copyToClipboard() {
        // Copies whatever the code view currently shows, which is an empty string if no code was
        // stored.
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("referral_code", inviteCode.getText().toString());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getContext(), getString(R.string.invite_code_copied), Toast.LENGTH_LONG).show();
    }

    @OnClick(R.id.share_button)
    public void openDeafaultShare() {
        if (inviteInfo == null)
            return;
        // The event is tracked only when inviteInfo is present, because of the early return above.
        Utility.sendEventTracking(getActivity(), "Referral - Share Code Clicked");

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");

        String url = AppSettings.SPFUser.getValue("web_referral_url", "");
        // The shared text combines the referee amount, the displayed code and the stored web
        // referral URL, which is empty if none was saved.
        String sharingContent = getString(R.string.invite_message,
                inviteInfo.refereeGistCreditsAmountDisplay, inviteCode.getText().toString(), url);

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        sendIntent.putExtra(Intent.EXTRA_TEXT, sharingContent);
        startActivity(Intent.createChooser(sendIntent, "Share Via"));
    }

    @OnClick(R.id.tos)
    void onTosClick() {
        Intent intent = new Intent(getActivity(), WelcomeActivity.class);
        // WelcomeActivity receives a "type" value of 22 and the terms page address under the "url"
        // extra.
        intent.putExtra("type", 22);
        intent.putExtra("url", "https://www.app-vendor.example/referral-program-terms?min=1");
        startActivity(intent);
    }

}
