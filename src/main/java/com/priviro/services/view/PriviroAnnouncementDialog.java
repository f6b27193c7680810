/*
 * Builds a custom announcement dialog from one fixed layout and offers chained setters that fill
 * text, choose which buttons and image show, and insert extra content. The constructor inflates
 * the layout and caches every child view, so each setter only changes views that already exist.
 * Usage runs through create, then chained setters, then show inherited from Dialog. Each of the
 * three buttons dismisses the dialog on click unless a callback is supplied, in which case the
 * callback decides.
 */
package com.priviro.services.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.util.Utility;

public class PriviroAnnouncementDialog extends Dialog {
    /**
     * Kept for Glide and for the pixel conversion in setImage(String).
     */
    Context context;
    TextView dialogTitle;
    TextView dialogSubtitle;
    TextView dialogDesc;
    TextView dialogQuestion;
    TextView dialogListLabel;
    TextView dialogListItem1;
    TextView dialogListItem2;
    TextView dialogContact;
    Button dialogYesButton;
    Button dialogNoButton;
    Button dialogOkButton;
    View separator;
    ImageView image;
    View imagePadding;
    View imagePadding2;
    /**
     * Holder for caller-supplied content; setView keeps it to a single child.
     */
    FrameLayout extraContent;
    View titleSeperator;
    View buttonsBox;

    /**
     * Existing children are removed first, so calling this again replaces the earlier view instead
     * of stacking both.
     */
    public void setView(View view) {
        extraContent.removeAllViews();
        extraContent.addView(view);
    }

    /**
     * The dialog is passed along with the clicked view because supplying a handler turns off the
     * automatic dismiss, so the handler must close the dialog itself.
     */
    public interface OnClick {// Callback for the dialog's buttons
        void onClick(PriviroAnnouncementDialog dialog, View view);
    }

    /**
     * Same as calling the constructor; returns the dialog ready for chained setters.
     */
    public static PriviroAnnouncementDialog create(Context context){
        PriviroAnnouncementDialog dialog = new PriviroAnnouncementDialog(context);
        return dialog;
    }

    public PriviroAnnouncementDialog setTitle(String title){
        dialogTitle.setText(title);
        return this;
    }

    public PriviroAnnouncementDialog setListLabel(String text){
        dialogListLabel.setText(text);
        return this;
    }

    public PriviroAnnouncementDialog setListItem1(String text){
        dialogListItem1.setText(text);
        return this;
    }
    public PriviroAnnouncementDialog setListItem2(String text){
        dialogListItem2.setText(text);
        return this;
    }

    /**
     * Empty text leaves the label from the layout in place. Calling this again replaces the
     * earlier listener, since a view holds one click listener.
     */
    public PriviroAnnouncementDialog setPositiveButton(String text, final PriviroAnnouncementDialog.OnClick onButtonClick){
        if(!Utility.isEmpty(text)){
            dialogYesButton.setText(text);
        }

        dialogYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a callback the dialog stays open unless the callback dismisses it; without
                // one a click only closes it.
                if(!Utility.isEmpty(onButtonClick)){
                    onButtonClick.onClick(PriviroAnnouncementDialog.this, v);
                }else{
                    PriviroAnnouncementDialog.this.dismiss();
                }
            }
        });
        return this;
    }

    /**
     * Same rules as setPositiveButton, applied to the no button.
     */
    public PriviroAnnouncementDialog setNegativeButton(String text, final PriviroAnnouncementDialog.OnClick onButtonClick){
        if(!Utility.isEmpty(text)){
            dialogNoButton.setText(text);
        }
        dialogNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utility.isEmpty(onButtonClick)){
                    onButtonClick.onClick(PriviroAnnouncementDialog.this, v);
                }else {
                    PriviroAnnouncementDialog.this.dismiss();
                }
            }
        });
        return this;
    }

    /**
     * Same rules again for the ok button, which singleButtonDialog makes the only visible one.
     */
    public PriviroAnnouncementDialog setOkButton(String text, final PriviroAnnouncementDialog.OnClick onButtonClick){
        if(!Utility.isEmpty(text)){
            dialogOkButton.setText(text);
        }
        dialogOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utility.isEmpty(onButtonClick)){
                    onButtonClick.onClick(PriviroAnnouncementDialog.this, v);
                }else{
                    PriviroAnnouncementDialog.this.dismiss();
                }
            }
        });
        return this;
    }

    public PriviroAnnouncementDialog zeroButtonDialog(){
        // Hides the whole button row, so after this only cancelling (see setDismissable) or code
        // holding the dialog can close it.
        buttonsBox.setVisibility(View.GONE);
        return this;
    }

    public PriviroAnnouncementDialog singleButtonDialog(){
        // No method of this class makes the yes and no buttons visible again, so this choice holds
        // for the life of the dialog.
        separator.setVisibility(View.GONE);
        dialogYesButton.setVisibility(View.GONE);
        dialogNoButton.setVisibility(View.GONE);
        dialogOkButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Hides the image together with both padding views; GONE views take no space, so the layout
     * closes the gap.
     */
    public PriviroAnnouncementDialog setImageAlt(int imageResource){
        image.setVisibility(View.GONE);
        imagePadding.setVisibility(View.GONE);
        imagePadding2.setVisibility(View.GONE);
        return this;
    }

    public PriviroAnnouncementDialog setImage(int imageResource){
        // Each setImage overload shows the image and both paddings, undoing setImageAlt.
        image.setImageResource(imageResource);
        image.setVisibility(View.VISIBLE);
        imagePadding.setVisibility(View.VISIBLE);
        imagePadding2.setVisibility(View.VISIBLE);
        return this;
    }

    public PriviroAnnouncementDialog setImage(Drawable drawable){
        image.setImageDrawable(drawable);
        image.setVisibility(View.VISIBLE);
        imagePadding.setVisibility(View.VISIBLE);
        imagePadding2.setVisibility(View.VISIBLE);
        return this;
    }

    public PriviroAnnouncementDialog setImage(String url){
        // Glide loads asynchronously, so the view turns visible below before the bitmap arrives;
        // override requests AppSettings.getPixel(context, 140) for both width and height.
        Glide.with(context).load(url).asBitmap()
                .override((int)AppSettings.getPixel(context, 140), (int)AppSettings.getPixel(context, 140))
                .into(image);
        image.setVisibility(View.VISIBLE);
        imagePadding.setVisibility(View.VISIBLE);
        imagePadding2.setVisibility(View.VISIBLE);
        return this;
    }

    public PriviroAnnouncementDialog hideMessageField(){
        // Only the contact text is hidden; the other text fields stay as the layout sets them.
        dialogContact.setVisibility(View.GONE);
        return this;
    }

    public PriviroAnnouncementDialog setDismissable(boolean flag){
        // Passes straight to Dialog.setCancelable, which governs whether the back key cancels the
        // dialog.
        super.setCancelable(flag);
        return this;
    }

    public PriviroAnnouncementDialog setCompact(){
        // Only the separator under the title is removed; the title text is untouched.
        titleSeperator.setVisibility(View.GONE);
        return this;
    }

    public PriviroAnnouncementDialog(Context context) {
        super(context);
        this.context = context;
        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(R.layout.layout_custom_dialog_announcement);
        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // find all view here
        this.dialogTitle = (TextView) findViewById(R.id.title);
        // Every child is looked up once here and kept in a field, which is why setters can run in
        // any order after construction.
        this.dialogSubtitle = (TextView) findViewById(R.id.subtitle);
        this.dialogDesc = (TextView) findViewById(R.id.desc);
        this.dialogQuestion = (TextView) findViewById(R.id.question);
        this.dialogListLabel = (TextView) findViewById(R.id.list_label);
        this.dialogListItem1 = (TextView) findViewById(R.id.list_item_1);
        this.dialogListItem2 = (TextView) findViewById(R.id.list_item_2);
        this.dialogContact = (TextView) findViewById(R.id.contact);
        this.dialogYesButton = (Button) findViewById(R.id.yes_button);
        this.dialogNoButton = (Button) findViewById(R.id.no_button);
        this.dialogOkButton = (Button) findViewById(R.id.button);
        this.separator = findViewById(R.id.separator);
        this.image = (ImageView) findViewById(R.id.dialog_image);
        this.imagePadding = findViewById(R.id.imagePadding);
        this.imagePadding2 = findViewById(R.id.imagePadding2);
        this.extraContent = (FrameLayout) findViewById(R.id.extra);
        this.titleSeperator = findViewById(R.id.title_seperator);
        this.buttonsBox = findViewById(R.id.rl_button);
    }
}
