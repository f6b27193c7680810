/*
 * Shows the user's saved credit cards in a horizontal list inside a dialog and tracks which card
 * is chosen. When no cards are passed in, it gets an access token and requests the user's cards
 * from the REST client. Each card is labelled with its issuer and the digits after the last
 * asterisk, and a final "add" entry is appended. Tapping that last entry opens a PaymentAddDialog
 * whose add callback reloads the list; tapping any other entry marks it chosen in the adapter.
 * Loaded cards and cancellation are posted to the default EventBus.
 */
package com.priviro.services.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.CreditCardHorizontalListAdapter;
import com.priviro.services.event.CreditCardAddedEvent;
import com.priviro.services.event.DialogCancelledEvent;
import com.priviro.services.home.settings.account.PaymentAddDialog;
import com.priviro.services.home.settings.account.PaymentListDialog;
import com.priviro.services.model.CreditCard;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentCreditCardDialog extends DialogFragment {

  DialogFragment dialog;
  String chosenId;
  String chosenPayment;

  HorizontalListView selectPayment;
  CreditCardHorizontalListAdapter creditCardAdapter;
  List<CreditCard> creditCards;
  ProgressBar progress;
  /**
   * Set in onPause and cleared in onResume so addPayment can skip showing a child dialog while
   * this fragment is paused.
   */
  private boolean isPaused;

  /**
   * Keeps the caller's list by reference, so the adapter and loadCards work on that same list.
   */
  public static PaymentCreditCardDialog create(List<CreditCard> creditCards) {
    PaymentCreditCardDialog dialog = new PaymentCreditCardDialog();
    dialog.creditCards = creditCards;
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    if(getDialog()!= null) {
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      int width = metrics.widthPixels;
      int height = metrics.heightPixels;
      // Width is six sevenths of the screen in integer math, e.g. 1080 px gives 6480 / 7 = 925 px;
      // the height read above is not used.
      getDialog().getWindow().setLayout(width * 6 / 7, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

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
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Requesting the window feature here runs before the dialog's content view is set, which
    // requestFeature requires.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().setCanceledOnTouchOutside(true);
    this.chosenId = null;
    // A null list becomes empty so the adapter and loadCards have a list to fill.
    if(creditCards == null) {
      creditCards = new ArrayList<>();
    }
    View parent = inflater.inflate(R.layout.fragment_payment_cc_list,container,false);

    selectPayment = (HorizontalListView)parent.findViewById(R.id.hlv_select_cc);
    progress = (ProgressBar)parent.findViewById(R.id.progress);
    initVariables();
    // Cards are fetched only when none were supplied; a supplied list is shown unchanged, and its
    // last item is what the click handler treats as the add entry.
    if(Utility.isEmpty(creditCards)) {
      loadCards();
    }
    return parent;
  }

  private void initVariables() {

    // The adapter is built on the shared creditCards list, so later additions appear after
    // notifyDataSetChanged.
    creditCardAdapter = new CreditCardHorizontalListAdapter(getActivity(),0,creditCards,chosenPayment);
    if(!creditCards.isEmpty()) {
      selectPayment.setSelection(0);
      chosenPayment = creditCardAdapter.getItem(0).id;
      creditCardAdapter.setChosenPayment(chosenPayment);
      creditCardAdapter.notifyDataSetChanged();
    }
    selectPayment.setAdapter(creditCardAdapter);
    selectPayment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last position is always the add entry, so it opens the add dialog instead of
        // choosing a card.
        if(position == creditCards.size()-1) {
          addPayment();
        }else {
          chosenPayment = creditCards.get(position).id;
          creditCardAdapter.setChosenPayment(chosenPayment);
          creditCardAdapter.notifyDataSetChanged();
        }
      }
    });
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    // Cancellation is forwarded to the target fragment only when it listens for cancel events.
    Fragment fragment = getTargetFragment();
    if ( fragment instanceof DialogInterface.OnCancelListener ){
      ((DialogInterface.OnCancelListener)fragment).onCancel(dialog);
    }
    EventBus.getDefault().post(new DialogCancelledEvent());
  }

  private void loadCards() {
    AppSettings.getAccessToken(new GetTokenCallback() {
      @Override
      public void success(String accessToken) {
        // Clearing before the request makes a reload replace the list instead of appending to it.
        creditCards.clear();
        Call<ResponseWrapper<List<CreditCard>>> response = RestClient.get().getCards(accessToken,AppSettings.getCurrentUserId());
        response.enqueue(new Callback<ResponseWrapper<List<CreditCard>>>() {
          @Override
          public void onResponse(Call<ResponseWrapper<List<CreditCard>>> call, Response<ResponseWrapper<List<CreditCard>>> response) {
            // The reply can arrive after the dialog is detached, when getString and getActivity
            // can no longer be used.
            if(!isAdded()) return;
            if(!Utility.isEmpty(response)) {
              if(response.isSuccessful() && !Utility.isEmpty(response.body())) {
                List<CreditCard>creditCardList = response.body().getData();
                for(CreditCard creditCard : creditCardList) {
                  String masked = creditCard.getCreditCardNo();
                  // For a number "************1234", lastIndexOf gives 11 and substring(12) gives
                  // "1234", so info is issuer + "-1234"; with no asterisk the index is -1 and the
                  // whole number is kept.
                  int index = masked.lastIndexOf("*");
                  creditCard.info = creditCard.getIssuer() +"-"+masked.substring(index+1);
                  creditCards.add(creditCard);
                }
                CreditCard blankCreditCard = new CreditCard();
                blankCreditCard.setType(CreditCard.TYPE_NEW);
                // The add entry shows "+" beside real cards, or the full add-payment label when
                // the list has no cards.
                if(creditCards.size()>0) {
                  blankCreditCard.info = "+";
                }else {
                  blankCreditCard.info = getString(R.string.add_payment_method);
                }
                blankCreditCard.id = String.valueOf(CreditCard.TYPE_NEW);
                creditCards.add(blankCreditCard);
                creditCardAdapter.notifyDataSetChanged();
                // When only the add entry exists, its info equals the add-payment label, so
                // nothing is preselected.
                if(!creditCardAdapter.isEmpty() && !creditCardAdapter.getItem(0).info.equalsIgnoreCase(getString(R.string.add_payment_method))) {
                  selectPayment.setSelection(0);
                  chosenPayment = creditCardAdapter.getItem(0).id;
                  creditCardAdapter.setChosenPayment(chosenPayment);
                }
                // Posted after the add entry is appended, so subscribers receive the list
                // including it.
                EventBus.getDefault().post(new CreditCardAddedEvent(creditCards));
              }else {
                Utility.displayErrors(getActivity(), response, true);
              }
            }else {
              Utility.displayErrors(getActivity(),null, true);
            }
          }

          @Override
          public void onFailure(Call<ResponseWrapper<List<CreditCard>>> call, Throwable t) {
            if (!Utility.isEmpty(t)) t.printStackTrace();
            Utility.displayErrors(getActivity(), null, t, false);
          }
        });
      }

      @Override
      public void failure(String msg) {
        Throwable error = new Throwable(msg);
        Utility.displayErrors(getActivity(),null,error,true);
      }
    });
  }

  public void addPayment() {
    // A successful add triggers loadCards, which clears the list and fetches it again; the nonce
    // callback does nothing here.
    final PaymentAddDialog dialog = PaymentAddDialog.create(new PaymentListDialog.OnAddCard() {
      @Override
      public void onAddCard() {
        loadCards();
      }

      @Override
      public void onPaymentMethodNonce(String payment_method_nonce) {

      }
    },null,false);
    // While paused the add dialog is not shown, and the tap is dropped, not queued.
    if(!isPaused) {
      dialog.show(getChildFragmentManager(),"paymentAdd");
    }
  }


}
