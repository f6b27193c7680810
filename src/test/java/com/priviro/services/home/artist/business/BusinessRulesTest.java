package com.priviro.services.home.artist.business;

import android.app.Activity;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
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

import java.time.LocalDate;
import java.util.Locale;

/** The rules of the app's own that the business screens rest on: what the plan allows, and what upgrading keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class BusinessRulesTest {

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
    public void theDashboardIsBlockedWithoutThePlansTrends() throws Exception {
        ((ObjectNode) app.server.data.get("plans").get(0).get("add_on_prices")).put("see_trends", 5);
        Activity main = Professional.signIn(app);
        app.click(main, R.id.vt_tab_report);
        // The plan prices the trends: the dashboard is covered by the offer to upgrade
        Customer.shows(main, "Your business dashboard", "Track your bookings, revenue and profile views month by month.", "Upgrade to Growth");
    }

    @Test
    public void upgradingAsksToKeepTheAddOnsBoughtThatStayPaid() throws Exception {
        ((ArrayNode) app.server.data.get("plan_subscriptions").get(0).get("add_ons")).add("featured_listing");
        Activity main = Professional.signIn(app);
        app.click(main, R.id.vt_tab_offers);
        app.tap(main, "View and manage your Starter plan");
        Customer.tapRow(app, app.next(), "Get more with Growth. Upgrade your plan and unlock every feature.");
        Activity plans = app.next();
        app.tap(plans, "Upgrade");
        Activity upgrade = app.next();
        app.click(upgrade, R.id.upgrade_button);
        // Featured listing, bought on Starter, is still paid on Growth: kept, it is bought again and refunded, for the month's days left
        Pro.answer(app, "Keep them");
        // Total payment reads $0.00 here, so the business credits cover the whole estimate.
        Customer.shows(app.next(), "Growth plan", rest(39), "Featured listing", rest(10), rest(15), "Total payment", "$0.00");
    }

    /** A monthly price for the days left in this month, as the estimate shows it. */
    private static String rest(int perMonth) {
        LocalDate today = LocalDate.now();
        // The days left count today too: on the 30th of a 31-day month, left is 2.
        int left = today.lengthOfMonth() - today.getDayOfMonth() + 1;
        // Rounded to the cent. For 39 a month with 10 of 31 days left: 39 × 10 × 100 / 31 =
        // 1258.06, rounded to 1258, shown as $12.58.
        return String.format(Locale.ENGLISH, "$%.2f", Math.round(perMonth * left * 100.0 / today.lengthOfMonth()) / 100.0);
    }
}
