/*
 * Shows one badge image enlarged on a circle of the badge's background colour, in a dialog built
 * in code with no layout file. The badge and bitmap are set by create. onCreateDialog sizes and
 * styles the image from them, onStart closes a dialog that lost them, and onDismiss reports the
 * dialog's closing on the EventBus. A tap anywhere on the content closes it.
 */
package com.priviro.services.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.priviro.services.event.DisplayBadgeEvent;
import com.priviro.services.model.Badge;
import com.priviro.services.util.Utility;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Shows one of a professional's badges (awards) enlarged, on a circle of the badge's background
 * colour. Tapping anywhere closes it. While it is shown the profile screen dims itself; on
 * dismissal a {@link DisplayBadgeEvent} with isDisplayed=false tells it to remove the scrim.
 */
public class BadgeDialog extends DialogFragment {

    private static final int BADGE_SIZE_DP = 200;

    private Badge badge;
    private Bitmap badgeImage;

    /**
     * The badge and bitmap live only in fields, not in the fragment's arguments, so a fragment the
     * system recreates has neither; onStart handles that case.
     */
    public static BadgeDialog create(Badge badge, Bitmap badgeImage, Context context) {
        BadgeDialog dialog = new BadgeDialog();
        dialog.badge = badge;
        dialog.badgeImage = badgeImage;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        Context context = getActivity();
        // Converts 200 dp to pixels: at density 2.0 the image is 400 px square with 50 px padding
        // on each side, leaving the badge 300 px inside its circle.
        int size = (int) (BADGE_SIZE_DP * context.getResources().getDisplayMetrics().density);
        int padding = size / 8;

        FrameLayout root = new FrameLayout(context);
        ImageView image = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
        image.setLayoutParams(params);
        image.setPadding(padding, padding, padding, padding);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The oval fills the square ImageView's bounds, so the background is a full circle behind
        // the padded badge.
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(backgroundColor());
        ViewCompat.setBackground(image, circle);
        if (badgeImage != null) {
            image.setImageBitmap(badgeImage);
        }
        root.addView(image);
        // A tap on the circle or the root around it closes the dialog; setCanceledOnTouchOutside
        // covers touches beyond the window.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the coloured circle visible, without the
            // dialog's default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (badge == null) {
            // Recreated by the system without its badge: nothing to show
            dismissAllowingStateLoss();
        }
    }

    private int backgroundColor() {
        if (badge != null && badge.getBadgeDetail() != null
                && !Utility.isEmpty(badge.getBadgeDetail().getBackgroundColor())) {
            try {
                // The colour arrives as hex digits without the hash, e.g. "FFAA00" becomes
                // "#FFAA00"; text Color.parseColor rejects is logged and the circle falls back to
                // white.
                return Color.parseColor("#" + badge.getBadgeDetail().getBackgroundColor());
            } catch (IllegalArgumentException e) {
                Timber.e(e, "Bad badge colour");
            }
        }
        return Color.WHITE;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted on every dismissal, including the one onStart makes when the badge is missing, in
        // which case the event carries a null badge.
        EventBus.getDefault().post(new DisplayBadgeEvent(badge, badgeImage, false));
    }
}
