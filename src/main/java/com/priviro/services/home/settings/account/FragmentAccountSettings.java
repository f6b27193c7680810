/*
 * The form is prefilled from the stored user values in AppSettings.SPFUser. Tapping the photo or
 * the change-photo control goes through the generated permissions dispatcher, which runs getPhoto
 * once permissions are granted. That opens the camera or gallery picker through ImageUtils.
 * onActivityResult turns the returned image into a file path held in newPhoto and previews it.
 * saveAccount validates the names, fetches an access token and sends a single updateUser request,
 * including the photo part only when newPhoto is set. On success it stores the returned account
 * and broadcasts the change before finishing. isLoading and setLoading keep a second save from
 * starting while one is in flight.
 */
package com.priviro.services.home.settings.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.UserDetailsUpdatedEvent;
import com.priviro.services.model.Account;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ImageUtils;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.ProgressRequestBody;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Edit account (the settings' "Edit account", WelcomeActivity type 7): the user's photo, first and
 * last name. A new photo is taken with the camera or picked from the gallery (which needs the camera and
 * storage permissions) and goes up with the names when saved; the screen then closes with RESULT_OK.
 */
@RuntimePermissions
public class FragmentAccountSettings extends Fragment {

    /**
     * Bound in onCreateView; none of these fields is valid before the view exists.
     */
    ImageView photo;
    EditText firstName;
    EditText lastName;
    Button save;
    ProgressBar progress;

    /** The path of the new photo, null while the photo is unchanged. */
    String newPhoto;
    /**
     * True from the moment save starts until the response, network failure or token failure resets
     * it through setLoading(false).
     */
    boolean isLoading;

    public static FragmentAccountSettings create(Bundle b) {
        FragmentAccountSettings fragment = new FragmentAccountSettings();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set on the host activity each time the view is created.
        getActivity().setTitle(R.string.account_settings_title);

        View root = inflater.inflate(R.layout.frame_account_settings, container, false);

        photo = (ImageView) root.findViewById(R.id.account_settings_photo);
        firstName = (EditText) root.findViewById(R.id.account_settings_first_name);
        lastName = (EditText) root.findViewById(R.id.account_settings_last_name);
        save = (Button) root.findViewById(R.id.account_settings_save);
        progress = (ProgressBar) root.findViewById(R.id.account_settings_progress);

        // Missing stored values default to the empty string, which leaves the fields blank.
        firstName.setText(AppSettings.SPFUser.getValue("first_name", ""));
        lastName.setText(AppSettings.SPFUser.getValue("last_name", ""));
        // An empty stored image URL is skipped by showPhoto, so the layout's own image stays in
        // place.
        showPhoto(AppSettings.SPFUser.getValue("user_image", ""));

        View.OnClickListener changePhoto = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The generated dispatcher calls getPhoto directly when the permissions are
                // already held, and otherwise requests them first.
                FragmentAccountSettingsPermissionsDispatcher.getPhotoWithCheck(FragmentAccountSettings.this);
            }
        };
        photo.setOnClickListener(changePhoto);
        root.findViewById(R.id.account_settings_change_photo).setOnClickListener(changePhoto);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAccount();
            }
        });

        return root;
    }

    /**
     * The parameter takes an Object so that both a stored URL string and a picked File can be
     * loaded. Glide shows the placeholder while loading, then center-crops the image into a
     * circle.
     */
    private void showPhoto(Object source) {
        if (Utility.isEmpty(source)) {
            return;
        }
        Glide.with(this)
                .load(source)
                .placeholder(R.drawable.review_cat)
                .centerCrop()
                .transform(new CircleTransform(getContext()))
                .into(photo);
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void getPhoto() {
        ImageUtils.selectImage(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant result to the dispatcher, which calls getPhoto if every requested
        // permission was granted.
        FragmentAccountSettingsPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result changes newPhoto. A camera result takes the path ImageUtils
        // recorded for the capture, and a gallery result resolves the returned Uri to a file path.
        // A cancelled pick keeps any earlier choice.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ImageUtils.REQUEST_CAMERA) {
                newPhoto = ImageUtils.mCurrentPhotoPath;
            } else if (requestCode == ImageUtils.REQUEST_GALLERY && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    newPhoto = ImageUtils.getRealPathFromUri(getActivity(), uri);
                }
            }
            // isAdded is checked first because Glide.with(this) needs an attached fragment.
            if (newPhoto != null && isAdded()) {
                showPhoto(new File(newPhoto));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void saveAccount() {
        if (isLoading) {
            return;
        }
        final String first = firstName.getText().toString().trim();
        final String last = lastName.getText().toString().trim();
        // Only the first name is required. Both names are trimmed, so input made only of spaces
        // counts as empty, while an empty last name is sent as "".
        if (first.length() == 0) {
            firstName.setError(getString(R.string.account_settings_first_name_required));
            return;
        }

        AppSettings.closeKeyboard(getActivity());
        // Loading starts before the token fetch, so the button stays hidden during both the token
        // request and the update request.
        setLoading(true);

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                Map<String, String> params = new VaniHashMap<>();
                params.put("first_name", first);
                params.put("last_name", last);
                // The request is marked as a PUT through the _method form field.
                params.put("_method", "PUT");
                params.put("access_token", accessToken);

                ProgressRequestBody imagePart = null;
                // Without a new photo the image part stays null and only the names are sent.
                if (newPhoto != null) {
                    imagePart = new ProgressRequestBody(new File(newPhoto), new ProgressRequestBody.UploadCallbacks() {
                        @Override
                        public void onProgressUpdate(int percentage) {
                            // Upload progress is only logged; the error and finish callbacks take
                            // no action.
                            Timber.d("Photo upload: " + percentage + "%");
                        }

                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                }

                RestClient.get().updateUser(AppSettings.getCurrentUserId(), params, imagePart)
                        .enqueue(new Callback<ResponseWrapper<Account>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<Account>> call, Response<ResponseWrapper<Account>> response) {
                                // The response can arrive after the user has left the screen, so
                                // nothing touches the views or the activity unless the fragment is
                                // still added.
                                if (!isAdded()) {
                                    return;
                                }
                                setLoading(false);
                                // Success requires an HTTP success code and a non-empty body. The
                                // returned account replaces the stored user, and the event is
                                // posted sticky so subscribers that register later still receive
                                // it.
                                if (response != null && response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    AppSettings.saveUser(getActivity(), response.body().getData());
                                    EventBus.getDefault().postSticky(new UserDetailsUpdatedEvent());
                                    Toast.makeText(getActivity(), R.string.account_settings_saved, Toast.LENGTH_SHORT).show();
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                } else {
                                    // Covers both error codes and successful calls with an empty
                                    // body.
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<Account>> call, Throwable t) {
                                if (!isAdded()) {
                                    return;
                                }
                                setLoading(false);
                                Utility.displayErrors(getActivity(), null, t, true);
                            }
                        });
            }

            @Override
            public void failure(String msg) {
                // A token failure also clears the loading state, so the user can tap save again.
                setLoading(false);
                Utility.displayErrors(getActivity(), null, new Throwable(msg), true);
            }
        });
    }

    /**
     * The save button and the progress bar swap places, so only one of them is visible at a time.
     */
    private void setLoading(boolean loading) {
        isLoading = loading;
        save.setVisibility(loading ? View.GONE : View.VISIBLE);
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
