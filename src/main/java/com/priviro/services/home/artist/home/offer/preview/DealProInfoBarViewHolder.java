/*
 * Renders a full-width summary bar for a professional's own deal: redemption and booking counts,
 * then the date range with one status label. onBind parses the start and end dates, tests the
 * status cases in a fixed order, and shows the extra info line only for the fully booked and
 * coming soon cases.
 */
package com.priviro.services.home.artist.home.offer.preview;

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

public class DealProInfoBarViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.redemption) TextView redemption;
    @BindView(R.id.bookings) TextView bookings;
    @BindView(R.id.status) TextView status;
    @BindView(R.id.info) TextView info;

    public DealProInfoBarViewHolder(ViewGroup parent) {
        super(parent, R.layout.deal_pro_info_bar_item);
        ButterKnife.bind(this, itemView);
        // Copies the inflated view's layout params into staggered-grid params marked full span, so
        // this bar fills every column of the grid instead of a single cell.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onItemClick(DiscoveryItem data) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem data) {

    }

    @Override
    public void onBind(DiscoveryItem data) {
        Deal deal = data.deal;
        // Concatenation hands setText a String; an int passed straight to setText would be read as
        // a string resource id.
        redemption.setText(""+deal.redeemCount);
        bookings.setText(""+deal.bookingCount);

        Calendar start = Calendar.getInstance();
        start.setTime(AppSettings.parseDate(deal.startAt));
        Calendar end = Calendar.getInstance();
        end.setTime(AppSettings.parseDate(deal.endAt));

        String strStatus;
        // Reset on every bind because holders are reused; only the fully booked and coming soon
        // branches make it visible again.
        info.setVisibility(View.GONE);
        // Branches are tried top-down and the first match wins, so a deal that was published and
        // then deactivated reads as unpublished even if it has also expired.
        if(!Utility.isEmpty(deal.publishedAt) && !Utility.isEmpty(deal.deactivatedAt)) {
            strStatus = context.getString(R.string.deal_pro_unpublished);
        } else if(Utility.dateIsBeforeToday(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH))){
            strStatus = context.getString(R.string.deal_pro_expired);
        } else if(!deal.isSlotsAvailable) {
            strStatus = context.getString(R.string.deal_pro_fully_booked);
            info.setVisibility(View.VISIBLE);
            info.setText(R.string.deal_pro_fully_booked);
        } else if(!Utility.isEmpty(deal.publishedAt) && !Utility.dateIsBeforeToday(start.get(Calendar.YEAR), start.get(Calendar.MONTH)+1, start.get(Calendar.DAY_OF_MONTH))){
            strStatus = context.getString(R.string.deal_pro_coming_soon);
            info.setVisibility(View.VISIBLE);
            info.setText(context.getString(R.string.deal_pro_coming_soon_info, AppSettings.parseDateToNice(context, deal.startAt, true)));
        } else if(!Utility.isEmpty(deal.publishedAt)) {
            strStatus = context.getString(R.string.deal_pro_ongoing);
        } else {
            strStatus = context.getString(R.string.deal_pro_past);
        }

        status.setText(AppSettings.parseDateToNice(context, deal.startAt, true)+" - "+AppSettings.parseDateToNice(context, deal.endAt, true)+" ("+strStatus+")");

    }
}
