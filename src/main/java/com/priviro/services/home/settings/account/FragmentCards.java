/*
 * Shows the user's saved payment cards in a list, lets them pick, add or delete one, and
 * optionally shows their credit balance in a header above the list. onCreateView reads the launch
 * arguments, builds the list and adapter, and starts loadCreditCards. That method fetches the
 * cards with an access token, masks each number for display and always appends a trailing "new
 * card" row. Picking a card sets selectedCard, and customCheckBack then posts it as a sticky
 * CreditCardSelectedEvent and finishes the host activity with a result. The adapter and the
 * fragment share list, attachedCardNo, attachedCardExpiry and selectedPosition to decide which
 * radio button is checked.
 */
package com.priviro.services.home.settings.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.CreditCardSelectedEvent;
import com.priviro.services.event.RefreshCreditsInPaymentScreenEvent;
import com.priviro.services.event.RefreshDataEventFromReact;
import com.priviro.services.model.CreditCard;
import com.priviro.services.model.NtucMember;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Wallet;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.BackFragment;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

import static com.priviro.services.util.Utility.isEmpty;

/**
 * Hosts the card list screen; create must be used so the argument bundle is in place before
 * onCreateView reads it.
 */
public class FragmentCards extends BackFragment {

    public static final int TYPE_ACCOUNT = 232;
    ListView listView;
    /**
     * Backing list of the adapter: the server cards plus, at its end, the "new card" row added by
     * addButtonNewCard.
     */
    ArrayList<CreditCard> list;
    CardsAdapter adapter;
    ProgressBar progress;
    /**
     * Holds the save button; it is visible only when toReturn is set and fromBooking is not.
     */
    View buttonBox;
    /**
     * Becomes true only when a load returns at least one card; customCheckBack uses it so that "no
     * cards" is reported only after a real load.
     */
    boolean isLoaded;
    Button savecardBtn;
    /**
     * Only the server cards, without the "new card" row, so customCheckBack can tell whether the
     * user has no cards left.
     */
    ArrayList<CreditCard> cards;
    boolean fromBooking, fromSettings, toReturn;
    CreditCard selectedCard;
    View ntucMemberContainer;
    /**
     * Number and expiry of the card to pre-check; a row is shown as selected only when both values
     * match that card.
     */
    private String attachedCardNo;
    private String attachedCardExpiry;
    boolean showCredits;
    boolean useCredits;
    /**
     * Tracks whether the fragment is between onPause and onResume, so dialogs are not shown after
     * the state has been saved.
     */
    private boolean isPaused;
    TextView textCredit;
    View header;
    TextView ntucText;

    /**
     * Sticky subscriber, so an event posted before registration is still delivered once this
     * fragment registers in onCreateView.
     */
    @Subscribe(sticky = true)
    public void refreshData(RefreshDataEventFromReact event) {
        if (!isEmpty(event)) {
            // Removes the sticky event so it is handled once, not again on every later
            // registration.
            EventBus.getDefault().removeStickyEvent(event);
            if (showCredits) {
                setupNtucView();
            }
            // Passes the refresh on as a sticky event so a payment screen that registers later
            // still receives it.
            EventBus.getDefault().postSticky(new RefreshCreditsInPaymentScreenEvent());
        }

    }

    /**
     * Builds the fragment with its arguments; onCreateView reads the keys showCredits, toReturn,
     * fromBooking, fromSettings, credit_card_no and credit_card_expiry.
     */
    public static FragmentCards create(Bundle args) {
        FragmentCards fragment = new FragmentCards();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells listeners of the local "customEvent" broadcast that the account listing should
        // update whenever this screen goes to the background.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        Intent jsEvent = new Intent("customEvent");
        jsEvent.putExtra("name", "updateAccountListing");
        localBroadcastManager.sendBroadcast(jsEvent);
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    /**
     * Adapter position of the checked card, or -1 when nothing is checked; it indexes list
     * directly because the adapter works on list, not on ListView positions.
     */
    int selectedPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // Without arguments, every flag keeps its default of false and no card is pre-selected.
        if (!isEmpty(args)) {
            showCredits = args.getBoolean("showCredits");
            // Set to true whenever arguments are present, whatever they contain; it is returned to
            // the caller as the "useCredits" extra.
            useCredits = true;
            toReturn = args.getBoolean("toReturn");
            fromBooking = args.getBoolean("fromBooking");
            fromSettings = args.getBoolean("fromSettings");
            if (args.containsKey("credit_card_no")) {
                attachedCardNo = args.getString("credit_card_no");
            }
            if (args.containsKey("credit_card_expiry")) {
                attachedCardExpiry = args.getString("credit_card_expiry");
            }
        }

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        ((AppCompatActivity) getActivity()).setTitle(R.string.frame_title_cards);

        View root = inflater.inflate(R.layout.frame_cards, container, false);
        progress = (ProgressBar) root.findViewById(R.id.progress);
        listView = (ListView) root.findViewById(R.id.list);
        buttonBox = root.findViewById(R.id.button_box);
        savecardBtn = (Button) root.findViewById(R.id.save_card_button);
        // The save button only makes sense when a card is to be returned, and never in the booking
        // flow, so the box is hidden in both other cases.
        if (!toReturn) {
            buttonBox.setVisibility(View.GONE);
        }
        if (fromBooking) {
            buttonBox.setVisibility(View.GONE);
        }
        // The lists live on the fragment instance, so they survive view recreation;
        // loadCreditCards clears them before each fetch.
        if (list == null) {
            list = new ArrayList<>();
            cards = new ArrayList<>();
        }
        adapter = new CardsAdapter(getActivity(), 0, list);
        listView.setAdapter(adapter);

        if (showCredits) {
            // Inflated with no parent and added as a ListView header, which shifts every ListView
            // position by one relative to list.
            header = inflater.inflate(R.layout.frame_use_credits, null, false);
            listView.addHeaderView(header);
            textCredit = (TextView) header.findViewById(R.id.credit_amount);
            ntucMemberContainer = header.findViewById(R.id.ntuc_member_container);
            ntucText = (TextView) header.findViewById(R.id.ntuc_text);
            setupNtucView();
        }
        savecardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedPosition stays -1 until a radio button is tapped or a row matches the
                // attached card, so a toast asks the user to choose first.
                if (selectedPosition == -1) {
                    Toast.makeText(getContext(), getString(R.string.error_toast_select_card), Toast.LENGTH_SHORT).show();
                } else {
                    selectedCard = list.get(selectedPosition);
                    customCheckBack();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Views containing a credits_logo child are skipped, so only card rows and the
                // "new card" row react to taps.
                if (isEmpty(v.findViewById(R.id.credits_logo))) {

                    // Subtracts the header count to map the ListView position to a list index; for
                    // example, with the credits header, position 1 becomes index 0.
                    get = list.get(position - listView.getHeaderViewsCount());
                    if (get.getType() == CreditCard.TYPE_NEW) {
                        PaymentAddDialog dialog = PaymentAddDialog.create(new PaymentListDialog.OnAddCard() {
                            @Override
                            public void onAddCard() {
                                // Forgets the card that was attached before, then reloads so the
                                // list shows the newly added card.
                                attachedCardExpiry = "";
                                attachedCardNo = "";
                                loadCreditCards();
                            }

                            @Override
                            public void onPaymentMethodNonce(String payment_method_nonce) {
                            }
                        }, list, false);
                        // Showing a DialogFragment after the state has been saved raises an
                        // IllegalStateException, so a tap that arrives while paused opens nothing.
                        if (!isPaused) {
                            dialog.show(getChildFragmentManager(), "paymentAdd");
                        }
                    } else if (fromBooking) {
                        selectedCard = get;
                        customCheckBack();
                    }
                }
            }
        });
        loadCreditCards();

        return root;
    }

    /**
     * Only refreshes the credit balance text in the header.
     */
    private void setupNtucView() {
        loadCredits();
    }

    /**
     * Calls back with the first member of the returned list; if the list is empty or the response
     * fails, the callback is never called.
     */
    private void getNtucMemberData(GetNtucMemberCallback callback) {
        if (!isAdded()) {
            return;
        }
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getNtucMemberData(
                        AppSettings.getCurrentUserId(),
                        accessToken)
                        .enqueue(new Callback<ResponseWrapper<List<NtucMember>>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<List<NtucMember>>> call, Response<ResponseWrapper<List<NtucMember>>> response) {
                                // The response may arrive after the fragment has been detached,
                                // and getContext would then be null, so the result is dropped.
                                if (!isAdded()) {
                                    return;
                                }
                                if (!isEmpty(response) && response.isSuccessful() && !isEmpty(response.body())) {
                                    List<NtucMember> ntucMemberList = response.body().getData();
                                    if (!isEmpty(ntucMemberList)) {
                                        NtucMember member = ntucMemberList.get(0);
                                        callback.success(member);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<List<NtucMember>>> call, Throwable t) {
                                if (isAdded()) {
                                    Utility.displayErrors(getContext(), null, t, true);
                                }
                            }
                        });
            }

            @Override
            public void failure(String msg) {
                if (isAdded()) {
                    Throwable t = new Throwable(msg);
                    Utility.displayErrors(getContext(), null, t, true);
                }
            }
        });
    }

    /**
     * Fetches the wallet and writes its display string into the header's credit text; it must run
     * only after the header views exist.
     */
    private void loadCredits() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getCredits(
                        accessToken,
                        AppSettings.getCurrentUserId()
                ).enqueue(new Callback<ResponseWrapper<Wallet>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Wallet>> call, Response<ResponseWrapper<Wallet>> response) {
                        if (!isAdded()) {
                            return;
                        }
                        // Any unsuccessful status or empty body is reported to the user and leaves
                        // the credit text unchanged.
                        if (!response.isSuccessful() || isEmpty(response.body())) {
                            Utility.displayErrors(getContext(), response, true);
                            return;
                        }
                        Wallet wallet = response.body().getData();
                        if (isEmpty(wallet)) {
                            return;
                        }
                        textCredit.setText(wallet.creditsRemainingDisplay);


                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Wallet>> call, Throwable t) {

                        Utility.displayErrors(getContext(), null, t, true);
                    }
                }

                );
            }

            @Override
            public void failure(String msg) {
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getContext(), null, t, true);

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Offers the same add-card dialog as the "new card" row, but keeps the attached card, so
        // the reload can check that card again.
        if (item.getItemId() == R.id.action_add) {
            PaymentAddDialog dialog = PaymentAddDialog.create(new PaymentListDialog.OnAddCard() {
                @Override
                public void onAddCard() {
                    loadCreditCards();
                }

                @Override
                public void onPaymentMethodNonce(String payment_method_nonce) {
                }
            }, list, false);
            if (!isPaused) {
                dialog.show(getChildFragmentManager(), "paymentAdd");
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Fetches the saved cards and rebuilds both lists; every outcome, including token failure,
     * ends with addButtonNewCard, so the "new card" row is always present.
     */
    public void loadCreditCards() {

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // The lists are cleared only once a token is obtained, and the spinner replaces
                // the list until the response arrives.
                list.clear();
                cards.clear();
                adapter.notifyDataSetChanged();
                progress.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                RestClient.get().getCards(
                        accessToken,
                        AppSettings.getCurrentUserId()
                )
                        .enqueue(new Callback<ResponseWrapper<List<CreditCard>>>() {
                            @Override
                            public void onResponse(
                                    Call<ResponseWrapper<List<CreditCard>>> call,
                                    Response<ResponseWrapper<List<CreditCard>>> response) {
                                if (!isAdded()) {
                                    return;
                                }
                                progress.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                // An absent response or body is reported as a generic error; a
                                // body from an unsuccessful status falls to the last branch with
                                // the response details.
                                if (isEmpty(response) || isEmpty(response.body())) {
                                    Utility.displayErrors(getActivity(), null, true);
                                } else if (response.isSuccessful()) {
                                    List<CreditCard> creditCards = response.body().getData();
                                    if (!isEmpty(creditCards)) {
                                        for (CreditCard creditCard : creditCards) {
                                            String creditCardNo = creditCard.getCreditCardNo();
                                            // Keeps the text after the last asterisk; for
                                            // "************1234" lastIndexOf returns 11, index is
                                            // 12 and the tail is "1234", while a number with no
                                            // asterisk gives index 0 and keeps the whole string.
                                            int index = creditCardNo.lastIndexOf("*") + 1;
                                            String dot = getString(R.string.dot);
                                            // Builds three groups of four dot characters followed
                                            // by the tail, so every card shows the same masked
                                            // shape whatever its stored format.
                                            creditCard.info = dot + dot + dot + dot + " " + dot + dot + dot + dot + " " + dot + dot + dot + dot + " " + creditCardNo.substring(index);
                                        }
                                        list.addAll(creditCards);
                                        cards.addAll(creditCards);
                                        // With no card passed in the arguments, the first returned
                                        // card becomes the pre-checked one.
                                        if (isEmpty(attachedCardNo)) {
                                            attachedCardNo = list.get(0).getCreditCardNo();
                                        }
                                        if (isEmpty(attachedCardExpiry)) {
                                            attachedCardExpiry = list.get(0).expiry;
                                        }
                                        adapter.notifyDataSetChanged();
                                        // Stays false when the server returns no cards, so an
                                        // empty first load does not post a null selection.
                                        isLoaded = true;
                                    }
                                } else {
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                                addButtonNewCard();
                            }

                            // Network or conversion failures still show the list area and the "new
                            // card" row, so the user can add a card.
                            @Override
                            public void onFailure(
                                    Call<ResponseWrapper<List<CreditCard>>> call,
                                    Throwable t) {
                                progress.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                if (!isEmpty(t)) {
                                    t.printStackTrace();
                                }
                                Utility.displayErrors(getActivity(), null, t, true);
                                addButtonNewCard();
                            }
                        });

            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
                addButtonNewCard();
            }
        });


    }

    /**
     * Appends a CreditCard marked TYPE_NEW; the adapter draws it with the add-card layout, and
     * taps on it open PaymentAddDialog.
     */
    private void addButtonNewCard() {
        CreditCard newCard = new CreditCard();
        newCard.setType(CreditCard.TYPE_NEW);
        list.add(newCard);
        adapter.notifyDataSetChanged();
    }

    /**
     * The card last tapped in the list, kept so the tap handler can pass it to selectedCard.
     */
    private CreditCard get;

    /**
     * Removes the card from the screen at once, before the server answers, and puts it back if the
     * delete does not succeed; if no token is obtained, nothing is removed.
     */
    public void deleteCreditCard(final CreditCard card) {

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                list.remove(card);
                cards.remove(card);
                adapter.notifyDataSetChanged();
                Map<String, String> params = new VaniHashMap<>();
                // Sends the delete as a form field next to the token; deleteCard takes the card id
                // and the current user id as well.
                params.put("_method", "DELETE");
                params.put("access_token", accessToken);
                RestClient.get().deleteCard(
                        card.id,
                        params,
                        AppSettings.getCurrentUserId()
                ).enqueue(new Callback<ResponseWrapper<Object>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Object>> call, Response<ResponseWrapper<Object>> response) {
                        if (isEmpty(response)) {

                            // A restored card goes back at the top of the list, not at its old
                            // position.
                            list.add(0, card);
                            cards.add(0, card);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                        } else if (!response.isSuccessful() || isEmpty(response.body())) {
                            list.add(0, card);
                            cards.add(0, card);
                            adapter.notifyDataSetChanged();
                            if (isEmpty(response.errorBody())) {
                                Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Converts the error body into a ResponseWrapper to show its
                            // errorDescription; a conversion IOException is only printed, so no
                            // toast appears.
                            Converter<ResponseBody, ResponseWrapper> errorConverter =
                                    RestClient.retrofit().responseBodyConverter(ResponseWrapper.class, new Annotation[0]);
                            try {
                                ResponseWrapper responseWrapper = errorConverter.convert(response.errorBody());
                                Toast.makeText(getActivity(), responseWrapper.errorDescription, Toast.LENGTH_SHORT).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Success shows the server's message; the card stays removed.
                            String message = response.body().message;
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Object>> call, Throwable t) {
                        // Transport failure restores the card but shows no message.
                        list.add(0, card);
                        cards.add(0, card);
                        adapter.notifyDataSetChanged();
                        if (!isEmpty(t)) {
                            t.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void failure(String msg) {

            }
        });
    }

    @Override
    public boolean checkBack() {
        return true;
    }

    /**
     * Returns the chosen card to whoever listens for CreditCardSelectedEvent and closes the host
     * activity with RESULT_OK.
     */
    @Override
    public boolean customCheckBack() {
        if (!isEmpty(selectedCard)) {
            EventBus.getDefault().postSticky(new CreditCardSelectedEvent(selectedCard));
        } else {
            // A null card is posted only when cards were loaded and none remain, for example after
            // the user deleted the last one.
            if (isLoaded && isEmpty(cards)) {
                EventBus.getDefault().postSticky(new CreditCardSelectedEvent(null));
            }
        }
        Intent result = new Intent();
        result.putExtra("useCredits", useCredits);
        // The caller reads the "useCredits" extra from this result.
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();

        return true;
    }

    /**
     * Draws two row kinds from the shared list: the add-card row and saved-card rows with issuer
     * icon, masked number, expiry, radio button and delete button.
     */
    public class CardsAdapter extends ArrayAdapter<CreditCard> {

        int resource;
        List<CreditCard> list;
        int primaryGray;

        public CardsAdapter(Context context, int resource, List<CreditCard> list) {
            super(context, resource, list);
            this.list = list;
            this.resource = resource;
            primaryGray = ContextCompat.getColor(context, R.color.grey_500);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep ListView from handing an add-card row to a saved-card row when
            // recycling, so each convertView tag holds a ViewHolder of the matching layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the "new card" row and type 0 is a saved card, matching the two branches
            // of getView.
            return (list.get(position).getType() == CreditCard.TYPE_NEW) ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            final CreditCard c = list.get(position);
            if (c.getType() == CreditCard.TYPE_NEW) {
                // The add-card row has no dynamic content; its holder only marks the recycled
                // view.
                ViewHolder newCardViewHolder;
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    newCardViewHolder = new ViewHolder();
                    rowView = inflater.inflate(R.layout.frame_add_card, parent, false);
                    rowView.setTag(newCardViewHolder);
                } else {
                    newCardViewHolder = (ViewHolder) rowView.getTag();
                }

            } else {
                final ViewHolder viewHolder;
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    viewHolder = new ViewHolder();
                    rowView = inflater.inflate(R.layout.list_card2, parent, false);

                    viewHolder.icon = (ImageView) rowView.findViewById(R.id.card_logo);
                    viewHolder.name = (TextView) rowView.findViewById(R.id.text);
                    viewHolder.date = (TextView) rowView.findViewById(R.id.date);
                    viewHolder.image = (ImageView) rowView.findViewById(R.id.check);
                    viewHolder.deleteBox = rowView.findViewById(R.id.delete_box);
                    viewHolder.radioBtn = (RadioButton) rowView.findViewById(R.id.radioButton);
                    viewHolder.radioBox = rowView.findViewById(R.id.radio_box);

                    viewHolder.image.setColorFilter(primaryGray);

                    rowView.setTag(viewHolder);
                } else {

                    viewHolder = (ViewHolder) rowView.getTag();
                }

                // Only the first letter of the issuer is checked, case-insensitively: "v" gives
                // the Visa icon, "m" the Mastercard icon, and anything else the generic card icon.
                if (c.getIssuer().toLowerCase().startsWith("v")) {
                    viewHolder.icon.setImageResource(R.drawable.ic_card_visa);
                } else if (c.getIssuer().toLowerCase().startsWith("m")) {
                    viewHolder.icon.setImageResource(R.drawable.ic_card_master);
                } else {
                    viewHolder.icon.setImageResource(R.drawable.ic_credit_card_white);
                }
                // Matching the attached number and expiry moves the selection to this row during
                // drawing, so the checked row is known even before any tap.
                if (c.getCreditCardNo().equals(attachedCardNo) && c.expiry.equals(attachedCardExpiry)) {
                    selectedPosition = position;
                }
                viewHolder.radioBtn.setChecked((position == selectedPosition));

                // Clearing the attached card stops the match above from moving the selection back,
                // and notifyDataSetChanged redraws every row so only the tapped one stays checked.
                viewHolder.radioBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        attachedCardNo = "";
                        attachedCardExpiry = "";
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                });

                viewHolder.name.setText(c.info);
                // The expiry string is appended directly to the localized "expires on" text.
                viewHolder.date.setText(getContext().getString(R.string.expires_on) + c.expiry);

                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.delete_card)
                                .setMessage(String.format(getString(R.string.delete_card_confirm), c.info.substring((c.info.length() - 4))))
                                .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteCreditCard(c);
                                    }
                                })
                                .setNegativeButton(R.string.action_cancel, null)
                                .show();
                    }
                });

                // fromBooking is checked after toReturn, so in the booking flow the radio box is
                // always hidden, even when toReturn is set.
                if (toReturn) {
                    viewHolder.radioBox.setVisibility(View.VISIBLE);
                }
                if (fromBooking) {
                    viewHolder.radioBox.setVisibility(View.GONE);
                }
                // Deleting is offered only when the screen is not returning a card.
                viewHolder.deleteBox.setVisibility(toReturn ? View.GONE : View.VISIBLE);
            }

            return rowView;
        }

        /**
         * Caches the child views of a saved-card row so recycled rows skip findViewById; add-card
         * rows leave every field null.
         */
        class ViewHolder {
            ImageView icon;
            TextView name;
            TextView date;
            ImageView image;
            View deleteBox;
            RadioButton radioBtn;
            View radioBox;
        }


    }


}
