// Stand-in for MPAndroidChart (not served): a bar chart, each entry drawn as a bar of stacked
// segments, one colour per stack, with the value of each segment.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends ChartView<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    boolean hasValues() {
        return data.getEntryCount() > 0;
    }

    @Override
    float dataXMin() {
        // Half a bar of padding is always added on each side here; the library adds it only after
        // setFitBars(true), so by default its first and last bars are cut in half.
        return data.getXMin() - data.getBarWidth() / 2f;
    }

    @Override
    float dataXMax() {
        return data.getXMax() + data.getBarWidth() / 2f;
    }

    @Override
    float dataYMin() {
        float min = 0f;
        for (IBarDataSet dataSet : data.getDataSets()) {
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                float negative = 0f;
                for (float value : dataSet.getEntryForIndex(i).getYVals()) {
                    negative += Math.min(0f, value);
                }
                min = Math.min(min, negative);
            }
        }
        return min;
    }

    @Override
    float dataYMax() {
        float max = 0f;
        for (IBarDataSet dataSet : data.getDataSets()) {
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                float positive = 0f;
                for (float value : dataSet.getEntryForIndex(i).getYVals()) {
                    positive += Math.max(0f, value);
                }
                max = Math.max(max, positive);
            }
        }
        return max;
    }

    @Override
    void removeValues() {
        data.clearValues();
    }

    @Override
    int legendEntryCount() {
        return data == null ? 0 : data.getDataSets().size();
    }

    @Override
    String legendLabel(int index) {
        return data.getDataSets().get(index).getLabel();
    }

    @Override
    int legendColor(int index) {
        // Only the first colour is used, so a stacked data set gets one legend entry here, while
        // the library gives one entry per stack colour, labelled with the set's stack labels.
        return data.getDataSets().get(index).getColor(0);
    }

    @Override
    void drawData(Canvas canvas) {
        float halfWidth = data.getBarWidth() / 2f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < data.getDataSets().size(); i++) {
            IBarDataSet dataSet = data.getDataSets().get(i);
            int shown = (int) Math.ceil(dataSet.getEntryCount() * phaseX);
            for (int j = 0; j < shown; j++) {
                BarEntry entry = dataSet.getEntryForIndex(j);
                float[] stacks = entry.getYVals();
                float left = toPixelX(entry.getX() - halfWidth);
                float right = toPixelX(entry.getX() + halfWidth);
                float positive = 0f;
                float negative = 0f;
                for (int k = 0; k < stacks.length; k++) {
                    float from = stacks[k] >= 0f ? positive : negative;
                    float to = from + stacks[k];
                    if (stacks[k] >= 0f) {
                        positive = to;
                    } else {
                        negative = to;
                    }
                    float top = toPixelY(Math.max(from, to) * phaseY);
                    float bottom = toPixelY(Math.min(from, to) * phaseY);
                    paint.setColor(dataSet.getColor(k));
                    canvas.drawRect(left, top, right, bottom, paint);

                    String text = formatValue(dataSet.getValueFormatter(), entry, stacks[k], i);
                    float textY = stacks.length > 1
                            ? (top + bottom) / 2f + dataSet.getValueTextSize() * density / 3f
                            : top - 4f * density;
                    drawValueText(canvas, text, (left + right) / 2f, textY,
                            dataSet.getValueTextColor(), dataSet.getValueTextSize());
                }
            }
        }
    }
}
