/*
 * Extends the sticky-headers adapter contract with a drawing callback that receives the canvas,
 * the header view and whether a shadow should be drawn.
 */
package com.priviro.services.adapter;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public interface ShadowStickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> extends StickyRecyclerHeadersAdapter<VH> {

    public void onDrawHeader(Canvas c, View sectionView, boolean shouldDrawShadow);
}
