/*
 * Bridge module that lets the JavaScript announcement screen either open a link in WelcomeActivity
 * or close the hosting activity. Both calls hop to the UI thread and do nothing if no activity is
 * in the foreground.
 */
package com.priviro.services.nativeModules;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.priviro.services.home.welcome.WelcomeActivity;

public class AnnouncementModule extends ReactContextBaseJavaModule{
    public AnnouncementModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module by this exact string.
        return "AnnouncementModule";
    }

    @ReactMethod
    public void onClickMoreInfo(int rootTag, String webUrl, String deeplinkUrl) {
        // React methods run off the main thread, so the activity work is posted to the UI thread.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if(activity!=null){
                    Intent intent = new Intent(getReactApplicationContext(), WelcomeActivity.class);
                    // Only webUrl is passed on; the type value 22 is what WelcomeActivity receives
                    // alongside it.
                    intent.putExtra("type", 22);
                    intent.putExtra("url", webUrl);
                    activity.startActivity(intent);
                }
            }
        });
    }

    @ReactMethod
    public void onClickDismiss(int rootTag) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if(activity!=null){
                    // Closes the activity hosting the announcement, returning to the one below it.
                    activity.finish();
                }
            }
        });
    }


}
