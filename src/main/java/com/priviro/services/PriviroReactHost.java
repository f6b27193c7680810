/*
 * Configures the React Native runtime: JS is loaded from the packaged asset "priviro.bundle" with
 * "index" as the main module, developer support is off, and the listed packages are registered.
 */
package com.priviro.services;

import android.app.Application;

import com.airbnb.android.react.maps.MapsPackage;
import com.bitgo.randombytes.RandomBytesPackage;
import com.burnweb.rnsendintent.RNSendIntentPackage;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.imagepicker.ImagePickerPackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.priviro.services.nativeModules.AnExampleReactPackage;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class PriviroReactHost extends ReactNativeHost {
    public PriviroReactHost(Application application) {
        super(application);
    }

    @Override
    public boolean getUseDeveloperSupport() {
        // With developer support off, the packaged bundle asset is used instead of a development
        // server.
        return false;
    }

    @Nullable
    @Override
    protected String getBundleAssetName() {
        return "priviro.bundle";
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // Each package adds native modules or views that the JS code can call.
        return Arrays.<ReactPackage>asList(
            new MainReactPackage(),
            new AnExampleReactPackage(),
            new VectorIconsPackage(),
            new MapsPackage(),
            new RandomBytesPackage(),
            new RNSendIntentPackage(),
            new ImagePickerPackage()
        );
    }

}
