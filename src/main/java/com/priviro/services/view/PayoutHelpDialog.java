/*
 * A frameless modal with a dimmed background that shows one of two contents, chosen by type: 1
 * gives the payout help, and any other value gives the first-payout notice. The type comes from
 * the "dialog_type" key, with 1 as the default. It is read in create and again from the arguments
 * in onCreateView. The button dismisses the dialog, and onDismiss saves the AppSettings flag that
 * matches the type.
 */
package com.priviro.services.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.util.Utility;

/**
 * Dialog showing either the payout help or the first payout notice.
 */

public class PayoutHelpDialog extends DialogFragment {

  TextView ok;
  ImageView image;
  TextView header;
  TextView desc;

  String alrightText;
  String awesomeText;

  String helpHeader;
  String helpDesc;

  String firstPaidoutHeader;
  String firstPaidoutDesc;

  /**
   * Type of dialog
   * 1: payout help,
   * otherwise: first paid out
   */
  int type;

  public static PayoutHelpDialog create(Bundle bundle) {
    PayoutHelpDialog dialog = new PayoutHelpDialog();
    // Theme 0 keeps the default theme for the no-frame style.
    dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    if (!Utility.isEmpty(bundle)) {
      // A missing key gives 1. A null bundle leaves type at 0 with no arguments set, so that
      // dialog shows the first-payout content.
      int dialogType = bundle.getInt("dialog_type", 1);
      dialog.type = dialogType;
      dialog.setArguments(bundle);
    }
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    // dim the background behind the dialog using WindowManager.LayoutParams
    Window window = getDialog().getWindow();
    WindowManager.LayoutParams windowParams = window.getAttributes();
    // FLAG_DIM_BEHIND is what makes dimAmount take effect; 0.70 dims most of the screen behind the
    // dialog.
    windowParams.dimAmount = 0.70f;
    windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    window.setAttributes(windowParams);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    View parent = inflater.inflate(R.layout.dialog_payout_help, container, false);
    // Touches outside the dialog do not close it.
    getDialog().setCanceledOnTouchOutside(false);
    // The strings are loaded before the type branch below uses them.
    initResources();
    if (getArguments() != null) {
      // The type is read again from the arguments, which the framework keeps when the fragment is
      // recreated; the field set in create is not kept.
      type = getArguments().getInt("dialog_type", 1);
    }
    ok = (TextView) parent.findViewById(R.id.tv_payout_help_btn);
    image = (ImageView) parent.findViewById(R.id.imgv_payout_help);
    header = (TextView) parent.findViewById(R.id.tv_payout_help_header);
    desc = (TextView) parent.findViewById(R.id.tv_payout_help_desc);

    if (type == 1) {
      ok.setText(alrightText);
      image.setImageResource(R.drawable.ic_payout_modal_help);
      header.setText(helpHeader);
      desc.setText(helpDesc);
    } else {
      ok.setText(awesomeText);
      image.setImageResource(R.drawable.ic_payout_modal_first_paidout);
      header.setText(firstPaidoutHeader);
      desc.setText(firstPaidoutDesc);
    }

    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getDialog().dismiss();
      }
    });
    return parent;
  }

  private void initResources() {
    alrightText = getString(R.string.payout_help_ok_button);
    awesomeText = getString(R.string.payout_first_paidout_button);
    helpHeader = getString(R.string.payout_help_header);
    helpDesc = getString(R.string.payout_help_desc);
    firstPaidoutHeader = getString(R.string.payout_first_paidout_header);
    firstPaidoutDesc = getString(R.string.payout_first_paidout_desc);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Any type other than 1 saves the payout flag, which matches the content branch chosen in
    // onCreateView.
    if (type == 1) {
      AppSettings.saveFirstShownHelpFlag(true);
    } else {
      AppSettings.saveFirstShownPayoutFlag(true);
    }
  }
}
