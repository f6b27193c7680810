/*
 * Builds the services heading of a booking detail. For a deal booking (isDealBooking == 1) the
 * heading is a prefix string followed by the coupon's campaign name. Otherwise the titles of the
 * item's dealServices are joined with commas. With no services, the title view is hidden.
 */
package com.priviro.services.home.bookingdetail;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Service;
import com.priviro.services.util.Utility;

import java.util.List;

public class BookingServiceTitleViewHolder extends BaseViewHolder<DiscoveryItem> {

  @BindView(R.id.title) TextView title;

  public BookingServiceTitleViewHolder(ViewGroup parent) {
    super(parent, R.layout.item_booking_service_title);
    ButterKnife.bind(this, itemView);
    StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
    layoutParams.setFullSpan(true);
    view.setLayoutParams(layoutParams);
  }

  @Override public void onBind(DiscoveryItem item) {
    List<Service> services = item.dealServices;
    Appointment appointment = item.appointment;
    String text = "";
    // A deal booking ignores dealServices entirely, and on this path appointment.coupon and its
    // campaign must both be non-null.
    if (appointment.isDealBooking == 1) {
      text = context.getString(R.string.booking_offer_services_prefix) + " " + appointment.coupon.campaign.name;
    } else if (!Utility.isEmpty(services)) {
      // first skips the separator before the first title, so titles A, B and C become "A, B, C"
      // with no leading comma.
      boolean first = true;
      for (Service s : services) {
        if (first) {
          first = false;
        } else {
          text += ", ";
        }
        text += s.title;
      }
    } else {
      // The empty text is still set below, which leaves an empty title that is also hidden.
      title.setVisibility(View.GONE);
    }
    title.setText(text);
  }

  @Override public void onItemClick(DiscoveryItem item) {

  }

  @Override public void onItemLongClick(DiscoveryItem item) {

  }
}
