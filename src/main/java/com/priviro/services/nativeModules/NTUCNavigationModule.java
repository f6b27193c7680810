/*
 * Lets the JavaScript NTUC link screens close themselves, notify native screens through sticky
 * EventBus events, return to the NTUCLinkPoints screen after a card is added, or open a link in
 * WelcomeActivity. Each call is posted to the UI thread and does nothing if no activity is in the
 * foreground. Events are posted before the current activity is finished, so the screen that
 * resumes can pick them up.
 */
package com.priviro.services.nativeModules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.event.NavigateToUserCreditsEventFromReact;
import com.priviro.services.event.RefreshDataEventFromReact;
import com.priviro.services.event.ShowNtucLinkContactToastEvent;
import com.priviro.services.home.welcome.WelcomeActivity;

import org.greenrobot.eventbus.EventBus;

public class NTUCNavigationModule extends ReactContextBaseJavaModule {

    public NTUCNavigationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "NTUCNavigationModule";
    }

    @ReactMethod
    public void finish(int rootTag) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if(activity!=null){
                    activity.finish();
                }
            }
        });
    }

    @ReactMethod
    public void refreshData(int rootTag, final String eventName) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if(activity!=null){
                    // Maps a JavaScript event name to a sticky event: "RefreshUserDetailsEvent"
                    // posts a refresh, "NavigateToUserCredits" asks for the credits screen,
                    // "ShowSnackbarEvent" asks for the link-contact toast.
                    switch (eventName) {
                        case "RefreshUserDetailsEvent":
                            EventBus.getDefault().postSticky(new RefreshDataEventFromReact());
                            break;
                        case "NavigateToUserCredits":
                            EventBus.getDefault().postSticky(new NavigateToUserCreditsEventFromReact());
                            break;
                        case "ShowSnackbarEvent":
                            EventBus.getDefault().postSticky(new ShowNtucLinkContactToastEvent());
                            break;
                        // Unknown names post nothing, but the activity is still finished below.
                        default:
                            // Other event
                            break;
                    }
                    // Finishing happens after the post, so subscribers on the screen underneath
                    // see the sticky event when it resumes.
                    activity.finish();
                }
            }
        });
    }

    @ReactMethod
    public void navigateBack(int rootTag, final String memberId, final String nric) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if(activity!=null){
                    // Posts a refresh, opens a fresh NTUCLinkPoints screen with cardAdded set and
                    // the member id and nric as props, then closes the current screen.
                    EventBus.getDefault().postSticky(new RefreshDataEventFromReact());
                    Intent intent = new Intent(getReactApplicationContext(), PriviroReactActivity.class);
                    Bundle props = new Bundle();
                    props.putBoolean("cardAdded", true);
                    props.putString("member_id", memberId);
                    props.putString("nric", nric);
                    intent.putExtra("bundle", props);
                    intent.putExtra("name", "NTUCLinkPoints");
                    activity.startActivity(intent);
                    // Finishing after startActivity keeps the current screen out of the back stack
                    // behind the new NTUCLinkPoints screen.
                    activity.finish();
                }
            }
        });
    }

    @ReactMethod
    public void navigateToInAppBrowser(int rootTag, final String url) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if(activity!=null){
                    Intent intent = new Intent(getReactApplicationContext(), WelcomeActivity.class);
                    // Same launch as AnnouncementModule.onClickMoreInfo: WelcomeActivity with type
                    // 22 and the url.
                    intent.putExtra("type", 22);
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                }
            }
        });
    }
}
