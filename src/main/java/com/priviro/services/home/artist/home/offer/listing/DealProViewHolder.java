/*
 * Binds a professional's deal into a full-width staggered-grid row. It shows the title, both
 * prices, the first photo or a placeholder, the redemption and booking counts, and one status
 * label. The status comes from the publish and deactivation dates, the end and start dates, and
 * slot availability. The status checks run in a fixed order, and the first match sets both text
 * and colour.
 */
package com.priviro.services.home.artist.home.offer.listing;

import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

import java.util.Calendar;

public class DealProViewHolder extends BaseViewHolder<DiscoveryItem> {
  @BindView(R.id.photo) ImageView photo;
  @BindView(R.id.title) TextView title;
  @BindView(R.id.original_price) TextView originalPrice;
  @BindView(R.id.discounted_price) TextView discountedPrice;
  @BindView(R.id.status) TextView status;
  @BindView(R.id.redemption) TextView redemption;
  @BindView(R.id.bookings) TextView bookings;

  public DealProViewHolder(ViewGroup viewGroup) {
    super(viewGroup, R.layout.deal_pro_info_item);
    ButterKnife.bind(this, itemView);
    StaggeredGridLayoutManager.LayoutParams layoutParams =
        new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
    layoutParams.setFullSpan(true);
    view.setLayoutParams(layoutParams);
  }

  @Override public void onBind(DiscoveryItem item) {
    Deal deal = item.deal;
    title.setText(deal.title);
    discountedPrice.setText(deal.discountedPriceDisplay);
    // The struck-through original price appears only when there is a real discount: 80 against 100
    // shows 100 struck through, while 100 against 100 hides it.
    if (deal.discountedPrice < deal.originalPrice) {
      originalPrice.setVisibility(View.VISIBLE);
      originalPrice.setText(deal.originalPriceDisplay);
      // OR-ing the flag keeps any paint flags already set on the view.
      originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    } else {
      originalPrice.setVisibility(View.GONE);
    }
    // Dates are moved into Calendars only to pull out year, month and day for the date checks
    // below.
    Calendar startTime = Calendar.getInstance();
    startTime.setTime(AppSettings.parseDate(deal.startAt));
    Calendar endTime = Calendar.getInstance();
    endTime.setTime(AppSettings.parseDate(deal.endAt));
    // Only the first photo is shown; a deal without photos gets the bundled placeholder.
    if (deal.photoList.size() > 0) {
      Glide.with(context).load(deal.photoList.get(0).image).crossFade().into(photo);
    } else {
      photo.setImageResource(R.drawable.unicat_happy);
    }

    // A deal both published and deactivated counts as unpublished, and this check comes first, so
    // it wins even over expiry.
    if (!Utility.isEmpty(deal.publishedAt) && !Utility.isEmpty(deal.deactivatedAt)) {
      status.setText(R.string.deal_pro_unpublished);
      status.setTextColor(ContextCompat.getColor(context, R.color.marigold500));
    } else if (Utility.dateIsBeforeToday(endTime.get(Calendar.YEAR),
        endTime.get(Calendar.MONTH) + 1, endTime.get(Calendar.DAY_OF_MONTH))) {
      // Calendar.MONTH is zero-based, hence the +1 passed on: an end date in March gives 2, which
      // becomes 3.
      status.setText(R.string.deal_pro_expired);
      status.setTextColor(ContextCompat.getColor(context, R.color.orange400));
    } else if (!deal.isSlotsAvailable) {
      // Reached only for deals that are neither deactivated nor past their end date.
      status.setText(R.string.deal_pro_fully_booked);
      status.setTextColor(ContextCompat.getColor(context, R.color.orange400));
    } else if (!Utility.isEmpty(deal.publishedAt) && !Utility.dateIsBeforeToday(
        startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH) + 1,
        startTime.get(Calendar.DAY_OF_MONTH))) {
      // A published deal whose start date is not before today has not begun yet.
      status.setText(R.string.deal_pro_coming_soon);
      status.setTextColor(ContextCompat.getColor(context, R.color.turquoise_500));
    } else if (!Utility.isEmpty(deal.publishedAt)) {
      // Published and started, with slots left and not expired.
      status.setText(R.string.deal_pro_ongoing);
      status.setTextColor(ContextCompat.getColor(context, R.color.turquoise_500));
    } else {
      // Any deal never published that got past the earlier checks lands here.
      status.setText(R.string.deal_pro_past);
      status.setTextColor(ContextCompat.getColor(context, R.color.marigold500));
    }

    // Concatenating with an empty string turns the count into text, so setText takes it as a
    // CharSequence and not as a string resource id.
    redemption.setText("" + deal.redeemCount);
    bookings.setText("" + deal.bookingCount);
  }

  @Override public void onItemClick(DiscoveryItem item) {

  }

  @Override public void onItemLongClick(DiscoveryItem item) {

  }
}
