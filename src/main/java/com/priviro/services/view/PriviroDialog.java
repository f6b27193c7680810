/*
 * Builds a reusable in-app dialog from one fixed layout, configured by chaining setters that each
 * return the same dialog. The constructor inflates the layout and caches every child view, and all
 * setters rely on that lookup. After that they only change text, images, listeners or visibility.
 * Button and rating callbacks hand the dialog back to the caller, who decides when it closes, and
 * a spare container can hold a caller-supplied view.
 */
package com.priviro.services.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.util.Utility;

public class PriviroDialog extends Dialog {

    /**
     * Clears the extra container before adding, so repeated calls swap the custom view instead of
     * stacking several children.
     */
    public void setView(View view){
        extraContent.removeAllViews();
        extraContent.addView(view);
    }

    /**
     * Static factory equal to calling the constructor, giving a starting point for a setter chain.
     */
    public static PriviroDialog create(Context context) {
        PriviroDialog dialog = new PriviroDialog(context);
        return dialog;
    }

    Context context;
    TextView dialogTitle;
    TextView dialogMessage;
    EditText dialogInput;
    Button dialogYesButton;
    Button dialogNoButton;
    Button dialogOkButton;
    View separator;
    ImageView image;
    View imagePadding;
    View imagePadding2;
    /**
     * Host for caller-supplied content placed through setView.
     */
    FrameLayout extraContent;
    ImageView imageAlt;
    View titleSeperator;
    View buttonsBox;
    RatingBar rating;

    /**
     * Caller's rating listener, read when the rating changes, so a later registration replaces the
     * one the wrapper forwards to.
     */
    RatingBar.OnRatingBarChangeListener onRatingBarChangeListener;

    public PriviroDialog setTitle(String title) {
        dialogTitle.setText(title);
        return this;
    }

    public PriviroDialog setMessage(String message) {
        dialogMessage.setText(message);
        return this;
    }

    public PriviroDialog setMessage(Spanned message) {
        dialogMessage.setText(message);
        return this;
    }

    /**
     * An empty text keeps the label from the layout. When Utility.isEmpty judges the callback
     * empty, a click just dismisses. Otherwise the dialog stays open unless the callback, which
     * receives this dialog and the clicked view, dismisses it.
     */
    public PriviroDialog setPositiveButton(String text, final OnClick onButtonClick) {
        if(!Utility.isEmpty(text)) dialogYesButton.setText(text);
        dialogYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!Utility.isEmpty(onButtonClick)) {
                    onButtonClick.onClick(PriviroDialog.this, view);
                } else {
                    dismiss();
                }
            }
        });
        return this;
    }

    /**
     * Same text and click rules as the positive button, applied to the no button.
     */
    public PriviroDialog setNegativeButton(String text, final OnClick onButtonClick) {
        if(!Utility.isEmpty(text)) dialogNoButton.setText(text);
        dialogNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!Utility.isEmpty(onButtonClick)) {
                    onButtonClick.onClick(PriviroDialog.this, view);
                } else {
                    dismiss();
                }
            }
        });
        return this;
    }

    /**
     * Same rules for the OK button, which singleButtonDialog shows in place of the yes/no pair and
     * their separator.
     */
    public PriviroDialog setOkButton(String text, final OnClick onButtonClick) {
        if(!Utility.isEmpty(text)) dialogOkButton.setText(text);
        dialogOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!Utility.isEmpty(onButtonClick)) {
                    onButtonClick.onClick(PriviroDialog.this, view);
                } else {
                    dismiss();
                }
            }
        });
        return this;
    }

    /**
     * Hides the whole button row, so the dialog closes only by cancelling (while cancelable) or by
     * code calling dismiss, such as the rating listener.
     */
    public PriviroDialog zeroButtonDialog() {
        buttonsBox.setVisibility(View.GONE);
        return this;
    }

    public PriviroDialog singleButtonDialog() {
        separator.setVisibility(View.GONE);
        dialogYesButton.setVisibility(View.GONE);
        dialogNoButton.setVisibility(View.GONE);
        dialogOkButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Shows the alternate image slot and hides the main image and both padding views, so the two
     * slots stay apart unless setImage is called afterwards.
     */
    public PriviroDialog setImageAlt(int drawable) {
        imageAlt.setImageResource(drawable);
        imageAlt.setVisibility(View.VISIBLE);

        image.setVisibility(View.GONE);
        imagePadding.setVisibility(View.GONE);
        imagePadding2.setVisibility(View.GONE);
        return this;
    }

    /**
     * Each setImage overload shows the main image together with its two padding views, and none of
     * them hides imageAlt.
     */
    public PriviroDialog setImage(int drawable) {
        image.setImageResource(drawable);
        image.setVisibility(View.VISIBLE);
        imagePadding.setVisibility(View.VISIBLE);
        imagePadding2.setVisibility(View.VISIBLE);
        return this;
    }

    public PriviroDialog setImage(Drawable drawable) {
        image.setImageDrawable(drawable);
        image.setVisibility(View.VISIBLE);
        imagePadding.setVisibility(View.VISIBLE);
        imagePadding2.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Glide loads the URL asynchronously as a bitmap, sized to a 140-unit square converted by
     * AppSettings.getPixel, so the view is made visible before the picture arrives.
     */
    public PriviroDialog setImage(String URL) {
        Glide.with(context)
            .load(URL)
            .asBitmap()
            .override((int)AppSettings.getPixel(context, 140.0F), (int)AppSettings.getPixel(context, 140.0F))
            .into(image);
        image.setVisibility(View.VISIBLE);
        imagePadding.setVisibility(View.VISIBLE);
        imagePadding2.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Reveals the text input, whose contents are read later with getInputText.
     */
    public PriviroDialog setInputField() {
        dialogInput.setVisibility(View.VISIBLE);
        return this;
    }

    public PriviroDialog hideMessageField() {
        dialogMessage.setVisibility(View.GONE);
        return this;
    }

    public PriviroDialog setInputFieldHint(String hint) {
        dialogInput.setHint(hint);
        return this;
    }

    public PriviroDialog setRating() {
        rating.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Each rating change is forwarded to the stored listener and then dismisses, so the first
     * rating the user sets closes the dialog. setRating is still needed for the bar to appear.
     */
    public PriviroDialog setOnRatingBarChangeListener(RatingBar.OnRatingBarChangeListener onRatingBarChangeListener) {
        this.onRatingBarChangeListener = onRatingBarChangeListener;
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                PriviroDialog.this.onRatingBarChangeListener.onRatingChanged(ratingBar, v, b);
                dismiss();
            }
        });
        return this;
    }

    /**
     * Returns the raw text with no trimming, whether or not setInputField was called.
     */
    public String getInputText() {
        return dialogInput.getText().toString();
    }

    /**
     * Delegates to Dialog.setCancelable, which controls whether the back key closes the dialog,
     * and returns this for chaining.
     */
    public PriviroDialog setDismissable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    public PriviroDialog setCompact() {
        titleSeperator.setVisibility(View.GONE);
        return this;
    }

    /**
     * Click callback that receives the dialog, so a handler can read input and dismiss it itself.
     */
    public interface OnClick {
        void onClick(PriviroDialog priviroDialog, View view);
    }

    /**
     * The layout must be set before any lookup, because findViewById only searches the current
     * content view. The transparent window background lets the layout's own background show
     * without the default frame.
     */
    public PriviroDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.layout_custom_dialog_review);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Each cast assumes the id holds that widget type; a mismatch fails here with
        // ClassCastException.
        dialogTitle = (TextView) findViewById(R.id.title);
        dialogMessage = (TextView) findViewById(R.id.content);
        dialogInput = (EditText) findViewById(R.id.feedback);
        dialogYesButton = (Button) findViewById(R.id.yes_button);
        dialogNoButton = (Button) findViewById(R.id.no_button);
        dialogOkButton = (Button) findViewById(R.id.button);
        separator = findViewById(R.id.separator);
        image = (ImageView) findViewById(R.id.dialog_image);
        imagePadding = findViewById(R.id.imagePadding);
        imagePadding2 = findViewById(R.id.imagePadding2);
        extraContent = (FrameLayout) findViewById(R.id.extra);
        imageAlt = (ImageView) findViewById(R.id.dialog_image_alt);
        titleSeperator = findViewById(R.id.title_seperator);
        buttonsBox = findViewById(R.id.rl_button);
        rating = (RatingBar) findViewById(R.id.rating);
    }

}
