/*
 * Robolectric tests that drive the welcome screens through an AppDriver, which taps views, types
 * into fields, steps to the next started activity and runs a local server whose outbox and data
 * the tests read and change. Each test gets a fresh driver before it runs and stops that server
 * afterwards. A test passes by checking whether a screen finished, the latest toast, the stored
 * user settings, the server's outbox and the intent of the next started activity. The birth-date
 * fields on FragmentRegister are static, so they are zeroed before every test.
 */
package com.priviro.services.home.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.priviro.services.AppDriver;
import com.priviro.services.AppSettings;
import com.priviro.services.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, log in, verify the phone, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * A new driver per test, so no screen or server state leaks from one test into the next.
     */
    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        // Static fields outlive each test instance, so the future date set in
        // aBirthDateInTheFutureIsRefused would otherwise carry into later registrations.
        FragmentRegister.dob_year = FragmentRegister.dob_month = FragmentRegister.dob_day = 0;
    }

    @After
    public void stop() {
        app.server.stop();
    }

    /** Opens the home, taps a tab that needs an account and gets the welcome screen. */
    private Activity openWelcome() throws Exception {
        Activity home = app.launchPastIntro();
        app.click(home, R.id.vt_tab_account);
        return app.next();
    }

    /**
     * The login button is tapped once to reach the fields and again after typing to submit. The
     * welcome activity is returned so callers can check whether it finished.
     */
    private Activity logIn(String email, String password) throws Exception {
        Activity welcome = openWelcome();
        app.click(welcome, R.id.login_btn);
        app.type(welcome, R.id.username, email);
        app.type(welcome, R.id.password, password);
        app.click(welcome, R.id.login_btn);
        return welcome;
    }

    @Test
    public void signsUpThenLogsInAfterAFreshStart() throws Exception {
        Activity welcome = openWelcome();
        // As in logIn, the first tap reaches the form and the tap after typing submits it.
        app.click(welcome, R.id.register_btn);
        app.type(welcome, R.id.firstName, "Aisha");
        app.type(welcome, R.id.lastName, "Rahman");
        app.type(welcome, R.id.username, "aisha@example.com");
        app.type(welcome, R.id.password, "lotus123");
        app.click(welcome, R.id.register_btn);

        // A finishing welcome screen is how these tests see a successful sign-up or login.
        assertTrue(welcome.isFinishing());
        assertEquals("Aisha", AppSettings.SPFUser.getValue("first_name", ""));
        String userId = AppSettings.getCurrentUserId();
        assertFalse(userId.isEmpty());

        // Clearing these three preference files and reloading the user acts like a fresh install.
        // The login that follows must then bring back the same id and last name, which only the
        // server can supply.
        for (String file : new String[]{"user", "key", "primary_user"}) {
            RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().commit();
        }
        AppSettings.loadUser(RuntimeEnvironment.getApplication());
        assertEquals("", AppSettings.getCurrentUserId());

        assertTrue(logIn("aisha@example.com", "lotus123").isFinishing());
        assertEquals(userId, AppSettings.getCurrentUserId());
        assertEquals("Rahman", AppSettings.SPFUser.getValue("last_name", ""));
    }

    @Test
    public void aBirthDateInTheFutureIsRefused() throws Exception {
        Activity welcome = openWelcome();
        app.click(welcome, R.id.register_btn);
        app.type(welcome, R.id.firstName, "Aisha");
        app.type(welcome, R.id.username, "aisha@example.com");
        app.type(welcome, R.id.password, "lotus123");
        // Adding a day rolls the month and the year over when they end, so the date is always a
        // real one.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        FragmentRegister.dob_year = tomorrow.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the month number the register form
        // expects, as in 0 becoming 1 for January.
        FragmentRegister.dob_month = tomorrow.get(Calendar.MONTH) + 1;
        FragmentRegister.dob_day = tomorrow.get(Calendar.DAY_OF_MONTH);
        app.click(welcome, R.id.register_btn);

        assertFalse(welcome.isFinishing());
        // The refusal is checked by the exact toast text from the app's resources.
        assertEquals(welcome.getString(R.string.error_date_future), ShadowToast.getTextOfLatestToast());
        assertEquals("", AppSettings.getCurrentUserId());
    }

    @Test
    public void aWrongPasswordShowsTheServersError() throws Exception {
        Activity welcome = logIn("meiling@example.com", "wrong-password");

        assertFalse(welcome.isFinishing());
        // The text must match the server's message word for word, so the app shows it unchanged.
        assertEquals("The email or password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppSettings.getCurrentUserId());
    }

    @Test
    public void anEmptyEmailIsRefusedBeforeAnyCall() throws Exception {
        Activity welcome = logIn("", "orchid88");

        // No toast, a still-visible login button and an empty server outbox together show the form
        // stopped before anything was sent.
        assertFalse(welcome.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.login_btn).getVisibility());
        assertTrue(app.server.outbox.isEmpty());
        assertEquals("", AppSettings.getCurrentUserId());
    }

    @Test
    public void verifiesThePhoneWithTheCodeTheServerSent() throws Exception {
        logIn("ravi@example.com", "jasmine77");
        // The verify screen is opened directly with type 95 and the email, rather than by taps.
        Activity verify = app.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra("type", 95).putExtra("email", "ravi@example.com"));
        assertEquals(View.VISIBLE, verify.findViewById(R.id.verify_phone_next).getVisibility());

        app.click(verify, R.id.verify_phone_box);
        Activity phone = app.next();
        app.type(phone, R.id.edt_mobile_activation_number, "98765432");
        app.click(phone, R.id.tv_phone_activation_confirm);
        // The newest outbox entry is the message the server just sent for this number.
        String sms = app.server.outbox.get(app.server.outbox.size() - 1);
        assertTrue(sms, sms.startsWith("SMS to +65 98765432"));

        Activity code = app.next();
        // The last four characters of that message are typed as the code, so an ending of "4821"
        // gives the PIN "4821".
        app.type(code, R.id.pin_hidden_edittext, sms.substring(sms.length() - 4));
        app.click(code, R.id.tv_phone_verification_code_submit);
        assertTrue(code.isFinishing());
        // Delivers the code screen's result to the phone screen, which must then finish. The
        // verify screen then shows the number, and the "nov" setting becomes true.
        app.returnResult(code, phone);

        assertTrue(phone.isFinishing());
        assertEquals(View.VISIBLE, verify.findViewById(R.id.verified_phone).getVisibility());
        assertEquals("98765432", ((android.widget.TextView) verify.findViewById(R.id.phone_number)).getText().toString());
        assertTrue(AppSettings.SPFUser.getValue("nov", false));
    }

    @Test
    public void theCountryListOpensThoughTheCountriesFailedToLoad() throws Exception {
        logIn("ravi@example.com", "jasmine77");
        // With the server stopped, the phone screen cannot load its countries when it opens.
        app.server.stop();
        Activity phone = app.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("type", 3));
        app.click(phone, R.id.rl_phone_activation_country);
        // getNextStartedActivity returns null when nothing was started, so getIntExtra would then
        // throw and fail the test.
        assertEquals(16, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void theNumberIsSentThoughTheCountriesFailedToLoadAndTheScreenMayBeLeft() throws Exception {
        logIn("ravi@example.com", "jasmine77");
        // The countries fail to load as the screen opens; the server has them again when she confirms her number
        JsonNode countries = app.server.data.remove("countries");
        Activity phone = app.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("type", 3));
        app.server.data.set("countries", countries);
        app.type(phone, R.id.edt_mobile_activation_number, "98765432");
        app.click(phone, R.id.tv_phone_activation_confirm);
        // This also takes the started intent off the queue, so the later null check sees only
        // activities started after this point.
        assertEquals(17, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("type", -1));

        // She asks for a code again and leaves before the server answers
        ActivityController<WelcomeActivity> again = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("type", 3)).setup();
        // Lets the work queued by setup finish before typing.
        app.settle();
        app.type(again.get(), R.id.edt_mobile_activation_number, "98765432");
        again.get().findViewById(R.id.tv_phone_activation_confirm).performClick();
        // The screen is torn down before settle, so the server answers a destroyed activity.
        again.pause().stop().destroy();
        app.settle();
        // The late answer must not start a next screen for the screen that was left.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
