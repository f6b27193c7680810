/*
 * Builds a settings screen as a ListView of SettingsItem rows. When the "legal" argument is set,
 * the rows link to legal documents. Otherwise loadSettingsList fills them from saved preferences,
 * so admin, professional, account, help, rating and logout sections appear or stay hidden
 * depending on who is signed in. Each row carries an integer type, and the one item-click listener
 * branches on that type to open a web page, launch WelcomeActivity with a screen code, show a
 * dialog or log out. Sticky EventBus events received between onStart and onStop, and some activity
 * results, reload the professional profile and rebuild the rows. The list and adapter are created
 * in onCreateView, and every rebuild path relies on them existing.
 */
package com.priviro.services.home.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.priviro.services.AppSettings;
import com.priviro.services.ProfileLoadResponse;
import com.priviro.services.R;
import com.priviro.services.background.GcmIntentService;
import com.priviro.services.event.RefreshSettingsPageItemsEvent;
import com.priviro.services.event.UserDetailsUpdatedEvent;
import com.priviro.services.event.UserLoginEventSettings;
import com.priviro.services.home.customer.HomeActivity;
import com.priviro.services.home.settings.admin.SearchActivity;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Account;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.ErrorObject;
import com.priviro.services.model.Oauth;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.SettingsItem;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.FileUtils;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.ImageUtils;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.PriviroDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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
public class FragmentSettings extends Fragment{

    /**
     * Request code used when the edit-account screen is started for a result.
     */
    public static final int TYPE_ACCOUNT = 232;

    /**
     * Page opened by the HELP CHAT row through a plain ACTION_VIEW intent.
     */
    private static final String PRIVIRO_FACEBOOK_URL = "http://m.me/examplepage";

    private static final String HELPSCOUT_URL = "https://support.beautyapp.example/";

    /**
     * Wraps the same ArrayList held in list, so every change made to list must be followed by
     * notifyDataSetChanged before the ListView shows it.
     */
    SettingsAdapter adapter;
    ListView listView;
    /**
     * Rows in display order, headers included; a click position indexes straight into this list,
     * so the order in which loadSettingsList adds rows decides what each position does.
     */
    ArrayList<SettingsItem> list;
    /**
     * Read from the "legal" argument in onCreateView; when true, loadSettingsList builds only the
     * legal-documents page.
     */
    boolean isLegal;
    /**
     * Cached from the "professional_registered" preference by loadSettingsList and loadProProfile;
     * while false, the NRIC validation row is added to the professional section.
     */
    private boolean proRegistered;

    /**
     * Legal pages opened by row types 3001 to 3006, one constant per row.
     */
    private static final String TOS_URL = "https://www.beautyapp.example/terms-of-service?min=1";
    private static final String PRIVACY_URL = "https://www.beautyapp.example/privacy-policy?min=1";
    private static final String CANCELLATION_URL = "https://www.beautyapp.example/cancellation-policies?min=1";
    private static final String REFUND_URL = "https://www.beautyapp.example/client-refund-policy?min=1";
    private static final String TRUST_URL = "https://www.beautyapp.example/trust-and-safety-promise?min=1";
    private static final String GUIDELINES_URL = "https://www.beautyapp.example/service-guidelines-and-standards?min=1";

    /**
     * Builds the fragment with the given arguments; onCreateView reads only the "legal" boolean
     * from them, and a null bundle leaves the main settings page.
     */
    public static FragmentSettings create(Bundle b) {
        FragmentSettings fragment = new FragmentSettings();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Because the subscription is sticky, an event posted while this fragment was stopped is
     * delivered as soon as onStart registers it again.
     */
    @Subscribe(sticky = true)
    public void onRefreshItems(RefreshSettingsPageItemsEvent event) {
        if (!Utility.isEmpty(event)) {
            // Remove the event to disallow it being received multiple times
            EventBus.getDefault().removeStickyEvent(event);

            // An empty default is passed through when no professional id is saved;
            // updateSettingsList still rebuilds the rows whatever the profile load returns.
            updateSettingsList(AppSettings.SPFUser.getValue("professional_id", ""));
        }
    }

    /**
     * Same pattern as onRefreshItems, used after a login so the rows switch from the signed-out
     * set to the signed-in set.
     */
    @Subscribe(sticky = true)
    public void onUserLogin(UserLoginEventSettings event) {
        if (!Utility.isEmpty(event)) {
            Timber.d("in subscribe user has logged in!");
            // The rebuild is asynchronous, so removing the sticky event on the next line still
            // happens before the list changes.
            updateSettingsList(AppSettings.SPFUser.getValue("professional_id", ""));
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Loads the professional profile for the given id, stores it on success, then rebuilds the
     * rows from preferences; the rebuild runs on failure too, so the list then reflects whatever
     * was saved before.
     */
    private void updateSettingsList(String proId){
        AppSettings.loadProProfile(getContext(), proId, new ProfileLoadResponse<Professional>() {
            @Override
            public void done(boolean success, Professional professional, ErrorObject errorObject) {
                if (success) {
                    // A failure while saving the profile is caught and only printed, so the list
                    // below is still rebuilt.
                    try {
                        AppSettings.saveProfessionalUser(getContext(), professional);
                    } catch (Exception exception){
                        exception.printStackTrace();
                    }
                }

                // Runs whether or not the load succeeded; loadSettingsList returns early without
                // rows if the fragment is no longer added.
                loadSettingsList(true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isLegal) {
        }

    }

    /**
     * Sets the activity title, creates the list and adapter, builds the first set of rows and
     * installs the click listener that branches on the row type.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = getArguments();
        if (b != null) {
            // Missing key or missing arguments leave isLegal false, which selects the main
            // settings page.
            isLegal = b.getBoolean("legal", false);
        }

        if (isLegal) {
            getActivity().setTitle(getString(R.string.settings_legal));
        } else {
            getActivity().setTitle(R.string.frame_title_settings);
        }

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.frame_settings, container, false);

        listView = (ListView) root.findViewById(R.id.list);

        list = new ArrayList<>();
        // The adapter receives the very list that loadSettingsList clears and refills, so no new
        // adapter is needed on rebuild.
        adapter = new SettingsAdapter(getActivity(), R.layout.frame_settings, list);
        listView.setAdapter(adapter);

        // toClear is true here as at every call site, so each build starts from an empty list.
        loadSettingsList(true);

        // The footer spacer is added as not selectable, so item clicks arrive with positions
        // inside list; header rows get no type, so they match none of the branches below.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                if (list.get(position).getType() == 4001) { // HELP WHATSAPP
                    // If the help desk number is already a saved contact, the messaging intent
                    // opens directly; otherwise the user is offered to add the contact and has to
                    // tap the row again afterwards.
                    if (AppSettings.contactExists(getActivity(), AppSettings.HELPDESK_NUMBER)) {
                        try {
                            // create smsIntent
                            Uri uri = Uri.parse("smsto:" + AppSettings.HELPDESK_NUMBER);
                            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                            i.setPackage("com.whatsapp");
                            // If that package is missing or the launch throws, the catch below
                            // shows an error toast instead of crashing.
                            startActivity(Intent.createChooser(i, ""));
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), getString(R.string.add_whatsapp_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Adding the contact happens in AppSettings.addHelpDesk; this dialog only
                        // asks first, and Cancel does nothing.
                        new AlertDialog.Builder(getActivity())
                                .setMessage(getString(R.string.whatsapp_add_contact))
                                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppSettings.addHelpDesk(getActivity());
                                    }
                                })
                                .setNegativeButton("Cancel", null)
                                .show();
                    }
                } else if (list.get(position).getType() == 4002) { // HELP EMAIL
                    // Goes through the generated dispatcher, which asks for the storage
                    // permissions and calls sendLogcatMail once they are granted.
                    FragmentSettingsPermissionsDispatcher.sendLogcatMailWithCheck(FragmentSettings.this);
                } else if (list.get(position).getType() == 4005) { // HELP CHAT
                    // No target package is set, so whichever installed app handles this web
                    // address opens it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(PRIVIRO_FACEBOOK_URL));
                    startActivity(i);
                } else if (list.get(position).getType() == 4007) { // HELP FORGOT PASSWORD

                    Uri faqWebpage = Uri.parse("https://www.beautyapp.example/password/forgot");
                    Intent faqIntent = new Intent(Intent.ACTION_VIEW, faqWebpage);
                    startActivity(faqIntent);

                } else if (list.get(position).getType() == 4006) { // ABOUT US

                    // WelcomeActivity hosts many screens chosen by the integer "type" extra; each
                    // branch below passes its own code, and onActivityResult reacts only to the
                    // request codes 27, 40 and 78.
                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 67); //ABOUT US
                    startActivity(i);

                } else if (list.get(position).getType() == 5005) { //RATE APP

                    // Shows a buttonless dialog with a rating bar; all further work happens in the
                    // rating listener, so the dialog acts on the first star the user picks.
                    PriviroDialog.create(getActivity())
                            .zeroButtonDialog()
                            .setCompact()
                            .setTitle(getString(R.string.app_rating_title))
                            .setMessage(getString(R.string.app_rating_desc))
                            .setImageAlt(R.drawable.review_cat)
                            .setRating()
                            .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                @Override
                                public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                                    // Changes made by code rather than touch are ignored, so
                                    // setting up the bar cannot trigger feedback or the store.
                                    if (fromUser) {
                                        // Three stars or fewer open a feedback form; more than
                                        // three open the store page. For example a rating of 3.0
                                        // leads to feedback, while 3.5 or 4.0 leads to the store.
                                        if (rating <= 3) {
                                            PriviroDialog.create(getActivity())
                                                    .singleButtonDialog()
                                                    .setTitle(getString(R.string.app_rating_feedback_title))
                                                    .setInputField()
                                                    .hideMessageField()
                                                    .setInputFieldHint(getString(R.string.app_rating_feedback_hint))
                                                    .setOkButton(getString(R.string.submit), new PriviroDialog.OnClick() {
                                                        @Override
                                                        public void onClick(PriviroDialog dialog, View view) {
                                                            // The dialog object stays reachable after dismissal,
                                                            // so its input text can still be read on the next
                                                            // line.
                                                            dialog.dismiss();

                                                            // Blank or whitespace-only feedback sends nothing
                                                            // and, since the flag below sits inside the same
                                                            // check, leaves the rating section visible.
                                                            String feedback = dialog.getInputText().trim();
                                                            if (!Utility.isEmpty(feedback)) {
                                                                // The token is fetched asynchronously; the request
                                                                // is only built and queued inside its success
                                                                // callback.
                                                                AppSettings.getAccessToken(new GetTokenCallback() {
                                                                    @Override
                                                                    public void success(String accessToken) {
                                                                        Map<String, String> params = new VaniHashMap<>();
                                                                        params.put("access_token", accessToken);
                                                                        params.put("type", "2");
                                                                        // Scales the star rating to a 0–100 value with
                                                                        // truncation, for example 3 stars gives 60 and 2.5
                                                                        // stars gives 50.
                                                                        params.put("rating_overall", "" + (int) (rating * 20));
                                                                        params.put("user_id", AppSettings.getCurrentUserId());
                                                                        params.put("message", feedback);
                                                                        params.put("app_version", "" + AppSettings.getAppVersion(getActivity()));
                                                                        params.put("device_type", "1");
                                                                        params.put("send_to_email", "2");

                                                                        // Retrofit runs the request in the background and
                                                                        // delivers the callbacks on the main thread, which
                                                                        // is why they can show toasts directly.
                                                                        Call<ResponseWrapper> call = RestClient.get().sendFeedback2(params);
                                                                        call.enqueue(new Callback<ResponseWrapper>() {
                                                                            @Override
                                                                            public void onResponse(Call<ResponseWrapper> call, Response<ResponseWrapper> response) {
                                                                                // A response that is not successful or has an empty
                                                                                // body shows the failure toast; a successful one
                                                                                // with a body shows the success toast.
                                                                                if (!Utility.isEmpty(response)) {
                                                                                    if (!response.isSuccessful() || Utility.isEmpty(response.body())) {
                                                                                        Toast.makeText(getActivity(), R.string.app_rating_feedback_failure, Toast.LENGTH_LONG).show();
                                                                                    } else {
                                                                                        Toast.makeText(getActivity(), R.string.app_rating_feedback_success, Toast.LENGTH_LONG).show();
                                                                                    }
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onFailure(Call<ResponseWrapper> call, Throwable t) {
                                                                                t.printStackTrace();
                                                                                Toast.makeText(getActivity(), R.string.app_rating_feedback_success, Toast.LENGTH_LONG).show();
                                                                            }
                                                                        });
                                                                    }

                                                                    @Override
                                                                    public void failure(String error) {
                                                                        Throwable t = new Throwable(error);
                                                                        t.printStackTrace();
                                                                        Toast.makeText(getActivity(), R.string.app_rating_feedback_success, Toast.LENGTH_LONG).show();
                                                                    }
                                                                });
                                                                // Set as soon as the token request starts, without
                                                                // waiting for the server, so the next rebuild of the
                                                                // rows leaves out the rating section.
                                                                AppSettings.saveAppRateFlag(true);
                                                            }
                                                        }
                                                    })
                                                    .setNegativeButton(null, new PriviroDialog.OnClick() {
                                                        @Override
                                                        public void onClick(PriviroDialog dialog, View view) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .show();
                                        } else {
                                            Toast.makeText(getActivity(), R.string.app_rating_success, Toast.LENGTH_LONG).show();
                                            // The package name of the running app builds both
                                            // store addresses below.
                                            final String appPackageName = getActivity().getPackageName();
                                            try {
                                                // The market scheme opens the store app; if nothing
                                                // handles it, ActivityNotFoundException falls back
                                                // to the store's web page.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                            }
                                            // Set after opening the store, which hides the rating
                                            // section the next time loadSettingsList runs.
                                            AppSettings.saveAppRateFlag(true);
                                        }
                                    }
                                }
                            })
                            .show();

                } else if (list.get(position).getType() == 1011) { // REVIEWS & LIKES

                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 21);
                    startActivity(i);

                } else if (list.get(position).getType() == 1001) { // EDIT ACCT

                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 7);
                    // Started for a result under TYPE_ACCOUNT.
                    startActivityForResult(i, TYPE_ACCOUNT);
                } else if (list.get(position).getType() == 1006) { // ADDRESS BOOK

                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 34);
                    startActivity(i);

                } else if (list.get(position).getType() == 1002) { // EDIT PHONE

                    // The edit-phone screen opens only when the access check reports success; on
                    // failure nothing happens here.
                    AppSettings.hasAccess(getActivity(), true, false, new HasAccessCallback() {
                        @Override
                        public void done(boolean success) {
                            if (success) {

                                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                                i.putExtra("type", 8);
                                startActivity(i);
                            }
                        }
                    });
                } else if (list.get(position).getType() == 1003) { // EDIT EMAIL

                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 9);
                    startActivity(i);
                } else if (list.get(position).getType() == 1004) { // EDIT PASSWORD

                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 10);
                    startActivity(i);
                } else if (list.get(position).getType() == 1605) { // EDIT PROFESSIONAL INFO

                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 27);
                    // Request code 27 matches the onActivityResult branch that rebuilds the rows
                    // once this screen returns RESULT_OK.
                    startActivityForResult(i, 27);
                } else if (list.get(position).getType() == 1607) { // EDIT PROFESSIONAL SERVICES

                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 31);
                    // The current professional id is passed so the services screen opens for this
                    // user's own profile.
                    i.putExtra("proID", AppSettings.getCurrentProUserId());
                    startActivity(i);
                } else if (list.get(position).getType() == 1608) { // EDIT PROFESSIONAL PHOTOS

                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 33);
                    i.putExtra("proID", AppSettings.getCurrentProUserId());
                    i.putExtra("photoType", "2");
                    startActivity(i);
                } else if (list.get(position).getType() == 1606) { // EDIT PROFESSIONAL PROFILE

                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 57);
                    // Same screen code as the admin "direct pro account" dialog, but here it opens
                    // the signed-in user's own professional profile.
                    i.putExtra("proId", AppSettings.getCurrentProUserId());
                    startActivity(i);
                } else if (list.get(position).getType() == 1609) { // MY QR CODE

                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 80);
                    startActivity(i);

                } else if (list.get(position).getType() == 1501) { // EDIT PROFESSIONAL SCHEDULE

                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 32);
                    startActivity(i);
                } else if (list.get(position).getType() == 1502) { // EDIT PROFESSIONAL SERVICE AREA

                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 46);
                    i.putExtra("hideSkip", true);
                    startActivity(i);
                } else if (list.get(position).getType() == 1504) { // EDIT PROFESSIONAL PAYOUT

                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 48);
                    startActivity(i);
                } else if (list.get(position).getType() == 1503) { // EDIT PROFESSIONAL BANK LIST

                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 47);
                    startActivity(i);
                } else if (list.get(position).getType() == 1301) { // SIGNUP PROFESSIONAL

                    // isLoading keeps repeated taps from starting more than one registration
                    // check; it is cleared in the access callback or when fetching the token
                    // fails.
                    if (!isLoading) {

                        isLoading = true;
                        // Chain: reload the account, then the professional profile if any, then
                        // check access; a fully registered professional gets refreshed rows and a
                        // sticky UserDetailsUpdatedEvent, anyone else is sent to the signup
                        // screen.
                        checkRegistrationStatus(new RegistrationStatusCallback() {
                            @Override
                            public void result(final boolean isSuccess) {
                                AppSettings.hasAccess(getActivity(), true, false, new HasAccessCallback() {
                                    @Override
                                    public void done(boolean success) {
                                        isLoading = false;
                                        if (success) {
                                            if (isSuccess) {
                                                loadSettingsList(true);
                                                // Posted as sticky so subscribers that register
                                                // later still receive the update.
                                                EventBus.getDefault().postSticky(new UserDetailsUpdatedEvent());
                                            } else {
                                                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                                                i.putExtra("type", 40);
                                                // Request code 40 makes onActivityResult finish the
                                                // host activity with RESULT_OK when signup succeeds.
                                                startActivityForResult(i, 40);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                } else if (list.get(position).getType() == 1921) { // VALIDATE NRIC

                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 78);
                    // Request code 78 makes onActivityResult reload the professional profile,
                    // which drops the NRIC row once the saved registration flag becomes true.
                    startActivityForResult(i, 78);
                } else if (list.get(position).getType() == 2001) { // LOG OUT

                    // Logging out asks for confirmation first; nothing is cleared unless the user
                    // agrees.
                    setLogout();
                } else if (list.get(position).getType() == 3000) { // LEGAL

                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 69);
                    // The "legal" flag is passed with the screen code so the opened screen can
                    // show the legal page.
                    i.putExtra("legal", true);
                    startActivity(i);
                } else if (list.get(position).getType() == 3001) { // TOS

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(TOS_URL));
                    startActivity(i);
                } else if (list.get(position).getType() == 3002) { // PRIVACY

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(PRIVACY_URL));
                    startActivity(i);
                } else if (list.get(position).getType() == 3003) { // CANCELLATION

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(CANCELLATION_URL));
                    startActivity(i);
                } else if (list.get(position).getType() == 3004) { // REFUND

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(REFUND_URL));
                    startActivity(i);
                } else if (list.get(position).getType() == 3005) { // TRUST

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(TRUST_URL));
                    startActivity(i);
                } else if (list.get(position).getType() == 3006) { // GUIDELINES

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(GUIDELINES_URL));
                    startActivity(i);
                } else if (list.get(position).getType() == 5001) { // GET INFO BY ADMIN

                    // Admin search, opened with the isAdmin flag.
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("isAdmin", true);
                    startActivity(intent);

                } else if (list.get(position).getType() == 5002) { //IMPERSONATE BY ADMIN
                    // Both input fields are built in code and stacked vertically in the dialog; no
                    // layout resource is used.
                    final EditText getID = new EditText(getActivity());
                    getID.setHint(getString(R.string.user_id));
                    final EditText getPass = new EditText(getActivity());
                    getPass.setHint(getString(R.string.confirm_password));
                    getPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // The transformation method masks the characters typed into the password
                    // field.
                    getPass.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    LinearLayout ll = new LinearLayout(getActivity());
                    ll.setOrientation(LinearLayout.VERTICAL);

                    ll.addView(getID);
                    ll.addView(getPass);

                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.impersonate_box_title))
                            .setMessage(getString(R.string.impersonate_box_message))
                            .setView(ll)
                            .setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The admin's own saved email is used as the username, checked
                                    // with the typed password, and the typed id names the account
                                    // to switch to.
                                    String username = AppSettings.SPFUser.getValue("email", "");
                                    String password = getPass.getText().toString().trim();
                                    String impersonateUserId = getID.getText().toString();


                                    Utility.impersonateUser(getActivity(), username, password, impersonateUserId);
                                }
                            })
                            .setNegativeButton(R.string.no_btn, null)
                            .show();

                } else if (list.get(position).getType() == 5003) { //DIRECT PRO ACCT

                    // Lets an admin open any professional profile by id, using the same screen
                    // code as the own-profile row but with the typed id.
                    final EditText getID = new EditText(getActivity());
                    getID.setHint(getString(R.string.pro_id));

                    LinearLayout ll = new LinearLayout(getActivity());
                    ll.setOrientation(LinearLayout.VERTICAL);

                    ll.addView(getID);
                    // Padding is given in raw pixels, 50 on each side.
                    ll.setPadding(50, 0, 50, 0);

                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.get_pro_acct_title))
                            .setMessage(getString(R.string.get_pro_acct_message))
                            .setView(ll)
                            .setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String proID = getID.getText().toString();

                                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                                    i.putExtra("type", 57);
                                    i.putExtra("proId", proID);
                                    startActivity(i);

                                    // Closes the soft keyboard left open by the input field after
                                    // the profile screen is launched.
                                    AppSettings.closeKeyboard(getActivity());
                                }
                            })
                            .setNegativeButton(R.string.no_btn, null)
                            .show();
                } else if (list.get(position).getType() == 5004) {
                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 25);
                    // A fixed title string is passed together with screen code 25.
                    i.putExtra("title", "Find an address");
                    startActivity(i);
                } else if (list.get(position).getType() == 6004){

                    // Admin action behind a confirmation dialog: it fetches the current
                    // professional's pending bookings and cancels each one that has no credit card
                    // attached.
                    PriviroDialog.create(getActivity())
                            .setTitle("Delete All Pending Manual Bookings")
                            .setMessage("You serious?")
                            .setPositiveButton("Ye", new PriviroDialog.OnClick() {
                                @Override
                                public void onClick(final PriviroDialog dialog, View view) {
                                    dialog.dismiss();
                                    AppSettings.getAccessToken(new GetTokenCallback() {
                                        @Override
                                        public void success(String accessToken) {
                                            // The request passes the current professional id with
                                            // null filters and the values 1 and 100.
                                            RestClient.get().getPendingBookings(accessToken,
                                                    AppSettings.getCurrentProUserId(), null, null, 1, 100).enqueue(new Callback<ResponseWrapper<List<Appointment>>>() {
                                                @Override
                                                public void onResponse(Call<ResponseWrapper<List<Appointment>>> call, Response<ResponseWrapper<List<Appointment>>> response) {
                                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())){
                                                        List<Appointment> list = response.body().getData();
                                                        for (Appointment get: list){
                                                            // Only bookings whose creditCard is empty are
                                                            // cancelled; the others are left as they are.
                                                            if (Utility.isEmpty(get.creditCard)){
                                                                Map<String, String> params = new VaniHashMap<>();
                                                                params.put("notify_off", "0");
                                                                // The waived price equals the booking's own total,
                                                                // so the whole amount is waived.
                                                                params.put("price_waive", String.valueOf(get.priceTotal));
                                                                params.put("payment_method", "1");

                                                                RestClient.get().cancelBooking(get.id, accessToken, params).enqueue(new Callback<ResponseWrapper<Appointment>>() {
                                                                    @Override
                                                                    public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {

                                                                    }

                                                                    @Override
                                                                    public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {

                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<ResponseWrapper<List<Appointment>>> call, Throwable t) {

                                                }
                                            });
                                        }

                                        @Override
                                        public void failure(String error) {

                                        }
                                    });
                                }
                            })
                            .setNegativeButton("No",null)
                            .show();
                }
            }
        });

        return root;
    }


    /**
     * Guards the professional signup flow against concurrent checks; set in the click handler and
     * cleared in its callbacks.
     */
    private boolean isLoading;

    /**
     * Registration here pairs with the unregister in onStop, so the sticky handlers above run only
     * while the fragment is started, and any stored sticky event is delivered right away on
     * registration.
     */
    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
    }

    /**
     * Rebuilds every row in display order; the order of the add calls fixes the click positions.
     * Every caller passes true, so the list is emptied first.
     */
    private void loadSettingsList(boolean toClear) {

        if (toClear) {
            list.clear();
            // The adapter is told right away so the ListView never renders rows that were just
            // removed.
            adapter.notifyDataSetChanged();
        }

        if (isLegal) {
            SettingsItem newItem;

            // Header rows get only a name and the header flag; they have no type for the click
            // listener to match.
            newItem = new SettingsItem();
            newItem.setName(getString(R.string.settings_legal));
            newItem.setIsHeader(true);
            list.add(newItem);


            // TOS
            newItem = new SettingsItem();
            newItem.setName(getString(R.string.tos_terms_of_service));
            newItem.setIsHeader(false);
            newItem.setType(3001);
            list.add(newItem);

            // PRIVACY POLICY
            newItem = new SettingsItem();
            newItem.setName(getString(R.string.tos_privacy_policy));
            newItem.setIsHeader(false);
            newItem.setType(3002);
            list.add(newItem);

            // CANCELLATION POLICIES
            newItem = new SettingsItem();
            newItem.setName(getString(R.string.tos_cancellation_policies));
            newItem.setIsHeader(false);
            newItem.setType(3003);
            list.add(newItem);

            // REFUND
            newItem = new SettingsItem();
            newItem.setName(getString(R.string.tos_client_refund_policy));
            newItem.setIsHeader(false);
            newItem.setType(3004);
            list.add(newItem);

            // TRUST AND SAFETY PROMISE
            newItem = new SettingsItem();
            newItem.setName(getString(R.string.tos_trust_and_safety_promise));
            newItem.setIsHeader(false);
            newItem.setType(3005);
            list.add(newItem);

            // SERVICE GUIDELINES
            newItem = new SettingsItem();
            newItem.setName(getString(R.string.tos_service_guidelines_and_standards));
            newItem.setIsHeader(false);
            newItem.setType(3006);
            list.add(newItem);

        } else {

            SettingsItem newItem;

            // getString needs an attached fragment, and async callbacks can call this after
            // detach; returning here leaves the list empty, without the footer check or the final
            // notify.
            if (!isAdded()) {
                return;
            }

            // USERS AND ADMINS
            if (!Utility.isEmpty(AppSettings.getCurrentUserId()) ) { //USER LOGGED IN


                // ADMIN VIEW
                if (!Utility.isEmpty(AppSettings.SPFUser.getValue("admin_at", ""))){
                    newItem = new SettingsItem();
                    newItem.setName(getString(R.string.settings_admin_header));
                    newItem.setIsHeader(true);
                    list.add(newItem);

                    newItem = new SettingsItem(); // GET USER INFO ADMIN
                    newItem.setName(getString(R.string.professionals_list));
                    newItem.setIsHeader(false);
                    newItem.setType(5001);
                    list.add(newItem);


                    newItem = new SettingsItem(); //IMPERSONATE USER ADMIN
                    newItem.setName(getString(R.string.impersonate));
                    newItem.setIsHeader(false);
                    newItem.setType(5002);
                    list.add(newItem);

                    newItem = new SettingsItem(); // DIRECT PRO ACCOUNT
                    newItem.setName(getString(R.string.direct_pro_acct));
                    newItem.setIsHeader(false);
                    newItem.setType(5003);
                    list.add(newItem);

                    // The next two admin rows use hard-coded names instead of string resources.
                    newItem = new SettingsItem();
                    newItem.setName("Search Location");
                    newItem.setIsHeader(false);
                    newItem.setType(5004);
                    list.add(newItem);

                    newItem = new SettingsItem();
                    newItem.setName("Delete All Manual Bookings");
                    newItem.setIsHeader(false);
                    newItem.setType(6004);
                    list.add(newItem);
                }

                // PRO VIEW
                String proId = AppSettings.getCurrentProUserId();
                // Stored in the field so the NRIC row further down can be added or left out.
                proRegistered = AppSettings.SPFUser.getValue("professional_registered", false);
                String proEnabled = AppSettings.SPFUser.getValue("professional_enabled_at", "");

                if (!Utility.isEmpty(proId)) {
                    newItem = new SettingsItem();
                    newItem.setName(getString(R.string.settings_beauty_artist_header));
                    newItem.setIsHeader(true);
                    list.add(newItem);

                    newItem = new SettingsItem(); // MY PUBLIC PROFILE
                    String proUsername = AppSettings.SPFUser.getValue("professional_username", "");
                    // Shows the saved username after an "@", for example "@anna", or "@You" when
                    // none is saved.
                    newItem.setName("@" + (Utility.isEmpty(proUsername) ? "You" : proUsername));
                    newItem.setIsHeader(false);
                    newItem.setIsProfile(true);
                    newItem.setType(1606);
                    list.add(newItem);

                    newItem = new SettingsItem(); // MY QR CODE
                    newItem.setName("My QR Code");
                    newItem.setIsHeader(false);
                    newItem.setIsProfile(true);
                    newItem.setType(1609);
                    list.add(newItem);

                    newItem = new SettingsItem(); // EDIT PERSONAL INFO
                    // The dot string is prefixed to some rows, apparently to mark them as
                    // sub-items under the profile rows.
                    newItem.setName(getString(R.string.dot) + " " + getString(R.string.frame_title_edit_profile));
                    newItem.setIsHeader(false);
                    newItem.setType(1605);
                    list.add(newItem);


                    newItem = new SettingsItem(); // EDIT SERVICES
                    newItem.setName(getString(R.string.dot) + " " + getString(R.string.service_portfolio));
                    newItem.setIsHeader(false);
                    newItem.setType(1607);
                    list.add(newItem);

                    newItem = new SettingsItem();  // EDIT PHOTOS
                    newItem.setName(getString(R.string.dot) + " " + getString(R.string.location_photos));
                    newItem.setIsHeader(false);
                    newItem.setType(1608);
                    list.add(newItem);

                    newItem = new SettingsItem(); // EDIT SCHEDULE
                    newItem.setName(getString(R.string.dot) + " " + getString(R.string.service_hours));
                    newItem.setIsHeader(false);
                    newItem.setType(1501);
                    list.add(newItem);

                    newItem = new SettingsItem(); // EDIT PAYOUT
                    newItem.setName(getString(R.string.frame_title_pro_payout));
                    newItem.setIsHeader(false);
                    newItem.setType(1504);
                    list.add(newItem);

                    newItem = new SettingsItem(); // EDIT BANK ACCOUNT
                    newItem.setName(getString(R.string.dot) + " " + getString(R.string.frame_title_bank));
                    newItem.setIsHeader(false);
                    newItem.setType(1503);
                    list.add(newItem);

                    // NRIC validation is offered only until the saved registration flag becomes
                    // true.
                    if (!proRegistered) {
                        newItem = new SettingsItem(); // VALIDATION OF NRIC
                        newItem.setName(getString(R.string.nric_sumit));
                        newItem.setIsHeader(false);
                        newItem.setType(1921);
                        list.add(newItem);
                    }

                }

                // EDIT USER DETAILS
                newItem = new SettingsItem();
                // The account section is shown to every signed-in user, professional or not.
                newItem.setName(getString(R.string.settings_account_header));
                newItem.setIsHeader(true);
                list.add(newItem);

                newItem = new SettingsItem();
                newItem.setName(getString(R.string.action_edit_account));
                newItem.setIsHeader(false);
                newItem.setType(1001);
                list.add(newItem);

                newItem = new SettingsItem(); // ADDRESS BOOK
                newItem.setName(getString(R.string.action_update_user_address_book));
                newItem.setIsHeader(false);
                newItem.setType(1006);
                list.add(newItem);

                newItem = new SettingsItem(); // EDIT PHONE NO.
                newItem.setName(getString(R.string.action_edit_phone));
                newItem.setIsHeader(false);
                newItem.setType(1002);
                list.add(newItem);

                newItem = new SettingsItem();
                newItem.setName(getString(R.string.action_edit_email));
                newItem.setIsHeader(false);
                newItem.setType(1003);
                list.add(newItem);

                newItem = new SettingsItem();
                newItem.setName(getString(R.string.action_edit_password));
                newItem.setIsHeader(false);
                newItem.setType(1004);
                list.add(newItem);

                if (!Utility.isEmpty(AppSettings.getCurrentUserId())) {
                    // Shown only when there is no professional id, so the signup row and the
                    // professional section never appear together.
                    if (Utility.isEmpty(proId)){
                        newItem = new SettingsItem(); // SIGNUP PROFESSIONAL
                        newItem.setName(getString(R.string.list_services));
                        newItem.setIsHeader(false);
                        newItem.setType(1301);
                        list.add(newItem);
                    }
                }
            }

            // HELP DESK
            newItem = new SettingsItem();
            // The help section is built for signed-out users too.
            newItem.setName(getString(R.string.settings_help_header));
            newItem.setIsHeader(true);
            list.add(newItem);


            newItem = new SettingsItem(); // HELP CHAT
            newItem.setName(getString(R.string.help_chat));
            newItem.setIsHeader(false);
            newItem.setType(4005);
            list.add(newItem);

            newItem = new SettingsItem();
            newItem.setName(getString(R.string.help_forgot_password));
            newItem.setIsHeader(false);
            newItem.setType(4007);
            list.add(newItem);

            newItem = new SettingsItem(); // ABOUT US
            newItem.setName(getString(R.string.about_us));
            newItem.setIsHeader(false);
            newItem.setType(4006);
            list.add(newItem);

            newItem = new SettingsItem(); // HELP EMAIL
            newItem.setName(getString(R.string.help_email));
            newItem.setIsHeader(false);
            newItem.setType(4002);
            list.add(newItem);

            newItem = new SettingsItem(); // LEGAL TOS
            newItem.setName(getString(R.string.settings_legal));
            newItem.setIsHeader(false);
            newItem.setType(3000);
            list.add(newItem);


            // RATE APP
            if (!AppSettings.getAppRateFlag()){
                newItem = new SettingsItem();
                newItem.setName(getString(R.string.app_rating_title));
                newItem.setIsHeader(true);
                list.add(newItem);

                newItem = new SettingsItem();
                newItem.setName(getString(R.string.app_rating_desc));
                newItem.setIsHeader(false);
                newItem.setType(5005);
                list.add(newItem);
            }


            // LOG OUT
            if (!Utility.isEmpty(AppSettings.getCurrentUserId())) {
                newItem = new SettingsItem();
                newItem.setName(getString(R.string.action_logout));
                newItem.setIsHeader(true);
                list.add(newItem);

                newItem = new SettingsItem();
                newItem.setName(getString(R.string.action_logout));
                newItem.setIsHeader(false);
                newItem.setType(2001);
                list.add(newItem);
            }

        }

        // add the bottom spacer only once, the list is reloaded several times
        if (listView.getFooterViewsCount() == 0) {
            LinearLayout layout = new LinearLayout(getActivity());
            // The spacer's minimum height is the value AppSettings.getPixel returns for 16.
            int padding = (int) AppSettings.getPixel(getActivity(), 16);
            layout.setMinimumHeight(padding);


            // Added as not selectable, so tapping the spacer produces no item click.
            listView.addFooterView(layout, null, false);
        }
        // Final notify after all rows and the footer are in place.
        adapter.notifyDataSetChanged();
    }


    /**
     * Handles three request codes: 40 finishes the host activity after a successful signup, 27
     * rebuilds the rows from preferences, and 78 reloads the professional profile before
     * rebuilding. Any other result falls through to the superclass only.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 40) {
            if (resultCode == Activity.RESULT_OK) {
                new Intent().putExtra("pro_signup", true);
                // Finishing with RESULT_OK hands the signup result back to whatever started the
                // host activity.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else if (requestCode == 27) {
            if (resultCode == Activity.RESULT_OK) {
                Timber.d("Clearing settings items");
                loadSettingsList(true);
            }
        } else if (requestCode == 78) {
            if (resultCode == Activity.RESULT_OK) {
                // Uses updateSettingsList rather than a plain rebuild so the registration flag is
                // fetched again and saved first.
                updateSettingsList(AppSettings.SPFUser.getValue("professional_id", ""));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a confirmation dialog; on yes it clears local session data, pushes and preference
     * keys, then restarts the home screen in a fresh task.
     */
    public void setLogout() {

        new AlertDialog.Builder(getActivity())
            .setTitle(R.string.action_logout)
            .setMessage(R.string.confirm_logout)
            .setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // chat logout necessary cleaning
                    getActivity().deleteDatabase("messages2.db");
                    // Drops every stored sticky event so none from this session reaches
                    // subscribers after the next login.
                    EventBus.getDefault().removeAllStickyEvents();



                    Utility.sendEventTracking(getActivity(), "General - Logged Out");

                    FileUtils.saveSync(getActivity(), -1L); // Reset last sync time

                    // Read before the clear calls below so the user id for deregistering push
                    // messages is still available.
                    Oauth primarySession = AppSettings.getPrimarySession();
                    if (!Utility.isEmpty(primarySession)) {
                        // unregister the chat push identifier of the primary session
                        String userId = primarySession.userId;
                        GcmIntentService.deregisterIdentifier(userId, getActivity());
                    }

                    // logout from app
                    AppSettings.clearPrimaryUser(getActivity());
                    AppSettings.clearUser(getActivity());
                    AppSettings.SPFKey.clearKey(true);


                    Utility.clearCampaignUtm(getActivity()); // Reset UTM Source

                    // Tells in-process receivers to close the navigation drawer before the home
                    // screen restarts.
                    sendLocalBoradcast();

                    Intent intent = new Intent(getContext(), HomeActivity.class);
                    // NEW_TASK with CLEAR_TASK finishes every activity in the current task, so
                    // Back cannot return to this signed-out settings page.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
            })
            .setNegativeButton(R.string.no_btn, null)
            .show();
    }

    /**
     * Sends a local "customEvent" broadcast with name "closeDrawer"; it is delivered only within
     * this app's process and is skipped when the fragment has no context.
     */
    private void sendLocalBoradcast(){
        if (!Utility.isEmpty(getContext())){
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
            Intent event = new Intent("customEvent");
            event.putExtra("name", "closeDrawer");
            manager.sendBroadcast(event);
        }
    }

    /**
     * Fetches a token, reloads and saves the account, then checks the professional profile if the
     * account has one; reports false for a missing professional id or a failed profile load. When
     * fetching the token fails, the callback is not called, so isLoading is cleared and the error
     * is shown here instead.
     */
    private void checkRegistrationStatus(final RegistrationStatusCallback callback) {

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {

                AppSettings.loadProfile(getActivity(), new ProfileLoadResponse<Account>() {
                    @Override
                    public void done(boolean success, Account account, ErrorObject e) {

                        if (success) {
                            // The account is saved before the professional check so that the
                            // preferences later read by loadSettingsList are current.
                            AppSettings.saveUser(getActivity(), account);

                            if (!Utility.isEmpty(account.professionalId)) {
                                loadProProfile(account.professionalId, callback);
                            } else {
                                callback.result(false);
                            }

                        } else {
                            callback.result(false);
                        }
                    }
                });
            }

            @Override
            public void failure(String error) {
                Throwable t = new Throwable(error);
                isLoading = false;
                Utility.displayErrors(getActivity(), null, t, true);
            }
        });
    }

    /**
     * Carries the result of checkRegistrationStatus back to the signup click handler.
     */
    private interface RegistrationStatusCallback {
        void result(boolean isSuccess);
    }

    /**
     * Loads and saves the professional profile, then reads the saved values back. It reports true
     * only when the professional id is non-empty, the registered flag is true and
     * "professional_enabled_at" is non-empty. For example, a registered professional with an empty
     * enabled date reports false and is sent to the signup screen.
     */
    private void loadProProfile(String professionalId, final RegistrationStatusCallback callback) {
        AppSettings.loadProProfile(getActivity(), professionalId, new ProfileLoadResponse<Professional>() {
            @Override
            public void done(boolean success, Professional professional, ErrorObject errorObject) {

                if (success) {
                    AppSettings.saveProfessionalUser(getActivity(), professional);
                    String proId = AppSettings.getCurrentProUserId();
                    // Also refreshes the cached field used by loadSettingsList to decide on the
                    // NRIC row.
                    proRegistered = AppSettings.SPFUser.getValue("professional_registered", false);
                    String proEnabled = AppSettings.SPFUser.getValue("professional_enabled_at", "");
                    if (!Utility.isEmpty(proId) && proRegistered && !Utility.isEmpty(proEnabled)) {
                        callback.result(true);
                    } else {
                        callback.result(false);
                    }
                } else {
                    callback.result(false);
                }
            }
        });
    }



    /**
     * Reached through the dispatcher once the storage permissions are granted. It writes a logcat
     * dump and a copy of the internal "gcm" file into the external app directory, then offers both
     * to a mail app addressed to the help desk.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void sendLogcatMail() {
        File logcatLogFile = new File(FileUtils.EXTERNAL_PRIVIRO_DIRECTORY, "priviro_log.txt");

        // make the log readable by the mail app
        logcatLogFile.setReadable(true, false);

        // copy the gcm file to external storage so it can be attached
        File gcmLogFile = new File(FileUtils.EXTERNAL_PRIVIRO_DIRECTORY, "gcm");
        gcmLogFile.setReadable(true, false);
        // Copies "gcm" from the app's internal files directory to the external directory so it can
        // be attached.
        FileUtils.copyFile(getActivity().getFilesDir().getAbsolutePath(), "gcm", FileUtils.EXTERNAL_PRIVIRO_DIRECTORY);

        try {
            // "logcat -d" dumps the current log buffer to the file and exits; waitFor blocks until
            // the dump is finished, so the attachment is complete before the intent is sent.
            Runtime.getRuntime().exec("logcat -d -f " + logcatLogFile.getAbsolutePath()).waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String firstName = AppSettings.SPFUser.getValue("first_name", "");
        String lastName = AppSettings.SPFUser.getValue("last_name", "");

        Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{AppSettings.HELPDESK_EMAIL});
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_priviro_email_subj));
        // The help desk message template is filled with the saved first and last name, in that
        // order.
        i.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.support_priviro_email_msg), firstName, lastName));
        String path = logcatLogFile.getAbsolutePath();
        String gcmFilePath = gcmLogFile.getAbsolutePath();
        ArrayList<String> filePaths = new ArrayList<>();
        filePaths.add(path);
        filePaths.add(gcmFilePath);

        ArrayList<Uri> uris = new ArrayList<>();
        // Each path becomes a file-scheme URI and both are attached through EXTRA_STREAM.
        for (String file : filePaths) {
            File fileIn = new File(file);
            Uri u = Uri.fromFile(fileIn);
            uris.add(u);
        }
        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        startActivity(Intent.createChooser(i, "Send Email"));
    }

    @Override
    public void onStop () {
        super.onStop();
        // Pairs with onStart; after this, sticky events are held until the next registration.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Permission-gated entry point for picking an image.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void getPhoto() {
        ImageUtils.selectImage(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result to the generated dispatcher, which runs the pending @NeedsPermission
        // method when the permissions were granted.
        FragmentSettingsPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

}
