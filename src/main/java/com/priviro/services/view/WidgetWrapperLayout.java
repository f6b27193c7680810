/*
 * A FrameLayout that, when flagged, turns off scrolling in its parent ContainerLayout while a
 * touch on its child lasts, and turns it back on when the touch ends or is cancelled.
 */
package com.priviro.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class WidgetWrapperLayout extends FrameLayout {

    /**
     * Defaults to false, so the layout acts as a plain FrameLayout until setNeedsScroll(true) is
     * called.
     */
    private boolean mNeedsScroll = false;

    public WidgetWrapperLayout(Context context) {
        super(context);
    }

    public WidgetWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetWrapperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNeedsScroll(boolean needsScroll) {
        mNeedsScroll = needsScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        // In the flagged case it returns false, so this layout never takes the touch and it
        // reaches the child. The cast requires the direct parent to be a ContainerLayout.
        if (mNeedsScroll) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Stop the parent container from scrolling while the widget is touched.
                    ((ContainerLayout) getParent()).setEnableScroll(false);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Let the parent container scroll again.
                    ((ContainerLayout) getParent()).setEnableScroll(true);
                    break;
            }

            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
