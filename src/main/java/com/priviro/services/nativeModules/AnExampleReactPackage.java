/*
 * Registers this app's native modules with React Native. When the bridge starts, it calls
 * createNativeModules once per context and exposes each returned module to JavaScript under the
 * name its getName returns.
 */
package com.priviro.services.nativeModules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.priviro.services.nativeModules.drawerModule.NavigationDrawerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnExampleReactPackage implements ReactPackage {


    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each module gets the same application context. The list must not hold two modules with
        // the same getName value.
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new SettingsModule(reactContext));
        modules.add(new AppModule(reactContext));
        modules.add(new OfferModule(reactContext));
        modules.add(new ReviewModule(reactContext));
        modules.add(new AnnouncementModule(reactContext));
        modules.add(new BookingModule(reactContext));
        modules.add(new ProfessionalModule(reactContext));
        modules.add(new NavigationModule(reactContext));
        modules.add(new NTUCNavigationModule(reactContext));
        modules.add(new NavigationDrawerModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native views are provided; only the modules above are exposed.
        return Collections.emptyList();
    }
}
