/*
 * Gathers the static helpers the screens share: reading a failed Retrofit response into an
 * ErrorObject and showing it, formatting numbers, addresses, highlights and countdowns, tinting
 * and cleaning up views, keeping tracking state in AppSettings.SPFUser, and filling the display
 * fields of Service, Professional, DiscoveryPhoto and WorkingHour models after the server sends
 * them. Most JSON reads and writes go through one lazily built ObjectMapper; the stored session is
 * written with Gson instead. prepareDiscoveryPhoto calls prepareProfessional, which calls
 * prepareServices and formatAddress, so a change to the lower helpers shows in all of them.
 * impersonateUser chains a login call, a profile load and an app restart, each step only after the
 * one before succeeds.
 */
package com.priviro.services.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.priviro.services.AppSettings;
import com.priviro.services.ProfileLoadResponse;
import com.priviro.services.R;
import com.priviro.services.home.customer.HomeActivity;
import com.priviro.services.home.customer.category.CategoriesLoadedCallback;
import com.priviro.services.model.Account;
import com.priviro.services.model.Address;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.DiscoveryPhoto;
import com.priviro.services.model.ErrorObject;
import com.priviro.services.model.ErrorResponseWrapper;
import com.priviro.services.model.Oauth;
import com.priviro.services.model.Photo;
import com.priviro.services.model.Profession;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Service;
import com.priviro.services.model.ServiceMenu;
import com.priviro.services.model.WorkingHour;
import com.priviro.services.network.RestClient;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.squareup.pollexor.Thumbor;

import org.json.JSONObject;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class Utility {

    /**
     * The one instance getInstance hands out, made on its first call.
     */
    private static Utility mInstance;
    /**
     * Shared by every parse and write that uses it; built on first use by getObjectMapper, so read
     * it only through that method.
     */
    private static ObjectMapper objectMapper;

    /**
     * The 62 characters charGen draws from, each equally likely.
     */
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One SecureRandom shared by all calls to charGen.
     */
    private static final Random random = new SecureRandom();

    private Utility() {
    }

    /**
     * Synchronized so two threads racing on the first call still end up with the same instance.
     */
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
        // getActiveNetworkInfo answers null when there is no default network, which counts as
        // offline.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static synchronized ObjectMapper getObjectMapper() {
        if (objectMapper == null) {
            // Unknown properties are ignored so fields the server adds do not fail parsing, and an
            // object with no properties writes as {} instead of throwing.
            objectMapper = new ObjectMapper()
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        }
        return objectMapper;
    }

    /** True for null, an empty string, collection, map or array, or the number 0. */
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
            // Array.getLength also covers primitive arrays such as int[], which no cast to
            // Object[] would.
            return Array.getLength(object) == 0;
        } else if (object instanceof Number) {
            // A number not set is 0 (a booking's action, a date's parts)
            return ((Number) object).doubleValue() == 0;
        }
        // Any other object, booleans included, counts as set.
        return false;
    }

    public static void sendEventTracking(Context context, String eventName, Map<String, ?> params) {
        // Only logs the event and its parameters; no tracking service receives it here.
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
            // A purchase takes its amount from the price double and its currency from the currency
            // code in params and drops eventName; a missing or unknown code makes
            // Currency.getInstance throw.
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
        // Walks from the end so the most recently added visible fragment wins; the list can hold
        // null slots, which are skipped.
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
        // clear() leaves the date at its midnight, matching today's midnight set below, so a date
        // equal to today is not before it.
        date.clear();
        // Calendar months start at 0, so month 3 becomes 2, Calendar.MARCH.
        date.set(year, month - 1, day);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return date.before(today);
    }

    public static void setWelcomeSupportChatCreationFlag(Context context, boolean create) {
        // The context is unused; the flag lives in the user preferences under
        // create_welcome_support_chat.
        AppSettings.SPFUser.putValue("create_welcome_support_chat", create);
    }

    public static ErrorObject displayErrors(Context context, Response<?> response, boolean show) {
        return displayErrors(context, response, null, show);
    }

    /**
     * Shows the server's error for the response, else the throwable's, else a general one; answers
     * the error read (the parsed error body, when there is one, and the message).
     */
    public static ErrorObject displayErrors(Context context, Response<?> response, Throwable throwable, boolean show) {
        ErrorObject errorObject = new ErrorObject();
        if (response != null) {
            // readError reads the error body through OkHttp's string(), which can be consumed only
            // once, so the parsed value is kept in the ErrorObject.
            errorObject.errorResponseWrapper = readError(response);
            // Without a parsable body the status message of the response is used, e.g. Not Found
            // for a 404.
            errorObject.errorString = errorObject.errorResponseWrapper != null
                    ? getErrorMessage(errorObject.errorResponseWrapper) : response.message();
        } else if (throwable != null) {
            errorObject.errorString = throwable.getMessage();
        }
        // With no context the method returns before the fallback text, the log and the toast, so
        // errorString may still be null or empty.
        if (context == null) {
            return errorObject;
        }
        // A blank message, e.g. from a throwable with no text, becomes the generic unknown_error
        // string.
        if (isEmpty(errorObject.errorString)) {
            errorObject.errorString = context.getString(R.string.unknown_error);
        }
        Timber.w(throwable, errorObject.errorString);
        if (show) {
            Toast.makeText(context, errorObject.errorString, Toast.LENGTH_SHORT).show();
        }
        return errorObject;
    }

    /** The message of a failed response's error body: its message, description, first field error or error code. */
    public static String getErrorMessage(Response<?> response) {
        ErrorResponseWrapper error = readError(response);
        // A successful response has a null error body; the exception this causes is caught in
        // readError, so the status message is returned.
        return error != null ? getErrorMessage(error) : response.message();
    }

    private static String getErrorMessage(ErrorResponseWrapper error) {
        // Order of preference: message, then errorDescription, then the first entry of the first
        // list in errors, then the bare error code, which may itself be null.
        if (!isEmpty(error.message)) {
            return error.message;
        } else if (!isEmpty(error.errorDescription)) {
            return error.errorDescription;
        } else if (!isEmpty(error.errors)) {
            // Takes the list the map's iterator yields first, so which field's error shows depends
            // on the map's order.
            List<String> first = error.errors.values().iterator().next();
            if (!isEmpty(first)) {
                return first.get(0);
            }
        }
        return error.error;
    }

    /** The error body of a failed response, null when it has none that parses. */
    private static ErrorResponseWrapper readError(Response<?> response) {
        try {
            // Any failure, such as no error body, an unreadable stream or malformed JSON, lands in
            // the catch and yields null.
            return getObjectMapper().readValue(response.errorBody().string(), ErrorResponseWrapper.class);
        } catch (Exception e) {
            return null;
        }
    }

    // Numbers and text

    /** The 0-5 rating of a professional's overall stats, which the server keeps out of 100. */
    public static double calculateRating(double ratingStats) {
        // Divides by 20 and clamps to 0..5: 90 gives 4.5, 130 gives 5, -10 gives 0.
        return Math.max(0, Math.min(5, ratingStats / 20.0));
    }

    /** The 0-5 rating to the nearest half star, for a RatingBar. */
    public static double calculateRatingRounded(double ratingStats) {
        // Doubling, rounding and halving snaps to halves: 73 gives 3.65, then 7.3, then 7, then
        // 3.5.
        return Math.round(calculateRating(ratingStats) * 2) / 2.0;
    }

    /** n random letters and digits. */
    public static String charGen(int n) {
        // Math.max keeps a negative n from reaching the StringBuilder constructor, which throws on
        // a negative capacity; n of 0 or less gives an empty string.
        StringBuilder builder = new StringBuilder(Math.max(n, 0));
        for (int i = 0; i < n; i++) {
            builder.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return builder.toString();
    }

    /** The Luhn check over a card number's digits (12 to 19 of them). */
    public static boolean checkCreditCardNumber(int[] digits) {
        // Null, or a length outside 12..19, fails before any digit is read.
        if (digits == null || digits.length < 12 || digits.length > 19) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        // Runs from the rightmost digit, doubling every second one, so the check digit itself is
        // never doubled.
        for (int i = digits.length - 1; i >= 0; i--) {
            int digit = digits[i];
            // An entry outside 0..9 fails the whole number rather than being skipped.
            if (digit < 0 || digit > 9) {
                return false;
            }
            if (doubled) {
                digit *= 2;
                // Subtracting 9 equals adding the two digits of the product: 7 doubles to 14, and
                // 1 + 4 = 5 = 14 - 9.
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        // For 4 followed by fifteen 1s, the undoubled digits give 8, the doubled 1s give 14 and
        // the doubled 4 gives 8, so 30 % 10 == 0 and it passes.
        return sum % 10 == 0;
    }

    /** The address on one line ("line 1, line 2, city, state, country postal code"), the notes on the next. */
    public static String formatAddress(String address, String address2, String city, String state, String postal, String country, String notes) {
        StringBuilder builder = new StringBuilder();
        appendPart(builder, ", ", address);
        appendPart(builder, ", ", address2);
        appendPart(builder, ", ", city);
        appendPart(builder, ", ", state);
        // Country and postal code are joined apart so a space separates them, not a comma: parts
        // A, null, C, S, P, K give "A, C, S, K P".
        StringBuilder countryPostal = new StringBuilder();
        appendPart(countryPostal, " ", country);
        appendPart(countryPostal, " ", postal);
        appendPart(builder, ", ", countryPostal.toString());
        // Notes join with a newline only when something came before them; an address of blank
        // parts yields the notes alone with no leading line break.
        appendPart(builder, "\n", notes);
        return builder.toString();
    }

    /** The address with its name on the first line. */
    public static String formatAddress(String name, String address, String address2, String city, String state, String postal, String country, String notes) {
        StringBuilder builder = new StringBuilder();
        // A blank name is skipped, so the result then starts with the address itself.
        appendPart(builder, "\n", name);
        appendPart(builder, "\n", formatAddress(address, address2, city, state, postal, country, notes));
        return builder.toString();
    }

    private static void appendPart(StringBuilder builder, String separator, String part) {
        // Null or blank parts add nothing, neither text nor separator.
        if (part == null || part.trim().length() == 0) {
            return;
        }
        // The separator goes only between parts, never before the first one.
        if (builder.length() > 0) {
            builder.append(separator);
        }
        builder.append(part.trim());
    }

    /** The text in a font tag of the color, for Html.fromHtml. */
    public String formatStringColor(String text, int color) {
        // Masking with 0xFFFFFF drops the alpha byte, so 0xFFFF0000 formats as #FF0000.
        return String.format("<font color=\"#%06X\">%s</font>", 0xFFFFFF & color, text);
    }

    /** The month's name for a Calendar.MONTH value (0 is January). */
    public String getMonthForInt(int month) {
        String[] months = DateFormatSymbols.getInstance(Locale.getDefault()).getMonths();
        // getMonths can return 13 entries, the last empty, so only 0..11 index it; any other value
        // gives an empty string.
        return month >= 0 && month < 12 ? months[month] : "";
    }

    /** The text with the highlight inside it set on the color. */
    public static SpannableString buildBackgroundColorSpan(SpannableString spannable, String text, String highlight, int color) {
        if (isEmpty(text) || isEmpty(highlight)) {
            return spannable;
        }
        // Only the first occurrence is highlighted, at its position in text; the span goes on
        // spannable, so its characters must line up with text.
        int start = text.indexOf(highlight);
        String found = highlight;
        // On no match, retries with the highlight trimmed: text "Hair cut" and highlight " cut "
        // first miss, then "cut" is found at 5 and spans 5..8.
        if (start < 0) {
            found = highlight.trim();
            start = found.length() == 0 ? -1 : text.indexOf(found);
        }
        // Checked against spannable's own length, which may differ from text's, so setSpan never
        // gets an end past its characters.
        if (start >= 0 && start + found.length() <= spannable.length()) {
            spannable.setSpan(new BackgroundColorSpan(color), start, start + found.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** The search term without the words the search screens put around it ("See all works for "..."", "Results for "...""). */
    public static String stripTermOfAppendText(String term) {
        if (isEmpty(term)) {
            return term;
        }
        String stripped = term.trim();
        Context context = AppSettings.getContext();
        // Without an application context the strings cannot be read, and the term is only trimmed.
        if (context != null) {
            stripped = stripAround(stripped, context.getString(R.string.search_result_allterms));
            // This pattern is built from two resources around %s, so search_prepend and
            // double_quotation must not themselves contain %s.
            stripped = stripAround(stripped, context.getString(R.string.search_prepend) + "%s" + context.getString(R.string.double_quotation));
        }
        return stripped.trim();
    }

    private static String stripAround(String term, String format) {
        // Only the first %s splits the format; a format without one leaves the term unchanged.
        int at = format.indexOf("%s");
        if (at < 0) {
            return term;
        }
        String before = format.substring(0, at);
        String after = format.substring(at + 2);
        // The length check keeps before and after from overlapping: format "ab%sba" and term "aba"
        // start and end right but have 3 characters against 4, so nothing is stripped; format
        // "<%s>" and term "<nails>" give "nails".
        if (term.length() >= before.length() + after.length() && term.startsWith(before) && term.endsWith(after)) {
            return term.substring(before.length(), term.length() - after.length());
        }
        return term;
    }

    /** Logs each entry of the map. */
    public static void printMap(Map<String, ?> map) {
        if (map == null) {
            Timber.d("Map: null");
            return;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Timber.d("%s = %s", entry.getKey(), entry.getValue());
        }
    }

    /** The message that asks the support team, by email, for a subscription change of the signed-in professional. */
    public static String getHtmlFormatForSubscription(boolean isCancellation, boolean isPurchase, String title) {
        // Cancellation takes precedence over purchase; with neither set the request is an enquiry.
        String request = isCancellation ? "Cancellation" : (isPurchase ? "Purchase" : "Enquiry");
        String plan = AppSettings.SPFUser.getValue("plan_title", "");
        // Values come from the user preferences and AppSettings and go into the HTML as stored;
        // missing ones show as empty text, and an empty plan as None.
        return "<strong>Title: </strong>" + title + "<br/><br/>"
                + "<strong>Request: </strong>" + request + "<br/><br/>"
                + "<strong>Professional: </strong>@" + AppSettings.SPFUser.getValue("professional_username", "")
                + " (" + AppSettings.SPFUser.getValue("professional_id", "") + ")<br/><br/>"
                + "<strong>User: </strong>" + AppSettings.SPFUser.getValue("first_name", "")
                + " " + AppSettings.SPFUser.getValue("last_name", "")
                + " (" + AppSettings.getCurrentUserId() + ")<br/><br/>"
                + "<strong>Email: </strong>" + AppSettings.SPFUser.getValue("email", "") + "<br/><br/>"
                + "<strong>Current plan: </strong>" + (isEmpty(plan) ? "None" : plan);
    }

    // Dates

    /** The milliseconds from the first to the second (negative when the second comes first). */
    public static long datediff(Calendar from, Calendar to) {
        return to.getTimeInMillis() - from.getTimeInMillis();
    }

    /** The time left from now to the end as "h:mm:ss" ("mm:ss" under an hour). */
    public static String getTimeDifference(Calendar end, Calendar now) {
        // Seconds are truncated before clamping, and a past end gives 0: 3,725,000 ms is 3725 s,
        // shown as 1:02:05; 125 s shows as 02:05.
        long seconds = Math.max(0, (end.getTimeInMillis() - now.getTimeInMillis()) / 1000);
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        // Hours appear only while at least one is left, so the text changes width at the hour.
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, secs);
    }

    // Views

    /** Sets the typeface on the text of each of the tabs. */
    public static void changeTabsFont(TabLayout tabLayout, Typeface typeface) {
        // A null layout or one with no children is left alone.
        if (tabLayout == null || tabLayout.getChildCount() == 0) {
            return;
        }
        // Relies on the TabLayout's first child being the strip holding one ViewGroup per tab;
        // tabs added after this call keep their old font.
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (tab instanceof ViewGroup) {
                ViewGroup tabView = (ViewGroup) tab;
                for (int j = 0; j < tabView.getChildCount(); j++) {
                    View child = tabView.getChildAt(j);
                    if (child instanceof TextView) {
                        ((TextView) child).setTypeface(typeface, Typeface.NORMAL);
                    }
                }
            }
        }
    }

    /** Stops the image's pending load and lets go of its drawable before the view shows another. */
    public static void cleanupDrawables(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Glide.clear cancels a request still loading into this view, so a late result cannot land
        // on the reused view.
        Glide.clear(imageView);
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            // Dropping the callback stops the drawable from holding a reference to the view.
            drawable.setCallback(null);
        }
        imageView.setImageDrawable(null);
    }

    /** Tints the toolbar's title, navigation, overflow and menu icons. */
    public static void colorizeToolbar(Toolbar toolbar, int color) {
        if (toolbar == null) {
            return;
        }
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
        Drawable navigation = toolbar.getNavigationIcon();
        if (navigation != null) {
            // mutate() gives this toolbar its own drawable state, so the filter does not tint
            // every other use of the same resource.
            navigation.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) {
            overflow.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        // Only items present now are tinted, so call this after the menu is inflated.
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /** The height of the status bar in pixels, 0 when the system has none. */
    public static int getStatusBarHeight(Context context) {
        // Reads the platform's status_bar_height dimension; getIdentifier answers 0 when the name
        // is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // App and server

    /** True when this app's version code is at least the client version the server answers for. */
    public static boolean isLatestVersion(Context context, int clientVersion) {
        // A null context falls back to the app's context from AppSettings.
        Context appContext = context != null ? context : AppSettings.getContext();
        return AppSettings.getAppVersion(appContext) >= clientVersion;
    }

    /** Loads the service categories, those in use, for the category filters. */
    public static void loadCategories(Context context, final CategoriesLoadedCallback callback) {
        RestClient.get().getCategories(AppSettings.access_token).enqueue(new Callback<ResponseWrapper<List<DiscoveryItem>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<List<DiscoveryItem>>> call, Response<ResponseWrapper<List<DiscoveryItem>>> response) {
                // An empty list from the server counts as failure, so callers get false with an
                // empty list for both.
                if (response.isSuccessful() && response.body() != null && !isEmpty(response.body().getData())) {
                    callback.done(true, response.body().getData());
                } else {
                    callback.done(false, new ArrayList<DiscoveryItem>());
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<List<DiscoveryItem>>> call, Throwable t) {
                // Network failures give the same false and empty list; the throwable is not passed
                // on.
                callback.done(false, new ArrayList<DiscoveryItem>());
            }
        });
    }

    /** A PubNub client with the app's keys, subscribing as the signed-in user. */
    public static PubNub getPubNub() {
        Context context = AppSettings.getContext();
        PNConfiguration configuration = new PNConfiguration();
        // Both keys come from string resources, and setSecure(true) makes the client use TLS.
        configuration.setSubscribeKey(context.getString(R.string.pubnub_subscribe_key));
        configuration.setPublishKey(context.getString(R.string.pubnub_publish_key));
        configuration.setSecure(true);
        // Without a signed-in user the uuid is left at the configuration's default.
        if (!isEmpty(AppSettings.getCurrentUserId())) {
            configuration.setUuid(AppSettings.getCurrentUserId());
        }
        // Each call builds a new client, which the caller owns along with its subscriptions.
        return new PubNub(configuration);
    }

    /** Signs in as another user with the admin's email and password, then restarts the app as that user. */
    public static void impersonateUser(final Context context, String username, String password, final String impersonateUserId) {
        // Only the password and target id are checked; an empty username still goes to the server.
        if (isEmpty(password) || isEmpty(impersonateUserId)) {
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The admin's credentials go with impersonate_user_id, and the session answered is then
        // stored as the current one.
        Map<String, String> params = new VaniHashMap<>();
        params.put("client_id", "android");
        params.put("grant_type", "password");
        params.put("username", username);
        params.put("password", password);
        params.put("impersonate_user_id", impersonateUserId);
        RestClient.get().login(params).enqueue(new Callback<ResponseWrapper<Oauth>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Oauth>> call, Response<ResponseWrapper<Oauth>> response) {
                // A successful HTTP code without data is shown like an error; displayErrors then
                // falls back to the status message.
                if (!response.isSuccessful() || response.body() == null || response.body().getData() == null) {
                    displayErrors(context, response, true);
                    return;
                }
                final Oauth session = response.body().getData();
                // The previous user is cleared before the new session's id and token are written
                // to memory and to the SPFKey and SPFUser preferences.
                AppSettings.clearUser(context);
                AppSettings.account_id = session.userId;
                AppSettings.access_token = session.accessToken;
                AppSettings.SPFKey.putValue("user_token", session.accessToken);
                AppSettings.SPFUser.putValue("user_id", session.userId);
                AppSettings.SPFUser.putValue("CURRENT_SESSION", new Gson().toJson(session));
                AppSettings.saveUser(context);

                // The profile load and everything after it wait for the new token; a failed load
                // shows its message and leaves the app on the current screen with the new session
                // stored.
                AppSettings.loadProfile(context, new ProfileLoadResponse<Account>() {
                    @Override
                    public void done(boolean success, Account account, ErrorObject errorObject) {
                        if (!success) {
                            displayErrors(context, null, new Throwable(errorObject != null ? errorObject.errorString : null), true);
                            return;
                        }
                        AppSettings.saveUser(context, account);
                        AppSettings.clearPrimaryUser(context);
                        AppSettings.savePrimaryData(context, session, null, null);
                        // the chats kept on this device are the previous user's
                        context.deleteDatabase("messages2.db");
                        FileUtils.saveSync(context, -1L);

                        Map<String, String> track = new VaniHashMap<>();
                        track.put("user_id", impersonateUserId);
                        sendEventTracking(context, "Admin - Impersonated User", track);

                        Intent intent = new Intent(context, HomeActivity.class);
                        // NEW_TASK with CLEAR_TASK ends every activity of the old task, so no
                        // screen of the previous user stays on the back stack; NEW_TASK also lets
                        // a non-activity context start it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Oauth>> call, Throwable t) {
                displayErrors(context, null, t, true);
            }
        });
    }

    // Tracking

    /** The name of the screen last set with setViewName. */
    public static String getViewName(Context context) {
        // The context is unused; the name lives in the user preferences and so survives restarts.
        return AppSettings.SPFUser.getValue("view_name", "");
    }

    /** Keeps the name of the screen on view, for the events sent from it. */
    public static void setViewName(Context context, String viewName) {
        AppSettings.SPFUser.putValue("view_name", viewName);
        Timber.d("View name %s", viewName);
    }

    /** Keeps the parameters of the last search of a kind (without the access token) under that key. */
    public static void setViewSearchParams(Context context, String key, Map<String, String> params) {
        // Copied so the caller's map keeps its access token; null params are stored as {}.
        Map<String, String> kept = new HashMap<>();
        if (params != null) {
            kept.putAll(params);
        }
        kept.remove("access_token");
        // A failure to write is logged and the value stored before stays in place.
        try {
            AppSettings.SPFUser.putValue(key, getObjectMapper().writeValueAsString(kept));
        } catch (Exception e) {
            Timber.w(e, "Search params of %s not kept", key);
        }
    }

    /** The name the events give a category: the special lists by their ids, the others by their names. */
    public static String getEventCategoryName(String categoryId, String categoryName) {
        // The negative ids mark lists that are not real categories; for any other id a blank name
        // gives null.
        if ("-2".equals(categoryId)) {
            return "Discovery";
        } else if ("-3".equals(categoryId)) {
            return "Search Results";
        } else if ("-4".equals(categoryId)) {
            return "Likes";
        }
        return isEmpty(categoryName) ? null : categoryName.trim();
    }

    /** Tracks whether the user booking the professional is signed in. */
    public static void trackHasAccount(Context context, String professionalId) {
        Map<String, String> params = new VaniHashMap<>();
        params.put("professional_id", professionalId);
        // Sent as the strings 0 or 1, like has_mobile below.
        params.put("has_account", isEmpty(AppSettings.getCurrentUserId()) ? "0" : "1");
        sendEventTracking(context, "Booking - Has Account", params);
    }

    /** Tracks whether the user booking the professional has a verified mobile number. */
    public static void trackHasMobile(Context context, String professionalId) {
        Map<String, String> params = new VaniHashMap<>();
        params.put("professional_id", professionalId);
        // Reads the boolean stored under nov, false when not set.
        params.put("has_mobile", AppSettings.SPFUser.getValue("nov", false) ? "1" : "0");
        sendEventTracking(context, "Booking - Has Mobile", params);
    }

    /** Forgets the campaign the app was installed or opened from. */
    public static void clearCampaignUtm(Context context) {
        // A null value picks the String overload, and SharedPreferences removes a key put with a
        // null string.
        AppSettings.SPFUser.putValue("utm_source", null);
        AppSettings.SPFUser.putValue("utm_medium", null);
        AppSettings.SPFUser.putValue("utm_campaign", null);
    }

    // Models: the fields the screens show that the server does not send

    /** Fills each service's title, shown duration and photos, and orders the services by their order. */
    public static List<Service> prepareServices(List<Service> services) {
        List<Service> prepared = new ArrayList<>();
        // Always answers a new list, empty for null input; the services in it are the input
        // objects, changed in place.
        if (services == null) {
            return prepared;
        }
        for (Service service : services) {
            if (service == null) {
                continue;
            }
            if (isEmpty(service.title)) {
                // A missing title falls back to the name.
                service.title = service.name;
            }
            // Zero or negative durations clear the shown duration instead of going through
            // setDurationTime.
            if (service.duration > 0) {
                service.setDurationTime(service.duration, 0);
            } else {
                service.showDurationTime = 0;
                service.showDurationTimeUnit = 0;
            }
            // photoList is a new list, so later edits to it leave photo alone.
            service.photoList = service.photo != null ? new ArrayList<Photo>(service.photo) : new ArrayList<Photo>();
            if (isEmpty(service.image) && !service.photoList.isEmpty()) {
                service.image = service.photoList.get(0).image;
            }
            prepared.add(service);
        }
        // Collections.sort is stable, so services with the same order keep the server's order.
        Collections.sort(prepared, new Comparator<Service>() {
            @Override
            public int compare(Service a, Service b) {
                return a.order < b.order ? -1 : (a.order == b.order ? 0 : 1);
            }
        });
        return prepared;
    }

    /**
     * Fills the professional's cancellation policy, service address, country code, photos and
     * distance shown, and the services: each published profession as a TYPE_PROFESSION row
     * followed by its published services.
     */
    public static Professional prepareProfessional(Context context, Professional professional) {
        if (professional == null) {
            return null;
        }
        // Only 1440 maps to 2 and only 4320 to 1; every other lead time, 0 included, maps to 0.
        int policyMinutes = professional.leadTimeCancellationPolicy;
        if (policyMinutes == 1440) {
            professional.policy = 2;
        } else if (policyMinutes == 4320) {
            professional.policy = 1;
        } else {
            professional.policy = 0;
        }

        if (professional.service_address_display == null) {
            // Falls back to the first listed address, else an empty Address, so the reads below
            // never meet a null address.
            professional.service_address_display = !isEmpty(professional.addressList) ? professional.addressList.get(0) : new Address();
        }
        Address address = professional.service_address_display;
        // Notes are passed as null so the base address stays on one line.
        professional.baseAddress = formatAddress(address.address, address.address2, address.city, address.state, address.postal, address.country, null);
        professional.baseLat = address.latitude;
        professional.baseLng = address.longitude;

        if (professional.countryObj != null) {
            // A country code already set wins over the country object's calling code; the country
            // name is copied whenever the object exists.
            if (isEmpty(professional.countryCode)) {
                professional.countryCode = professional.countryObj.callingCode;
            }
            professional.setCountryCountry(professional.countryObj.name);
        }

        // Falls back to the account image only when the professional has none.
        if (isEmpty(professional.userImg) && professional.getAccount() != null) {
            professional.userImg = professional.getAccount().getImage();
        }

        ArrayList<String> photoImages = new ArrayList<>();
        if (professional.getPhotos() != null) {
            for (Photo photo : professional.getPhotos()) {
                // Null photos and photos without an image are left out of the list of image URLs.
                if (photo != null && !isEmpty(photo.image)) {
                    photoImages.add(photo.image);
                }
            }
        }
        professional.setPhotoImages(photoImages);

        if (isEmpty(professional.distance_display) && !isEmpty(professional.distance)) {
            // Joins value and unit: 12.5 and km give "12.5 km"; with no unit the value stands
            // alone.
            professional.distance_display = professional.distance + (isEmpty(professional.distance_unit) ? "" : " " + professional.distance_unit);
        }

        if (!isEmpty(professional.getProfessions())) {
            ArrayList<Service> services = new ArrayList<>();
            for (Profession profession : professional.getProfessions()) {
                // A profession shows only with publishedAt set and deactivatedAt empty; the same
                // rule filters menus and services below.
                if (isEmpty(profession.publishedAt) || !isEmpty(profession.deactivatedAt)) {
                    continue;
                }
                // The header is a Service marked TYPE_PROFESSION whose id and professionId both
                // hold the profession's id.
                Service header = new Service();
                header.itemType = Service.TYPE_PROFESSION;
                header.id = profession.id;
                header.name = profession.name;
                header.title = profession.name;
                header.professionId = profession.id;
                services.add(header);
                // A profession with no menus still gets its header row, with nothing under it.
                if (isEmpty(profession.serviceMenus)) {
                    continue;
                }
                for (ServiceMenu menu : profession.serviceMenus) {
                    if (isEmpty(menu.publishedAt) || !isEmpty(menu.deactivatedAt)) {
                        continue;
                    }
                    // prepareServices sorts each menu's services by order while menus keep their
                    // own order, so sorting happens per menu, not across a profession.
                    for (Service service : prepareServices(menu.services)) {
                        if (!isEmpty(service.publishedAt) && isEmpty(service.deactivatedAt)) {
                            service.itemType = Service.TYPE_SERVICE;
                            service.professionId = profession.id;
                            services.add(service);
                        }
                    }
                }
            }
            professional.services = services;
        } else if (professional.services != null) {
            professional.services = new ArrayList<>(prepareServices(professional.services));
        }
        return professional;
    }

    /** A photo of the server's JSON, with the image server's URLs of its full size and thumbnail. */
    public static DiscoveryPhoto prepareDiscoveryPhoto(JSONObject photoObject, Context context) {
        DiscoveryPhoto photo;
        try {
            // Goes through the JSON text so the shared mapper's rules apply, e.g. unknown fields
            // are ignored.
            photo = getObjectMapper().readValue(photoObject.toString(), DiscoveryPhoto.class);
        } catch (Exception e) {
            Timber.w(e, "Not a photo: %s", photoObject);
            // On a parse failure the caller gets an empty photo with no type set, not null.
            return new DiscoveryPhoto();
        }
        photo.setType(DiscoveryPhoto.ITEM);
        if (!isEmpty(photo.getImageUrl())) {
            Thumbor thumbor = AppSettings.getThumbor();
            // Two Thumbor URLs are built from the same image: 800x800 for the full view and
            // 300x300 for the thumbnail.
            photo.setThumborImageNormalUrl(thumbor.buildImage(photo.getImageUrl()).resize(800, 800).toUrl());
            photo.setThumborImageThumbUrl(thumbor.buildImage(photo.getImageUrl()).resize(300, 300).toUrl());
        }
        if (photo.getProfessional() != null) {
            // The embedded professional gets the same preparation as one loaded on its own.
            photo.setProfessional(prepareProfessional(context, photo.getProfessional()));
        }
        return photo;
    }

    /**
     * Fills a blocked time's days and hours from its dates and times, whether it takes the whole
     * day, the times shown ("2:30 PM - 5:00 PM") and its description (its notes).
     */
    public static void prepareBlockedWorkingHourDescription(WorkingHour workingHour) {
        if (workingHour == null) {
            return;
        }
        // Two sources: separate date and time strings when startDate is set, else the start and
        // end timestamps.
        boolean hasDates = !isEmpty(workingHour.startDate);
        if (hasDates) {
            int[] startDay = parseDay(workingHour.startDate);
            // A missing end date means the block ends on its start day; missing times default to
            // 00:00 and 23:59, the whole day.
            int[] endDay = parseDay(isEmpty(workingHour.endDate) ? workingHour.startDate : workingHour.endDate);
            int[] startTime = isEmpty(workingHour.startTime) ? new int[]{0, 0} : parseClock(workingHour.startTime);
            int[] endTime = isEmpty(workingHour.endTime) ? new int[]{23, 59} : parseClock(workingHour.endTime);
            workingHour.startYear = startDay[0];
            workingHour.startMonth = startDay[1];
            workingHour.startDay = startDay[2];
            workingHour.startHour = startTime[0];
            workingHour.startMin = startTime[1];
            workingHour.endYear = endDay[0];
            workingHour.endMonth = endDay[1];
            workingHour.endDay = endDay[2];
            workingHour.endHour = endTime[0];
            workingHour.endMin = endTime[1];
        } else {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // When parseDate answers null for start, start stays at the current time; for end, end
            // copies start, giving zero duration.
            if (AppSettings.parseDate(workingHour.start) != null) {
                start.setTime(AppSettings.parseDate(workingHour.start));
            }
            end.setTime(AppSettings.parseDate(workingHour.end) != null ? AppSettings.parseDate(workingHour.end) : start.getTime());
            workingHour.startYear = start.get(Calendar.YEAR);
            workingHour.startMonth = start.get(Calendar.MONTH);
            // Calendar.MONTH is 0-based, matching parseDay's month - 1, so both branches store
            // months from 0.
            workingHour.startDay = start.get(Calendar.DAY_OF_MONTH);
            workingHour.startHour = start.get(Calendar.HOUR_OF_DAY);
            workingHour.startMin = start.get(Calendar.MINUTE);
            workingHour.endYear = end.get(Calendar.YEAR);
            workingHour.endMonth = end.get(Calendar.MONTH);
            workingHour.endDay = end.get(Calendar.DAY_OF_MONTH);
            workingHour.endHour = end.get(Calendar.HOUR_OF_DAY);
            workingHour.endMin = end.get(Calendar.MINUTE);
        }
        // All day when dates come without times, or when the span runs from 00:00 to 23:59,
        // whichever branch filled the fields.
        workingHour.isAllDay = (hasDates && isEmpty(workingHour.startTime) && isEmpty(workingHour.endTime))
                || (workingHour.startHour == 0 && workingHour.startMin == 0 && workingHour.endHour == 23 && workingHour.endMin == 59);

        Calendar startCalendar = Calendar.getInstance();
        // Months from 0 go straight into Calendar.set, and seconds are set to 0.
        startCalendar.set(workingHour.startYear, workingHour.startMonth, workingHour.startDay, workingHour.startHour, workingHour.startMin, 0);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(workingHour.endYear, workingHour.endMonth, workingHour.endDay, workingHour.endHour, workingHour.endMin, 0);
        // Minutes between the ends, clamped at 0: 09:00 to 17:30 on one day gives 510, and an end
        // before the start gives 0.
        workingHour.duration = (int) Math.max(0, datediff(startCalendar, endCalendar) / 60000);

        workingHour.showStart = AppSettings.parseTo12(workingHour.startHour, workingHour.startMin);
        workingHour.showEnd = AppSettings.parseTo12(workingHour.endHour, workingHour.endMin);
        workingHour.showDay = workingHour.isAllDay ? "All Day" : workingHour.showStart + " - " + workingHour.showEnd;
        // Trimmed notes become the description; blank notes give the fixed text Blocked time.
        workingHour.desc = !isEmpty(workingHour.notes) ? workingHour.notes.trim() : "Blocked time";
    }

    /** Year, month (from 0) and day of a "yyyy-MM-dd" date. */
    private static int[] parseDay(String date) {
        int[] day = new int[3];
        // Anything after a space is dropped, so a date followed by a time also parses; a string
        // that does not split into three parts leaves all zeros.
        String[] parts = date.trim().split(" ")[0].split("-");
        if (parts.length == 3) {
            day[0] = AppSettings.parseInt(parts[0]);
            // A month of 03 is stored as 2, the Calendar index.
            day[1] = AppSettings.parseInt(parts[1]) - 1;
            day[2] = AppSettings.parseInt(parts[2]);
        }
        return day;
    }

    /** Hour and minute of a "HH:mm" or "HH:mm:ss" time. */
    private static int[] parseClock(String time) {
        String[] parts = time.trim().split(":");
        // Seconds, when present, are ignored; fewer than two parts give 00:00.
        if (parts.length >= 2) {
            return new int[]{AppSettings.parseInt(parts[0]), AppSettings.parseInt(parts[1])};
        }
        return new int[]{0, 0};
    }
}
