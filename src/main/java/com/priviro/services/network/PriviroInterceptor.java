/*
 * Builds a User-Agent string once, when the interceptor is created, from the installed package's
 * version name, the Android SDK level and the device name. On each request it checks connectivity
 * first and fails the call with an IOException when there is none. Otherwise it replaces any
 * User-Agent header with that string and passes the request on down the chain.
 */
package com.priviro.services.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.priviro.services.util.Utility;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class PriviroInterceptor implements Interceptor {

    /**
     * Keeps "(unknown)" if the package lookup throws, and versionInt then stays 0.
     */
    String myVersionName = "(unknown)";
    int versionInt;
    String user_agent;


    public PriviroInterceptor() {
        Context context = Utility.getInstance().getAppSettings();
        PackageManager manager = context.getPackageManager();
        String name = context.getPackageName();
        try {
            myVersionName = manager.getPackageInfo(name, 0).versionName;
            versionInt = manager.getPackageInfo(name, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // For example, version "2.0" on SDK 26 with device name "Maker M1" gives "Android
        // Priviro/2.0 (android/26; Maker M1)".
        user_agent = "Android Priviro/" + myVersionName + " (android/" + Build.VERSION.SDK_INT + "; " + getDeviceName() + ")";
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder newRequestBuilder = request.newBuilder();

        // The URL is rebuilt with no changes, so the request goes to the same address.
        HttpUrl.Builder builder = request.url().newBuilder();
        HttpUrl url = builder.build();

        newRequestBuilder.url(url);

        // prevent invoke web service in case there is no Internet connection
        Utility util = Utility.getInstance();
        if (util.isNetworkAvailable() == false) {
            Timber.d("No connectivity %s ", request);
            // Thrown before chain.proceed, so no network work is attempted and the caller sees an
            // ordinary I/O failure.
            throw new IOException();
        }
        Request newRequest;
        // Removing before adding leaves exactly one User-Agent header, whatever the caller set.
        newRequest = newRequestBuilder.removeHeader("User-Agent").addHeader("User-Agent", user_agent).build();

        Response response = chain.proceed(newRequest);

        return response;
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A model that already begins with the manufacturer is used alone, so "Maker" with "Maker
        // M1" gives "Maker M1", while "Maker" with "M2" gives "Maker M2"; the match is
        // case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }
}
