/*
 * Edits a professional's public profile. It fills a form from a Bundle, which is either the
 * fragment arguments or one rebuilt from stored user preferences, and marks unsaved edits through
 * the host activity's checkBack flag. It then sends the form and an optional new photo to the
 * server in one request. Service-location state is kept in four places: the switch, the
 * serviceLocation field, the proAddresses list and a stored preference. An address fetch at view
 * creation and sticky EventBus events received while started keep these four in step. Saving needs
 * house calls or a service location; on success the returned profile is stored locally and the
 * host activity finishes.
 */
package com.priviro.services.home.settings.artist;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.AddressLoadedEvent;
import com.priviro.services.event.ProDetailsUpdatedEvent;
import com.priviro.services.event.UpdateServiceLocationEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Address;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ImageUtils;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.ProgressRequestBody;
import com.priviro.services.view.Switch;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

@RuntimePermissions
public class FragmentProfessionalProfileEdit extends Fragment {
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.next)
    Button save;
    @BindView(R.id.photo_box)
    RelativeLayout photo_box;
    @BindView(R.id.photo)
    CircleImageView photo;
    @BindView(R.id.photo_btn)
    Button photo_btn;
    @BindView(R.id.photo_progress)
    ProgressBar photo_progress;
    @BindView(R.id.policy)
    RadioGroup policyGroup;
    @BindView(R.id.base_box)
    RelativeLayout baseBox;
    @BindView(R.id.edit)
    EditText desc;
    @BindView(R.id.hasHouseCall)
    Switch hasHouseCall;
    /**
     * Its checked state is what updateDetails sends as service_location; prepareLayout sets it
     * from the Bundle and updateServiceLocation sets it when override is true.
     */
    @BindView(R.id.switch_hasServiceLocation)
    Switch hasServiceAddress;
    @BindView(R.id.edit_brandname)
    EditText edit_brandname;
    @BindView(R.id.edit_username)
    EditText username;
    @BindView(R.id.edit_services)
    Button edit_services;
    @BindView(R.id.editPhone)
    EditText contactEdit;
    @BindView(R.id.facebook)
    EditText facebook;
    @BindView(R.id.instagram)
    EditText instagram;
    @BindView(R.id.twitter)
    EditText twitter;
    @BindView(R.id.rules)
    EditText rules;
    /**
     * prepareLayout shows this with two decimals, but updateDetails sends back the raw trimmed
     * text without parsing it.
     */
    @BindView(R.id.housecall_surcharge)
    EditText surcharge;
    @BindView(R.id.policy_desc)
    TextView policyDesc;
    @BindView(R.id.surcharge_box)
    LinearLayout surcharge_box;
    @BindView(R.id.website)
    EditText website;
    @BindView(R.id.faqs)
    EditText faqs;
    @BindView(R.id.work_experience)
    EditText workExperience;
    @BindView(R.id.work_education)
    EditText education;
    @BindView(R.id.work_accolades)
    EditText accolades;
    @BindView(R.id.email)
    EditText email;
    /**
     * Shown only while the service-location switch is on (see toggleServiceLocation); a tap hands
     * the current address list to the address screen.
     */
    @BindView(R.id.btn_pro_info_update_service_location)
    Button updateServiceLocation;

    /**
     * Guards updateDetails against re-entry: set once an access token arrives, cleared in the
     * request callbacks while the fragment is still attached.
     */
    private boolean isLoading;
    /**
     * Local path of a newly picked image, set in onActivityResult; while null, no image part is
     * sent with the update.
     */
    private String newPhoto;
    /**
     * Read by onClickSave: with house calls off, saving is allowed only when this is true.
     */
    private boolean serviceLocation;
    /**
     * Created in onCreateView and then shared by loadAddresses (which appends fetched addresses),
     * the sticky-event receiver (which replaces the contents) and the address-screen launch (which
     * posts it).
     */
    private List<Address> proAddresses;

    /**
     * Request codes for startActivityForResult; onActivityResult returns early, without calling
     * super, for a successful result on either service-address code.
     */
    public static final int PHOTO_CODE = 8914;
    public static final int SERVICE_ADDRESS_CODE = 8912;
    public static final int SERVICE_BASE_ADDRESS_CODE = 8913;

    /**
     * Because the subscription is sticky, an event posted while this fragment was stopped is
     * delivered as soon as onStart registers it. The handler replaces the address list, then
     * forces the switch, the stored preference and the button to match: any address turns service
     * location on, and an empty list turns it off. Removing the sticky event afterwards stops it
     * from being applied again on the next onStart.
     */
    @Subscribe(sticky = true)
    public void receiveUpdateServiceLocationEvent(UpdateServiceLocationEvent event) {
        if (!Utility.isEmpty(event)) {
            Timber.d("Receive service event");
            proAddresses.clear();
            if (!Utility.isEmpty(event.addresses)) {
                Timber.d("Service event address: " + event.addresses.get(0).address);
                proAddresses.addAll(event.addresses);
                updateServiceLocation(true, true);
            } else {
                updateServiceLocation(false, true);
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * The Bundle becomes the fragment arguments; onCreateView uses it only if it holds a
     * "professional_username" key, and otherwise rebuilds one with prepareB.
     */
    public static FragmentProfessionalProfileEdit create(Bundle b) {
        FragmentProfessionalProfileEdit f = new FragmentProfessionalProfileEdit();
        f.setArguments(b);
        return f;
    }

    /**
     * The order matters here. checkBack is cleared first, prepareLayout fills the fields, and only
     * then does setListeners attach the change watchers, so the initial fill does not count as a
     * user edit.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActivity().setTitle(R.string.frame_title_edit_profile);
        setCheckBackDialogFlag(false);
        View root = inflater.inflate(R.layout.frame_professional_profile_edit_location, container, false);
        ButterKnife.bind(this, root);

        // The two strings are joined with a space and parsed as HTML; the LinkMovementMethod set
        // below makes any links in the result clickable.
        policyDesc.setText(Html.fromHtml(getString(R.string.service_cancellation_policy) + " " + getString(R.string.service_cancellation_policy_more)));
        AppSettings.prepareUrl(getActivity(), policyDesc);
        policyDesc.setMovementMethod(LinkMovementMethod.getInstance());

        // Each radio label's own text is used as a format string; the integer AppSettings.getPixel
        // returns for 8 fills its placeholder, and the result is parsed as HTML.
        int dp = (int) AppSettings.getPixel(getActivity(), 8);
        RadioButton flex = (RadioButton) root.findViewById(R.id.radio_flexible);
        RadioButton mod = (RadioButton) root.findViewById(R.id.radio_moderate);
        RadioButton stri = (RadioButton) root.findViewById(R.id.radio_strict);

        flex.setText(Html.fromHtml(String.format(flex.getText().toString(), dp + "")));
        mod.setText(Html.fromHtml(String.format(mod.getText().toString(), dp + "")));
        stri.setText(Html.fromHtml(String.format(stri.getText().toString(), dp + "")));

        View.OnClickListener policyClickListener = new Button.OnClickListener() {
            @Override
            public void onClick(View tmp) {
            }
        };
        flex.setOnClickListener(policyClickListener);
        mod.setOnClickListener(policyClickListener);
        stri.setOnClickListener(policyClickListener);

        rules.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && !Utility.isEmpty(rules.getText().toString())) {
                }
            }
        });

        getResources().getStringArray(R.array.service_cancellation_policy_desc_array);


        // The arguments are used only when present and holding "professional_username"; otherwise
        // the form is filled from stored preferences via prepareB, which can return null, and
        // prepareLayout then leaves the form untouched.
        final Bundle b;
        Bundle tmpB = getArguments();
        if (tmpB == null) {
            tmpB = prepareB();
        } else {
            if (!tmpB.containsKey("professional_username")) {
                tmpB = prepareB();
            }
        }
        b = tmpB;

        prepareLayout(b);

        // The list must exist before loadAddresses clears and appends to it, and before onStart
        // can deliver a sticky event that uses it.
        if (Utility.isEmpty(proAddresses)) {
            proAddresses = new ArrayList<>();
        }
        // Asynchronous: the fetched addresses update only the serviceLocation field (override
        // false), not the switch the user sees.
        loadAddresses(true);

        setListeners();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // EventBus subscriptions are only active between onStart() and onStop()
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @OnClick(R.id.photo_btn)
    public void onClickPhotoBtn() {
        // Goes through the generated dispatcher, which checks or requests the camera and storage
        // permissions before calling getPhoto.
        FragmentProfessionalProfileEditPermissionsDispatcher.getPhotoWithCheck(this);

    }

    @OnClick(R.id.hasHouseCall)
    public void onClickHasHousecall() {
        // Any toggle of house calls counts as an unsaved edit.
        setCheckBackDialogFlag(true);
    }

    @OnClick(R.id.switch_hasServiceLocation)
    public void onClickHasServiceAddress() {
        // The switch has already flipped when the click arrives, so its new state is stored in the
        // preference and decides the visibility of the update-location button.
        setCheckBackDialogFlag(true);
        updateServiceLocation(hasServiceAddress.isChecked(), true);
    }

    /**
     * The current address list is posted as a sticky AddressLoadedEvent before the address screen
     * starts, so that screen can pick it up. The fragment then changes the list only through
     * loadAddresses or a sticky UpdateServiceLocationEvent, because onActivityResult returns early
     * for this request code on success.
     */
    @OnClick(R.id.btn_pro_info_update_service_location)
    public void OnClickUpdateServiceLocation() {
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 35);

        EventBus.getDefault().postSticky(new AddressLoadedEvent(proAddresses));
        startActivityForResult(i, SERVICE_ADDRESS_CODE);
    }

    /**
     * Example: house calls off and serviceLocation false gives a toast and no request; if either
     * is true, updateDetails runs.
     */
    @OnClick(R.id.next)
    public void onClickSave() {
        AppSettings.closeKeyboard(getActivity());
        if (!hasHouseCall.isChecked() && !serviceLocation) {
            Toast.makeText(getActivity(), R.string.error_no_address_desc, Toast.LENGTH_SHORT).show();
        } else {
            updateDetails();
        }
    }

    /**
     * The access token is fetched first; only when it arrives is the loading state set and the
     * form sent. isLoading drops any further save while a request is in flight.
     */
    private void updateDetails() {
        if (!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    isLoading = true;
                    save.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);

                    // Every text field is trimmed before sending, so an empty field is sent as an
                    // empty string rather than left out.
                    String url = website.getText().toString().trim();

                    Map<String, String> params = new VaniHashMap<>();
                    params.put("username", username.getText().toString().trim());
                    params.put("brand_name", edit_brandname.getText().toString().trim());
                    params.put("email", email.getText().toString().trim());
                    params.put("website", url);
                    params.put("faqs", faqs.getText().toString().trim());
                    params.put("work_experience", workExperience.getText().toString().trim());
                    params.put("education", education.getText().toString().trim());
                    params.put("accolades", accolades.getText().toString().trim());
                    params.put("description", desc.getText().toString().trim());
                    params.put("service_location", hasServiceAddress.isChecked() ? "1" : "0");
                    try {
                        params.put("housecall_charges", surcharge.getText().toString().trim());
                    } catch (NumberFormatException exception) {
                        exception.printStackTrace();
                    }
                    if (facebook.getText().toString().trim().length() > 0) {
                        params.put("facebook", "https://www.facebook.com/" + facebook.getText().toString().trim());
                    } else {
                        params.put("facebook", "");
                    }
                    if (instagram.getText().toString().trim().length() > 0) {
                        params.put("instagram", "http://instagram.com/" + instagram.getText().toString().trim());
                    } else {
                        params.put("instagram", "");
                    }
                    if (twitter.getText().toString().trim().length() > 0) {
                        params.put("twitter", "https://twitter.com/" + twitter.getText().toString().trim());
                    } else {
                        params.put("twitter", "");
                    }
                    params.put("housecall", hasHouseCall.isChecked() ? "1" : "0");
                    params.put("service_rules", rules.getText().toString().trim());
                    // The radio buttons map to the values prepareLayout reads back: flexible 1440,
                    // moderate 4320, strict 0. If no button is checked, no lead_time_cancellation
                    // key is sent.
                    switch (policyGroup.getCheckedRadioButtonId()) {
                        case R.id.radio_flexible:
                            params.put("lead_time_cancellation", String.valueOf(1440));
                            break;
                        case R.id.radio_moderate:
                            params.put("lead_time_cancellation", String.valueOf(4320));
                            break;
                        case R.id.radio_strict:
                            params.put("lead_time_cancellation", String.valueOf(0));
                            break;
                    }
                    params.put("phone_no", contactEdit.getText().toString().trim());
                    // The fields are sent together with a "_method" value of "PUT" and the access
                    // token.
                    params.put("_method", "PUT");
                    params.put("access_token", accessToken);

                    // The photo goes as a ProgressRequestBody only when a new one was picked;
                    // otherwise the image argument is null.
                    ProgressRequestBody imagePart = null;
                    if (newPhoto != null) {
                        Timber.d("New Photo: " + newPhoto);
                        File image = new File(newPhoto);
                        imagePart = new ProgressRequestBody(image, new ProgressRequestBody.UploadCallbacks() {
                            @Override
                            public void onProgressUpdate(int percentage) {
                                // Progress callbacks can arrive after the user leaves the screen,
                                // so the bar is updated only while the fragment is attached.
                                if (newPhoto != null && isAdded()) {
                                    photo_progress.setProgress(percentage);
                                }
                            }

                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    }

                    getActivity().setProgressBarIndeterminateVisibility(true);
                    RestClient.get().updateProfessional(AppSettings.getCurrentProUserId(), params, imagePart).enqueue(new Callback<ResponseWrapper<Professional>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response) {
                            // View access is skipped once the fragment is detached. In every
                            // attached branch the loading state is reset at the end, so the save
                            // button comes back after an error.
                            if (isAdded()) {
                                if (!Utility.isEmpty(response)) {
                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        //Direct update pro object in shared prefs without refreshing/transferring
                                        Professional professional = response.body().getData();
                                        Timber.d(professional.toString());
                                        AppSettings.saveProfessionalUser(getActivity(), professional);

                                        Toast.makeText(getActivity(), R.string.save_success, Toast.LENGTH_SHORT).show();
                                        AppSettings.closeKeyboard(getActivity());
                                        EventBus.getDefault().postSticky(new ProDetailsUpdatedEvent());
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                    } else {
                                        Utility.displayErrors(getActivity(), response, true);
                                    }
                                } else {
                                    Utility.displayErrors(getActivity(), null, true);
                                }
                                isLoading = false;
                                save.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                                getActivity().setProgressBarIndeterminateVisibility(false);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
                            // A network or conversion failure shows the error and restores the
                            // save button, as a failed response does.
                            if (isAdded()) {
                                if (!Utility.isEmpty(t))
                                    t.printStackTrace();
                                Utility.displayErrors(getActivity(), null, t, false);
                                isLoading = false;
                                save.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                                getActivity().setProgressBarIndeterminateVisibility(false);
                            }
                        }
                    });
                }

                @Override
                public void failure(String msg) {

                }
            });
        }
    }

    /**
     * Only a WelcomeActivity host has the checkBack field; with any other host this does nothing.
     * It is set false when the view is created and true after every user edit.
     */
    private void setCheckBackDialogFlag(boolean isProhibited) {
        if (getActivity() instanceof WelcomeActivity) {
            ((WelcomeActivity) getActivity()).checkBack = isProhibited;
        }
    }

    /**
     * Builds a Professional from values stored in AppSettings.SPFUser, then copies the displayed
     * subset into a Bundle under the same keys prepareLayout reads. id, account id, name,
     * enabled_at, policy and country are read but not copied. If anything throws, the exception
     * goes to Crashlytics and null is returned.
     */
    public Bundle prepareB() {
        Bundle b = null;
        try {
            Professional pro = new Professional();
            // Rebuild the profile from the saved user preferences
            pro.setId(AppSettings.SPFUser.getValue("professional_id", ""));
            pro.setUserImg(AppSettings.SPFUser.getValue("professional_image", ""));
            pro.accountId = AppSettings.SPFUser.getValue("user_id", "");
            pro.name = AppSettings.SPFUser.getValue("first_name", "");
            // The last name is appended with a space only if it is non-empty: first "Sam", last ""
            // gives "Sam".
            if (!Utility.isEmpty(AppSettings.SPFUser.getValue("last_name", ""))) {
                pro.name += " " + AppSettings.SPFUser.getValue("last_name", "");
            }

            pro.username = AppSettings.SPFUser.getValue("professional_username", "");
            pro.brandname = AppSettings.SPFUser.getValue("professional_brandname", "");
            pro.enabled_at = AppSettings.SPFUser.getValue("professional_enabled_at", "");
            pro.desc = AppSettings.SPFUser.getValue("professional_description", "");
            pro.serviceRules = AppSettings.SPFUser.getValue("professional_service_rules", "");
            int policyMinutes = AppSettings.SPFUser.getValue("professional_lead_time_cancellation", 0);
            pro.leadTimeCancellationPolicy = policyMinutes;
            // pro.policy is set from the stored value: 1440 gives 2, 4320 gives 1, and anything
            // else, including the default 0, gives 0.
            if (1440 == policyMinutes) {
                pro.policy = 2;
            } else if (4320 == policyMinutes) {
                pro.policy = 1;
            } else {
                pro.policy = 0;
            }
            pro.houseCall = AppSettings.SPFUser.getValue("professional_housecall", false);
            pro.facebook = AppSettings.SPFUser.getValue("professional_facebook", "");
            pro.instagram = AppSettings.SPFUser.getValue("professional_instagram", "");
            pro.twitter = AppSettings.SPFUser.getValue("professional_twitter", "");
            pro.mobileNo = AppSettings.SPFUser.getValue("professional_phone_no", "");
            pro.website = AppSettings.SPFUser.getValue("professional_website", "");
            pro.email = AppSettings.SPFUser.getValue("professional_email", "");
            pro.faqs = AppSettings.SPFUser.getValue("professional_faqs", "");
            pro.workExperience = AppSettings.SPFUser.getValue("professional_work_experience", "");
            pro.education = AppSettings.SPFUser.getValue("professional_education", "");
            pro.accolades = AppSettings.SPFUser.getValue("professional_accolades", "");
            pro.housecall_surcharge = AppSettings.SPFUser.getValue("professional_housecall_charges", 0D);
            pro.serviceLocation = AppSettings.SPFUser.getValue("professional_service_location", false);
            pro.country = AppSettings.SPFUser.getValue("professional_country", "");


            b = new Bundle();
            b.putString("professional_image", pro.getUserImg());
            b.putString("professional_username", pro.username);
            b.putString("professional_brandname", pro.brandname);
            b.putString("professional_description", pro.desc);
            b.putString("professional_phone_no", pro.mobileNo);
            b.putString("professional_service_rules", pro.serviceRules);
            b.putInt("professional_lead_time_cancellation", pro.leadTimeCancellationPolicy);
            b.putString("professional_email", pro.email);
            b.putString("professional_faqs", pro.faqs);
            b.putString("professional_work_experience", pro.workExperience);
            b.putString("professional_education", pro.education);
            b.putString("professional_accolades", pro.accolades);
            b.putString("professional_website", pro.website);
            b.putBoolean("professional_housecall", pro.houseCall);
            b.putDouble("professional_housecall_charges", pro.housecall_surcharge);
            b.putBoolean("professional_service_location", pro.serviceLocation);
            b.putString("professional_facebook", pro.facebook);
            b.putString("professional_instagram", pro.instagram);
            b.putString("professional_twitter", pro.twitter);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return b;
    }

    /**
     * A null Bundle leaves every field at its layout default. Each value is read with a default,
     * except accolades, which has none.
     */
    public void prepareLayout(Bundle b) {
        if (b != null) {
            // Glide loads the stored image URL into the circular view, showing the placeholder
            // until it loads; dontAnimate skips the fade-in.
            Glide.with(getActivity())
                    .load(b.getString("professional_image", ""))
                    .placeholder(R.drawable.ic_nav_profile_placeholder)
                    .dontAnimate()
                    .into(photo);
            // The same fixed prefixes that updateDetails prepends are stripped, so the field shows
            // only the handle.
            facebook.setText(b.getString("professional_facebook", "").replace("https://www.facebook.com/", ""));
            instagram.setText(b.getString("professional_instagram", "").replace("http://instagram.com/", ""));
            twitter.setText(b.getString("professional_twitter", "").replace("https://twitter.com/", ""));
            hasHouseCall.setChecked(b.getBoolean("professional_housecall"));

            username.setText(b.getString("professional_username", ""));
            edit_brandname.setText(b.getString("professional_brandname", ""));
            desc.setText(b.getString("professional_description", ""));
            contactEdit.setText(b.getString("professional_phone_no", ""));
            email.setText(b.getString("professional_email", ""));
            website.setText(b.getString("professional_website", ""));
            faqs.setText(b.getString("professional_faqs", ""));
            workExperience.setText(b.getString("professional_work_experience", ""));
            education.setText(b.getString("professional_education", ""));
            accolades.setText(b.getString("professional_accolades"));
            // Locale.US keeps the decimal point a dot on every device; for example 15.5 is shown
            // as "15.50" and the default 0 as "0.00".
            surcharge.setText(String.format(Locale.US, "%.2f", b.getDouble("professional_housecall_charges", 0D)));
            hasServiceAddress.setChecked(b.getBoolean("professional_service_location", false));
            // The update-location button is shown or hidden to match the switch state just
            // restored.
            toggleServiceLocation(hasServiceAddress.isChecked());


            final String getRules = b.getString("professional_service_rules", "");
            final int getPolicyMinutes = b.getInt("professional_lead_time_cancellation", 0);
            Timber.d("Policy minutes: " + getPolicyMinutes);
            // Only 1440, 4320 and 0 check a button; any other stored value leaves the policy group
            // unchecked.
            switch (getPolicyMinutes) {
                case 1440:
                    policyGroup.check(R.id.radio_flexible);
                    break;
                case 4320:
                    policyGroup.check(R.id.radio_moderate);
                    break;
                case 0:
                    policyGroup.check(R.id.radio_strict);
                    break;
            }

            rules.setText(getRules.trim());
        }
    }

    /**
     * Every editable field and the policy group mark the form as edited on any change. This runs
     * after prepareLayout, so the programmatic fill does not trip the flag.
     */
    private void setListeners() {
        edit_brandname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCheckBackDialogFlag(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        facebook.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCheckBackDialogFlag(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        instagram.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCheckBackDialogFlag(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        twitter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCheckBackDialogFlag(true);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCheckBackDialogFlag(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCheckBackDialogFlag(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCheckBackDialogFlag(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCheckBackDialogFlag(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        website.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCheckBackDialogFlag(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        faqs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCheckBackDialogFlag(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        workExperience.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCheckBackDialogFlag(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        education.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCheckBackDialogFlag(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        accolades.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCheckBackDialogFlag(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        surcharge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCheckBackDialogFlag(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        rules.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setCheckBackDialogFlag(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A change of cancellation policy also counts as an unsaved edit.
        policyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                setCheckBackDialogFlag(true);
            }
        });
    }

    /**
     * Request 1 takes the path held in ImageUtils.mCurrentPhotoPath. Request 2 resolves the
     * returned content Uri to a file path. Either way the path becomes newPhoto and a bitmap,
     * scaled with 400 as the size argument, is shown once ready.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            newPhoto = ImageUtils.mCurrentPhotoPath;
            AppSettings.loadScaleBitmap(newPhoto, 400, new AppSettings.ScaleBitmapCompletion() {
                @Override
                public void onScaleBitmapCompletion(Bitmap bitmap) {
                    // The scaled bitmap arrives through a callback, so it is set only while the
                    // fragment is still attached.
                    if (isAdded()) {
                        photo.setImageBitmap(bitmap);
                    }
                }
            });
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // A missing Intent or Uri leaves newPhoto and the shown photo unchanged.
            if (!Utility.isEmpty(data)) {
                Uri uri = data.getData();
                if (!Utility.isEmpty(uri)) {
                    newPhoto = ImageUtils.getRealPathFromUri(getActivity(), uri);
                    AppSettings.loadScaleBitmap(newPhoto, 400, new AppSettings.ScaleBitmapCompletion() {
                        @Override
                        public void onScaleBitmapCompletion(Bitmap bitmap) {
                            if (isAdded()) {
                                photo.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        } else if (resultCode == Activity.RESULT_OK && (requestCode == SERVICE_ADDRESS_CODE || requestCode == SERVICE_BASE_ADDRESS_CODE)) {
            // A successful service-address result is consumed here without calling super; address
            // changes arrive by the sticky event instead.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * With override false only the field changes, which is how loadAddresses updates it. With
     * override true the switch, the stored "professional_service_location" preference and the
     * button visibility are all brought in line with the new value.
     */
    public void updateServiceLocation(boolean serviceLocation, boolean override) {
        this.serviceLocation = serviceLocation;
        if (override) {
            hasServiceAddress.setChecked(serviceLocation);
            AppSettings.SPFUser.putValue("professional_service_location", serviceLocation);
            toggleServiceLocation(serviceLocation);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The delete action is reported as handled and does nothing else.
        if (id == R.id.action_delete) {

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleServiceLocation(boolean toDisplay) {
        if (toDisplay) {
            updateServiceLocation.setVisibility(View.VISIBLE);
        } else {
            updateServiceLocation.setVisibility(View.GONE);
        }
    }

    /**
     * With toClear true the list is emptied before the fetch, so fetched addresses replace rather
     * than add to it. An empty or missing result leaves serviceLocation as it was.
     */
    public void loadAddresses(boolean toClear) {
        if (toClear) {
            proAddresses.clear();
        }
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getUserAddresses(accessToken, null, AppSettings.getCurrentProUserId(), null).enqueue(new Callback<ResponseWrapper<List<Address>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Address>>> call, Response<ResponseWrapper<List<Address>>> response) {
                        // A null response or body and a non-success response each surface through
                        // Utility.displayErrors.
                        if (!Utility.isEmpty(response) && !Utility.isEmpty(response.body())) {
                            if (response.isSuccessful()) {
                                List<Address> addresses = response.body().getData();
                                if (!Utility.isEmpty(addresses)) {
                                    proAddresses.addAll(addresses);
                                    if (!Utility.isEmpty(proAddresses)) {
                                        updateServiceLocation(true, false);
                                    } else {
                                        updateServiceLocation(false, false);
                                    }
                                }
                            } else {
                                Utility.displayErrors(getActivity(), response, true);
                            }
                        } else {
                            Utility.displayErrors(getActivity(), null, true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Address>>> call, Throwable t) {
                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                        Utility.displayErrors(getActivity(), null, t, false);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                // The token failure message is wrapped in a Throwable so it can go through the
                // same error display as network failures.
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Called by the generated dispatcher once camera and storage permissions are granted, never
     * directly from this class, hence the unused suppression.
     */
    @SuppressWarnings("unused")
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void getPhoto() {
        ImageUtils.selectImage(getActivity());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Without this forwarding, a grant given in the system dialog would never trigger
        // getPhoto.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // NOTE: delegate the permission handling to generated method
        FragmentProfessionalProfileEditPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
