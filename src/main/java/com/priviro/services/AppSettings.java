/*
 * Serves as the app's Application and React Native host, and as a static holder of settings, the
 * signed-in session and helpers that screens call without an instance. onCreate reads the base URL
 * and help desk strings, the package version and three private preference files, then copies the
 * stored session into static fields with loadUser. Server calls through RestClient deliver their
 * results to callbacks, and the profile and sign-in responses are written to the preferences
 * before the caller hears back. For several accounts, one primary session is kept as JSON in its
 * own file, and switching copies the chosen account's user id and token into the current session.
 * Every static helper that touches SPFUser, SPFKey, SPFPrimaryUser or context depends on onCreate
 * having run first.
 */
package com.priviro.services;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.soloader.SoLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.gson.Gson;
import com.priviro.services.event.HasAccessListenerEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Account;
import com.priviro.services.model.ErrorObject;
import com.priviro.services.model.ErrorResponseWrapper;
import com.priviro.services.model.Oauth;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ProfessionalPlan;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.TrackingObject;
import com.priviro.services.network.RestClient;
import com.priviro.services.network.VtResponseHandler;
import com.priviro.services.util.Font;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.SharedPreferencesManger;
import com.priviro.services.util.SwitchAccountCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.squareup.pollexor.Thumbor;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Headers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/** The app's Application: its settings, the signed-in session and the helpers the screens share. */
public class AppSettings extends Application implements ReactApplication {

    /**
     * The pattern parseDate expects from the server; the same text parses with parseDate(String,
     * TimeZone).
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Intent action names, each prefixed with the app's package so they stay apart from other
     * apps' actions.
     */
    public static final String BROADCAST_CHAT = "com.priviro.services.CHAT";
    public static final String BROADCAST_MESSAGE = "com.priviro.services.MESSAGE";
    public static final String BROADCAST_MESSAGE_FAILED = "com.priviro.services.MESSAGE_FAILED";
    public static final String BROADCAST_NOTIFICATION = "com.priviro.services.NOTIFICATION";
    public static final String BROADCAST_UNCHECK_MESSAGE = "com.priviro.services.UNCHECK_MESSAGE";

    /**
     * Set to this Application in onCreate. getContext, getGoogleApiHelper and getDevUUID read it,
     * so none of them works before onCreate.
     */
    private static Context context;
    /**
     * Created lazily by getGoogleApiHelper and reused afterwards.
     */
    private static GoogleApiHelper googleApiHelper;
    /**
     * One host for the whole process, built with this Application; getReactNativeHost hands back
     * the same object each time.
     */
    private final ReactNativeHost reactNativeHost = new PriviroReactHost(this);

    /** The API's address (a setting: the string resource base_url); the site's pages hang off it too */
    public static String BASE_URL;
    /**
     * onCreate sets both this and SHARE_BASE_URL to BASE_URL.
     */
    public static String API_BASE_URL;
    public static String SHARE_BASE_URL;
    /**
     * addHelpDesk stores this number as the help desk contact.
     */
    public static String HELPDESK_NUMBER;
    public static String HELPDESK_EMAIL;

    /** The signed-in user's details */
    public static SharedPreferencesManger SPFUser;
    /** The signed-in user's keys */
    public static SharedPreferencesManger SPFKey;
    /** The primary account's session, kept while another account is in use */
    public static SharedPreferencesManger SPFPrimaryUser;

    /**
     * In-memory copies of the stored session. loadUser refreshes them from the preferences, and
     * saveUser(Context) writes back only account_id, access_token and mobile_no. It starts as ""
     * so that it reads as signed out until loadUser runs.
     */
    public static String account_id = "";
    public static String access_token;
    public static String mobile_no;
    /**
     * "1" or "0", derived in loadUser from the boolean preference "nov".
     */
    public static String nov;
    public static String email;
    public static String firstName;
    /**
     * True when the "admin_at" preference holds any non-empty value.
     */
    public static boolean isAdmin;

    /**
     * Copied from the "professional_id" preference by loadUser and set directly by
     * saveProfessionalUser; "" when the user has none.
     */
    public static String professional_id;
    public static String professional_address;
    public static String professional_address_id;
    public static String professional_floor;
    public static String professional_unit;
    public static String professional_notes;

    /**
     * Read from the package info in onCreate; getAppVersion gives the same code through another
     * lookup.
     */
    public static String myVersionName;
    public static int versionInt;

    public static AlertDialog locationAlert;
    public static String country;
    public static String currLocation;
    public static double currLat;
    public static double currLng;

    public static boolean fromPush;
    public static boolean fromDeeplink;
    public static String fromLink;
    /** Where the next professional listing was opened from, for its tracking */
    public static TrackingObject track;

    /**
     * Receives the result of the asynchronous loadScaleBitmap on the main thread. The bitmap is
     * null when BitmapFactory cannot decode the file.
     */
    public interface ScaleBitmapCompletion {
        void onScaleBitmapCompletion(Bitmap bitmap);
    }

    /** Keeps one Google API client (Places, and location services where the device has Google Play services) for the screens that ask for it. */
    public static class GoogleApiHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        /**
         * Built and told to connect in the constructor, so connecting starts as soon as the helper
         * exists; the connection completes asynchronously.
         */
        private final GoogleApiClient googleApiClient;

        GoogleApiHelper(Context context) {
            // The location API is added only when the device can provide it, while the Places geo
            // data API is always requested.
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApiIfAvailable(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            googleApiClient.connect();
        }

        /**
         * Because connecting is asynchronous, callers should check isConnected before relying on
         * this client.
         */
        public GoogleApiClient getGoogleApiClient() {
            return googleApiClient;
        }

        public boolean isConnected() {
            return googleApiClient.isConnected();
        }

        /**
         * Nothing is signalled on connect; users of the helper learn of it only through
         * isConnected.
         */
        @Override
        public void onConnected(Bundle bundle) {
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // A suspended connection is reconnected at once, with no delay or retry limit.
            googleApiClient.connect();
        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult result) {
            // A failed connection is only logged. The client stays disconnected and isConnected
            // stays false, since nothing here calls connect again.
            Timber.d("Google API client: %s", result);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that the static helpers called later in this method, and by any screen,
        // have a context.
        context = this;
        // Planted on every start, whatever the build type, so Timber output reaches logcat.
        Timber.plant(new Timber.DebugTree());
        // Loads React Native's native libraries; false means the app does not use native
        // exopackage.
        SoLoader.init(this, false);
        BASE_URL = getString(R.string.base_url);
        API_BASE_URL = BASE_URL;
        SHARE_BASE_URL = BASE_URL;
        HELPDESK_NUMBER = getString(R.string.helpdesk_number);
        HELPDESK_EMAIL = getString(R.string.helpdesk_email);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            myVersionName = info.versionName;
            versionInt = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found; if it is not, the app stops at start
            // instead of running without version data.
            throw new IllegalStateException(e);
        }
        // Three separate private files. clearUser wipes only "user", so the flags kept in "key"
        // (current view, app rating, help shown, registration id) survive a sign-out, apart from
        // user_token, which clearUser nulls explicitly.
        SPFUser = new SharedPreferencesManger(this, "user", MODE_PRIVATE);
        SPFKey = new SharedPreferencesManger(this, "key", MODE_PRIVATE);
        SPFPrimaryUser = new SharedPreferencesManger(this, "primary_user", MODE_PRIVATE);
        Font.getInstance(this).initFonts();
        // Must follow the preference setup above, since loadUser reads SPFUser and SPFKey.
        loadUser(this);
        // Called last, after BASE_URL and the session are loaded.
        RestClient.getInstance();
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    public static Context getContext() {
        return context;
    }

    public static GoogleApiHelper getGoogleApiHelper() {
        // Created on first use with the application context held in context, then reused by later
        // calls.
        if (googleApiHelper == null) {
            googleApiHelper = new GoogleApiHelper(context);
        }
        return googleApiHelper;
    }

    /** Image URLs resized by the image server that stands beside the API. */
    public static Thumbor getThumbor() {
        // A new Thumbor builder per call. No separator is added, so BASE_URL needs its trailing
        // "/" for the path to join as a single segment.
        return Thumbor.create(BASE_URL + "thumbor");
    }

    public static Typeface getTypeFace(Context context) {
        return Font.getInstance(context).getIonicons();
    }

    // Session

    public static String getCurrentUserId() {
        // Reads the preference rather than account_id. Returns "" when no user is stored, which
        // hasAccess treats as signed out.
        return SPFUser.getValue("user_id", "");
    }

    public static String getCurrentProUserId() {
        return SPFUser.getValue("professional_id", "");
    }

    public static void getAccessToken(GetTokenCallback callback) {
        // Answers synchronously with the in-memory token, which is null before sign-in or after
        // clearUser; no request is made.
        callback.success(access_token);
    }

    public static void getUserToken(GetTokenCallback callback) {
        // Goes the same path as getAccessToken, so both hand back the same token.
        getAccessToken(callback);
    }

    public static String getRegistrationId(Context context) {
        // "" when no registration id has been stored.
        return SPFKey.getValue("registration_id", "");
    }

    /** Reads the signed-in user's session into memory. */
    public static void loadUser(Context context) {
        account_id = SPFUser.getValue("user_id", "");
        // Defaults to null, not "", so a missing token stays null in access_token.
        access_token = SPFKey.getValue("user_token", null);
        mobile_no = SPFKey.getValue("mobile_no", null);
        // The boolean is turned into text: a stored true gives "1", and false or missing gives
        // "0".
        nov = SPFUser.getValue("nov", false) ? "1" : "0";
        email = SPFUser.getValue("email", "");
        firstName = SPFUser.getValue("first_name", "");
        // For example, admin_at "" gives false and any non-empty string gives true.
        isAdmin = !Utility.isEmpty(SPFUser.getValue("admin_at", ""));
        // Through getCurrentProUserId, so this is "" when no professional is stored.
        professional_id = getCurrentProUserId();
    }

    /** Writes the session in memory to the preferences. */
    public static void saveUser(Context context) {
        // Only these three values are held first in memory; every other session field is written
        // to the preferences first and read back by loadUser.
        SPFUser.putValue("user_id", account_id);
        SPFKey.putValue("user_token", access_token);
        SPFKey.putValue("mobile_no", mobile_no);
    }

    /** Keeps the user's details from the server. */
    public static void saveUser(Context context, Account account) {
        SPFUser.putValue("first_name", account.getFirst_name());
        SPFUser.putValue("last_name", account.last_name);
        SPFUser.putValue("email", account.email);
        SPFUser.putValue("user_image", account.getImage());
        // Stored as a boolean: true when mobileNoVerifiedAt is non-empty. loadUser turns it into
        // nov, and hasAccess checks it for phone verification.
        SPFUser.putValue("nov", !Utility.isEmpty(account.mobileNoVerifiedAt));
        SPFUser.putValue("professional_id", account.professionalId);
        SPFUser.putValue("admin_at", account.adminAt);
        SPFUser.putValue("is_carclub_connected", account.isCarclubConnected);
        SPFUser.putValue("referral_code", account.referralCode);
        // Set before saveUser(context) below, which persists mobile_no; setting it afterwards
        // would store the old number.
        mobile_no = account.mobile_no;
        // Persists the id, token and number, then loadUser re-reads everything so that nov, email,
        // isAdmin and professional_id match what was just written.
        saveUser(context);
        loadUser(context);
    }

    /** Keeps the signed-in professional's shop details. */
    public static void saveProfessionalUser(Context context, Professional professional) {
        // Only professional_id among the static fields is refreshed here; the other details live
        // only in SPFUser.
        SPFUser.putValue("professional_id", professional.id);
        SPFUser.putValue("professional_registered", professional.isRegistered);
        SPFUser.putValue("professional_username", professional.username);
        SPFUser.putValue("professional_image", professional.getUserImg());
        SPFUser.putValue("professional_brandname", professional.brandname);
        SPFUser.putValue("professional_email", professional.email);
        SPFUser.putValue("professional_phone_no", professional.mobileNo);
        SPFUser.putValue("professional_description", professional.desc);
        SPFUser.putValue("professional_website", professional.website);
        SPFUser.putValue("professional_facebook", professional.facebook);
        SPFUser.putValue("professional_instagram", professional.instagram);
        SPFUser.putValue("professional_twitter", professional.twitter);
        SPFUser.putValue("professional_work_experience", professional.workExperience);
        SPFUser.putValue("professional_education", professional.education);
        SPFUser.putValue("professional_accolades", professional.accolades);
        SPFUser.putValue("professional_faqs", professional.faqs);
        SPFUser.putValue("professional_service_rules", professional.serviceRules);
        SPFUser.putValue("professional_lead_time_cancellation", professional.leadTimeCancellationPolicy);
        SPFUser.putValue("professional_housecall", professional.houseCall);
        SPFUser.putValue("professional_housecall_charges", professional.housecall_surcharge);
        SPFUser.putValue("professional_housecall_charges_display", professional.housecall_surcharge_display);
        SPFUser.putValue("professional_service_location", professional.serviceLocation);
        SPFUser.putValue("professional_neighbourhood", professional.neighbourhood);
        SPFUser.putValue("professional_country", professional.country);
        SPFUser.putValue("professional_enabled_at", professional.enabled_at);
        // published_at and suspended_at are kept as booleans that say whether the server sent a
        // non-empty value, not as the values themselves.
        SPFUser.putValue("published_at", !Utility.isEmpty(professional.published_at));
        SPFUser.putValue("suspended_at", !Utility.isEmpty(professional.suspendedAt));
        professional_id = professional.id;
    }

    /** Keeps the professional's plan: its name, dates, upgrades and the permissions it gives. */
    public static void saveProfessionalPlans(Context context, ProfessionalPlan plan) {
        Gson gson = new Gson();
        SPFUser.putValue("plan_id", plan.planId);
        SPFUser.putValue("plan_title", plan.planTitle);
        SPFUser.putValue("plan_slug", plan.planSlug);
        SPFUser.putValue("plan_start_date", plan.start);
        SPFUser.putValue("plan_end_date", plan.end);
        SPFUser.putValue("upgradable_to", plan.upgradeTo);
        // Lists are stored as Gson JSON text and must be parsed back with Gson. A null list is
        // stored as the text "null".
        SPFUser.putValue("upgradable_to_slugs", gson.toJson(plan.upgradableSlugs));
        SPFUser.putValue("downgradable_to_slugs", gson.toJson(plan.downgradableSlugs));
        SPFUser.putValue("professional_plans_list", gson.toJson(plan.professionalPermissionsList));
        // With no rules, the fee is not written and any value from an earlier plan stays in place.
        // Otherwise it is stored as the text of String.valueOf.
        if (plan.rules != null) {
            SPFUser.putValue("offer_priviro_fee_percentage", String.valueOf(plan.rules.offerFee));
        }
    }

    /** Keeps which permissions the primary account's plan gives. */
    public static void savePrimaryProfessionalPlans(Context context, ProfessionalPlan plan) {
        if (plan.professionalPermissionsList != null) {
            for (ProfessionalPlan.ProfessionalPermissions permission : plan.professionalPermissionsList) {
                // Each permission becomes its own boolean key in the primary file, named by
                // permissionName, so a repeated name keeps the last entry's value. A null list
                // writes nothing.
                SPFPrimaryUser.putValue(permission.permissionName, permission.enabled);
            }
        }
    }

    /** Forgets the signed-in user. */
    public static void clearUser(Context context) {
        // Clears the whole "user" file, so the profile, professional and plan details go with it.
        SPFUser.clearKey(true);
        account_id = "";
        access_token = null;
        // The token sits in the "key" file, which the line above does not clear, so it is nulled
        // here. loadUser then reloads the statics from the now-empty values.
        SPFKey.putValue("user_token", null);
        loadUser(context);
    }

    /** Forgets the primary account and the accounts it switches to. */
    public static void clearPrimaryUser(Context context) {
        // This also removes PRIMARY_SESSION, after which getPrimarySession returns null and both
        // switch methods return without calling back.
        SPFPrimaryUser.clearKey(true);
    }

    /** Keeps the primary account's session, with the other account it may switch to. */
    public static void savePrimaryData(Context context, Oauth primarySession, Oauth secondarySession, String professionalId) {
        // Only on the first save, while primaryUserId is null, is the session's own account copied
        // into the primary fields; later saves keep that first snapshot. The professional's
        // username, email and image come from SPFUser, so saveProfessionalUser must already have
        // run for them to be filled.
        if (primarySession.primaryUserId == null) {
            primarySession.primaryUserId = primarySession.userId;
            primarySession.primaryUserToken = primarySession.accessToken;
            primarySession.primaryProfessionalId = primarySession.professionalId;
            primarySession.primaryRefreshToken = primarySession.refreshToken;
            primarySession.primaryTokenExpiresIn = String.valueOf(primarySession.expiresIn);
            // The moment of saving in milliseconds, stored beside expiresIn, which is stored as
            // text.
            primarySession.primaryUserTokenTimeStamp = String.valueOf(System.currentTimeMillis());
            primarySession.primaryProfessionalUsername = SPFUser.getValue("professional_username", "");
            primarySession.primaryProfessionalEmail = SPFUser.getValue("professional_email", "");
            primarySession.primaryProfessionalImage = SPFUser.getValue("professional_image", "");
        }
        if (secondarySession != null) {
            if (primarySession.secondaryProList == null) {
                primarySession.secondaryProList = new HashMap<>();
            }
            // Keyed by professionalId, so saving the same id again replaces that earlier secondary
            // session.
            primarySession.secondaryProList.put(professionalId, secondarySession);
        }
        // Nothing is kept until this write, because the object passed in is only a copy parsed
        // from JSON.
        updatePrimarySession(primarySession);
    }

    public static Oauth getPrimarySession() {
        String json = SPFPrimaryUser.getValue("PRIMARY_SESSION", "");
        // Parsed afresh on every call, so changes to the returned object last only after
        // updatePrimarySession.
        return Utility.isEmpty(json) ? null : new Gson().fromJson(json, Oauth.class);
    }

    public static void updatePrimarySession(Oauth primarySession) {
        SPFPrimaryUser.putValue("PRIMARY_SESSION", new Gson().toJson(primarySession));
    }

    /** Makes the account of the primary session whose user is userId the signed-in one. */
    public static void switchAccount(String userId, SwitchAccountCallback callback) {
        Oauth primarySession = getPrimarySession();
        if (primarySession == null) {
            // With no primary session stored, the method returns without calling the callback.
            return;
        }
        if (userId.equals(primarySession.primaryUserId)) {
            // The primary account is matched by user id first; only a non-matching id scans the
            // secondary sessions.
            useSession(primarySession.primaryUserId, primarySession.primaryUserToken, callback);
        } else if (primarySession.secondaryProList != null) {
            // Every secondary session with that user id is applied, so the callback runs once for
            // each match, in the map's order, and never when nothing matches.
            for (Oauth session : primarySession.secondaryProList.values()) {
                if (userId.equals(session.userId)) {
                    useSession(session.userId, session.accessToken, callback);
                }
            }
        }
    }

    /** Makes the account of the primary session with that professional the signed-in one. */
    public static void switchAccountWithProId(String professionalId, SwitchAccountCallback callback) {
        Oauth primarySession = getPrimarySession();
        if (primarySession == null) {
            return;
        }
        if (professionalId.equals(primarySession.primaryProfessionalId)) {
            useSession(primarySession.primaryUserId, primarySession.primaryUserToken, callback);
        } else if (primarySession.secondaryProList != null && primarySession.secondaryProList.get(professionalId) != null) {
            Oauth session = primarySession.secondaryProList.get(professionalId);
            useSession(session.userId, session.accessToken, callback);
        }
    }

    private static void useSession(String userId, String accessToken, SwitchAccountCallback callback) {
        // Only the user id and token change, in memory and in the preferences. The statics and
        // SPFUser details of the previous account remain until they are reloaded, for example by
        // loadProfile, which also refreshes professional_id.
        account_id = userId;
        access_token = accessToken;
        SPFUser.putValue("user_id", userId);
        SPFKey.putValue("user_token", accessToken);
        callback.done();
    }

    public static String getCurrentView(Activity activity) {
        // "consumer" when no view has been saved; kept in "key", so it survives clearUser.
        return SPFKey.getValue("current_view", "consumer");
    }

    public static void saveCurrentView(Activity activity, String view) {
        SPFKey.putValue("current_view", view);
    }

    public static boolean getAppRateFlag() {
        // The flags below are kept in the "key" file and so survive clearUser.
        return SPFKey.getValue("app_rated", false);
    }

    public static void saveAppRateFlag(boolean rated) {
        SPFKey.putValue("app_rated", rated);
    }

    public static boolean getFirstShownHelpFlag() {
        return SPFKey.getValue("first_shown_help", false);
    }

    public static void saveFirstShownHelpFlag(boolean shown) {
        SPFKey.putValue("first_shown_help", shown);
    }

    public static boolean getFirstShownPayoutFlag() {
        return SPFKey.getValue("first_shown_payout", false);
    }

    public static void saveFirstShownPayoutFlag(boolean shown) {
        SPFKey.putValue("first_shown_payout", shown);
    }

    public static boolean getIsCarClubConnected() {
        // Written by saveUser(Context, Account); false until a profile has been saved.
        return SPFUser.getValue("is_carclub_connected", false);
    }

    public static String getCarClubToken() {
        return SPFUser.getValue("carclub_token", "");
    }

    public static String getCarClubUserId() {
        return SPFUser.getValue("carclub_user_id", "");
    }

    // Server calls

    /** Signs in with an email and password, or with Facebook. */
    public static void getUserTokenFromAPI(String username, String password, String facebookToken, String facebookId, final VtResponseHandler<Oauth> handler) {
        Map<String, String> params = new VaniHashMap<>();
        params.put("client_id", "android");
        // The grant type follows facebookToken: null gives "password", anything else gives
        // "facebook". All four credential fields are put in either case.
        params.put("grant_type", facebookToken == null ? "password" : "facebook");
        params.put("username", username);
        params.put("password", password);
        params.put("facebook_token", facebookToken);
        params.put("facebook_id", facebookId);
        // true keeps the returned session as JSON under CURRENT_SESSION in SPFUser.
        requestToken(params, handler, true);
    }

    /** Gets a token for the app itself, for calls made before anyone signs in. */
    public static void getClientTokenFromAPI(Activity activity, VtResponseHandler<Oauth> handler) {
        Map<String, String> params = new VaniHashMap<>();
        params.put("client_id", "android");
        params.put("grant_type", "client_credentials");
        // false: this app-level token is passed to the handler but not stored.
        requestToken(params, handler, false);
    }

    private static void requestToken(Map<String, String> params, final VtResponseHandler<Oauth> handler, final boolean keepSession) {
        RestClient.get().login(params).enqueue(new Callback<ResponseWrapper<Oauth>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Oauth>> call, Response<ResponseWrapper<Oauth>> response) {
                // Success needs a 2xx status and a body. Anything else reaches onFailure with the
                // status code and the error message drawn from the response.
                if (response.isSuccessful() && response.body() != null) {
                    if (keepSession) {
                        // Written before the handler runs, so the handler already finds the new
                        // session stored.
                        SPFUser.putValue("CURRENT_SESSION", new Gson().toJson(response.body().getData()));
                    }
                    handler.onSuccess(response.code(), response.body().getData());
                } else {
                    handler.onFailure(response.code(), Utility.getErrorMessage(response), null);
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Oauth>> call, Throwable t) {
                // Network or conversion failures have no status, so code 0 marks them.
                handler.onFailure(0, t.getMessage(), t);
            }
        });
    }

    /** Loads the signed-in user's details from the server and keeps them. */
    public static void loadProfile(final Context context, final ProfileLoadResponse<Account> response) {
        // Uses the stored user id and the in-memory token, so it needs a signed-in session.
        RestClient.get().getUser(getCurrentUserId(), access_token).enqueue(new Callback<ResponseWrapper<Account>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Account>> call, Response<ResponseWrapper<Account>> result) {
                if (result.isSuccessful() && result.body() != null) {
                    // Saved before done() is called, so the statics that loadUser refreshes are
                    // already current when the callback runs.
                    saveUser(context, result.body().getData());
                    response.done(true, result.body().getData(), null);
                } else {
                    response.done(false, null, errorObject(Utility.getErrorMessage(result)));
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Account>> call, Throwable t) {
                response.done(false, null, errorObject(t.getMessage()));
            }
        });
    }

    /** Loads a professional's shop details; the signed-in professional's are kept. */
    public static void loadProProfile(final Context context, final String professionalId, final ProfileLoadResponse<Professional> response) {
        if (Utility.isEmpty(professionalId)) {
            // An empty id fails at once with a null message and makes no request.
            response.done(false, null, errorObject(null));
            return;
        }
        RestClient.get().getProfessional(professionalId, access_token).enqueue(new Callback<ResponseWrapper<Professional>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> result) {
                if (result.isSuccessful() && result.body() != null) {
                    // Only the signed-in professional's details are stored; any other
                    // professional's are just passed on.
                    if (professionalId.equals(getCurrentProUserId())) {
                        saveProfessionalUser(context, result.body().getData());
                    }
                    response.done(true, result.body().getData(), null);
                } else {
                    response.done(false, null, errorObject(Utility.getErrorMessage(result)));
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
                response.done(false, null, errorObject(t.getMessage()));
            }
        });
    }

    /** Loads the plan that a professional is on. */
    public static void loadProPlans(Context context, String professionalId, final ProfileLoadResponse<ProfessionalPlan> response) {
        if (Utility.isEmpty(professionalId)) {
            response.done(false, null, errorObject(null));
            return;
        }
        RestClient.get().getProfessionalPlan(professionalId, access_token).enqueue(new Callback<ResponseWrapper<ProfessionalPlan>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<ProfessionalPlan>> call, Response<ResponseWrapper<ProfessionalPlan>> result) {
                if (result.isSuccessful() && result.body() != null) {
                    // The plan is not stored here. The caller chooses saveProfessionalPlans or
                    // savePrimaryProfessionalPlans.
                    response.done(true, result.body().getData(), null);
                } else {
                    response.done(false, null, errorObject(Utility.getErrorMessage(result)));
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<ProfessionalPlan>> call, Throwable t) {
                response.done(false, null, errorObject(t.getMessage()));
            }
        });
    }

    public static void loadPrimaryProPlans(Context context, String professionalId, ProfileLoadResponse<ProfessionalPlan> response) {
        // Makes the same request as loadProPlans, with the current access_token.
        loadProPlans(context, professionalId, response);
    }

    /**
     * Wraps a message for the ProfileLoadResponse callbacks; the message may be null.
     */
    private static ErrorObject errorObject(String message) {
        ErrorObject error = new ErrorObject();
        error.errorString = message;
        return error;
    }

    /** Shows the error of a failed call: the server's message from its body, else the throwable's. */
    public static void onFailure(Context context, int statusCode, Headers headers, byte[] responseBody, Throwable throwable, boolean show) {
        // The throwable's message is the fallback, and it stays null when there is no throwable
        // and no readable body.
        String message = throwable == null ? null : throwable.getMessage();
        if (responseBody != null) {
            try {
                ErrorResponseWrapper error = Utility.getObjectMapper().readValue(responseBody, ErrorResponseWrapper.class);
                // The body's message wins unless it is empty. For example, message "" and
                // errorDescription "Invalid token" show "Invalid token".
                message = Utility.isEmpty(error.message) ? error.errorDescription : error.message;
            } catch (Exception e) {
                // A body that does not parse is only logged, and the fallback message is kept.
                Timber.w(e, "Error body of %d", statusCode);
            }
        }
        Utility.displayErrors(context, null, new Throwable(message), show);
    }

    /** Registers this device for the account's push messages. */
    public static void createDeviceForAccount(Context context, String userId, String accessToken) {
        Map<String, String> params = new VaniHashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("type", "android");
        // The device is identified by the stored registration id, or "" when none has been saved.
        params.put("identifier", getRegistrationId(context));
        RestClient.get().createDevice(params).enqueue(new Callback<ResponseWrapper<Object>>() {
            // Both outcomes are ignored, so the caller learns nothing of success or failure.
            @Override
            public void onResponse(Call<ResponseWrapper<Object>> call, Response<ResponseWrapper<Object>> response) {
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Object>> call, Throwable t) {
            }
        });
    }

    /**
     * Calls back with true when a user is signed in (and has a verified phone, if that is required);
     * otherwise opens sign-in or phone verification, which call back once done.
     */
    public static void hasAccess(Activity activity, boolean requirePhoneRegistration, boolean fromRegistration, HasAccessCallback callback) {
        int type;
        // For example, a signed-out user gets type 0 whatever requirePhoneRegistration says; a
        // signed-in user whose "nov" is false gets type 3 when phone registration is required;
        // otherwise the callback gets true and no screen opens.
        if (Utility.isEmpty(getCurrentUserId())) {
            type = 0;
        } else if (requirePhoneRegistration && !SPFUser.getValue("nov", false)) {
            type = 3;
        } else {
            callback.done(true);
            return;
        }
        // Posted as a sticky event before the screen starts, so WelcomeActivity can still receive
        // the callback when it subscribes later.
        EventBus.getDefault().postSticky(new HasAccessListenerEvent(callback, requirePhoneRegistration, fromRegistration));
        Intent intent = new Intent(activity, WelcomeActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("from_registration", fromRegistration);
        activity.startActivity(intent);
    }

    public static void hasAccess(Activity activity, HasAccessCallback callback) {
        // The plain check asks only for a signed-in user, not for a verified phone.
        hasAccess(activity, false, false, callback);
    }

    // Links

    /** Opens the link that the sign-in was asked for on the way to, if any. */
    public static void launchDeepLink(Context context, Bundle bundle) {
        // Does nothing unless the bundle carries a "deeplink" string.
        if (bundle != null && bundle.getString("deeplink") != null) {
            launchDeepLinkActivityFromNonActivity(context, Uri.parse(bundle.getString("deeplink")));
        }
    }

    public static void launchDeepLinkActivity(Context context, Uri uri) {
        Intent intent = new Intent(context, DeepLinkActivity.class);
        intent.setData(uri);
        // Starting an activity from a non-Activity context requires a new task, so the flag is
        // added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchDeepLinkActivityFromNonActivity(Context context, Uri uri) {
        Intent intent = new Intent(context, DeepLinkActivity.class);
        intent.setData(uri);
        // Adds the new-task flag unconditionally, whatever kind of context is passed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Points the text's links to pages of the Priviro site at the site. */
    public static void prepareUrl(Activity activity, TextView textView) {
        Spannable text = new SpannableString(textView.getText());
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // A link without a scheme is relative. For example, "terms" becomes BASE_URL +
            // "terms", while links that already have a scheme are left untouched.
            if (Uri.parse(span.getURL()).getScheme() == null) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                // The new span covers the same start and end as the one removed, so the linked
                // text does not move.
                text.setSpan(new URLSpan(BASE_URL + span.getURL()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
    }

    // Contacts: the help desk's number is kept among the phone's contacts so its calls and messages show its name

    public static boolean contactExists(Context context, String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Try-with-resources closes the cursor, and a null cursor counts as not found.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            return cursor != null && cursor.moveToFirst();
        } catch (SecurityException e) {
            // Thrown without the contacts permission; the number is then reported as absent.
            return false;
        }
    }

    /**
     * Does not check contactExists itself, so each call adds another contact.
     */
    public static void addHelpDesk(Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Null account type and name make this a local contact on the device, tied to no sync
        // account.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, context.getString(R.string.app_name))
                .build());
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, HELPDESK_NUMBER)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                .build());
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e) {
            // Any failure, including missing permission, is only logged.
            Timber.w(e, "Help desk contact not added");
        }
    }

    // Device and screen

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found; otherwise the call stops with a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public static String getDevUUID() {
        // Uses the static context, so it needs onCreate to have run.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static boolean isRunningForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.processName.equals(context.getPackageName())) {
                    // Only this app's process is checked, and only IMPORTANCE_FOREGROUND counts.
                    // No process list, or no matching process, gives false.
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /** The pixels of a size in dp on this screen. */
    public static float getPixel(Context context, float dp) {
        // For example, 16 dp at density 2.0 gives 32 pixels.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The dp of a size in pixels on this screen. */
    public static float getDp(Context context, int pixels) {
        // Density is a float, so the division keeps fractions; 48 pixels at density 3.0 gives 16
        // dp.
        return pixels / context.getResources().getDisplayMetrics().density;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void closeKeyboard(Activity activity) {
        // A null activity, or one with no focused view, leaves the keyboard as it is.
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void suppressKeyboard(Activity activity) {
        // Applies to that activity's window only, and keeps the soft keyboard hidden from then on.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /** A photo file's picture, scaled down so that its longer side is at most size pixels. */
    public static Bitmap loadScaleBitmap(String path, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first decode reads only the width and height and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while halving again would still leave the longer side at least
        // size. For example, 4000x3000 with size 1000: 4000/2 = 2000 gives 2, 4000/4 = 1000 gives
        // 4, 4000/8 = 500 stops, so the result is about 1000x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /** Scales the photo away from the main thread, then hands it over on the main thread. */
    public static void loadScaleBitmap(final String path, final int size, final ScaleBitmapCompletion completion) {
        // The handler is created on the calling thread but bound to the main looper, so the
        // completion always runs on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts a new thread for the decode.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadScaleBitmap(path, size);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onScaleBitmapCompletion(bitmap);
                    }
                });
            }
        }).start();
    }

    // Dates and numbers

    /** Parses the server's "yyyy-MM-dd HH:mm:ss" in this device's time zone; null when absent or malformed. */
    public static Date parseDate(String date) {
        // Uses the device's current default zone, so the same text gives different instants on
        // devices in different zones.
        return parseDate(date, TimeZone.getDefault());
    }

    public static Date parseDate(String date, TimeZone timeZone) {
        return parse(date, DATE_FORMAT, timeZone);
    }

    /** Parses a push message's ISO 8601 time. */
    public static Date parseNotificationDate(String date, TimeZone timeZone) {
        return parse(date, "yyyy-MM-dd'T'HH:mm:ss", timeZone);
    }

    /**
     * Null input and text that does not match both give null.
     */
    private static Date parse(String date, String format, TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        // A new parser per call, so threads share no SimpleDateFormat, which is not thread-safe.
        // Locale.US keeps digits and month names parsing the same on every device.
        SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
        parser.setTimeZone(timeZone);
        try {
            return parser.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A server time as people read it: "Mon, 5 Mar 2018, 2:30 PM", or without the time. */
    public static String parseDateToNice(Context context, String date, boolean dateOnly) {
        Date parsed = parseDate(date);
        if (parsed == null) {
            // Text that cannot be parsed is returned unchanged, and null stays null.
            return date;
        }
        // The output follows the device locale, unlike the parsing, which uses Locale.US.
        return new SimpleDateFormat(dateOnly ? "EEE, d MMM yyyy" : "EEE, d MMM yyyy, h:mm a", Locale.getDefault()).format(parsed);
    }

    public static String parseDateToNice(Context context, String date) {
        return parseDateToNice(context, date, false);
    }

    /** The year, month (from 0) and day of a date shown by dateFormat; null when it is not one. */
    public static int[] parseDate(Context context, String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            // Expects the device's medium date format, the one dateFormat below produces.
            calendar.setTime(android.text.format.DateFormat.getMediumDateFormat(context).parse(date));
            // Calendar months count from 0, so the middle value runs from 0 to 11.
            return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
        } catch (ParseException e) {
            return null;
        }
    }

    /** Formats a day given as "d/M/yyyy" in this device's date format. */
    public static String dateFormat(Context context, String date) {
        try {
            // Parses day, then month, then year, with no zero padding needed; text that does not
            // match comes back unchanged.
            Date parsed = new SimpleDateFormat("d/M/yyyy", Locale.US).parse(date);
            return android.text.format.DateFormat.getMediumDateFormat(context).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /** "2:30 PM" for 14, 30. */
    public static String parseTo12(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Only the hour and minute are set; the rest of the current date just carries them to the
        // formatter.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // For example, 0 and 5 give "12:05 AM".
        return new SimpleDateFormat("h:mm a", Locale.US).format(calendar.getTime());
    }

    /** The hour (0-23) and minute of a time shown as "2:30 PM" (or "14:30"). */
    public static int[] parseTime(String time) {
        Calendar calendar = Calendar.getInstance();
        // The 12-hour form is tried first. "14:30" fails it for lack of AM or PM, then "H:mm"
        // gives {14, 30}.
        for (String format : new String[]{"h:mm a", "H:mm"}) {
            try {
                calendar.setTime(new SimpleDateFormat(format, Locale.US).parse(time.trim()));
                return new int[]{calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
            } catch (ParseException e) {
                Timber.d("Not a %s time: %s", format, time);
            }
        }
        // Input that fits neither form comes back as midnight, {0, 0}, which looks the same as
        // "12:00 AM".
        return new int[]{0, 0};
    }

    /** The number typed in, or 0 when it is not one. */
    public static int parseInt(String number) {
        try {
            // Surrounding spaces are ignored, so " 42 " gives 42, while "4.2" or "" gives 0.
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float parseFloat(String number) {
        try {
            // For example, " 3.5" gives 3.5 and "abc" gives 0.
            return Float.parseFloat(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
