/*
 * Drives the app's settings end to end under Robolectric, with each test on a new AppDriver whose
 * server is stopped afterwards. The first test signs a customer in, changes the email and
 * password, edits and deletes addresses, adds and removes cards, then logs out and back in with
 * the changed email and password. The second signs in another account, searches professionals and
 * points the app at a second server. Helpers open a drawer setting, check the texts shown and
 * accept the latest dialog. Each step lets the app settle before the next screen is read, so
 * posted work has run first.
 */
package com.priviro.services.home.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.priviro.server.PriviroServer;
import com.priviro.services.AppDriver;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.Customer;
import com.priviro.services.home.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings of the drawer: email, password, addresses, cards, log out and back in; an admin's search and server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class SettingsTest {

    /**
     * Built anew before each test, and its server is stopped after each one, so no data carries
     * from one test to the next.
     */
    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.server.stop();
    }

    /**
     * Passes only when every given text is among the screen's texts. The failure message is the
     * whole list of texts found, so a miss shows what the screen did display.
     */
    private static void shows(Activity activity, String... texts) {
        assertTrue(AppDriver.texts(activity).toString(), AppDriver.texts(activity).containsAll(Arrays.asList(texts)));
    }

    /** Opens the drawer's settings and taps one. */
    private Activity setting(Activity home, String name) throws Exception {
        ((DrawerLayout) home.findViewById(R.id.drawer_home)).openDrawer(Gravity.START, false);
        // The drawer opens without animation, and settling lets its rows lay out before one is
        // tapped by its text.
        app.settle();
        Customer.tapRow(app, home, name);
        // The activity the tapped row started, which is the setting's own screen.
        return app.next();
    }

    /** Answers yes to the question the screen asks (in a platform or a support library dialog). */
    private void confirm() {
        // The latest dialog may be a platform AlertDialog or a support v7 one, and both are
        // answered through their positive button. Settling afterwards runs whatever the click
        // posted.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        app.settle();
    }

    @Test
    public void changesTheAccountAndLogsOutAndBackIn() throws Exception {
        Activity home = Customer.signIn(app, "meiling@example.com", "orchid88");

        Activity email = setting(home, "email address");
        app.type(email, R.id.username, "meiling.tan@example.com");
        app.type(email, R.id.password, "orchid88");
        // The current password goes with the new address, and the screen then reports the new
        // address as current.
        app.click(email, R.id.register_btn);
        shows(email, "Current email:meiling.tan@example.com");

        Activity password = setting(home, "password");
        // The first attempt gives a wrong current password, so it is refused with a toast. All
        // three fields are typed again before the retry succeeds.
        app.type(password, R.id.current_password, "orchid99");
        app.type(password, R.id.password, "lotus999");
        app.type(password, R.id.password_again, "lotus999");
        app.click(password, R.id.register_btn);
        assertEquals("The current password is incorrect.", ShadowToast.getTextOfLatestToast());
        app.type(password, R.id.current_password, "orchid88");
        app.type(password, R.id.password, "lotus999");
        app.type(password, R.id.password_again, "lotus999");
        app.click(password, R.id.register_btn);
        assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());

        // Addresses: a new one, a place found on the map's search; edit and delete
        Activity addresses = setting(home, "Address book");
        shows(addresses, "Home", "8 Holland Grove Road, Singapore, SG 278791");
        // A new address is found by its search text, picked by place name and saved under a label.
        // The list then shows it in its shorter form.
        Customer.addAddress(app, addresses, "orchard turn", "ION Orchard", "2 Orchard Turn, Singapore 238801", "Office");
        shows(addresses, "Office", "2 Orchard Turn, SG 238801");
        // The edit icon opens the existing entry. Changing its first line and passing the result
        // back updates the entry in place, and it keeps its label and postal code.
        app.click(addresses, R.id.imgv_location_edit);
        Activity edit = app.next();
        shows(edit, "Choose Service Location");
        app.type(edit, R.id.edit_address1, "10 Holland Grove Road");
        app.click(edit, R.id.next);
        app.returnResult(edit, addresses);
        shows(addresses, "Home", "10 Holland Grove Road, Singapore, SG 278791");
        app.click(addresses, R.id.imgv_location_edit);
        Activity delete = app.next();
        // The same icon opens the entry again, this time to delete it from the menu after a
        // confirmation.
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        confirm();
        assertEquals("Address deleted", ShadowToast.getTextOfLatestToast());
        // Address book is opened afresh so its list is built again after the deletion.
        assertFalse(AppDriver.texts(setting(home, "Address book")).contains("10 Holland Grove Road, Singapore, SG 278791"));

        // Cards: no settings row opens this screen (its case in the settings has no row): it opens as its callers open it
        Activity cards = app.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("type", 21));
        // Two cards are already on the account, shown only by their last four digits.
        shows(cards, "•••• •••• •••• 4242", "•••• •••• •••• 5454");
        Customer.tapRow(app, cards, "Add a new card");
        // The add form is a dialog fragment tagged paymentAdd, held by the child fragment manager
        // of the activity's first fragment.
        DialogFragment add = (DialogFragment) ((FragmentActivity) cards).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("paymentAdd");
        View form = add.getDialog().getWindow().getDecorView();
        ((TextView) form.findViewById(R.id.card_number)).setText("4111111111111111");
        ((TextView) form.findViewById(R.id.card_expiry)).setText("12/29");
        form.findViewById(R.id.add).performClick();
        app.settle();
        // The gateway tokenizes the card: it can't be reached, and its error gives the form back
        for (long end = System.currentTimeMillis() + 10000; form.findViewById(R.id.progress).getVisibility() == View.VISIBLE
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The dialog stays open with its progress hidden, so no card was added.
        assertTrue(add.getDialog().isShowing());
        assertEquals(View.GONE, form.findViewById(R.id.progress).getVisibility());
        add.dismiss();
        android.widget.ListView list = (android.widget.ListView) cards.findViewById(R.id.list);
        // Only the row whose text view reads the 5454 card has its check view clicked. Rows
        // without that text view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = (TextView) list.getChildAt(i).findViewById(R.id.text);
            if (number != null && "•••• •••• •••• 5454".contentEquals(number.getText())) {
                list.getChildAt(i).findViewById(R.id.check).performClick();
            }
        }
        confirm();
        assertEquals("Your card ending in 5454 was removed.", ShadowToast.getTextOfLatestToast());
        // Reopened the same way, the list now shows only the remaining card.
        Activity cardsAgain = app.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("type", 21));
        shows(cardsAgain, "•••• •••• •••• 4242");
        assertFalse(AppDriver.texts(cardsAgain).contains("•••• •••• •••• 5454"));

        ((DrawerLayout) home.findViewById(R.id.drawer_home)).openDrawer(Gravity.START, false);
        app.settle();
        // Logging out asks first, and after the confirmation no user is current.
        Customer.tapRow(app, home, "Log out");
        confirm();
        assertEquals("", AppSettings.getCurrentUserId());
        // This is the screen that logging out started. Its account tab leads to sign-in, where
        // only the changed email and password are used.
        Activity fresh = app.next();
        app.click(fresh, R.id.vt_tab_account);
        Activity welcome = app.next();
        app.click(welcome, R.id.login_btn);
        app.type(welcome, R.id.username, "meiling.tan@example.com");
        app.type(welcome, R.id.password, "lotus999");
        app.click(welcome, R.id.login_btn);
        // The changed email and password sign in the same account, user1.
        assertEquals("user1", AppSettings.getCurrentUserId());
    }

    @Test
    public void anAdminSearchesProfessionalsAndChangesTheServer() throws Exception {
        Activity home = Customer.signIn(app, "ravi@example.com", "jasmine77");
        Activity search = setting(home, "Find a professional");
        app.type(search, R.id.edit_search, "lash");
        // the screen searches once the typing pauses
        Thread.sleep(400);
        app.settle();
        // Only matching handles are listed: the one containing the typed text is shown and the
        // other is not.
        shows(search, "@lashatelier");
        assertFalse(AppDriver.texts(search).contains("@lacquerlab"));

        // A second server, stopped in finally so it ends even when an assertion fails.
        PriviroServer staging = PriviroServer.start();
        try {
            app.click(home, R.id.vt_tab_home);
            // A long press on the home tab's search bar opens the server switch screen.
            home.findViewById(R.id.search_bar).performLongClick();
            Activity server = app.next();
            app.type(server, R.id.edit_server_url, "not a server");
            app.click(server, R.id.btn_server_apply);
            // A value without an http or https scheme is refused with an error on the field, and
            // the screen stays open.
            assertEquals("Enter a web address starting with http:// or https://", ((TextView) server.findViewById(R.id.edit_server_url)).getError().toString());
            app.type(server, R.id.edit_server_url, staging.url());
            app.click(server, R.id.btn_server_apply);
            // A valid address closes the screen, becomes the app's base URL and is announced in a
            // toast.
            assertTrue(server.isFinishing());
            assertEquals(staging.url(), AppSettings.BASE_URL);
            assertEquals("Now using " + staging.url(), ShadowToast.getTextOfLatestToast());
        } finally {
            staging.stop();
        }
    }
}
