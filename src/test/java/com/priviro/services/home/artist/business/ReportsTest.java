/*
 * Signs in as a professional, opens the report tab and checks the figures for the current month
 * against the month before. It then pages back one month in each of the bookings, revenue and
 * views reports. Expected month names come from YearMonth.now(), so the texts follow the clock.
 * Last, it fills in and submits the feedback form, then checks the toast and the server's most
 * recent outbox entry.
 */
package com.priviro.services.home.artist.business;

import android.app.Activity;
import android.support.v4.view.ViewPager;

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
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The dashboard's bookings, revenue and views reports, month by month from the bookings held, and the feedback form. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class ReportsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.server.stop();
    }

    /** The user swipes the shown report's months back to the month before. */
    private void previousMonth(Activity main) {
        ViewPager months = (ViewPager) Pro.shown(main.getWindow().getDecorView(), R.id.month_view_pager);
        // Earlier months sit to the left in the pager, so lowering the current item by one shows
        // the month before; settle() lets the new page finish before anything is asserted.
        months.setCurrentItem(months.getCurrentItem() - 1);
        app.settle();
    }

    private static String month(YearMonth month, String pattern) {
        // Locale.ENGLISH keeps month names in English whatever the device locale is, so they match
        // the literal texts they are joined with.
        return month.format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    @Test
    public void showsTheReportsOfTheMonthsHeldAndSendsFeedback() throws Exception {
        Activity main = Professional.signIn(app);
        app.click(main, R.id.vt_tab_report);
        // This month against the last: last month held Mei Ling's checked-out booking, paid in cash
        YearMonth now = YearMonth.now();
        // "last" and "before" are the months each report compares against: the month before now
        // and, once the pager has gone back one month, the month before that.
        String last = month(now.minusMonths(1), "MMMM"), before = month(now.minusMonths(2), "MMMM");
        // minusMonths(5) through now gives the six-month span shown above the chart.
        Customer.shows(main, month(now.minusMonths(5), "MMMM") + " – " + month(now, "MMMM yyyy"), month(now, "MMMM yyyy"), "1 less than " + last,
                "$45.00 less than " + last, "265 less than " + last, "156", "149 less than " + last, "87");
        previousMonth(main);
        Customer.shows(main, month(now.minusMonths(1), "MMMM yyyy"), "1 more than " + before, "Same as " + before);
        // After each switch of report the test pages back again, so each report is checked on last
        // month.
        app.tap(main, "Revenue");
        previousMonth(main);
        Customer.shows(main, "$45.00 more than " + before, "45");
        app.tap(main, "Views");
        previousMonth(main);
        Customer.shows(main, "23 more than " + before, "421", "32 more than " + before, "236");

        app.tap(main, "Tips to grow your business");
        Activity feedback = app.next();
        app.tap(feedback, "Facebook");
        app.tap(feedback, "Influencers / bloggers");
        app.tap(feedback, "$100 – $500");
        app.click(feedback, R.id.submit_btn);
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        // The newest outbox entry is taken as the feedback mail; get(size - 1) throws if the
        // outbox is empty.
        String mail = app.server.outbox.get(app.server.outbox.size() - 1);
        // The mail is the assertion message, so a failure prints it; the expected text capitalises
        // "Bloggers" unlike the tapped label.
        assertTrue(mail, mail.contains("grace@lacquerlab.example") && mail.contains("Facebook, Influencers / Bloggers") && mail.contains("$100 – $500"));
    }
}
