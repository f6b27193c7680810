package com.priviro.services.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/** A TextView whose font and letter spacing can be set by name and in pixels. */
public class FontText extends AppCompatTextView {

    public FontText(Context context) {
        super(context);
    }

    public FontText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Uses a font of the app's assets. */
    public void setFont(String fontName) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontName));
    }

    /** Spaces the letters that many pixels apart. */
    public void setSpacing(float spacing) {
        setLetterSpacing(spacing / getTextSize());
    }
}
