/*
 * Walks a professional's set-up through the app's screens against an AppDriver server built fresh
 * for each test, then checks both what the screens show and what the server stored. The long test
 * runs registration, profile, service, hours, bank, a booking, payouts, portfolio and ID checks in
 * one fixed order, because later steps reuse values read earlier: proId, the shop node, the
 * service id, the menu and the settings screen. The other tests check that bad hours and bank
 * details without a password are refused, and that a review gets a reply. Small helpers open a
 * settings row, confirm a dialog, pick a spinner item by its text and copy the SMS code.
 */
package com.priviro.services.home.settings.artist;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.priviro.services.AppDriver;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.Customer;
import com.priviro.services.home.artist.MainActivity;
import com.priviro.services.home.artist.Professional;
import com.priviro.services.home.customer.shops.detail.ProfessionalProfileActivity;
import com.priviro.services.home.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A customer registers as a professional and sets up the shop: profile, services, working hours, bank, payouts, photos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class ProSettingsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.server.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start draws: the photo is decoded by Android's own code
    public void aCustomerRegistersAsAProfessionalAndSetsUpTheShop() throws Exception {
        // Permissions are granted before any screen asks for them, so the photo steps further on
        // meet no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = Customer.signIn(app, "ravi@example.com", "jasmine77");
        ((DrawerLayout) home.findViewById(R.id.drawer_home)).openDrawer(Gravity.START, false);
        app.settle();
        // Tapping this row first leads to phone verification, which verifyPhone completes before
        // the registration intro is taken.
        Customer.tapRow(app, home, "List your services on Priviro");
        verifyPhone();

        // The intro, the terms and the guidelines: the user's shop is made
        Activity register = app.next();
        Customer.shows(register, "Join as a professional", "Grow your beauty business");
        app.tap(register, "Join Priviro as a pro");
        Activity terms = app.next();
        app.click(terms, R.id.positive);
        // The first positive click raises a dialog that must be confirmed before the guidelines
        // are shown.
        confirm();
        Customer.shows(terms, "Professional Guidelines");
        app.click(terms, R.id.positive);
        String proId = AppSettings.getCurrentProUserId();
        // The new pro id must match the professional_id of the second user in the server's data,
        // the account that just registered.
        assertEquals(proId, app.server.data.get("users").get(1).path("professional_id").asText());
        app.returnResult(terms, register);
        // A second confirmation follows the terms' result; only then does the professional main
        // screen open.
        confirm();
        Activity main = app.next();
        assertTrue(main instanceof MainActivity);
        Customer.shows(main, "Your profile is not published yet. Complete your profile so clients can find you.");

        // The settings, from the drawer's React Native screen
        app.click(main, R.id.vt_tab_menu);
        Activity menu = app.next();
        Activity settings = Customer.push(app, menu, "SETTINGS_SCREEN", null);

        Activity profile = row(settings, "• Edit Profile");
        app.type(profile, R.id.edit_username, "ravinails");
        app.type(profile, R.id.edit, "Nail art at your home.");
        app.click(profile, R.id.hasHouseCall);
        app.type(profile, R.id.housecall_surcharge, "15");
        // The shop's location: a place found on the map's search
        app.click(profile, R.id.btn_pro_info_update_service_location);
        Activity locations = app.next();
        Customer.addAddress(app, locations, "paragon", "Paragon", "290 Orchard Road, Singapore 238859", "Ravi's Nail Studio");
        Customer.shows(locations, "Ravi's Nail Studio", "290 Orchard Road, SG 238859");
        // Next saves the profile and closes the screen; the checks below read the stored shop from
        // the server.
        app.click(profile, R.id.next);
        assertTrue(profile.isFinishing());
        // The shop is the last professional on the server, the one just made; later checks read
        // the bank, photos and lead time from this same node.
        JsonNode shop = app.server.data.get("professionals").get(app.server.data.get("professionals").size() - 1);
        assertEquals("ravinails", shop.path("username").asText());
        assertEquals(15, shop.path("housecall_charges").asInt());

        // A service: the price is asked for, then it is saved as a draft and published
        app.tap(main, "My services");
        Activity services = app.next();
        app.click(services, R.id.emptyBtn);
        Activity add = app.next();
        select(add, R.id.profession, "Nails");
        select(add, R.id.type, "Manicure");
        app.type(add, R.id.title_name, "Home Gel Manicure");
        app.type(add, R.id.duration, "60");
        app.click(add, R.id.save);
        assertFalse(add.isFinishing());
        // Saving without a price keeps the screen open and shows the server's required-field
        // message.
        assertEquals("The price field is required.", ShadowToast.getTextOfLatestToast());
        app.type(add, R.id.price, "48");
        app.click(add, R.id.save);
        app.returnResult(add, services);
        Customer.shows(services, "Home Gel Manicure", "Unpublished", "$48.00");
        Customer.tapRow(app, services, "Home Gel Manicure");
        Activity edit = app.next();
        app.click(edit, R.id.publish);
        confirm();
        app.returnResult(edit, services);
        // After publishing, no service in the list is marked Unpublished.
        assertFalse(AppDriver.texts(services).contains("Unpublished"));

        // Working hours on weekdays: customers get free times within them
        Activity hours = row(settings, "• Working hours");
        app.type(hours, R.id.start, "10:00 AM");
        app.type(hours, R.id.end, "2:00 PM");
        app.click(hours, R.id.add);
        Customer.shows(hours, "Monday", "Friday", "10:00 AM", "2:00 PM");
        // The service id is the last entry of the server's services, the one just added.
        String service = app.server.data.get("services").get(app.server.data.get("services").size() - 1).path("_id").asText();
        // TemporalAdjusters.next gives the Monday strictly after today, so the week asked for
        // (Monday plus six days) is always in the future.
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        String slots = Customer.api(app, "GET", "professionals/" + proId + "/slots?date=" + monday + "&end_date=" + monday.plusDays(6)
                + "&services=" + service, null, null).getJSONObject("data").getJSONObject("days").toString();
        // With hours from 10:00 to 14:00 and a 60-minute service, starts come every 30 minutes and
        // the last is 13:00, because 13:00 plus 60 minutes reaches 14:00.
        assertTrue(slots, slots.contains("\"" + monday + "\":[\"10:00\",\"10:30\",\"11:00\",\"11:30\",\"12:00\",\"12:30\",\"13:00\"]"));
        // Five days after Monday is Saturday, outside the weekday hours, so it has no entry at
        // all.
        assertFalse(slots, slots.contains(monday.plusDays(5).toString()));

        Activity bank = row(settings, "• Bank Details");
        select(bank, R.id.bankId, "DBS Bank");
        app.type(bank, R.id.holderName, "Ravi Kumar");
        app.type(bank, R.id.accountNumber, "012-345678-9");
        app.type(bank, R.id.password, "jasmine77");
        app.click(bank, R.id.next);
        assertEquals("Your bank details are saved.", ShadowToast.getTextOfLatestToast());
        // The bank picked by name is stored by its identifier, DBSSSGSG.
        assertEquals("DBSSSGSG", shop.path("bank_identifier").asText());

        // A customer books the service in those hours (from her app) and the shop checks it out (the appointments' call): a payout to come
        String meiLing = Customer.apiSignIn(app, "meiling@example.com", "orchid88");
        // The customer signs in through the API and books a house call at Monday 10:00, inside the
        // hours just set.
        String booking = Customer.api(app, "POST", "bookings", meiLing, "professional_id=" + proId + "&service_ids[0]=" + service
                + "&start=" + monday + "+10:00:00&is_housecall=1&address_id=address-user1-home").getJSONObject("data").getString("_id");
        // The checkout uses the professional's own access token from AppSettings.
        Customer.api(app, "POST", "bookings/" + booking + "/checkout", AppSettings.access_token, "");

        Activity payouts = row(settings, "Payouts");
        // The pending payout of $63.00 is the $48.00 service plus the $15 house-call surcharge,
        // since the booking was a house call.
        Customer.shows(payouts, "Pending payouts (SGD)", "$63.00", "Mei Ling Tan", "No payouts yet");

        // A photo of the work, from the gallery
        Activity portfolio = row(settings, "• Portfolio");
        Professional.addPhoto(app, portfolio);
        assertEquals("Upload successful", ShadowToast.getTextOfLatestToast());
        // The upload adds exactly one photo to the shop node.
        assertEquals(1, shop.path("photos").size());
        // Its description, made again as the phone turns, closes rather than show no photo
        GridView grid = (GridView) portfolio.findViewById(R.id.photos);
        // The click is on position 1, the cell after the first in the grid.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The description screen is built from the started intent and recreated; it must finish
        // rather than stay open with no photo.
        assertTrue(Robolectric.buildActivity(WelcomeActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                .setup().recreate().get().isFinishing());

        // The shop is not registered yet: joining again goes on with its registration, the service rules, then where it serves (the location added above)
        Activity join = Customer.push(app, menu, "JOIN_PRIVIRO_BUSINESS_SCREEN", null);
        app.tap(join, "Join Priviro as a pro");
        Activity steps = app.next();
        app.click(steps, R.id.radio_moderate);
        app.click(steps, R.id.next);
        // Choosing the moderate option and Next stores 4320 as the shop's lead_time_cancellation.
        assertEquals(4320, shop.path("lead_time_cancellation").asInt());
        // The location step shows the address added with the profile, in its short form.
        Customer.shows(steps, "Service Location", "290 Orchard Road, SG 238859", "Next");

        // The owner's NRIC and the business's ACRA number register it: the settings no longer ask, the checklist shows the task done
        Activity id = row(settings, "Submit your ID for verification");
        app.type(id, R.id.nric, "S8512345D");
        app.type(id, R.id.acra, "53312345K");
        app.click(id, R.id.next);
        app.returnResult(id, settings);
        assertFalse(AppDriver.texts(settings).contains("Submit your ID for verification"));
        app.click(main, R.id.vt_tab_offers);
        app.tap(main, "Getting started");
        // The task's text must sit in a view whose id is subsection_title, the layout the
        // checklist uses for it.
        assertEquals(R.id.subsection_title, Customer.find(app.next().getWindow().getDecorView(), "Submit your NRIC and ACRA").getId());
    }

    /** What the settings refuse: hours that end before they start or overlap others, bank details without the password. */
    @Test
    public void refusesWrongHoursAndBankDetailsWithoutThePassword() throws Exception {
        Activity home = Customer.signIn(app, "grace@lacquerlab.example", "polish22");
        ((DrawerLayout) home.findViewById(R.id.drawer_home)).openDrawer(Gravity.START, false);
        app.settle();
        // The count of stored hours is taken first, so the check below can show that neither
        // refused entry was saved.
        int hours = app.server.data.get("working_hours").size();

        Activity workingHours = row(home, "• Working hours");
        app.type(workingHours, R.id.start, "6:00 PM");
        app.type(workingHours, R.id.end, "9:00 AM");
        app.click(workingHours, R.id.add);
        // The end, 9:00 AM, comes before the start, 6:00 PM, so the entry is refused.
        assertEquals("The end time must be after the start time", ShadowToast.getTextOfLatestToast());
        app.type(workingHours, R.id.start, "7:00 PM");
        app.type(workingHours, R.id.end, "9:00 PM");
        app.click(workingHours, R.id.add);
        // Seven to nine in the evening clashes with hours the shop already has, per the toast.
        assertEquals("These hours overlap hours you already have.", ShadowToast.getTextOfLatestToast());
        assertEquals(hours, app.server.data.get("working_hours").size());

        Activity bank = row(home, "• Bank Details");
        select(bank, R.id.bankId, "OCBC Bank");
        app.type(bank, R.id.holderName, "Grace Lim");
        app.type(bank, R.id.accountNumber, "501-234567-001");
        app.click(bank, R.id.next);
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        // The first professional, taken here as this shop, still has no bank account number after
        // the refusal.
        assertFalse(app.server.data.get("professionals").get(0).has("bank_account_no"));
    }

    /** Grace replies to a customer's review of her shop; the reply shows under it in place of the button. */
    @Test
    public void repliesToAReview() throws Exception {
        Professional.signIn(app);
        // No native screen opens the profile (the React Native one does): it opens as its manifest allows
        Activity profile = app.open(new Intent(RuntimeEnvironment.getApplication(), ProfessionalProfileActivity.class).putExtra("proID", "pro1"));
        app.tap(profile, "Reviews");
        app.tap(profile, "Reply");
        Customer.shows(profile, "Replying to Mei Ling");
        app.type(profile, R.id.edit_text, "Thank you, Mei Ling!");
        // The reply field is given focus, as a tap into it would give, before the reply is sent.
        shadowOf(profile).setCurrentFocus(profile.findViewById(R.id.edit_text));
        app.click(profile, R.id.reply_btn);
        // The reply is read back from the server's stored review, not only from the screen.
        assertEquals("Thank you, Mei Ling!", Customer.get(app, "reviews/review1").path("professional_reply").asText());
        Customer.shows(profile, "lacquerlab replied", "\"Thank you, Mei Ling!\" ");
        // No view still reads Reply once the reply is shown.
        assertFalse(AppDriver.texts(profile).contains("Reply"));
    }

    /** The user verifies their mobile number, as the app asks first. */
    private void verifyPhone() throws Exception {
        // The screen asking for the number is the one started by the drawer row.
        Activity phone = app.next();
        app.type(phone, R.id.edt_mobile_activation_number, "98765432");
        app.click(phone, R.id.tv_phone_activation_confirm);
        // The newest message in the server's outbox is the one just sent to the number.
        String sms = app.server.outbox.get(app.server.outbox.size() - 1);
        Activity code = app.next();
        // The code is the last four characters of that message.
        app.type(code, R.id.pin_hidden_edittext, sms.substring(sms.length() - 4));
        app.click(code, R.id.tv_phone_verification_code_submit);
        // The code screen's result goes back to the phone screen, which then leads on to the
        // registration intro.
        app.returnResult(code, phone);
    }

    /** Answers yes to the question the screen asks. */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the work started by the confirmation finish before the next step.
        app.settle();
    }

    /**
     * Opens the named row in the settings or drawer and returns the screen it starts.
     */
    private Activity row(Activity settings, String name) throws Exception {
        Customer.tapRow(app, settings, name);
        return app.next();
    }

    /**
     * Selects the first item whose text equals the one given and settles; a missing item fails the
     * test with an AssertionError, since nothing would be picked.
     */
    private void select(Activity screen, int spinner, String item) {
        Spinner view = (Spinner) screen.findViewById(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            if (item.equals(view.getItemAtPosition(i).toString())) {
                view.setSelection(i);
                app.settle();
                return;
            }
        }
        throw new AssertionError(item + " is not in the list");
    }
}
