package com.priviro.services.home.artist.business;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.priviro.services.AppDriver;

import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** What Android does to the professional side's screens: results handed back along a chain, screens covered, dialogs. */
class Pro {

    /** Which screen opened which, with its request: Robolectric tells requests apart by their intents' targets only. */
    private static final Map<Activity, Object[]> openers = new HashMap<>();

    /** Opens the screen that this one just started for a result. */
    static Activity next(AppDriver app, Activity caller) throws Exception {
        // Peeked, not taken, so app.next still finds the started screen.
        int requestCode = shadowOf(caller).peekNextStartedActivityForResult().requestCode;
        Activity opened = app.next();
        // Kept until returnResult, so a screen's result can come back after screens opened later
        // have finished.
        openers.put(opened, new Object[]{caller, requestCode});
        return opened;
    }

    /** Hands a finished screen's result to the screen that opened it. */
    static void returnResult(AppDriver app, Activity finished) {
        // Removed, so each result is handed back only once. A screen not opened through next has
        // no entry here.
        Object[] opener = openers.remove(finished);
        shadowOf((Activity) opener[0]).callOnActivityResult((Integer) opener[1], shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Lets the opener finish what the result started before the test goes on.
        app.settle();
    }

    /** Another screen opened over this one: Android stops it (and its screens stop listening). */
    static void cover(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause comes before stop, in the order Android calls them.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
    }

    /** Clicks the view of this id that is on the screen (pages kept beside it have theirs too). */
    static void clickShown(AppDriver app, Activity activity, int id) {
        shown(activity.getWindow().getDecorView(), id).performClick();
        app.settle();
    }

    static View shown(View view, int id) {
        // A hidden view, or one with no visible area, is skipped with all its children, so views
        // on pages beside the screen are never found.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        // Depth first: the first match on screen wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a button of the dialog shown last. */
    static void answer(AppDriver app, String button) {
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
        // The text found is often a label inside the button, so the search climbs to the first
        // parent that takes clicks.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.settle();
    }

    private static View find(View view, String text) {
        // Compared ignoring case, so a button shown in capitals still matches.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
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
}
