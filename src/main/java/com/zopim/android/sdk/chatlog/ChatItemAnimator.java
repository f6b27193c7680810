package com.zopim.android.sdk.chatlog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.zopim.android.sdk.R;
import com.zopim.android.sdk.anim.AnimatorPack;

/**
 * Row item animator, animates chat log events depending on view holder type and its state.
 */
final class ChatItemAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        // Property animation and setTranslationX need API 11, so older devices get the default
        // change animation. Only a visitor-to-visitor change gets the custom one.
        return Build.VERSION.SDK_INT < 11 ? super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY) :
                (oldHolder instanceof VisitorMessageHolder) && (newHolder instanceof VisitorMessageHolder) ?
                        animateVisitorChange((VisitorMessageHolder) oldHolder, (VisitorMessageHolder) newHolder) :
                        super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY);
    }

    /**
     * Animates only a flip of the failed state. If the state is unchanged, this returns false and
     * no animation is started for the change.
     */
    private boolean animateVisitorChange(final VisitorMessageHolder oldHolder, final VisitorMessageHolder newHolder) {
        boolean isAnimated = true;
        if (oldHolder.isFailed() && !newHolder.isFailed()) {
            animateHideSendFailed(oldHolder, newHolder);
        } else if (!oldHolder.isFailed() && newHolder.isFailed()) {
            animateShowSendFailed(oldHolder, newHolder);
        } else {
            // unsupported animation
            isAnimated = false;
        }
        return isAnimated;
    }

    /**
     * Shows send failed icon and label by fading in both and sliding the message to the left.
     *
     * @param oldHolder {@link VisitorMessageHolder} initial view representation
     * @param newHolder {@link VisitorMessageHolder} updated view representation
     */
    @TargetApi(17)
    private void animateShowSendFailed(final VisitorMessageHolder oldHolder, final VisitorMessageHolder newHolder) {

        // Align the label with the message container only when the container is wide enough
        if (Build.VERSION.SDK_INT > 17) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newHolder.mSendFailedLabel.getLayoutParams();
            // removeRule is an API 17 call, hence the version guard. The label is left-aligned
            // with the container only when the container is at least as wide as the label.
            if (newHolder.mMessageContainer.getWidth() < newHolder.mSendFailedLabel.getWidth()) {
                params.removeRule(RelativeLayout.ALIGN_LEFT);
            } else {
                params.addRule(RelativeLayout.ALIGN_LEFT, R.id.message_container);
            }
            newHolder.mSendFailedLabel.setLayoutParams(params);
        }

        // fade in 'send failed' UI
        final Animator showIcon = AnimatorPack.fadeIn(newHolder.mSendFailedIcon);
        final Animator showLabel = AnimatorPack.fadeIn(newHolder.mSendFailedLabel);

        // slide message to the left
        final int dX = Math.abs(newHolder.mMessageContainer.getWidth() - oldHolder.mMessageContainer.getWidth());
        // The old row is the one that slides, while the new row's message stays invisible until
        // the end.
        final ObjectAnimator slideMessage = ObjectAnimator.ofFloat(oldHolder.itemView, "translationX", -dX);

        // play animations
        final AnimatorSet showFailed = new AnimatorSet();
        showFailed.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // switch view representation
                newHolder.mMessageView.setVisibility(View.INVISIBLE);
                // hide fail UI
                newHolder.mSendFailedIcon.setAlpha(0f);
                newHolder.mSendFailedLabel.setAlpha(0f);
                // report change in progress
                dispatchChangeStarting(oldHolder, true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                newHolder.mMessageView.setVisibility(View.VISIBLE);
                // Swap back to the new row and clear the offset, so the old view is not left
                // shifted when reused.
                oldHolder.mMessageView.setVisibility(View.INVISIBLE);
                ((VisitorMessageHolder) oldHolder).itemView.setTranslationX(0f);
                // The old holder is reported as the old item and the new holder as the new item,
                // which ends the change for both.
                dispatchChangeFinished(oldHolder, true);
                dispatchChangeFinished(newHolder, false);
            }
        });
        // All three animators start together.
        showFailed
                .play(showIcon)
                .with(showLabel)
                .with(slideMessage);
        showFailed.start();
    }

    /**
     * Fades out send failed icon and label. Moves chat message back to it's original place and dispatch
     * changes to {@link android.support.v7.widget.RecyclerView}.
     *
     * @param oldHolder {@link VisitorMessageHolder} initial view representation.
     * @param newHolder {@link VisitorMessageHolder} updated view representation.
     */
    @TargetApi(11)
    private void animateHideSendFailed(final VisitorMessageHolder oldHolder, final VisitorMessageHolder newHolder) {

        final Animator hideIcon = AnimatorPack.fadeOut(oldHolder.mSendFailedIcon);
        final Animator hideLabel = AnimatorPack.fadeOut(oldHolder.mSendFailedLabel);

        final int dX = Math.abs(newHolder.mMessageContainer.getWidth() - oldHolder.mMessageContainer.getWidth());
        // A positive offset slides the message right, the reverse of the show animation.
        final ObjectAnimator slideMessage = ObjectAnimator.ofFloat(oldHolder.itemView, "translationX", dX);

        // play animations
        final AnimatorSet hideFailed = new AnimatorSet();
        hideFailed.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Hides the new message so that only the sliding old row is seen.
                newHolder.mMessageView.setVisibility(View.INVISIBLE);
                dispatchChangeStarting(oldHolder, true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // setup views for subsequent uses
                newHolder.mMessageView.setVisibility(View.VISIBLE);
                oldHolder.mMessageView.setVisibility(View.INVISIBLE);
                ((VisitorMessageHolder) oldHolder).itemView.setTranslationX(0f);
                // notify dispatcher
                dispatchChangeFinished(oldHolder, true);
                dispatchChangeFinished(newHolder, false);
            }
        });
        hideFailed
                .play(hideIcon)
                .with(hideLabel)
                .with(slideMessage);
        hideFailed.start();
    }
}
