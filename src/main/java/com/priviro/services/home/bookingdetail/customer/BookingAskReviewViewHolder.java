/*
 * Shows a full-width card that invites the customer to review the booking's professional, and
 * starts the review flow from its button. The constructor binds views and widens the cell. onBind
 * fills the text and wires the button. The item click hooks do nothing.
 */
package com.priviro.services.home.bookingdetail.customer;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryItem;

public class BookingAskReviewViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.text) TextView text;
    @BindView(R.id.review_btn) Button reviewBtn;

    public BookingAskReviewViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_ask_review);

        // Butterknife
        ButterKnife.bind(this, itemView);

        // Copying the current layout params into staggered-grid params with full span makes this
        // cell cover every column of a StaggeredGridLayoutManager instead of one.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onBind(final DiscoveryItem item) {
        // Puts the professional's username into the resource's format placeholder;
        // item.appointment and its professional must be non-null or this throws.
        String toDisplay = String.format(context.getString(R.string.booking_ask_review_text), item.appointment.professional.username);
        text.setText(toDisplay);

        reviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the professional and appointment ids with type code 65 to
                // WelcomeActivity, then finishes the host, so context must be an Activity for the
                // cast after startActivity.
                Intent intent = new Intent(context, WelcomeActivity.class);
                intent.putExtra("proId", item.appointment.professional.id);
                intent.putExtra("appointmentId", item.appointment.id);
                intent.putExtra("type", 65);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
