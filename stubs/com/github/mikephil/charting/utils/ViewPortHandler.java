// Stand-in for MPAndroidChart (not served): the area of a chart that its data is drawn in, handed
// to value formatters.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
