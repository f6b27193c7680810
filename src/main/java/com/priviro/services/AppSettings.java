package com.priviro.services;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.priviro.services.util.SharedPreferencesManger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppSettings extends Application {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static Context context;

    public static String BASE_URL;

    public static SharedPreferencesManger SPFUser;

    public static double currLat;
    public static double currLng;

    public static boolean fromPush;
    public static boolean fromDeeplink;
    public static String fromLink;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        BASE_URL = getString(R.string.base_url);
        SPFUser = new SharedPreferencesManger(this, "user", MODE_PRIVATE);
    }

    public static Context getContext() {
        return context;
    }

    public static String getCurrentUserId() {
        return SPFUser.getValue("user_id", "");
    }

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Parses the server's "yyyy-MM-dd HH:mm:ss" in this device's time zone; null when absent or malformed. */
    public static Date parseDate(String date) {
        return parseDate(date, TimeZone.getDefault());
    }

    public static Date parseDate(String date, TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(timeZone);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
