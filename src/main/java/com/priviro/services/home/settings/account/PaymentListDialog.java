/*
 * Shows the user's saved cards as a tappable list in a dialog and reports the chosen card through
 * PaymentDialog.OnChooseCard before closing. onCreateView builds the view and calls loadCards,
 * which marks one row as selected. The add-card link opens PaymentAddDialog as a child dialog in
 * normal, not one-step, mode. When that dialog reports a saved card, this one reports a CreditCard
 * with id "new" and closes too. isPaused, kept by onPause and onResume, controls whether the child
 * dialog may be opened.
 */
package com.priviro.services.home.settings.account;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.PaymentDialog;
import com.priviro.services.R;
import com.priviro.services.model.CreditCard;

import java.util.ArrayList;

public class PaymentListDialog extends DialogFragment {

	public static PaymentListDialog create(PaymentDialog.OnChooseCard onChooseCard, String selected,
			ArrayList<CreditCard> cards) {
		PaymentListDialog dialog = new PaymentListDialog();
		dialog.cards = cards;
		dialog.onChooseCard = onChooseCard;
		dialog.selected = selected;
		return dialog;
	}
    public void onStart() {
        super.onStart();
        // safety check
        if (getDialog() == null) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        getDialog().getWindow().setLayout((width * 6) / 7,WindowManager.LayoutParams.WRAP_CONTENT);
    }

	TextView addCard;
	ArrayList<CreditCard> cards;
	ProgressBar progress;
	ImageView expand;
	RelativeLayout top;
	LinearLayout info, list;
	TextView showName, showPrice, showChosen;
	String chosenId, selected;
	DialogFragment dialog;
	PaymentDialog.OnChooseCard onChooseCard;
    Button  paymentOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    /**
     * True between onPause and onResume, so the add-card click shows the child dialog only while
     * this fragment is resumed.
     */
    private boolean isPaused;
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		; // Make popup dialog have no title
		chosenId = null;
		if (cards == null)
			cards = new ArrayList<CreditCard>();
		View root = inflater.inflate(R.layout.frame_payment_list, container,
				false);

        paymentOptions = (Button) root.findViewById(R.id.paymentOptions);
		progress = (ProgressBar) root.findViewById(R.id.progress);
		showName = (TextView) root.findViewById(R.id.payTo);
		showChosen = (TextView) root.findViewById(R.id.desc);
		showChosen.setText("" + AppSettings.email);
		info = (LinearLayout) root.findViewById(R.id.info);
		list = (LinearLayout) root.findViewById(R.id.list);
		addCard = (TextView) root.findViewById(R.id.addCard);
		addCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // The nonce callback is left empty because the third argument is false, so
                // PaymentAddDialog takes the createCard path and reports through onAddCard.
                PaymentAddDialog dialog = PaymentAddDialog.create(new OnAddCard() {
                    @Override
                    public void onAddCard() {
                        CreditCard cc = new CreditCard();
                        // The reported card carries only the id "new", set here, whereas the list
                        // rows pass their full CreditCard.
                        cc.id = "new";
                        if (onChooseCard != null) onChooseCard.onChooseCard(cc);
                        dismiss();
                    }

                    @Override
                    public void onPaymentMethodNonce(String paymentMethodNonce) {

                    }

                }, cards, false);
                if (isPaused == false) dialog.show(getChildFragmentManager(), "paymentAdd");
			}
		});
		top = (RelativeLayout) root.findViewById(R.id.top);
		loadCards();
		return root;
	}

	/**
	 * Rebuilds the rows from cards, and removeAllViews first keeps repeated calls from duplicating
	 * rows. The check mark goes to each row whose id equals selected, or to the first row when
	 * selected is null. With selected "b" and cards a, b, c only b is marked; with selected null
	 * only a is.
	 */
	public void loadCards() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		list.removeAllViews();
		boolean isFirst = true;
		for (final CreditCard cc : cards) {
			View listItem = inflater.inflate(R.layout.list_card, list, false);
			listItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (onChooseCard != null) onChooseCard.onChooseCard(cc);
					dismiss();
				}
			});
			listItem.setClickable(true);
			TextView itemText = (TextView) listItem.findViewById(R.id.text);
			ImageView itemImage = (ImageView) listItem.findViewById(R.id.check);
			itemText.setText(cc.info);
			// isFirst matters only when selected is null, and it is cleared after the first row so
			// no later row gets the mark.
			if((isFirst && selected == null) || (selected != null && selected.equals(cc.id))){
				isFirst = false;
				itemImage.setVisibility(View.VISIBLE);
			} else{
				itemImage.setVisibility(View.INVISIBLE);
			}
			list.addView(listItem);
		}
	}

    /**
     * Callbacks from PaymentAddDialog: onAddCard after the server has saved a card, and
     * onPaymentMethodNonce with the nonce in one-step checkout.
     */
    public interface OnAddCard {
		public void onAddCard();
        public void onPaymentMethodNonce(String paymentMethodNonce);
	}
}
