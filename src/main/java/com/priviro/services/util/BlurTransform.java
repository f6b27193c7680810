/*
 * Glide bitmap transformation that blurs each image through ImageProcessor.fastblur, ignoring the
 * bitmap pool and the requested output width and height.
 */
package com.priviro.services.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransform extends BitmapTransformation {

    private Context mContext;
    public BlurTransform(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return ImageProcessor.fastblur(toTransform, 0.01f, 1);
    }

    /**
     * Glide uses this id in its cache key, so changing the blur arguments without changing the id
     * would keep serving earlier cached results.
     */
    @Override public String getId() {
        return "Glide_Blur_Transform";
    }
}
