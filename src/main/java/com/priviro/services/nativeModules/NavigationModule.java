/*
 * Connects JavaScript navigation to native activities and forwards native local broadcasts to
 * JavaScript as events. pop finishes the current activity, and push hands the screen name and data
 * to NavigationMap together with the React context. When the module is built, it registers a
 * receiver for "customEvent" broadcasts, which re-emits each one through RCTDeviceEventEmitter.
 */
package com.priviro.services.nativeModules;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.priviro.services.nativeModules.Helper.NavigationMap;

public class NavigationModule extends ReactContextBaseJavaModule {
    /**
     * Kept for the module's lifetime so the registered receiver stays reachable.
     */
    private LocalBroadcastReceiver mLocalBroadcastReceiver;
    /**
     * Used by push and by the receiver to reach the JavaScript event emitter.
     */
    private ReactContext mReactContext;

    public NavigationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        mLocalBroadcastReceiver = new LocalBroadcastReceiver();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(reactContext);
        // Registering in the constructor means broadcasts are forwarded as soon as the bridge
        // creates this module.
        localBroadcastManager.registerReceiver(mLocalBroadcastReceiver, new IntentFilter("customEvent"));
    }

    @Override
    public String getName() {
        return "NavigationModule";
    }

    @ReactMethod
    public void pop(int rootTag, final ReadableMap data) {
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
    public void push(int rootTag, final String screenName, final ReadableMap data) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    NavigationMap navigationMap = new NavigationMap(activity, screenName, data);
                    // NavigationMap gets the React context only after its constructor has run.
                    navigationMap.reactContext = mReactContext;
                }
            }
        });
    }

    public class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's "name" extra becomes the JavaScript event name and its "data" extra
            // the string payload; either may be null if the sender left it out.
            final String data = intent.getStringExtra("data");
            final String eventName = intent.getStringExtra("name");
            // A Handler created here uses the looper of the thread running onReceive, so the emit
            // runs later on that same thread instead of inside the broadcast callback.
            android.os.Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mReactContext
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(eventName, data);
                }
            });
        }
    }
}
