/*
 * Drives the plan screens of a signed-in professional, first through an add-on purchase and then a
 * plan upgrade, each up to the pay screen. Prices are read back from the texts on screen. The
 * business-credit arithmetic is checked in cents: the deduction is capped at $5.00 for the add-on,
 * plus any returned credits for the upgrade. Each card added is left pending because the payment
 * gateway can't be reached, and the stored subscription is checked as unchanged. A second test
 * subscribes a professional who has no plan, and expects the gateway error and no new subscription
 * record.
 */
package com.priviro.services.home.artist.business;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.priviro.services.AppDriver;
import com.priviro.services.R;
import com.priviro.services.home.Customer;
import com.priviro.services.home.artist.Professional;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The plan's features and add-ons with their estimate, the plans, and buying and upgrading as far as the payment gateway allows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class SubscriptionsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.server.stop();
    }

    /** The pay screen has no card of Grace's: she adds one, which the payment gateway would take; it can't be reached. */
    private void addCardRefused(Activity pay) {
        app.tap(pay, "Add a credit card");
        // The add-card dialog is a child fragment tagged "paymentAdd" under the activity's first
        // fragment; get(0) throws if the screen hosts no fragment.
        DialogFragment add = (DialogFragment) ((FragmentActivity) pay).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("paymentAdd");
        View form = add.getDialog().getWindow().getDecorView();
        ((TextView) form.findViewById(R.id.card_number)).setText("4111111111111111");
        ((TextView) form.findViewById(R.id.card_expiry)).setText("12/29");
        // This card number and expiry are only typed so that the form can be submitted.
        form.findViewById(R.id.add).performClick();
        app.settle();
        // A dialog that is still open, with its progress showing, means the card was never added;
        // without the dismiss below, the dialog would stay over the screen for the next steps.
        assertTrue(add.getDialog().isShowing());
        assertEquals(View.VISIBLE, form.findViewById(R.id.progress).getVisibility());
        add.dismiss();
        app.settle();
    }

    /** The first amount shown after the label, in cents. */
    private static long cents(List<String> shown, String label) {
        // Searches from the label onward for the first text like "$12.34" or "- $5.00", drops
        // everything but digits and dots, and rounds the value times 100. For example "- $5.00"
        // gives 500, so deductions come back positive. Rounding matters because 0.29 * 100 is
        // 28.999999999999996 as a double, which rounds to 29. A missing label makes indexOf return
        // -1, and subList then throws. A label with no amount after it throws an AssertionError
        // listing all texts.
        return shown.subList(shown.indexOf(label), shown.size()).stream().filter(t -> t.matches("(- )?\\$[0-9.]+")).findFirst()
                .map(t -> Math.round(Double.parseDouble(t.replaceAll("[^0-9.]", "")) * 100)).orElseThrow(() -> new AssertionError(label + ": " + shown));
    }

    @Test
    public void showsThePlansAndAddOnsAndPaysUpToTheGateway() throws Exception {
        // The plan renews monthly: its billing cycle is this month
        LocalDate today = LocalDate.now(), end = YearMonth.now().atEndOfMonth();
        // Both today and the month's last day count, so on the 10th of a 30-day month it is 30 -
        // 10 + 1 = 21 days; "d" prints the end day without a leading zero.
        String left = (end.getDayOfMonth() - today.getDayOfMonth() + 1) + " days (to " + end.format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH)) + ")";
        Activity main = Professional.signIn(app);
        app.click(main, R.id.vt_tab_offers);
        app.tap(main, "View and manage your Starter plan");
        Activity features = app.next();
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
        // The billing cycle shown runs from the 1st of this month to its last day, written with
        // the two-digit "dd" pattern.
        Customer.shows(features, "Starter", today.withDayOfMonth(1).format(day) + " - " + end.format(day), "Business credits", "$5.00", "Insights", "Clients", "Marketing");

        // An add-on for the rest of the month, less the credits held
        Customer.tapRow(app, features, "Marketing");
        Customer.shows(features, "Featured listing", "$15.00/month", "Offers in collections", "$10.00/month");
        app.tap(features, "Featured listing");
        app.click(features, R.id.purchase_button);
        Activity pay = app.next();
        Customer.shows(pay, "Featured listing", left, "Total payment");
        List<String> shown = AppDriver.texts(pay);
        // All three amounts are read from the pay screen's texts rather than computed here.
        long price = cents(shown, "Featured listing"), credits = cents(shown, "Business credits used"), total = cents(shown, "Total payment");
        // The price must lie between zero and the listed $15.00. Credits cover the price up to the
        // $5.00 held: a price of 1000 uses 500 and leaves a total of 500, while a price of 300
        // uses 300 and leaves 0.
        assertTrue(shown.toString(), price > 0 && price <= 1500 && credits == Math.min(price, 500) && total == price - credits);
        // The pay button repeats the text that follows "Total payment".
        Customer.shows(pay, "PAY " + shown.get(shown.indexOf("Total payment") + 1));
        addCardRefused(pay);

        // The plans, and upgrading: what is left of the current plan and its add-ons comes back as credits
        Customer.tapRow(app, features, "Get more with Growth. Upgrade your plan and unlock every feature.");
        Activity plans = app.next();
        // Lists both plans and their prices, with the current one marked.
        Customer.shows(plans, "Starter", "$19/month", "Current plan", "Growth", "$39/month", "(Save $18 a month on add-ons)", "Upgrade");
        app.tap(plans, "Upgrade");
        Activity upgrade = app.next();
        Customer.shows(upgrade, "You are on the Starter plan", "Offers in collections", "Client import", "Featured listing");
        app.click(upgrade, R.id.upgrade_button);
        Activity upgradePay = app.next();
        Customer.shows(upgradePay, "Growth plan", left, "Starter plan", "Client import");
        shown = AppDriver.texts(upgradePay);
        long growth = cents(shown, "Growth plan"), refunded = cents(shown, "Unused days on your current plan are returned to you as business credits.");
        credits = cents(shown, "Business credits used");
        // The returned credits must equal the Starter plan line plus the Client import line.
        // Credits used are capped at the growth price: with growth 2000 and refunded 1200,
        // min(2000, 1700) = 1700 is used and 300 is left to pay.
        assertTrue(shown.toString(), refunded == cents(shown, "Starter plan") + cents(shown, "Client import") && refunded > 0
                && credits == Math.min(growth, 500 + refunded) && cents(shown, "Total payment") == growth - credits);
        addCardRefused(upgradePay);
        // After the refused card, the first stored subscription is still Starter with only the
        // client_import add-on, so the upgrade changed nothing.
        assertEquals("starter", app.server.data.get("plan_subscriptions").get(0).path("plan_slug").asText());
        assertEquals("[\"client_import\"]", app.server.data.get("plan_subscriptions").get(0).path("add_ons").toString());
    }

    /** Siti's shop (pro2) is on no plan yet: she subscribes to one, a month of it, as far as the payment gateway allows. */
    @Test
    public void subscribesUpToTheGateway() throws Exception {
        // This account has no plan yet.
        Activity main = Professional.signIn(app, "siti@tbnailbar.example", "threads33");
        app.click(main, R.id.vt_tab_offers);
        app.tap(main, "Subscribe to a Priviro plan");
        Activity plans = app.next();
        app.tap(plans, "Subscribe now");
        Activity pay = app.next();
        Customer.shows(pay, "Starter plan, monthly", "1 month", "$19.00", "PAY $19.00");
        app.tap(pay, "PAY $19.00");
        // Answers yes on the payment confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        app.settle();
        assertEquals("The payment gateway can't be reached. Please try again later.", ShadowToast.getTextOfLatestToast());
        // The count stays at 1, so the failed payment created no subscription record.
        assertEquals(1, app.server.data.get("plan_subscriptions").size());
    }
}
