/*
 * Shows an artist's payout status and payout date for an appointment as one full-width row of a
 * staggered grid list. The constructor binds the transaction row views and prepares a date
 * formatter. onBind then fills the labels and values from the item's appointment each time the row
 * is bound.
 */
package com.priviro.services.home.bookingdetail.artist;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BookingPayoutViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.ll_container) View container;
    @BindView(R.id.credits_tv) TextView payout;
    @BindView(R.id.value) TextView payoutStatus;
    @BindView(R.id.gems_tv) TextView payoutDateText;
    @BindView(R.id.amount) TextView payoutDate;
    /**
     * Formats dates as weekday, day, short month and year in the device's default locale. It is
     * created once per holder and reused by every onBind.
     */
    private SimpleDateFormat sdf;

    public BookingPayoutViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_booking_transaction);
        ButterKnife.bind(this, itemView);
        sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault());
        // A full-span layout parameter makes this row stretch across every column of the
        // StaggeredGridLayoutManager instead of taking one cell.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
        container.setPadding(0, (int) AppSettings.getPixel(context, 16), 0, 0);
    }

    @Override
    public void onBind(DiscoveryItem item) {
        Appointment appointment = item.appointment;
        payout.setText(context.getString(R.string.booking_artist_pov_payout_status));
        payoutDateText.setText(context.getString(R.string.booking_artist_pov_payout_date));
        // A non-empty payout_id is the only condition for the successful status; otherwise the row
        // reads pending.
        if (!Utility.isEmpty(appointment.payout_id)) {
            payoutStatus.setText(context.getString(R.string.booking_artist_pov_payout_successful));
        } else {
            payoutStatus.setText(context.getString(R.string.booking_artist_pov_payout_pending));
        }
        if (!Utility.isEmpty(appointment.payout)) {
            // If a payout exists but payoutAt is empty, payoutDate keeps whatever text it already
            // had. Otherwise a midnight time is appended, so a date-only payoutAt reaches
            // AppSettings.parseDate as that date plus 00:00:00.
            if (!Utility.isEmpty(appointment.payout.payoutAt)) {
                payoutDate.setText(sdf.format(AppSettings.parseDate(appointment.payout.payoutAt + " 00:00:00")));
            }
        }
        else {
            payoutDate.setText("-");
        }
    }

    @Override
    public void onItemClick(DiscoveryItem model) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem model) {

    }
}
