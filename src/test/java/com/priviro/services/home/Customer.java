package com.priviro.services.home;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.priviro.services.AppDriver;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.nativeModules.Helper.NavigationMap;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A customer signed in from the app's start, the background services the app starts, run as Android would, and what the
 * scripts of the React Native screens would do. */
public class Customer {

    /** Launches the app, opens the sign-in from the account tab and logs in; returns the home screen. */
    public static Activity signIn(AppDriver app, String email, String password) throws Exception {
        Activity home = app.launchPastIntro();
        app.click(home, R.id.vt_tab_account);
        Activity welcome = app.next();
        // login_btn is tapped twice: once before the fields are typed and once after, to submit.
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
        // Climbs to the row that is a direct child of the list, since performItemClick needs that
        // row and its position; the text must sit inside an AdapterView.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        app.settle();
    }

    /** Adds an address from an address book: on the map's search, types, taps the place suggested, then its pin on the map, and
     * names it on the form; back in the address book. */
    public static void addAddress(AppDriver app, Activity addresses, String typed, String place, String address, String name) throws Exception {
        shadowOf(addresses).clickMenuItem(R.id.action_add);
        Activity map = app.next();
        app.click(map, R.id.cv_search_location_maps);
        Activity search = app.next();
        app.type(search, R.id.edt_location_search, typed);
        // Gives the delayed search suggestions time to arrive before one is tapped.
        pause(app);
        // A suggestion shows place and address joined by ", ".
        app.tap(search, place + ", " + address);
        app.returnResult(search, map);
        app.tap(map, address);
        Activity form = app.next();
        app.type(form, R.id.place_name, name);
        app.click(form, R.id.next);
        app.returnResult(form, map);
        app.returnResult(map, addresses);
    }

    /** The last view on the screen that shows the text (a list's header comes before its rows). */
    public static View find(View view, String text) {
        // isShown leaves out views that are hidden or inside a hidden parent.
        View found = view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()) ? view : null;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View inside = find(((android.view.ViewGroup) view).getChildAt(i), text);
            // A later match replaces an earlier one, so the last view in tree order wins and a row
            // beats the list's header.
            found = inside != null ? inside : found;
        }
        return found;
    }

    /** Calls the server's API as another app would (e.g. a professional's), with a form; returns the answer. */
    public static JSONObject api(AppDriver app, String method, String path, String token, String form) throws Exception {
        Request.Builder request = new Request.Builder().url(app.server.url() + path);
        if (token != null) {
            // No token for calls made before sign-in.
            request.header("access_token", token);
        }
        // OkHttp requires a body for POST and allows none for GET, so form is null only for GET.
        request.method(method, form == null ? null : RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form));
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Signs in to the API as the user and registers a device for their push messages; returns the access token. */
    public static String apiSignIn(AppDriver app, String email, String password) throws Exception {
        // Email and password go into the form unencoded, so they must hold no '&', '=' or '+'.
        JSONObject session = api(app, "POST", "oauth/token", null, "username=" + email + "&password=" + password).getJSONObject("data");
        api(app, "POST", "devices", session.getString("access_token"), "user_id=" + session.getString("user_id") + "&type=android&identifier=device-of-" + email);
        return session.getString("access_token");
    }

    /** Android stops and destroys an activity that finished (the driver keeps it open): its screens stop listening. */
    public static void closeFinished(Activity activity) {
        // Only finished activities; pause, stop, destroy is the order Android calls them in.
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
        // Drains the whole queue of started services: those of other types are dropped here and
        // never run.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(intent);
        }
        int ran = 0;
        for (Intent intent : started) {
            // An implicit intent has no component and is skipped.
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(type, intent).create().handleIntent();
                // Settles after each service, so its posted work runs before the next one starts.
                app.settle();
                ran++;
            }
        }
        return ran;
    }

    /** Mei Ling (user1), on the touch screen (lists then keep no selected item), signs in and comes back to the account tab. */
    public static Activity signIn(AppDriver app) throws Exception {
        // Set before the app launches, so its lists are built in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity home = signIn(app, "meiling@example.com", "orchid88");
        app.click(home, R.id.vt_tab_account);
        pause(app);
        return home;
    }

    /** The screen shows all the texts. */
    public static void shows(Activity screen, String... texts) {
        List<String> shown = AppDriver.texts(screen);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
    }

    /** Lets a second pass, for what the screens do after a delay (the account's pages come in late). */
    public static void pause(AppDriver app) {
        // Two passes of one second each move the clock 2 s on, so work delayed by up to 2 s in
        // total, chained work included, gets to run.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            app.settle();
        }
    }

    /** Taps the item of a list (one that handles its items' taps itself) that shows a text starting so. */
    public static void tapItem(AppDriver app, Activity screen, String text) {
        View item = findStarting(screen.getWindow().getDecorView(), text);
        if (item == null) {
            throw new AssertionError("\"" + text + "\" is not on the screen: " + AppDriver.texts(screen));
        }
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        touch(app, (View) item.getParent(), item);
    }

    /** The first view on the screen that shows a text starting so. */
    private static View findStarting(View view, String text) {
        // Hidden or off-screen views are skipped along with everything inside them.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        // The first match in tree order wins, unlike find, which keeps the last.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findStarting(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger touches the view at the place of another (an item it shows), for views that react to touches rather than clicks. */
    public static void touch(AppDriver app, View view, View at) {
        int[] xy = new int[2], origin = new int[2];
        // The item's place on the screen, and the list's below, used to turn it into the list's
        // own coordinates.
        at.getLocationOnScreen(xy);
        view.getLocationOnScreen(origin);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and place make a tap, not a drag.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // 5 px in from the item's top-left corner, so the touch lands inside the item rather
            // than on its edge.
            MotionEvent event = MotionEvent.obtain(now, now, action, xy[0] + 5, xy[1] + 5, 0);
            // A dispatched MotionEvent is read in the receiving view's coordinates, hence the
            // shift by the list's origin.
            event.offsetLocation(-origin[0], -origin[1]);
            view.dispatchTouchEvent(event);
        }
        frames(app, view);
    }

    /** Android draws the screen at each frame: what moves (a page, a spinner) moves on as it is drawn. */
    private static void frames(AppDriver app, View view) {
        View screen = view.getRootView();
        // Two frames, 500 ms apart.
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Drawing into a throwaway bitmap runs what advances as it is drawn; the screen must
            // already be laid out, as createBitmap rejects a zero width or height.
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        app.settle();
    }

    /** What a screen's script reads from the API, as the signed-in user. */
    public static JsonNode get(AppDriver app, String path) throws Exception {
        return call(app, path, null);
    }

    /** What a screen's script asks the API to do (a POST), as the signed-in user. */
    public static JsonNode post(AppDriver app, String path) throws Exception {
        // An empty body, because OkHttp will not send a POST without one.
        return call(app, path, RequestBody.create(null, new byte[0]));
    }

    private static JsonNode call(AppDriver app, String path, RequestBody post) throws Exception {
        // The token goes in the query, after "&" if the path already has one.
        Request request = new Request.Builder().url(app.server.url() + path + (path.contains("?") ? "&" : "?")
                + "access_token=" + AppSettings.access_token).method(post == null ? "GET" : "POST", post).build();
        // Returns the answer's "data"; path() gives a missing node rather than null when it is
        // absent.
        return new ObjectMapper().readTree(new OkHttpClient().newCall(request).execute().body().string()).path("data");
    }

    /** A React Native screen's script opens a native screen by its name, with data or without, as its navigation modules do. */
    public static Activity push(AppDriver app, Activity screen, String name, JsonNode data) throws Exception {
        if (data == null) {
            // The constructor does the navigating; the object is not kept.
            new NavigationMap(screen, name);
        } else {
            new NavigationMap(screen, name, (JavaOnlyMap) react(data));
        }
        app.settle();
        return app.next();
    }

    /** JSON as the bridge hands it to native code. */
    private static Object react(JsonNode node) {
        if (node.isObject()) {
            JavaOnlyMap map = new JavaOnlyMap();
            for (Iterator<Map.Entry<String, JsonNode>> fields = node.fields(); fields.hasNext(); ) {
                Map.Entry<String, JsonNode> field = fields.next();
                Object value = react(field.getValue());
                // Anything not matched here, JSON null included, is stored as null.
                if (value instanceof JavaOnlyMap) map.putMap(field.getKey(), (JavaOnlyMap) value);
                else if (value instanceof JavaOnlyArray) map.putArray(field.getKey(), (JavaOnlyArray) value);
                else if (value instanceof String) map.putString(field.getKey(), (String) value);
                else if (value instanceof Double) map.putDouble(field.getKey(), (Double) value);
                else if (value instanceof Boolean) map.putBoolean(field.getKey(), (Boolean) value);
                else map.putNull(field.getKey());
            }
            return map;
        }
        if (node.isArray()) {
            JavaOnlyArray array = new JavaOnlyArray();
            for (JsonNode item : node) {
                Object value = react(item);
                // In an array, nested arrays and booleans are pushed as null.
                if (value instanceof JavaOnlyMap) array.pushMap((JavaOnlyMap) value);
                else if (value instanceof String) array.pushString((String) value);
                else if (value instanceof Double) array.pushDouble((Double) value);
                else array.pushNull();
            }
            return array;
        }
        // Every JSON number becomes a Double, as the bridge passes numbers; anything else that is
        // not a boolean or null becomes its text.
        return node.isNumber() ? (Object) node.asDouble() : node.isBoolean() ? (Object) node.asBoolean() : node.isNull() ? null : node.asText();
    }
}
