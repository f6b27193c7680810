package com.priviro.services.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.facebook.appevents.AppEventsLogger;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.ErrorResponseWrapper;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Currency;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import timber.log.Timber;

public class Utility {

    private static Utility mInstance;
    private static ObjectMapper objectMapper;

    private Utility() {
    }

    public static synchronized Utility getInstance() {
        if (mInstance == null) {
            mInstance = new Utility();
        }
        return mInstance;
    }

    public Context getAppSettings() {
        return AppSettings.getContext();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getAppSettings().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static synchronized ObjectMapper getObjectMapper() {
        if (objectMapper == null) {
            objectMapper = new ObjectMapper()
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        }
        return objectMapper;
    }

    /** True for null, an empty string, collection, map or array. */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        } else if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        } else if (object instanceof Collection) {
            return ((Collection) object).isEmpty();
        } else if (object instanceof Map) {
            return ((Map) object).isEmpty();
        } else if (object.getClass().isArray()) {
            return Array.getLength(object) == 0;
        }
        return false;
    }

    public static void sendEventTracking(Context context, String eventName, Map<String, ?> params) {
        Timber.d("Event %s %s", eventName, params);
    }

    public static void sendEventTracking(Context context, String eventName) {
        sendEventTracking(context, eventName, null);
    }

    public void googleAnalytics(Class<?> screen) {
        Timber.d("Screen %s", screen.getSimpleName());
    }

    public static void facebookTracking(Context context, Bundle params, String eventName, boolean isPurchase) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        if (isPurchase) {
            logger.logPurchase(BigDecimal.valueOf(params.getDouble("price")), Currency.getInstance(params.getString("currency")));
        } else {
            logger.logEvent(eventName, params);
        }
    }

    public static void googleAdsTracking(Context context, int conversion, double value, String currencyCode) {
        Timber.d("Conversion %d %s %s", conversion, value, currencyCode);
    }

    public Fragment getVisibleFragment(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) != null && fragments.get(i).isVisible()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    /** True when the day (month counted from 1) lies before today. */
    public static boolean dateIsBeforeToday(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, day);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return date.before(today);
    }

    public static void setWelcomeSupportChatCreationFlag(Context context, boolean create) {
        AppSettings.SPFUser.putValue("create_welcome_support_chat", create);
    }

    public static void displayErrors(Context context, Response<?> response, boolean show) {
        displayErrors(context, response, null, show);
    }

    /** Shows the server's error for the response, else the throwable's, else a general one. */
    public static void displayErrors(Context context, Response<?> response, Throwable throwable, boolean show) {
        String message = null;
        if (response != null) {
            message = getErrorMessage(response);
        } else if (throwable != null) {
            message = throwable.getMessage();
        }
        if (context == null) {
            return;
        }
        if (isEmpty(message)) {
            message = context.getString(R.string.unknown_error);
        }
        Timber.w(throwable, message);
        if (show) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** The message of a failed response's error body: its message, description, first field error or error code. */
    public static String getErrorMessage(Response<?> response) {
        try {
            ErrorResponseWrapper error = getObjectMapper().readValue(response.errorBody().string(), ErrorResponseWrapper.class);
            if (!isEmpty(error.message)) {
                return error.message;
            } else if (!isEmpty(error.errorDescription)) {
                return error.errorDescription;
            } else if (!isEmpty(error.errors)) {
                return error.errors.values().iterator().next().get(0);
            }
            return error.error;
        } catch (Exception e) {
            return response.message();
        }
    }
}
