/*
 * Hosts a React Native screen named by the intent's "name" extra, with the "bundle" extra as
 * launch options, and turns off the transition animation when it pauses.
 */
package com.priviro.services;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

import javax.annotation.Nullable;

public class TransparentReactActivity extends ReactActivity {
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactDelegate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition shown as this activity leaves.
        overridePendingTransition(0, 0);
    }

    private class ReactDelegate extends ReactActivityDelegate {
        public ReactDelegate(Activity activity) {
            // A null component name defers loading until onCreate reads it from the intent.
            super(activity, null);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            loadApp(getIntent().getStringExtra("name"));
        }

        @Nullable
        @Override
        protected Bundle getLaunchOptions() {
            return getIntent().getBundleExtra("bundle");
        }
    }
}
