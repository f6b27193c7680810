/*
 * Holds a professional's dashboard statistics read from JSON: one all-time summary and a list of
 * interval summaries with trend fields. Static helpers build the query window for fetching them,
 * which runs from the first day of the month five months back through today. They also produce
 * month labels for the six months in that window, the current year, and a fixed 30-day span in
 * minutes.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ProfessionalStats {

    @JsonProperty("all_time")
    public AllTimeStats allTimeStats;

    @JsonProperty("intervals")
    public List<IntervalStats> intervalStats;

    /**
     * Totals for the whole period between `start` and `end`. Revenue arrives both as an int and as
     * a display string, and the two are not linked here.
     */
    public static class AllTimeStats {
        @JsonProperty("start")
        public String start;

        @JsonProperty("end")
        public String end;

        @JsonProperty("cash_payments_revenue")
        public int cashPaymentsRevenue;

        @JsonProperty("cash_payments_revenue_display")
        public String cashPaymentsRevenueDisplay;

        @JsonProperty("card_payments_revenue")
        public int cardPaymentsRevenue;

        @JsonProperty("card_payments_revenue_display")
        public String cardPaymentsRevenueDisplay;

        @JsonProperty("new_customer_count")
        public int newCustomerCount;

        @JsonProperty("return_customer_count")
        public int returnCustomerCount;

        @JsonProperty("checkout_bookings_count")
        public int checkoutBookingsCount;

        @JsonProperty("cancelled_bookings_count")
        public int cancelledBookingsCount;
    }

    /**
     * The same counters as AllTimeStats for one interval. Each metric also has a
     * `_trend_direction` and a `_trend_display` string, which are stored exactly as the server
     * sends them.
     */
    public static class IntervalStats {
        @JsonProperty("start")
        public String start;

        @JsonProperty("end")
        public String end;

        @JsonProperty("cash_payments_revenue")
        public int cashPaymentsRevenue;

        @JsonProperty("cash_payments_revenue_display")
        public String cashPaymentsRevenueDisplay;

        @JsonProperty("card_payments_revenue")
        public int cardPaymentsRevenue;

        @JsonProperty("card_payments_revenue_display")
        public String cardPaymentsRevenueDisplay;

        @JsonProperty("new_customer_count")
        public int newCustomerCount;

        @JsonProperty("return_customer_count")
        public int returnCustomerCount;

        @JsonProperty("checkout_bookings_count")
        public int checkoutBookingsCount;

        @JsonProperty("cancelled_bookings_count")
        public int cancelledBookingsCount;

        @JsonProperty("cash_payments_revenue_trend_display")
        public String cashTrendDisplay;

        @JsonProperty("cash_payments_revenue_trend_direction")
        public String cashTrendDirection;

        @JsonProperty("card_payments_revenue_trend_direction")
        public String cardTrendDirection;

        @JsonProperty("card_payments_revenue_trend_display")
        public String cardTrendDisplay;

        @JsonProperty("checkout_bookings_count_trend_direction")
        public String checkoutTrendDirection;

        @JsonProperty("checkout_bookings_count_trend_display")
        public String checkoutTrendDisplay;

        @JsonProperty("cancelled_bookings_count_trend_direction")
        public String cancelledTrendDirection;

        @JsonProperty("cancelled_bookings_count_trend_display")
        public String cancelledTrendDisplay;

        @JsonProperty("new_customer_count_trend_direction")
        public String newCustomerTrendDirection;

        @JsonProperty("new_customer_count_trend_display")
        public String newCustomerTrendDisplay;

        @JsonProperty("return_customer_count_trend_direction")
        public String returnCustomerTrendDirection;

        @JsonProperty("return_customer_count_trend_display")
        public String returnCustomerTrendDisplay;

        @JsonProperty("offer_total_views_trend_direction")
        public String offerViewTrendDirection;

        @JsonProperty("offer_total_views_trend_display")
        public String offerViewTrendDisplay;

        @JsonProperty("profile_total_views_trend_direction")
        public String profileViewTrendDirection;

        @JsonProperty("profile_total_views_trend_display")
        public String profileViewTrendDisplay;

        /**
         * The view counts have trend fields above but, unlike the other metrics, no display
         * string.
         */
        @JsonProperty("profile_total_views")
        public int profileTotalViews;

        @JsonProperty("profile_unique_views")
        public int profileUniqueViews;

        @JsonProperty("offer_total_views")
        public int offerTotalViews;
    }

    /**
     * Steps back five months and then sets the day to 1, so the window covers six calendar months
     * including the current one. Any day in July gives the first of February of the same year; any
     * day in March gives the first of October of the previous year. Setting the day after the
     * month change also removes any end-of-month clamping.
     */
    public static String getStartDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -5);
        calendar.set(Calendar.DATE, 1);
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return ft.format(calendar.getTime());
    }

    /**
     * Today's date in the same yyyy-MM-dd pattern as getStartDate, so the two together bound the
     * six-month query window.
     */
    public static String getEndDate() {
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        return ft.format(calendar.getTime());
    }

    /**
     * Returns "43200", the number of minutes in 30 days.
     */
    public static String getTimeInMinutes() {
        int hours = 24 * 30 * 60; // 30 days * 24 hours in a day * 60 minutes in a hour
        return String.valueOf(hours);
    }

    /**
     * Index 0 is five months ago and index 5 is the current month, matching the six months covered
     * by getStartDate. The day is not reset, so the pattern passed in should show only month or
     * year fields. A pattern such as "MMM" gives short month names in the default locale.
     */
    public static String getMonths(int index, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, index - 5);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(calendar.getTime());
    }

    public static String getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.YEAR));
    }
}
