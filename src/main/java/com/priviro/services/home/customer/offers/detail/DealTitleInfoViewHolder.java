/*
 * Binds one deal's location, prices, purchase count and a live countdown to its end time into a
 * row that spans every column of a staggered grid. onBind builds the location from the
 * professional's neighbourhood and housecall settings. It strikes through the original price only
 * when there is a real discount. It then cancels any countdown left from an earlier bind and
 * starts a new one, unless the deal has already ended or has no free slots.
 */
package com.priviro.services.home.customer.offers.detail;

import android.graphics.Paint;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

import java.util.Calendar;
import java.util.Locale;

public class DealTitleInfoViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.discounted_price)
    TextView discountedPrice;
    @BindView(R.id.original_price)
    TextView originalPrice;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.redeem_count)
    TextView redeemCount;
    @BindView(R.id.location)
    TextView location;

    /**
     * One countdown per holder; each bind cancels it and may replace it, because a recycled holder
     * would otherwise keep updating the time view for a deal it no longer shows.
     */
    private CountDownTimer timer;
    /**
     * Reused calendars: end is set from the deal on each bind and now is replaced with the current
     * time, so neither keeps a value from an earlier deal.
     */
    private Calendar end, now;

    public DealTitleInfoViewHolder(ViewGroup parent) {
        super(parent, R.layout.deal_title_info_item);
        ButterKnife.bind(this, itemView);
        now = Calendar.getInstance();
        end = Calendar.getInstance();

        // Full span makes this row cross all columns of the staggered grid instead of sitting in
        // one column.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Click and long-click do nothing for this row.
     */
    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }

    @Override
    public void onBind(DiscoveryItem item) {
        // Location text is built as the first comma-separated part of the neighbourhood, so
        // "Downtown, West" gives "Downtown".
        final Deal deal = item.deal;
        String proLocation = "";
        if (!Utility.isEmpty(deal.professional.neighbourhood)) {
            String[] list = deal.professional.neighbourhood.split(",");
            proLocation = proLocation + list[0].trim();
        }
        // Housecall text is added when the deal accepts housecalls, or the professional only does
        // housecalls and has no service location; with no neighbourhood, the country name takes
        // its place.
        if (deal.acceptHousecall == 1 || (deal.professional.houseCall && !deal.professional.serviceLocation)) {
            if (Utility.isEmpty(proLocation))
                proLocation = proLocation + deal.professional.countryObj.name;
            proLocation = proLocation + " " + String.format(Locale.getDefault(),
                    context.getString(R.string.offer_detail_housecall_charge), deal.professional.housecall_surcharge_display);
        }
        // Trim drops the leading space left when neither a neighbourhood nor a housecall suffix
        // was added.
        location.setText(proLocation.trim());
        discountedPrice.setText(deal.discountedPriceDisplay);
        // Only a lower discounted price shows the struck-through original; equal or higher prices
        // hide it with GONE so it takes no space.
        if (deal.discountedPrice < deal.originalPrice) {
            originalPrice.setVisibility(View.VISIBLE);
            originalPrice.setText(deal.originalPriceDisplay);
            originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            originalPrice.setVisibility(View.GONE);
        }
        // A count of zero or less shows the invitation text instead of "0 bought".
        if (deal.redeemCount > 0)
            redeemCount.setText(deal.redeemCount + " " + context.getString(R.string.bought));
        else
            redeemCount.setText(context.getString(R.string.be_the_first_to_buy));

        // Current time is read on each bind, so the countdown length is measured from the moment
        // the row is shown.
        now = Calendar.getInstance();
        end.setTime(AppSettings.parseDate(deal.endAt));
        // difftime is the time left until the deal's end, passed to the timer as its length in
        // milliseconds.
        long difftime = Utility.datediff(now, end);
        // Cancelling the earlier timer before any branch below runs keeps an old countdown from
        // overwriting the expired or fully-booked text.
        if (!Utility.isEmpty(timer)) {
            timer.cancel();
        }
        // No free slots wins over the time check: the row says fully booked even if the deal has
        // not ended.
        if (deal.isSlotsAvailable) {
            if (now.before(end)) {
                // Ticks come once a second; onFinish replaces the clock with the expired text when
                // the time runs out.
                timer = new CountDownTimer(difftime, 1000) {

                    public void onTick(long millisUntilFinished) {
                        String timerTxt;
                        // Worked case: 90,061,000 ms left gives days 1, hrs 25 % 24 = 1, min 1501
                        // % 60 = 1, sec 1, shown as "01 days 01:01:01".
                        int days = (int) (millisUntilFinished / (1000 * 60 * 60 * 24));
                        int hrs = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
                        int min = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                        int sec = (int) (millisUntilFinished / 1000) % 60;
                        if (days >= 1) {
                            timerTxt = String.format(Locale.getDefault(), "%02d days %02d:%02d:%02d", days, hrs, min, sec);
                        } else {
                            // Under a day, fewer than 3 hours left turns the clock orange,
                            // otherwise grey; 7,200,000 ms gives hrs 2 and an orange "02:00:00".
                            if (hrs < 3)
                                time.setTextColor(ContextCompat.getColor(context, R.color.orange400));
                            else
                                time.setTextColor(ContextCompat.getColor(context, R.color.grey_400));

                            timerTxt = String.format(Locale.getDefault(), "%02d:%02d:%02d", hrs, min, sec);
                        }
                        time.setText(timerTxt);
                    }

                    public void onFinish() {
                        time.setText(context.getString(R.string.expired));
                    }

                }.start();
            } else {
                // A deal whose end is not after now gets no timer and shows expired in orange
                // straight away.
                time.setTextColor(ContextCompat.getColor(context, R.color.orange400));
                time.setText(context.getString(R.string.expired));
            }
        } else {
            time.setText(R.string.deal_pro_fully_booked);
            time.setTextColor(ContextCompat.getColor(context, R.color.marigold500));
        }
    }
}
