package com.priviro.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.priviro.services.event.HasAccessListenerEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Account;
import com.priviro.services.model.ErrorObject;
import com.priviro.services.model.Oauth;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.network.VtResponseHandler;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.SharedPreferencesManger;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppSettings extends Application {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static Context context;

    public static String BASE_URL;

    /** The signed-in user's details */
    public static SharedPreferencesManger SPFUser;
    /** The signed-in user's keys */
    public static SharedPreferencesManger SPFKey;
    /** The primary account's session, kept while another account is in use */
    public static SharedPreferencesManger SPFPrimaryUser;

    public static String account_id = "";
    public static String access_token;
    public static String mobile_no;
    public static String nov;

    public static AlertDialog locationAlert;
    public static String country;
    public static String currLocation;

    public static double currLat;
    public static double currLng;

    public static boolean fromPush;
    public static boolean fromDeeplink;
    public static String fromLink;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        BASE_URL = getString(R.string.base_url);
        SPFUser = new SharedPreferencesManger(this, "user", MODE_PRIVATE);
        SPFKey = new SharedPreferencesManger(this, "key", MODE_PRIVATE);
        SPFPrimaryUser = new SharedPreferencesManger(this, "primary_user", MODE_PRIVATE);
        loadUser(this);
        RestClient.getInstance();
    }

    public static Context getContext() {
        return context;
    }

    public static String getCurrentUserId() {
        return SPFUser.getValue("user_id", "");
    }

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Parses the server's "yyyy-MM-dd HH:mm:ss" in this device's time zone; null when absent or malformed. */
    public static Date parseDate(String date) {
        return parseDate(date, TimeZone.getDefault());
    }

    public static Date parseDate(String date, TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(timeZone);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The pixels of a size in dp on this screen. */
    public static float getPixel(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Formats a day given as "d/M/yyyy" in this device's date format. */
    public static String dateFormat(Context context, String date) {
        try {
            Date parsed = new SimpleDateFormat("d/M/yyyy", Locale.US).parse(date);
            return android.text.format.DateFormat.getMediumDateFormat(context).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    public static void closeKeyboard(Activity activity) {
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Points the text's links to pages of the Priviro site at the site. */
    public static void prepareUrl(Activity activity, TextView textView) {
        Spannable text = new SpannableString(textView.getText());
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            if (Uri.parse(span.getURL()).getScheme() == null) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(new URLSpan(BASE_URL + span.getURL()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
    }

    /** Reads the signed-in user's session into memory. */
    public static void loadUser(Context context) {
        account_id = SPFUser.getValue("user_id", "");
        access_token = SPFKey.getValue("user_token", null);
        mobile_no = SPFKey.getValue("mobile_no", null);
        nov = SPFUser.getValue("nov", false) ? "1" : "0";
    }

    /** Writes the session in memory to the preferences. */
    public static void saveUser(Context context) {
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
        SPFUser.putValue("nov", !Utility.isEmpty(account.mobileNoVerifiedAt));
        mobile_no = account.mobile_no;
        saveUser(context);
    }

    /** Keeps the primary account's session, with the other account it may switch to. */
    public static void savePrimaryData(Context context, Oauth primarySession, Oauth secondarySession, String professionalId) {
        if (secondarySession != null) {
            if (primarySession.secondaryProList == null) {
                primarySession.secondaryProList = new HashMap<>();
            }
            primarySession.secondaryProList.put(professionalId, secondarySession);
        }
        SPFPrimaryUser.putValue("PRIMARY_SESSION", new Gson().toJson(primarySession));
    }

    public static void getAccessToken(GetTokenCallback callback) {
        callback.success(access_token);
    }

    /** Signs in with an email and password, or with Facebook. */
    public static void getUserTokenFromAPI(String username, String password, String facebookToken, String facebookId, final VtResponseHandler<Oauth> handler) {
        Map<String, String> params = new VaniHashMap<>();
        params.put("client_id", "android");
        params.put("grant_type", facebookToken == null ? "password" : "facebook");
        params.put("username", username);
        params.put("password", password);
        params.put("facebook_token", facebookToken);
        params.put("facebook_id", facebookId);
        RestClient.get().login(params).enqueue(new Callback<ResponseWrapper<Oauth>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Oauth>> call, Response<ResponseWrapper<Oauth>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    SPFUser.putValue("CURRENT_SESSION", new Gson().toJson(response.body().getData()));
                    handler.onSuccess(response.code(), response.body().getData());
                } else {
                    handler.onFailure(response.code(), Utility.getErrorMessage(response), null);
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Oauth>> call, Throwable t) {
                handler.onFailure(0, t.getMessage(), t);
            }
        });
    }

    /** Loads the signed-in user's details from the server and keeps them. */
    public static void loadProfile(final Context context, final ProfileLoadResponse<Account> response) {
        RestClient.get().getUser(getCurrentUserId(), access_token).enqueue(new Callback<ResponseWrapper<Account>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Account>> call, Response<ResponseWrapper<Account>> result) {
                if (result.isSuccessful() && result.body() != null) {
                    saveUser(context, result.body().getData());
                    response.done(true, result.body().getData(), null);
                } else {
                    ErrorObject error = new ErrorObject();
                    error.errorString = Utility.getErrorMessage(result);
                    response.done(false, null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Account>> call, Throwable t) {
                ErrorObject error = new ErrorObject();
                error.errorString = t.getMessage();
                response.done(false, null, error);
            }
        });
    }

    /** Registers this device for the account's push messages. */
    public static void createDeviceForAccount(Context context, String userId, String accessToken) {
        Map<String, String> params = new VaniHashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("type", "android");
        params.put("identifier", SPFKey.getValue("registration_id", null));
        RestClient.get().createDevice(params).enqueue(new Callback<ResponseWrapper<Object>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Object>> call, Response<ResponseWrapper<Object>> response) {
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Object>> call, Throwable t) {
            }
        });
    }

    /** Opens the link that the sign-in was asked for on the way to, if any. */
    public static void launchDeepLink(Context context, Bundle bundle) {
        if (bundle != null && bundle.getString("deeplink") != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString("deeplink")));
            intent.setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Calls back with true when a user is signed in (and has a verified phone, if that is required);
     * otherwise opens sign-in or phone verification, which call back once done.
     */
    public static void hasAccess(Activity activity, boolean requirePhoneRegistration, boolean fromRegistration, HasAccessCallback callback) {
        int type;
        if (Utility.isEmpty(getCurrentUserId())) {
            type = 0;
        } else if (requirePhoneRegistration && !SPFUser.getValue("nov", false)) {
            type = 3;
        } else {
            callback.done(true);
            return;
        }
        EventBus.getDefault().postSticky(new HasAccessListenerEvent(callback, requirePhoneRegistration, fromRegistration));
        Intent intent = new Intent(activity, WelcomeActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("from_registration", fromRegistration);
        activity.startActivity(intent);
    }
}
