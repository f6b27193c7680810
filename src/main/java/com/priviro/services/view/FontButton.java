/*
 * Adds no behaviour to AppCompatButton: each constructor only passes its arguments on to the
 * superclass.
 */
package com.priviro.services.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button: the button counterpart of {@link FontText}.
 */
public class FontButton extends AppCompatButton {

    public FontButton(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, so the button can be named in XML layouts.
     */
    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
