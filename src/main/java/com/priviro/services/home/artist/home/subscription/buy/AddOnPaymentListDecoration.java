/*
 * Separators for the add-on payment breakdown list: getItemOffsets reserves room above the total
 * row, and onDraw paints lines into the divider rows and into that reserved room. Both are keyed
 * on each row's type, read from the list given to the constructor. That list is read on every
 * layout and draw, so it must hold the same rows in the same order as the adapter's.
 */
package com.priviro.services.home.artist.home.subscription.buy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.AddOnsEstimate;

import java.util.List;

/**
 * Draws the payment breakdown's separators: an inset line on each divider row between the items, and
 * a full-width line with some space above the total to pay.
 */
class AddOnPaymentListDecoration extends RecyclerView.ItemDecoration {

    private static final int INSET_DP = 16;
    private static final int TOTAL_SPACING_DP = 8;

    private final List<AddOnsEstimate.AddOnsSlugs> addOnsSlugsList;
    private final Paint paint;
    private final int inset;
    private final int totalSpacing;
    private final int lineHeight;

    public AddOnPaymentListDecoration(Context context, List<AddOnsEstimate.AddOnsSlugs> addOnsSlugsList) {
        this.addOnsSlugsList = addOnsSlugsList;
        inset = (int) AppSettings.getPixel(context, INSET_DP);
        totalSpacing = (int) AppSettings.getPixel(context, TOTAL_SPACING_DP);
        // (int) truncates, so a one-unit conversion that came out as 0.75 would give 0; Math.max
        // keeps every line at least one pixel tall.
        lineHeight = Math.max(1, (int) AppSettings.getPixel(context, 1));
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.grey_300));
        paint.setStyle(Paint.Style.FILL);
    }

    private int typeAt(int position) {
        // getChildAdapterPosition gives -1 for a view being removed. That, a missing list or a
        // stale position all yield -1, a type that matches no branch, so such rows get no offset
        // and no line.
        if (addOnsSlugsList == null || position < 0 || position >= addOnsSlugsList.size()) {
            return -1;
        }
        return addOnsSlugsList.get(position).type;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The gap is the spacing plus the line: if getPixel gave 16 and 2, the total row is pushed
        // down 18 pixels. A total in first place gets nothing, as there is no row above it to
        // separate.
        if (typeAt(position) == AddOnsPaymentAdapter.TYPE_TOTAL && position > 0) {
            outRect.top = totalSpacing + lineHeight;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            int type = typeAt(position);

            if (type == AddOnsPaymentAdapter.TYPE_DIVIDER) {
                // The divider row's own view is one getPixel unit tall, so the line covers it,
                // shortened by the inset at both ends.
                canvas.drawRect(left + inset, child.getTop(), right - inset, child.getTop() + lineHeight, paint);
            } else if (type == AddOnsPaymentAdapter.TYPE_TOTAL && position > 0) {
                // Drawn in the last lineHeight pixels of the gap reserved above, directly over the
                // total row, across the full padded width.
                int top = child.getTop() - lineHeight;
                canvas.drawRect(left, top, right, top + lineHeight, paint);
            }
        }
    }
}
