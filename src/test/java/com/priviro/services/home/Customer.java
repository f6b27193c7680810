package com.priviro.services.home;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import com.priviro.services.AppDriver;
import com.priviro.services.R;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/** A customer signed in from the app's start, and the background services the app starts, run as Android would. */
public class Customer {

    /** Launches the app, opens the sign-in from the account tab and logs in; returns the home screen. */
    public static Activity signIn(AppDriver app, String email, String password) throws Exception {
        Activity home = app.launchPastIntro();
        app.click(home, R.id.vt_tab_account);
        Activity welcome = app.next();
        app.click(welcome, R.id.login_btn);
        app.type(welcome, R.id.username, email);
        app.type(welcome, R.id.password, password);
        app.click(welcome, R.id.login_btn);
        return home;
    }

    /** Taps the row of a list that shows the text (the last such row), as a user would. */
    public static void tapRow(AppDriver app, Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" is not on the screen: " + AppDriver.texts(activity));
        }
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        app.settle();
    }

    /** The last view on the screen that shows the text (a list's header comes before its rows). */
    private static View find(View view, String text) {
        View found = view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()) ? view : null;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View inside = find(((android.view.ViewGroup) view).getChildAt(i), text);
            found = inside != null ? inside : found;
        }
        return found;
    }

    /** Calls the server's API as another app would (e.g. a professional's), with a form; returns the answer. */
    public static JSONObject api(AppDriver app, String method, String path, String token, String form) throws Exception {
        Request.Builder request = new Request.Builder().url(app.server.url() + path);
        if (token != null) {
            request.header("access_token", token);
        }
        request.method(method, form == null ? null : RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form));
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Signs in to the API as the user and registers a device for their push messages; returns the access token. */
    public static String apiSignIn(AppDriver app, String email, String password) throws Exception {
        JSONObject session = api(app, "POST", "oauth/token", null, "username=" + email + "&password=" + password).getJSONObject("data");
        api(app, "POST", "devices", session.getString("access_token"), "user_id=" + session.getString("user_id") + "&type=android&identifier=device-of-" + email);
        return session.getString("access_token");
    }

    /** Android stops and destroys an activity that finished (the driver keeps it open): its screens stop listening. */
    public static void closeFinished(Activity activity) {
        if (activity.isFinishing()) {
            android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
            instrumentation.callActivityOnDestroy(activity);
        }
    }

    /** Runs the services of this type that the app has started since, each on its intent; returns how many ran. */
    public static int runServices(AppDriver app, Class<? extends IntentService> type) {
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(intent);
        }
        int ran = 0;
        for (Intent intent : started) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(type, intent).create().handleIntent();
                app.settle();
                ran++;
            }
        }
        return ran;
    }
}
