// Stand-in for MPAndroidChart (not served): the bars that a bar chart draws, and their width.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    private float barWidth = 0.85f;

    public BarData() {
        this(new ArrayList<IBarDataSet>());
    }

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    /** Width of a bar, in units of the x axis. */
    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /** Sets the formatter of the values of every data set. */
    public void setValueFormatter(IValueFormatter formatter) {
        for (IBarDataSet dataSet : getDataSets()) {
            dataSet.setValueFormatter(formatter);
        }
    }

    @Override
    int entryCount(IBarDataSet dataSet) {
        return dataSet.getEntryCount();
    }

    @Override
    Entry entryAt(IBarDataSet dataSet, int index) {
        return dataSet.getEntryForIndex(index);
    }
}
