// Stand-in for MPAndroidChart (not served): a line chart, each data set drawn as a line through its
// entries with a dot and the value at each entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends ChartView<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    boolean hasValues() {
        return data.getEntryCount() > 0;
    }

    @Override
    float dataXMin() {
        return data.getXMin();
    }

    @Override
    float dataXMax() {
        return data.getXMax();
    }

    @Override
    float dataYMin() {
        return data.getYMin();
    }

    @Override
    float dataYMax() {
        return data.getYMax();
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
        return data.getDataSets().get(index).getColor();
    }

    @Override
    void drawData(Canvas canvas) {
        for (int i = 0; i < data.getDataSets().size(); i++) {
            ILineDataSet dataSet = data.getDataSets().get(i);
            int shown = (int) Math.ceil(dataSet.getEntryCount() * phaseX);
            if (shown == 0) {
                continue;
            }
            Path path = new Path();
            for (int j = 0; j < shown; j++) {
                Entry entry = dataSet.getEntryForIndex(j);
                float x = toPixelX(entry.getX());
                float y = toPixelY(entry.getY() * phaseY);
                if (j == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            // This width is fixed here; the library takes the width from the data set, which
            // defaults to 2.5 dp.
            paint.setStrokeWidth(2f * density);
            paint.setColor(dataSet.getColor());
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dataSet.getCircleColor());
            for (int j = 0; j < shown; j++) {
                Entry entry = dataSet.getEntryForIndex(j);
                float x = toPixelX(entry.getX());
                float y = toPixelY(entry.getY() * phaseY);
                // A solid 4 dp dot here; the library's default is a larger circle with a hole in
                // its middle.
                canvas.drawCircle(x, y, 4f * density, paint);
                drawValueText(canvas, formatValue(dataSet.getValueFormatter(), entry, entry.getY(), i),
                        x, y - 6f * density, dataSet.getValueTextColor(), dataSet.getValueTextSize());
            }
        }
    }
}
