// Stand-in for MPAndroidChart (not served): what line and bar data share, their data sets and the
// range of their entries.
package com.github.mikephil.charting.data;

import java.util.List;

abstract class ChartData<S> {

    private final List<S> dataSets;

    ChartData(List<S> dataSets) {
        this.dataSets = dataSets;
    }

    abstract int entryCount(S dataSet);

    abstract Entry entryAt(S dataSet, int index);

    public List<S> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (S dataSet : dataSets) {
            count += entryCount(dataSet);
        }
        return count;
    }

    public float getXMin() {
        return extreme(true, false);
    }

    public float getXMax() {
        return extreme(true, true);
    }

    public float getYMin() {
        return extreme(false, false);
    }

    public float getYMax() {
        return extreme(false, true);
    }

    /** Removes every data set. */
    public void clearValues() {
        dataSets.clear();
    }

    private float extreme(boolean ofX, boolean max) {
        boolean found = false;
        float result = 0f;
        for (S dataSet : dataSets) {
            for (int i = 0; i < entryCount(dataSet); i++) {
                Entry entry = entryAt(dataSet, i);
                float value = ofX ? entry.getX() : entry.getY();
                if (!found || (max ? value > result : value < result)) {
                    result = value;
                    found = true;
                }
            }
        }
        // With no entries this gives 0, unlike MPAndroidChart, where minimums then stay at
        // Float.MAX_VALUE and maximums at -Float.MAX_VALUE.
        return result;
    }
}
