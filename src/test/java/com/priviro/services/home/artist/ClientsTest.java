/*
 * Robolectric tests drive the shop side's clients tab through AppDriver. They cover listing
 * clients, importing the phone contacts that are ticked, searching, and opening a profile to book
 * or edit notes. A second test checks that a client without a first name is refused. Each test
 * starts from a new AppDriver built in start, and stop shuts down that driver's server. Contacts
 * come from the nested PhoneContacts provider, which the first test registers under the contacts
 * authority; it answers from fixed rows filtered by table and contact id.
 */
package com.priviro.services.home.artist;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.priviro.services.AppDriver;
import com.priviro.services.R;
import com.priviro.services.home.Customer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The clients list, importing from the phone's contacts, a client's profile with their appointments, the client form. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class ClientsTest {

    /**
     * Set anew by start before every test, and stop relies on it being set.
     */
    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        // JUnit runs @After methods whether the test passed or failed, so the server is stopped
        // either way.
        app.server.stop();
    }

    @Test
    public void listsImportsAndShowsClients() throws Exception {
        // Professional.signIn returns the shop side's main screen, where the later steps tap tabs
        // and rows.
        Activity main = Professional.signIn(app);
        app.tap(main, "Clients");
        Customer.shows(main, "Mei Ling Tan", "Ravi Kumar");

        // Adding a client offers to import the phone's contacts: the ones she ticks become her clients
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // Granted before the tap, so the app already holds both contact permissions when it reads
        // the provider registered just above.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        app.tap(main, "Add client");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the dialog's positive button run before the screen it started is
        // taken.
        app.settle();
        Activity importing = app.next();
        // Both contacts and the first contact's phone row come from PhoneContacts, with the number
        // shown under the label the app gives it.
        Customer.shows(importing, "Aisha Rahman", "Daniel Lim", "(Primary) 81112222");
        Customer.tapRow(app, importing, "Aisha Rahman");
        app.click(importing, R.id.import_contacts);
        // Hands the import screen's result back to main, which then lists the new client.
        app.returnResult(importing, main);
        Customer.shows(main, "Aisha Rahman", "Mei Ling Tan", "Ravi Kumar");
        // The contact left unticked was not imported.
        assertFalse(AppDriver.texts(main).contains("Daniel Lim"));
        // a new client, with no appointments yet
        Customer.tapRow(app, main, "Aisha Rahman");
        Activity aisha = app.next();
        Customer.pause(app);
        // The newly imported client's profile shows the phone number from the provider's phones
        // row and empty appointment lists.
        Customer.shows(aisha, "Aisha Rahman", "81112222", "No pending appointments", "No completed appointments");
        aisha.onBackPressed();
        // The profile is closed before the search is typed on main.
        Customer.closeFinished(aisha);

        // A search asks the server for the clients it matches (by an email too)
        ((android.support.v7.widget.SearchView) main.findViewById(R.id.search)).setQuery("ravi@example.com", false);
        Thread.sleep(400);
        Customer.pause(app);
        Customer.shows(main, "Ravi Kumar");
        // The query matches one client only, so the other client drops out of the list.
        assertFalse(AppDriver.texts(main).contains("Mei Ling Tan"));

        // Ravi's profile shows his appointments with the shop
        Customer.tapRow(app, main, "Ravi Kumar");
        Activity profile = app.next();
        // Lets the profile's data arrive before its texts are checked.
        Customer.pause(app);
        Customer.shows(profile, "Ravi Kumar", "98765432", "ravi@example.com", "PENDING",
                "Classic Manicure – $25.00", "Gel Manicure – $45.00", "Spa Pedicure – $40.00", "No completed appointments");
        // Tapping his details above the appointments (the list's header) opens nothing
        Customer.tapRow(app, profile, "ravi@example.com");
        // getNextStartedActivity returns null when nothing has been started since the last one was
        // taken, so the header row started no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Booking from his profile opens the appointment form for him
        app.click(profile, R.id.book);
        // The appointment form opens already filled with the client.
        Customer.shows(app.next(), "Ravi Kumar");

        // She edits his notes: the profile shows them
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        Activity form = app.next();
        app.type(form, R.id.notes, "Short square nails");
        app.click(form, R.id.save);
        // Returning the form's result to the profile makes it show the saved notes.
        app.returnResult(form, profile);
        Customer.shows(profile, "Ravi Kumar", "98765432", "Short square nails");
    }

    /** Siti's shop has no clients yet: a client without a name is refused, then she adds her first. */
    @Test
    public void addsAFirstClientWithAName() throws Exception {
        Activity main = Professional.signIn(app, "siti@tbnailbar.example", "threads33");
        app.tap(main, "Clients");
        app.tap(main, "Add client");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle();
        Activity form = app.next();
        app.type(form, R.id.phone, "87654321");
        app.click(form, R.id.save);
        assertEquals("The first name field is required.", ShadowToast.getTextOfLatestToast());
        app.type(form, R.id.first_name, "Nur");
        app.type(form, R.id.last_name, "Aziz");
        app.click(form, R.id.save);
        app.returnResult(form, main);
        Customer.shows(main, "Nur Aziz");
    }

    /** The phone's contacts, as Android's contacts provider answers the app: Aisha and Daniel, each with a number. */
    public static class PhoneContacts extends ContentProvider {
        // Rows of each table (the last part of its address), as column=value
        private static final String[][] ROWS = {
                {"contacts", "_id=1", "display_name=Aisha Rahman", "has_phone_number=1"},
                {"contacts", "_id=2", "display_name=Daniel Lim", "has_phone_number=1"},
                {"data", "contact_id=1", "mimetype=" + StructuredName.CONTENT_ITEM_TYPE, "data2=Aisha", "data3=Rahman"},
                {"data", "contact_id=2", "mimetype=" + StructuredName.CONTENT_ITEM_TYPE, "data2=Daniel", "data3=Lim"},
                {"phones", "contact_id=1", "data1=81112222", "data2=2"},
                {"phones", "contact_id=2", "data1=83334444", "data2=2"},
        };

        /**
         * Serves any query from ROWS. A row matches when its table equals the URI's last path
         * segment and, if selection arguments were given, when the first argument equals the row's
         * contact_id; the selection and sortOrder are not read. For example, a URI ending in
         * phones with args {"2"} yields one row whose data1 is 83334444.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection, so each row below is filled in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                Map<String, String> values = new HashMap<>();
                // Entry 0 is the table name; entries from 1 on are column=value pairs.
                for (int i = 1; i < row.length; i++) {
                    // The part before '=' is the column and the part after it is the value.
                    values.put(row[i].split("=")[0], row[i].split("=")[1]);
                }
                // Contacts rows have no contact_id, so a contacts query with arguments matches
                // none of them; without arguments every row of that table matches.
                if (row[0].equals(uri.getLastPathSegment()) && (args == null || args[0].equals(values.get("contact_id")))) {
                    Object[] columns = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // A projected column the row lacks stays null, such as display_name on a
                        // phones row.
                        columns[i] = values.get(projection[i]);
                    }
                    cursor.addRow(columns);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider as loaded; it has no state to set up.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only reads are served; inserts store nothing and return no URI.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes remove nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }
    }
}
