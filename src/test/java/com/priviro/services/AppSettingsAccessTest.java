/*
 * Checks how AppSettings.hasAccess gates screens that need an account, judged only by what the
 * host activity starts, what the callback receives and the sticky event left on the default event
 * bus. Each test runs hasAccess against a bare activity and reads the next started intent from its
 * shadow. A null callback result means the gate has not answered yet.
 */
package com.priviro.services;

import android.app.Activity;
import android.content.Intent;

import com.priviro.services.event.HasAccessListenerEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.util.HasAccessCallback;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gate before the screens that need an account: sign in first, then a verified phone where asked. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsAccessTest {

    private Activity activity;
    /**
     * Boxed so null can mean the callback has not been called at all, which a primitive false
     * could not show.
     */
    private Boolean granted;
    private final HasAccessCallback callback = new HasAccessCallback() {
        @Override
        public void done(boolean hasAccess) {
            granted = hasAccess;
        }
    };

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void clearEvents() {
        // Sticky events outlive a test on the default bus, so one left behind would be seen by the
        // next test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private Intent started() {
        // Pops the intent from the shadow's queue, so a second call sees the next one, or null
        // once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aSignedOutUserIsSentToSignInAndTheCallbackWaits() {
        AppSettings.hasAccess(activity, true, true, callback);

        Intent intent = started();
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("type", -1));
        assertNull(granted);
        // The pending request is kept as a sticky event, and its flag matches the true passed to
        // hasAccess.
        assertTrue(EventBus.getDefault().getStickyEvent(HasAccessListenerEvent.class).requirePhoneRegistration);
    }

    @Test
    public void anUnverifiedPhoneIsAskedForOnlyWhereRequired() {
        // With a user id stored, the same calls no longer lead to the sign-in screen.
        AppSettings.SPFUser.putValue("user_id", "user2");

        AppSettings.hasAccess(activity, false, false, callback);
        assertEquals(Boolean.TRUE, granted);
        assertNull(started());

        granted = null;
        // With both flags true, the stored user is sent to the type 3 screen marked as coming from
        // registration, and the callback waits.
        AppSettings.hasAccess(activity, true, true, callback);
        Intent intent = started();
        assertEquals(3, intent.getIntExtra("type", -1));
        assertTrue(intent.getBooleanExtra("from_registration", false));
        assertNull(granted);

        AppSettings.SPFUser.putValue("nov", true);
        // Once "nov" is stored as true, the callback is granted at once.
        AppSettings.hasAccess(activity, true, false, callback);
        assertEquals(Boolean.TRUE, granted);
    }
}
