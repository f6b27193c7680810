/*
 * Exposes session, user, app build and device details to JavaScript through promises. Most values
 * come straight from AppSettings statics or its SPFUser store, and device details come from
 * android.os.Build. Connectivity and carrier lookups go through the current activity's system
 * services and reject the promise if anything throws.
 */
package com.priviro.services.nativeModules;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.priviro.services.AppSettings;
import com.priviro.services.model.Oauth;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

public class AppModule extends ReactContextBaseJavaModule {

    public AppModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AppModule";
    }

    @ReactMethod
    public void getAccessToken(final Promise promise) {
        // Token retrieval is asynchronous, so the promise settles only when AppSettings calls
        // back: resolved with the token or rejected with code E_ACCESS_TOKEN and the failure
        // message.
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                promise.resolve(accessToken);
            }

            @Override
            public void failure(String msg) {
                promise.reject("E_ACCESS_TOKEN", msg);
            }
        });
    }

    @ReactMethod
    public void getUserId(final Promise promise) {
        promise.resolve(AppSettings.getCurrentUserId());
    }

    @ReactMethod
    public void getProfessionalId(final Promise promise) {
        promise.resolve(AppSettings.getCurrentProUserId());
    }

    @ReactMethod
    public void getBaseUrl(final Promise promise) {
        promise.resolve(AppSettings.BASE_URL);
    }

    @ReactMethod
    public void getPrimaryUserId(final Promise promise) {
        // Defaults to an empty string, so JavaScript gets "" instead of a rejection when there is
        // no primary session; the four getPrimary methods below follow the same pattern.
        String primaryUserId = "";
        Oauth oauth = AppSettings.getPrimarySession();
        if (!Utility.isEmpty(oauth)){
            primaryUserId = oauth.primaryUserId;
        }
        promise.resolve(primaryUserId);
    }

    @ReactMethod
    public void getPrimaryProfessionalId(final Promise promise) {
        String primaryProfessionalId = "";
        Oauth oauth = AppSettings.getPrimarySession();
        if (!Utility.isEmpty(oauth)){
            primaryProfessionalId = oauth.primaryProfessionalId;
        }
        promise.resolve(primaryProfessionalId);
    }

    @ReactMethod
    public void getPrimaryProfessionalUsername(final Promise promise) {
        String primaryProfessionalUsername = "";
        Oauth oauth = AppSettings.getPrimarySession();
        if (!Utility.isEmpty(oauth)){
            primaryProfessionalUsername = oauth.primaryProfessionalUsername;
        }
        promise.resolve(primaryProfessionalUsername);
    }

    @ReactMethod
    public void getPrimaryProfessionalEmail(final Promise promise) {
        String primaryProfessionalEmail = "";
        Oauth oauth = AppSettings.getPrimarySession();
        if (!Utility.isEmpty(oauth)){
            primaryProfessionalEmail = oauth.primaryProfessionalEmail;
        }
        promise.resolve(primaryProfessionalEmail);
    }

    @ReactMethod
    public void getPrimaryProfessionalImage(final Promise promise) {
        String primaryProfessionalImage = "";
        Oauth oauth = AppSettings.getPrimarySession();
        if (!Utility.isEmpty(oauth)){
            primaryProfessionalImage = oauth.primaryProfessionalImage;
        }
        promise.resolve(primaryProfessionalImage);
    }

    @ReactMethod
    public void getAppVersion(final Promise promise) {
        promise.resolve(AppSettings.myVersionName);
    }

    @ReactMethod
    public void getAppBuildNumber(final Promise promise) {
        // Concatenating with "" turns the int build number into a String before it crosses the
        // bridge.
        promise.resolve(AppSettings.versionInt + "");
    }

    @ReactMethod
    public void getIdentifier(final Promise promise) {
        promise.resolve(AppSettings.getDevUUID());
    }

    @ReactMethod
    public void getConnectivity(final Promise promise) {
        try {
            // A null current activity or a missing service throws here, and the catch turns that
            // into an E_CONNECTIVITY rejection.
            ConnectivityManager cm =
                    (ConnectivityManager) getCurrentActivity()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Only the Wi-Fi network is checked, so any other state, including no connection at
            // all, resolves as "3G".
            if (mWifi.isConnected()) {
                promise.resolve("wifi");
            } else {
                promise.resolve("3G");
            }
        } catch (Exception e) {
            promise.reject("E_CONNECTIVITY", e);
        }
    }

    @ReactMethod
    public void getCarrierName(final Promise promise) {
        try {
            // Any exception, including a null current activity, becomes an E_CARRIER_NAME
            // rejection.
            TelephonyManager manager = (TelephonyManager) getCurrentActivity().getSystemService(Activity.TELEPHONY_SERVICE);
            String carrierName = manager.getNetworkOperatorName();
            promise.resolve(carrierName);
        } catch (Exception e) {
            promise.reject("E_CARRIER_NAME", e);
        }
    }

    @ReactMethod
    public void getManufacturer(final Promise promise) {
        promise.resolve(Build.MANUFACTURER);
    }

    @ReactMethod
    public void getModel(final Promise promise) {
        promise.resolve(Build.MODEL);
    }

    @ReactMethod
    public void getDevice(final Promise promise) {
        promise.resolve(Build.DEVICE);

    }

    @ReactMethod
    public void getOs(final Promise promise) {
        // Builds a label from the API level, e.g. SDK_INT 28 resolves as "Android 28".
        promise.resolve("Android " + Build.VERSION.SDK_INT);
    }

    @ReactMethod
    public void isAdmin(final Promise promise) {
        promise.resolve(AppSettings.isAdmin);
    }

    @ReactMethod
    public void getUserFullName(final Promise promise) {
        // Missing names default to "", so a user with first name "Ann" and no last name gets "Ann
        // " and a user with neither gets a single space.
        String fullName = AppSettings.SPFUser.getValue("first_name", "") + " " +
                AppSettings.SPFUser.getValue("last_name", "");
        promise.resolve(fullName);
    }

    @ReactMethod
    public void getUserEmail(final Promise promise) {
        // Each of these SPFUser reads resolves "" when its key is absent.
        String email = AppSettings.SPFUser.getValue("email", "");
        promise.resolve(email);
    }

    @ReactMethod
    public void getProPlanName(final Promise promise) {
        String proPlan = AppSettings.SPFUser.getValue("plan_title", "");
        promise.resolve(proPlan);
    }

    @ReactMethod
    public void getUserImage(final Promise promise) {
        String userImage = AppSettings.SPFUser.getValue("user_image", "");
        promise.resolve(userImage);
    }

    @ReactMethod
    public void getProImage(final Promise promise) {
        String proImage = AppSettings.SPFUser.getValue("professional_image", "");
        promise.resolve(proImage);
    }

    @ReactMethod
    public void getCarClubUserId(final Promise promise) {
        promise.resolve(AppSettings.getCarClubUserId());
    }

    @ReactMethod
    public void getCarClubToken(final Promise promise) {
        promise.resolve(AppSettings.getCarClubToken());
    }

    @ReactMethod
    public void getIsCarClubConnected(final Promise promise) {
        promise.resolve(AppSettings.getIsCarClubConnected());
    }
}
