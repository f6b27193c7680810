/*
 * Opens native settings and account screens when JavaScript asks. Each @ReactMethod picks a
 * WelcomeActivity type code and passes it to open. open moves to the UI thread and takes the
 * current activity. For account screens it first asks AppSettings.hasAccess, then starts
 * WelcomeActivity with a "type" extra, plus a "legal" extra for the legal page. Nothing is
 * reported back to JavaScript, whether or not a screen opens.
 */
package com.priviro.services.nativeModules;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.priviro.services.AppSettings;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.util.HasAccessCallback;

/**
 * Lets the React Native screens open the native settings screens (the settings menu, its legal
 * page and the account screens it leads to). The user's details come from AppModule.
 */
public class SettingsModule extends ReactContextBaseJavaModule {

    /** The WelcomeActivity screens, by the "type" extra the settings menu gives them. */
    private static final int TYPE_EDIT_ACCOUNT = 7;
    private static final int TYPE_EDIT_PHONE = 8;
    private static final int TYPE_EDIT_EMAIL = 9;
    private static final int TYPE_EDIT_PASSWORD = 10;
    private static final int TYPE_ADDRESS_BOOK = 34;
    private static final int TYPE_ABOUT_US = 67;
    private static final int TYPE_SETTINGS = 69;

    public SettingsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this exact name, so changing the string breaks
        // every call from the JS side.
        return "SettingsModule";
    }

    /**
     * rootTag only matches the JS call signature; no method here reads it.
     */
    @ReactMethod
    public void openSettings(int rootTag) {
        open(TYPE_SETTINGS, false, false);
    }

    @ReactMethod
    public void openLegal(int rootTag) {
        // Reuses the settings type with the legal flag set, so WelcomeActivity gets type 69
        // together with legal=true.
        open(TYPE_SETTINGS, true, false);
    }

    @ReactMethod
    public void openAboutUs(int rootTag) {
        open(TYPE_ABOUT_US, false, false);
    }

    @ReactMethod
    public void editAccount(int rootTag) {
        // needsUser is true for the four edit methods and the address book, so each of them waits
        // for hasAccess.
        open(TYPE_EDIT_ACCOUNT, false, true);
    }

    @ReactMethod
    public void editPhone(int rootTag) {
        open(TYPE_EDIT_PHONE, false, true);
    }

    @ReactMethod
    public void editEmail(int rootTag) {
        open(TYPE_EDIT_EMAIL, false, true);
    }

    @ReactMethod
    public void editPassword(int rootTag) {
        open(TYPE_EDIT_PASSWORD, false, true);
    }

    @ReactMethod
    public void openAddressBook(int rootTag) {
        open(TYPE_ADDRESS_BOOK, false, true);
    }

    /** Opens a WelcomeActivity screen; the account screens first need a signed-in user. */
    private void open(final int type, final boolean legal, final boolean needsUser) {
        // React methods run off the main thread, so the activity lookup, the access check and
        // startActivity are posted to the UI thread.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getCurrentActivity();
                // With no current activity the request is dropped and nothing tells JavaScript.
                if (activity == null) {
                    return;
                }
                if (!needsUser) {
                    start(activity, type, legal);
                    return;
                }
                // The two false arguments are passed as given. start runs only inside the callback
                // and only when it reports access, so a denied check opens nothing.
                AppSettings.hasAccess(activity, false, false, new HasAccessCallback() {
                    @Override
                    public void done(boolean hasAccess) {
                        if (hasAccess) {
                            start(activity, type, legal);
                        }
                    }
                });
            }
        });
    }

    private static void start(Activity activity, int type, boolean legal) {
        Intent i = new Intent(activity, WelcomeActivity.class);
        i.putExtra("type", type);
        // The extra is added only when legal is true, so the receiving screen finds it absent
        // otherwise rather than set to false.
        if (legal) {
            i.putExtra("legal", true);
        }
        activity.startActivity(i);
    }
}
