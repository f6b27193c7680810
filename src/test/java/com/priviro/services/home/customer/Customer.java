package com.priviro.services.home.customer;

import android.app.Activity;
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

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Iterator;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mei Ling (user1) using the app, and what the scripts of its React Native screens would do. */
public class Customer {

    /** Starts the app, signs in from the account tab and comes back to it. */
    public static Activity signIn(AppDriver app) throws Exception {
        // She uses the touch screen (lists then keep no selected item)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity home = app.launchPastIntro();
        app.click(home, R.id.vt_tab_account);
        Activity welcome = app.next();
        app.click(welcome, R.id.login_btn);
        app.type(welcome, R.id.username, "meiling@example.com");
        app.type(welcome, R.id.password, "orchid88");
        app.click(welcome, R.id.login_btn);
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
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            app.settle();
        }
    }

    /** Taps the item of a list (one that handles its items' taps itself) that shows a text starting so. */
    public static void tapItem(AppDriver app, Activity screen, String text) {
        View item = find(screen.getWindow().getDecorView(), text);
        if (item == null) {
            throw new AssertionError("\"" + text + "\" is not on the screen: " + AppDriver.texts(screen));
        }
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        touch(app, (View) item.getParent(), item);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger touches the view at the place of another (an item it shows), for views that react to touches rather than clicks. */
    public static void touch(AppDriver app, View view, View at) {
        int[] xy = new int[2], origin = new int[2];
        at.getLocationOnScreen(xy);
        view.getLocationOnScreen(origin);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, xy[0] + 5, xy[1] + 5, 0);
            event.offsetLocation(-origin[0], -origin[1]);
            view.dispatchTouchEvent(event);
        }
        frames(app, view);
    }

    /** Android draws the screen at each frame: what moves (a page, a spinner) moves on as it is drawn. */
    private static void frames(AppDriver app, View view) {
        View screen = view.getRootView();
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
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
        return call(app, path, RequestBody.create(null, new byte[0]));
    }

    private static JsonNode call(AppDriver app, String path, RequestBody post) throws Exception {
        Request request = new Request.Builder().url(app.server.url() + path + (path.contains("?") ? "&" : "?")
                + "access_token=" + AppSettings.access_token).method(post == null ? "GET" : "POST", post).build();
        return new ObjectMapper().readTree(new OkHttpClient().newCall(request).execute().body().string()).path("data");
    }

    /** A React Native screen's script opens a native screen by its name, with data or without, as its navigation modules do. */
    public static Activity push(AppDriver app, Activity screen, String name, JsonNode data) throws Exception {
        if (data == null) {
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
                if (value instanceof JavaOnlyMap) array.pushMap((JavaOnlyMap) value);
                else if (value instanceof String) array.pushString((String) value);
                else if (value instanceof Double) array.pushDouble((Double) value);
                else array.pushNull();
            }
            return array;
        }
        return node.isNumber() ? (Object) node.asDouble() : node.isBoolean() ? (Object) node.asBoolean() : node.isNull() ? null : node.asText();
    }
}
