// Stand-in for DiscreteSeekBar (not served): a seek bar with a min, a max and a progress (dsb_min,
// dsb_max and dsb_value in a layout), telling its listener of changes and showing the indicator text
// above its thumb while it is dragged.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Wraps the platform SeekBar, reads dsb_min, dsb_max and dsb_value from layout attributes, and
 * passes its callbacks on to one listener. While the thumb is dragged, it draws the formatted
 * progress as text above the thumb on its own canvas. The library's class instead extends View and
 * shows its indicator in a floating popup.
 */
public class DiscreteSeekBar extends SeekBar {

    public interface OnProgressChangeListener {

        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressChangeListener listener;
    private String indicatorFormatter;
    private boolean tracking;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorPaint.setColor(Color.BLACK);
        indicatorPaint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
        if (attrs != null) {
            int min = 0;
            int max = 100;
            int value = 0;
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("dsb_min".equals(name)) {
                    min = attrs.getAttributeIntValue(i, min);
                } else if ("dsb_max".equals(name)) {
                    max = attrs.getAttributeIntValue(i, max);
                } else if ("dsb_value".equals(name)) {
                    value = attrs.getAttributeIntValue(i, value);
                }
            }
            setMax(max);
            setMin(min);
            setProgress(Math.max(min, Math.min(max, value)));
        }
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                if (listener != null) {
                    listener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
                invalidate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                if (listener != null) {
                    listener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
                invalidate();
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /** The indicator's text: a format string given the progress, or a plain text. */
    public void setIndicatorFormatter(String formatter) {
        indicatorFormatter = formatter;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!tracking || indicatorFormatter == null || getThumb() == null) {
            return;
        }
        String text;
        try {
            text = String.format(Locale.getDefault(), indicatorFormatter, getProgress());
        } catch (IllegalFormatException e) {
            text = indicatorFormatter;
        }
        Rect thumb = getThumb().getBounds();
        float x = getPaddingLeft() - getThumbOffset() + thumb.exactCenterX();
        canvas.drawText(text, x, -indicatorPaint.ascent(), indicatorPaint);
    }
}
