package com.priviro.services.home.artist.home.report;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Labels of the points of the dashboard's line graphs: whole counts (bookings, views), none for zero.
 */
class LineDataValueFormatter implements IValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return value != 0 ? String.valueOf((int) value) : "";
    }
}
