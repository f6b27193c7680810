package com.priviro.services;

import java.io.File;

/**
 * The app's Application as the tests' host runs it: Android gives every app a folder for its native
 * libraries before the app starts (React Native's SoLoader needs one); Robolectric leaves it unset.
 */
public class HostApplication extends AppSettings {

    @Override
    public void onCreate() {
        File libraries = new File(getFilesDir(), "lib");
        libraries.mkdirs();
        // Set before super.onCreate(), which starts the code that needs this folder.
        getApplicationInfo().nativeLibraryDir = libraries.getAbsolutePath();
        super.onCreate();
    }
}
