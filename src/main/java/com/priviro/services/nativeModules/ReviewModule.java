/*
 * Handles taps on a review in React Native by opening native screens. Both methods run on the UI
 * thread, do nothing when no activity is current, and start WelcomeActivity. The profile path logs
 * a tracking event and passes type 57 with the professional id. The chat path passes type 63 with
 * three fields copied from the professional map.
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
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.HashMap;

public class ReviewModule extends ReactContextBaseJavaModule {

    public ReviewModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReviewModule";
    }

    @ReactMethod
    public void navigateToProfessionalProfile(ReadableMap review, final String professionalId) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    params.put("professional_id", professionalId);
                    // This view_name is the same fixed value OfferModule sends for this event, so
                    // the field does not tell whether the profile view came from a review or an
                    // offer.
                    params.put("view_name", "Offer Details");
                    Utility.sendEventTracking(getReactApplicationContext(), "Screen - Professional Viewed", params);

                    Intent i = new Intent(getReactApplicationContext(), WelcomeActivity.class);
                    i.putExtra("type", 57);
                    i.putExtra("proId", professionalId);
                    // Starts from the local activity that was captured and null-checked above.
                    activity.startActivity(i);
                }
            }
        });
    }

    @ReactMethod
    public void chatProfessional(ReadableMap review, final ReadableMap professional) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    System.out.println(professional.toString());
                    Intent i = new Intent(getReactApplicationContext(), WelcomeActivity.class);
                    i.putExtra("type", 63);
                    // The extras match ProfessionalModule.chatProfessional key for key, so both
                    // entry points hand the chat screen data in the same shape.
                    i.putExtra("proId", professional.getString("_id"));
                    i.putExtra("brandname", professional.getString("brand_name"));
                    i.putExtra("name", professional.getString("username"));
                    activity.startActivity(i);
                }
            }
        });
    }
}
