/*
 * Shows the inflated guarantee layout as a frameless dialog that dims the screen behind it and
 * closes on its OK text or on a touch outside.
 */
package com.priviro.services.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.priviro.services.R;

/**
 * Explains Priviro's happiness guarantee; shown when the customer taps the guarantee banner of
 * the home feed.
 */
public class HappinessGuaranteedDialog extends DialogFragment {

    public static HappinessGuaranteedDialog create() {
        HappinessGuaranteedDialog dialog = new HappinessGuaranteedDialog();
        // STYLE_NO_FRAME drops the dialog's default frame and background, leaving the layout to
        // draw its own.
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // dim the feed behind the dialog
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // A dimAmount of 0.70 darkens what lies behind by 70 percent; it takes effect only
            // with FLAG_DIM_BEHIND, added next.
            windowParams.dimAmount = 0.70f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content view is set, which
        // DialogFragment does only after this method returns.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(R.layout.dialog_happiness_guaranteed, container, false);
        getDialog().setCanceledOnTouchOutside(true);

        TextView ok = (TextView) root.findViewById(R.id.tv_happiness_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root;
    }
}
