/*
 * Exposes navigation and account-switching actions to React Native JavaScript and relays local
 * broadcasts back to it as JS events. Each JS-callable method posts its work to the UI thread and
 * acts on the current activity, doing nothing if there is none. An account switch picks a stored
 * OAuth session, writes it into AppSettings, then loads the account, profile and plans before
 * finishing the activity. A receiver registered at construction forwards each "customEvent"
 * broadcast to JS after one second, and removeAccount uses that channel to refresh the JS account
 * list.
 */
package com.priviro.services.nativeModules.drawerModule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.priviro.services.AppSettings;
import com.priviro.services.ProfileLoadResponse;
import com.priviro.services.R;
import com.priviro.services.background.GcmIntentService;
import com.priviro.services.event.AccountSwitchedEvent;
import com.priviro.services.event.HasAccessListenerEvent;
import com.priviro.services.event.ProfessionalPlanLoadedEvent;
import com.priviro.services.event.UserLoginEvent;
import com.priviro.services.event.UserLoginEventSettings;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Account;
import com.priviro.services.model.ErrorObject;
import com.priviro.services.model.Oauth;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ProfessionalPlan;
import com.priviro.services.nativeModules.Helper.NavigationMap;
import com.priviro.services.util.FileUtils;
import com.priviro.services.util.Utility;

import org.greenrobot.eventbus.EventBus;

public class NavigationDrawerModule extends ReactContextBaseJavaModule {

    private LocalBroadcastReceiver mLocalBroadcastReceiver;
    /**
     * Kept so the broadcast receiver can reach the JS device event emitter after construction.
     */
    private ReactContext mReactContext;

    public NavigationDrawerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        mLocalBroadcastReceiver = new LocalBroadcastReceiver();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(reactContext);
        // Once registered, any local broadcast with the "customEvent" action is forwarded to JS,
        // whether it comes from this module or from elsewhere in the app.
        localBroadcastManager.registerReceiver(mLocalBroadcastReceiver, new IntentFilter("customEvent"));
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this exact name, so renaming it breaks callers on
        // the JS side.
        return "NavigationDrawerModule";
    }

    @ReactMethod
    public void pop() {
            // The activity is finished on the UI thread. A null current activity, as when none is
            // in the foreground, makes the call a no-op.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
      }

      @ReactMethod
      public void push(int rootTag, final String screenName) {
        UiThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
              Activity activity = getCurrentActivity();
              if (activity != null) {
                  // The new NavigationMap is not stored; the call is made for what its constructor
                  // does with the activity and screen name.
                  new NavigationMap(activity, screenName);
              }
          }
        });
      }
      @ReactMethod
      public void switchAccount(int rootTag, final String professionalId, final String professionalEmail) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    Oauth primarySession = AppSettings.getPrimarySession();
                    if (!Utility.isEmpty(primarySession)) {
                        if (Utility.isEmpty(primarySession.secondaryProList)) {
                            gotoLoginScreen(professionalEmail, activity);
                        } else if (Utility.isEmpty(primarySession.secondaryProList.get(professionalId))) {
                            if (primarySession.primaryUserId.equals(professionalId)) {
                                saveSession(primarySession, activity);
                            } else {
                                gotoLoginScreen(professionalEmail, activity);
                            }
                        } else {
                            Oauth secondarySession = primarySession.secondaryProList.get(professionalId);
                            saveSession(secondarySession, activity);
                        }
                    }
                }
            }
        });
      }

    /**
     * Opens WelcomeActivity marked as a secondary login, passing the chosen email as
     * "secondaryEmail". The current activity is left open.
     */
    private void gotoLoginScreen(String professionalEmail, Activity activity) {
        Intent i = new Intent(activity, WelcomeActivity.class);
        i.putExtra("type", 120);
        i.putExtra("secondaryEmail", professionalEmail);
        i.putExtra("secondaryLogin", true);
        activity.startActivity(i);
    }

    /**
     * The new user id and token go into AppSettings' static fields and both preference stores
     * first. The local "messages2.db" database is then deleted, saveSync is called with -1L, and
     * the user is saved. The profile load starts last, so it runs with the switched credentials
     * already in place.
     */
    private void saveSession(Oauth session, Activity activity) {
        AppSettings.account_id = session.userId;
        AppSettings.access_token = session.accessToken;
        AppSettings.SPFKey.putValue("user_token", session.accessToken);
        AppSettings.SPFUser.putValue("user_id", session.userId);
        activity.deleteDatabase("messages2.db");
        FileUtils.saveSync(activity, -1L);
        AppSettings.saveUser(getCurrentActivity());
        loadProfile(getCurrentActivity());
    }

    /**
     * Loads in a chain: first the account, then on success the professional profile for
     * results.professionalId, then the plans for the current pro user. A failure stops the chain
     * at that level and shows a toast with the error string, or with the unknown_error resource
     * when that string is empty.
     */
    private void loadProfile(final Activity activity) {
        AppSettings.loadProfile(activity, new ProfileLoadResponse<Account>() {
            @Override
            public void done(boolean success, Account results, ErrorObject errorObject) {
                if (success) {
                    AppSettings.saveUser(activity, results);
                    AppSettings.loadProProfile(activity, results.professionalId, new ProfileLoadResponse<Professional>() {
                        @Override
                        public void done(boolean success, Professional responseObject, ErrorObject errorObject) {
                            if (success) {
                                // The switch event is posted before saveProfessionalUser runs.
                                EventBus.getDefault().post(new AccountSwitchedEvent());
                                AppSettings.saveProfessionalUser(activity, responseObject);
                                AppSettings.loadProPlans(activity, AppSettings.getCurrentProUserId(), new ProfileLoadResponse<ProfessionalPlan>() {
                                    @Override
                                    public void done(boolean success, ProfessionalPlan responseObject, ErrorObject errorObject) {
                                        if (success) {
                                            AppSettings.saveProfessionalPlans(activity, responseObject);
                                            EventBus.getDefault().post(new ProfessionalPlanLoadedEvent());
                                        }
                                    }
                                });
                                // These steps follow the loadProPlans call directly and are not
                                // inside its callback, so they do not depend on whether the plans
                                // load.
                                Utility.setWelcomeSupportChatCreationFlag(activity, true);
                                activity.setResult(Activity.RESULT_OK);
                                EventBus.getDefault().postSticky(new UserLoginEvent());
                                EventBus.getDefault().postSticky(new UserLoginEventSettings());
                                AppSettings.launchDeepLink(activity.getBaseContext(), new Bundle());

                                // A pending access check stored as a sticky event is removed
                                // before it is replayed through hasAccess. It therefore runs once,
                                // and a later login does not pick it up again.
                                HasAccessListenerEvent hasAccessListenerEvent = EventBus.getDefault().getStickyEvent(HasAccessListenerEvent.class);
                                if (!Utility.isEmpty(hasAccessListenerEvent)) {
                                    EventBus.getDefault().removeStickyEvent(hasAccessListenerEvent);
                                    AppSettings.hasAccess(activity, hasAccessListenerEvent.requirePhoneRegistration, hasAccessListenerEvent.fromRegistration, hasAccessListenerEvent.hasAccessCallback);
                                }
                                // The activity closes only after RESULT_OK is set, so whatever
                                // launched it sees a successful result.
                                activity.finish();
                            } else {
                                String errorString = errorObject.errorString;
                                if (Utility.isEmpty(errorString)) {
                                    errorString = activity.getString(R.string.unknown_error);
                                }
                                Toast.makeText(activity, errorString, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    String errorString = errorObject.errorString;
                    if (Utility.isEmpty(errorString)) {
                        errorString = activity.getString(R.string.unknown_error);
                    }
                    Toast.makeText(activity, errorString, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

      @ReactMethod
      public void removeAccount(int rootTag, final String professionalId) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    Oauth primarySession = AppSettings.getPrimarySession();
                    if (!Utility.isEmpty(primarySession)) {
                        deregisterIdentifier(primarySession, professionalId, activity);
                        if (primarySession.secondaryProList != null) {
                            primarySession.secondaryProList.remove(professionalId);
                        }
                        AppSettings.updatePrimarySession(primarySession);
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
                        Intent jsEvent = new Intent("customEvent");
                        jsEvent.putExtra("name", "updateAccountListing");
                        localBroadcastManager.sendBroadcast(jsEvent);
                    }
                }
            }
        });
      }

    private void deregisterIdentifier(Oauth primarySession, String professionalId, Activity activity) {
        // Returns without doing anything when there is no secondary list or no entry for
        // professionalId.
        if (Utility.isEmpty(primarySession.secondaryProList) || Utility.isEmpty(primarySession.secondaryProList.get(professionalId))) {
            return;
        }
        String userId = primarySession.secondaryProList.get(professionalId).userId;
        GcmIntentService.deregisterIdentifier(userId, activity);
    }

    @ReactMethod
    public void popWithAnimation() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Handles every local broadcast that matches the "customEvent" filter registered in the
     * constructor, reading its "name" and "data" string extras.
     */
    public class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String data = intent.getStringExtra("data");
            final String eventName = intent.getStringExtra("name");
            // Forward the broadcast to JS after a short delay
            Handler handler = new Handler();
            // new Handler() binds to the looper of the receiving thread, which for
            // LocalBroadcastManager is the main thread, so the delayed emit also runs there.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The event name and data are passed unchanged. Data is null when the
                    // broadcast carried no "data" extra, as with the updateAccountListing
                    // broadcast.
                    mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
                }
            }, 1000);
            // A closeDrawer event also finishes the current activity at once, before the delayed
            // JS emit fires.
            if (eventName.equals("closeDrawer")) {
               pop();
            }
        }
    }
}
