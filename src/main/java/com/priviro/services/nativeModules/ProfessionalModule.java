/*
 * Lets the React Native side open a chat with a professional. chatProfessional reads three string
 * fields from the map it is given, on the UI thread, and starts WelcomeActivity with type 63; it
 * does nothing when no activity is current.
 */
package com.priviro.services.nativeModules;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.priviro.services.home.welcome.WelcomeActivity;

public class ProfessionalModule extends ReactContextBaseJavaModule {

    public ProfessionalModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void chatProfessional(final ReadableMap professional) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    System.out.println(professional.toString());
                    Intent i = new Intent(getReactApplicationContext(), WelcomeActivity.class);
                    i.putExtra("type", 63);
                    // The extras are renamed from the map keys: _id becomes proId, brand_name
                    // becomes brandname, and username becomes name. JS callers must send the keys
                    // spelled as read here.
                    i.putExtra("proId", professional.getString("_id"));
                    i.putExtra("brandname", professional.getString("brand_name"));
                    i.putExtra("name", professional.getString("username"));
                    activity.startActivity(i);
                }
            }
        });
    }

    @Override
    public String getName() {
        return "ProfessionalModule";
    }
}
