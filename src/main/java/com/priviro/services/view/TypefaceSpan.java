/*
 * Sets one font from the app's assets on the paint both when the spanned text is measured and when
 * it is drawn, so the measured size matches what is shown; each font is loaded once per asset name
 * and then reused from a cache.
 */
package com.priviro.services.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

/** Draws its text in a font from the app's assets. */
public class TypefaceSpan extends MetricAffectingSpan {

    /**
     * Shared by every span; keeps up to eight fonts and drops the least recently used one when a
     * ninth is added.
     */
    private static final LruCache<String, Typeface> typefaces = new LruCache<>(8);

    private final Typeface typeface;

    public TypefaceSpan(Context context, String fontName) {
        Typeface cached = typefaces.get(fontName);
        if (cached == null) {
            cached = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontName);
            typefaces.put(fontName, cached);
        }
        typeface = cached;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
