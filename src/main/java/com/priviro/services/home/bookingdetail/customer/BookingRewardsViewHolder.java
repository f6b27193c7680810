/*
 * Fills the rewards card of a booking detail list with credits, gems and link points, and picks
 * the label wording from the reward status. onBind reads item.appointment.rewards. When rewards
 * exist, the status picks estimated, pending or earned labels and the display strings go into the
 * value fields. When rewards are absent, only gems show, with a zero value and a label chosen by
 * the appointment action. This method only ever shows the link points row and hides the credits
 * row; otherwise the layout's visibility stands.
 */
package com.priviro.services.home.bookingdetail.customer;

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
import com.priviro.services.util.Utility;

public class BookingRewardsViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.value) TextView creditsValue;
    @BindView(R.id.amount) TextView gemsValue;

    @BindView(R.id.credits_tv) TextView creditsText;
    @BindView(R.id.gems_tv) TextView gemsText;
    @BindView(R.id.credits_container) View creditsContainer;

    @BindView(R.id.link_points_tv) TextView linkPointsText;
    @BindView(R.id.link_points) TextView linkPoints;
    @BindView(R.id.link_points_container) View linkPointsContainer;

    public BookingRewardsViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_booking_transaction);

        // Butterknife
        ButterKnife.bind(this, itemView);

        // Full span stretches this cell across all columns of the staggered grid.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onBind(final DiscoveryItem item) {

        final Appointment appointment = item.appointment;

        // An empty rewards value takes the else branch, which shows gems only.
        if (!Utility.isEmpty((appointment.rewards))) {
            // Status 1 gives estimated labels, status 2 gives earned-but-pending labels, and any
            // other value gives earned labels. The link points label is set only when a link
            // points display string exists.
            if (appointment.rewards.status == 1) {
                creditsText.setText(context.getString(R.string.booking_estimated_credits));
                gemsText.setText(context.getString(R.string.booking_estimated_gems));

                if (!Utility.isEmpty(appointment.rewards.linkPointsDisplay)) {
                    linkPointsContainer.setVisibility(View.VISIBLE);
                    linkPointsText.setText(context.getString(R.string.booking_estimated_link_points));
                }


            } else if (appointment.rewards.status == 2) {
                creditsText.setText(context.getString(R.string.booking_credits_earned_pending));
                gemsText.setText(context.getString(R.string.booking_gems_earned_pending));

                if (!Utility.isEmpty(appointment.rewards.linkPointsDisplay)) {
                    linkPointsContainer.setVisibility(View.VISIBLE);
                    linkPointsText.setText(context.getString(R.string.booking_link_points_earned_pending));
                }


            } else {
                creditsText.setText(context.getString(R.string.booking_credits_earned));
                gemsText.setText(context.getString(R.string.booking_gems_earned));
                if (!Utility.isEmpty(appointment.rewards.linkPointsDisplay)) {
                    linkPointsContainer.setVisibility(View.VISIBLE);
                    linkPointsText.setText(context.getString(R.string.booking_link_points_earned));
                }

            }

            // Values are set for every status. The link points value repeats the non-empty check,
            // so its row is shown and filled together with its label.
            creditsValue.setText(appointment.rewards.creditsDisplay);
            gemsValue.setText(appointment.rewards.pointsDisplay);
            if (!Utility.isEmpty(appointment.rewards.linkPointsDisplay)) {
                linkPointsContainer.setVisibility(View.VISIBLE);
                linkPoints.setText(appointment.rewards.linkPointsDisplay);
            }

            // A zero credit amount hides the credits row after its label and value were set. For
            // example, status 1 with credits 0 shows only gems, plus link points if present.
            if (appointment.rewards.credits == 0) {
                creditsContainer.setVisibility(View.GONE);
            }
        } else {
            creditsContainer.setVisibility(View.GONE);

            // Action 0 labels gems as estimated and any other action as earned, while the value is
            // always the literal 0.
            if (appointment.action == 0) {
                gemsText.setText(context.getString(R.string.booking_estimated_gems));
            } else {
                gemsText.setText(context.getString(R.string.booking_gems_earned));
            }

            gemsValue.setText("0");
        }
    }

    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
