// Stand-in for MPAndroidChart (not served): the lines that a line chart draws.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData extends ChartData<ILineDataSet> {

    public LineData() {
        this(new ArrayList<ILineDataSet>());
    }

    public LineData(List<ILineDataSet> dataSets) {
        super(dataSets);
    }

    @Override
    int entryCount(ILineDataSet dataSet) {
        return dataSet.getEntryCount();
    }

    @Override
    Entry entryAt(ILineDataSet dataSet, int index) {
        return dataSet.getEntryForIndex(index);
    }
}
