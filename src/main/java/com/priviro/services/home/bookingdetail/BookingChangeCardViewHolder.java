/*
 * Shows which card a booking is charged to. onBind reads the card from the item's appointment and
 * keeps it in a field, and both the "change" link and a tap on the whole row send that card in a
 * ChangePaymentEvent on the default event bus.
 */
package com.priviro.services.home.bookingdetail;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.event.ChangePaymentEvent;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.CreditCard;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

import org.greenrobot.eventbus.EventBus;

/**
 * The card a booking will be charged to, in the booking's details, with a link to change it.
 * Changing it posts a {@link ChangePaymentEvent} with the card now attached.
 */
public class BookingChangeCardViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.booking_card_name)
    TextView cardName;
    @BindView(R.id.booking_change_card)
    TextView changeCard;

    private CreditCard attachedCard;

    public BookingChangeCardViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_booking_change_card);
        ButterKnife.bind(this, itemView);
        // The card takes the full width in a staggered grid, built from the layout params the
        // inflated view already has.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);

        changeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads attachedCard at click time, so it sends whatever the latest
                // onBind stored.
                EventBus.getDefault().post(new ChangePaymentEvent(attachedCard));
            }
        });
    }

    @Override
    public void onBind(DiscoveryItem item) {
        Appointment appointment = item.appointment;
        // No appointment, or an appointment without a card, leaves attachedCard null. The event
        // then carries null and the row shows the no-card text.
        attachedCard = Utility.isEmpty(appointment) ? null : appointment.creditCard;

        if (!Utility.isEmpty(attachedCard)) {
            cardName.setText(attachedCard.getIssuerWithLastFourDigitInCreditCard());
        } else {
            cardName.setText(R.string.feed_no_card);
        }
    }

    @Override
    public void onItemClick(DiscoveryItem item) {
        EventBus.getDefault().post(new ChangePaymentEvent(attachedCard));
    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
