/*
 * A full-width footer row in a staggered grid; a click on it opens a single-button dialog with a
 * text field for offer feedback. On submit, a user with a current id has the text sent through the
 * REST client once an access token has been fetched. A user without one has the text posted as a
 * sticky event on the event bus. Either way the feedback toast shows and the dialog closes at
 * once, before any token or network result comes back.
 */
package com.priviro.services.home.customer.offers.listing;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.SendFeedbackToZopimEvent;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.PriviroDialog;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DealFooterViewHolder extends BaseViewHolder<DiscoveryItem> {

    /**
     * Sent as the "source" parameter of every feedback request made from this footer.
     */
    private static final String OFFER_FEEDBACK = "offer";

    public DealFooterViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.item_deal_footer);
        // Copying the inflated params into staggered-grid params and setting full span makes the
        // footer stretch across every column instead of filling one cell.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onBind(DiscoveryItem element) {
        //no-op
    }

    @Override
    public void onItemClick(DiscoveryItem element) {
        // A new dialog is built on each click; the holder keeps no reference to it.
        final PriviroDialog dialog = PriviroDialog.create(context)
                .singleButtonDialog()
                .setInputField()
                .hideMessageField()
                .setInputFieldHint(context.getString(R.string.offer_feedback_hint))
                .setTitle(context.getString(R.string.offer_dialog_title))
                .setOkButton(context.getString(R.string.offer_submit_feedback).toUpperCase(), new PriviroDialog.OnClick() {
                            @Override
                            public void onClick(final PriviroDialog vDialog, View view) {
                                // The current user id picks the channel: a non-empty id goes to
                                // the REST endpoint, and an empty id goes to the event bus.
                                if (!Utility.isEmpty(AppSettings.getCurrentUserId())) {
                                    //send feedback to Priviro
                                    AppSettings.getAccessToken(new GetTokenCallback() {
                                        @Override
                                        public void success(String accessToken) {
                                            HashMap<String, String> params = new VaniHashMap<>();
                                            params.put("access_token", accessToken);
                                            params.put("feedback", vDialog.getInputText());
                                            params.put("source", OFFER_FEEDBACK);
                                            // enqueue runs the call asynchronously, and its result
                                            // arrives through one of the two callbacks below.
                                            RestClient.get().sendFeedback(params).enqueue(new Callback<ResponseWrapper>() {
                                                @Override
                                                public void onResponse(Call<ResponseWrapper> call, Response<ResponseWrapper> response) {
                                                    // A non-empty, successful response shows the
                                                    // feedback toast again, after the one already shown
                                                    // at submit; an unsuccessful HTTP status shows
                                                    // nothing here.
                                                    if (!Utility.isEmpty(response) && response.isSuccessful()) {
                                                        Toast.makeText(context, R.string.feedback_toast, Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<ResponseWrapper> call, Throwable t) {
                                                    Toast.makeText(context, "Try again later [api failure]", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void failure(String error) {
                                            Toast.makeText(context, "Try again later [access token failure]", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    //send feedback to Zopim
                                    EventBus.getDefault().postSticky(new SendFeedbackToZopimEvent(vDialog.getInputText()));
                                }
                                // Runs on both paths right after the request is started, without
                                // waiting for the token or the network call.
                                Toast.makeText(context, R.string.feedback_toast, Toast.LENGTH_SHORT).show();
                                vDialog.dismiss();
                            }
                        }
                );
        dialog.show();
    }

    @Override
    public void onItemLongClick(DiscoveryItem element) {
        //no-op
    }

}
