// Stand-in for MPAndroidChart (not served): what line and bar charts share, a view that keeps its
// data, axes, legend and description and draws them on a Canvas.
package com.github.mikephil.charting.charts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

abstract class ChartView<D> extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";

    D data;
    float phaseX = 1f;
    float phaseY = 1f;
    final float density;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private Description description = new Description();
    private boolean touchEnabled = true;
    private boolean drawGridBackground;
    private boolean drawBorders;
    private float extraBottomOffset;
    private ValueAnimator animator;

    private float minX;
    private float maxX;
    private float minY;
    private float maxY;

    ChartView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Whether there is any entry to draw. */
    abstract boolean hasValues();

    abstract float dataXMin();

    abstract float dataXMax();

    abstract float dataYMin();

    abstract float dataYMax();

    abstract void removeValues();

    abstract int legendEntryCount();

    abstract String legendLabel(int index);

    abstract int legendColor(int index);

    /** Draws the entries, with toPixelX and toPixelY placing them. */
    abstract void drawData(Canvas canvas);

    public void setData(D data) {
        this.data = data;
        invalidate();
    }

    /** Removes every data set from the data. */
    public void clearValues() {
        if (data != null) {
            removeValues();
        }
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /** Extra space below the chart, in dp. */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    /** Draws the data growing from the left and from the bottom over the two durations, in ms. */
    public void animateXY(final int durationX, final int durationY) {
        if (animator != null) {
            animator.cancel();
        }
        phaseX = durationX > 0 ? 0f : 1f;
        phaseY = durationY > 0 ? 0f : 1f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long elapsed = animation.getCurrentPlayTime();
                phaseX = durationX > 0 ? Math.min(1f, elapsed / (float) durationX) : 1f;
                phaseY = durationY > 0 ? Math.min(1f, elapsed / (float) durationY) : 1f;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                phaseX = 1f;
                phaseY = 1f;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch goes no further than the plain View here: no dragging, pinch zoom or value
        // highlighting, which the library's charts all do by default while touch is enabled.
        return touchEnabled && super.onTouchEvent(event);
    }

    float toPixelX(float x) {
        RectF content = viewPortHandler.getContentRect();
        return content.left + (x - minX) / (maxX - minX) * content.width();
    }

    float toPixelY(float y) {
        RectF content = viewPortHandler.getContentRect();
        return content.bottom - (y - minY) / (maxY - minY) * content.height();
    }

    /** The text of a value, from the data set's formatter if it has one. */
    String formatValue(IValueFormatter formatter, Entry entry, float value, int dataSetIndex) {
        if (formatter != null) {
            return formatter.getFormattedValue(value, entry, dataSetIndex, viewPortHandler);
        }
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    void drawValueText(Canvas canvas, String text, float x, float y, int color, float sizeDp) {
        if (text == null || text.isEmpty()) {
            return;
        }
        textPaint.setColor(color);
        textPaint.setTextSize(sizeDp * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float labelSize = 10f * density;
        float gap = 4f * density;
        if (data == null || !hasValues()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(12f * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        minX = dataXMin();
        maxX = dataXMax();
        if (maxX <= minX) {
            minX -= 0.5f;
            maxX += 0.5f;
        }
        minY = Math.min(0f, dataYMin());
        maxY = Math.max(0f, dataYMax());
        if (maxY <= minY) {
            maxY = minY + 1f;
        }
        float yStep = step((maxY - minY) / 5f, axisLeft.getGranularity());
        minY = (float) (Math.floor(minY / yStep) * yStep);
        maxY = (float) (Math.ceil(maxY * 1.1f / yStep) * yStep);

        textPaint.setTextSize(labelSize);
        float yLabelWidth = 0f;
        for (float y = minY; y <= maxY + yStep / 2f; y += yStep) {
            yLabelWidth = Math.max(yLabelWidth, textPaint.measureText(label(axisLeft, y)));
        }
        boolean leftLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        boolean rightLabels = axisRight.isEnabled() && axisRight.isDrawLabelsEnabled();
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        float legendHeight = legend.isEnabled() && legendEntryCount() > 0 ? labelSize + 2 * gap : 0f;

        RectF content = viewPortHandler.getContentRect();
        content.set(getPaddingLeft() + (leftLabels ? yLabelWidth + 2 * gap : 2 * gap),
                getPaddingTop() + 2 * gap,
                getWidth() - getPaddingRight() - (rightLabels ? yLabelWidth + 2 * gap : 2 * gap),
                getHeight() - getPaddingBottom() - (xLabels ? labelSize + gap : 0f)
                        - extraBottomOffset * density - legendHeight);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }

        float xStep = step((maxX - minX) / 6f, xAxis.getGranularity());
        float firstX = (float) (Math.ceil(minX / xStep) * xStep);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            paint.setColor(axisLeft.getGridColor());
            for (float y = minY; y <= maxY + yStep / 2f; y += yStep) {
                canvas.drawLine(content.left, toPixelY(y), content.right, toPixelY(y), paint);
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(xAxis.getGridColor());
            for (float x = firstX; x <= maxX; x += xStep) {
                canvas.drawLine(toPixelX(x), content.top, toPixelX(x), content.bottom, paint);
            }
        }

        drawData(canvas);

        drawAxisLine(canvas, axisLeft, content.left, content.top, content.left, content.bottom);
        drawAxisLine(canvas, axisRight, content.right, content.top, content.right, content.bottom);
        drawAxisLine(canvas, xAxis, content.left, content.bottom, content.right, content.bottom);

        textPaint.setTextSize(labelSize);
        for (float y = minY; y <= maxY + yStep / 2f; y += yStep) {
            float baseline = toPixelY(y) + labelSize / 3f;
            if (leftLabels) {
                textPaint.setColor(axisLeft.getTextColor());
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label(axisLeft, y), content.left - gap, baseline, textPaint);
            }
            if (rightLabels) {
                textPaint.setColor(axisRight.getTextColor());
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label(axisRight, y), content.right + gap, baseline, textPaint);
            }
        }
        // X labels are always drawn below the content here; the library's x axis has a position
        // setting whose default puts the labels at the top.
        if (xLabels) {
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (float x = firstX; x <= maxX; x += xStep) {
                canvas.drawText(label(xAxis, x), toPixelX(x), content.bottom + gap + labelSize, textPaint);
            }
        }

        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }

        if (legendHeight > 0f) {
            float left = getPaddingLeft() + gap;
            float top = getHeight() - getPaddingBottom() - legendHeight + gap;
            textPaint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < legendEntryCount(); i++) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(legendColor(i));
                canvas.drawRect(left, top, left + labelSize, top + labelSize, paint);
                left += labelSize + gap;
                String text = legendLabel(i) == null ? "" : legendLabel(i);
                textPaint.setColor(Color.BLACK);
                canvas.drawText(text, left, top + labelSize * 0.85f, textPaint);
                left += textPaint.measureText(text) + 3 * gap;
            }
        }

        String descriptionText = description == null ? null : description.getText();
        if (descriptionText != null && !descriptionText.isEmpty()) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(8f * density);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(descriptionText, getWidth() - getPaddingRight() - gap,
                    getHeight() - getPaddingBottom() - gap, textPaint);
        }
    }

    private void drawAxisLine(Canvas canvas, AxisBase axis, float startX, float startY, float stopX, float stopY) {
        if (axis.isEnabled() && axis.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(axis.getAxisLineWidth() * density);
            paint.setColor(axis.getAxisLineColor());
            canvas.drawLine(startX, startY, stopX, stopY, paint);
        }
    }

    private static String label(AxisBase axis, float value) {
        String text = axis.getValueFormatter().getFormattedValue(value, axis);
        return text == null ? "" : text;
    }

    /** A round step (1, 2 or 5 times a power of ten) near the given one, at least the granularity. */
    private static float step(float raw, float granularity) {
        if (raw <= 0f || Float.isNaN(raw) || Float.isInfinite(raw)) {
            return granularity > 0f ? granularity : 1f;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double residual = raw / magnitude;
        double nice = residual > 5 ? 10 : residual > 2 ? 5 : residual > 1 ? 2 : 1;
        return (float) Math.max(nice * magnitude, granularity);
    }
}
