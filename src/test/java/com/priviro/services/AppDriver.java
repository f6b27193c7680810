package com.priviro.services;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviro.server.PriviroServer;
import com.priviro.services.cache.Cache;
import com.priviro.services.network.RestClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/** Plays the host and the user: starts the server stand-in and the app, opens what the app starts, waits for the server. */
public class AppDriver {

    public final PriviroServer server;

    public AppDriver() throws Exception {
        server = PriviroServer.start();
        // The app's calls must go to this server before any activity starts.
        RestClient.changeApiBaseUrl(server.url());
        // A fresh process: nothing cached from the server, no location known yet
        Cache.getInstance().clear();
        AppSettings.currLat = AppSettings.currLng = 0;
        // nor screens of another run still listening on the event bus
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The user allows the app to know where they are
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Launches the manifest's launcher activity, as Android does. */
    public Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(intent);
    }

    /** Launches the app and, on its first start, closes the intro as a user would. */
    public Activity launchPastIntro() throws Exception {
        Activity home = launch();
        // The launch intent is only peeked here. If it holds "type" 4, next() takes it, opens it
        // and closes it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (started != null && started.getIntExtra("type", -1) == 4) {
            click(next(), R.id.close);
        }
        return home;
    }

    /** Opens the activity that the app started last. */
    public Activity next() throws Exception {
        // Each started intent is taken off the queue, so it is opened once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("No activity was started");
        }
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) throws Exception {
        // Needs an explicit intent naming the activity class.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume; settle then applies the
        // server's answers.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** Hands a finished activity's result to the activity that started it. */
    public void returnResult(Activity finished, Activity caller) {
        // The finished activity's own intent stands as the request that started it.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** Runs the main thread until the server has answered every call. */
    public void settle() {
        OkHttpClient client = (OkHttpClient) RestClient.retrofit().callFactory();
        // Allows ten seconds, polling every 10 ms, before failing.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (client.dispatcher().runningCallsCount() == 0 && client.dispatcher().queuedCallsCount() == 0) {
                // Callbacks run on the main thread may start new calls, so the running count is
                // checked again after idling.
                shadowOf(Looper.getMainLooper()).idle();
                if (client.dispatcher().runningCallsCount() == 0) {
                    return;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("The server did not answer");
    }

    public void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Taps the text on the screen as a user would (the view around it that takes taps), then waits for the screen to settle. */
    public void tap(Activity activity, String text) {
        View view = onScreen(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" is not on the screen: " + texts(activity));
        }
        // Climbs from the text to the nearest parent that takes taps.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Android draws the screen at each frame: what moves (a page scrolling in) moves on as it is drawn
        View screen = activity.getWindow().getDecorView();
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        settle();
    }

    private static View onScreen(View view, String text) {
        // Hidden and off-screen views, and all their children, are skipped; the first exact match
        // in tree order wins.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = onScreen(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        settle();
    }

    /** The texts shown on the activity's screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Unlike onScreen, this keeps texts scrolled out of sight; empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
