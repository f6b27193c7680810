/*
 * Draws a fixed bitmap over the RecyclerView after the items are drawn, placed at the left edge
 * and offset below the top of the item at adapter position 1. Nothing is drawn when that position
 * has no view holder, for example when it is scrolled off screen or not yet laid out.
 */
package com.priviro.services.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

import com.priviro.services.R;
import com.priviro.services.util.Utility;

public class StaticBannerItemDecoration extends RecyclerView.ItemDecoration {

  Context context;
  Bitmap bitmap;
  int heightOffset;

  public StaticBannerItemDecoration(Context context, Bitmap bitmap) {
    super();
    this.context = context;
    this.bitmap = bitmap;
    // The offset is the spacing_12 dimension, converted to whole pixels.
    this.heightOffset = context.getResources().getDimensionPixelSize(R.dimen.spacing_12);
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    super.onDrawOver(c, parent, state);
    final RecyclerView.ViewHolder bottomView = parent.findViewHolderForAdapterPosition(1);
    if (!Utility.isEmpty(bottomView)){
      // Draw the banner over the item at adapter position 1
      int xPosition = 0;
      // The bitmap follows the item as it scrolls. For example, an item top of 300 with an offset
      // of 36 draws the bitmap at y = 336.
      int yPosition = bottomView.itemView.getTop()+heightOffset;
      c.drawBitmap(bitmap, xPosition, yPosition, null);
    }
  }

}
