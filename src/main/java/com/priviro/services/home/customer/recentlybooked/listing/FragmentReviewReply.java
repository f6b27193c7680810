/*
 * Shows a form for replying to a review and sends the reply to the server. onCreateView reads the
 * customer name, review id and list position from the fragment arguments. It also enables the
 * reply button only while the trimmed text is non-empty. Clicking reply fetches an access token,
 * then calls replyToReview. On success it tries to close itself and posts a
 * RefreshReviewDataEvent. On error it restores the button and shows the errors. reviewId and
 * position are set in onCreateView and read by the click handler, so the view must be created
 * first.
 */
package com.priviro.services.home.customer.recentlybooked.listing;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.RefreshReviewDataEvent;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentReviewReply extends Fragment {

  @BindView(R.id.reply_to) TextView replyTo;
  @BindView(R.id.edit_text) EditText editText;
  @BindView(R.id.reply_btn) Button replyButton;
  @BindView(R.id.progress_bar) ProgressBar progressBar;
  /**
   * Copied from the arguments in onCreateView and passed both to the request and to the posted
   * event.
   */
  private String reviewId;
  private int position;

  /**
   * The bundle must hold the customer_username, review_id and position keys that onCreateView
   * reads.
   */
  public static FragmentReviewReply create(Bundle b) {
    FragmentReviewReply fragment = new FragmentReviewReply();
    fragment.setArguments(b);
    return fragment;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frame_reply_review, container, false);
    ButterKnife.bind(this, view);
    editText.requestFocus();
    String customerName = getArguments().getString("customer_username");
    reviewId = getArguments().getString("review_id");
    position = getArguments().getInt("position");
    // The name is placed into the replying_to string, which is then parsed as HTML so markup in
    // the resource is rendered.
    replyTo.setText(Html.fromHtml(String.format(getString(R.string.replying_to), customerName)));

    editText.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Because of the trim, input such as "   " counts as empty and keeps the button disabled.
        String text = editable.toString().trim();
        if (Utility.isEmpty(text)) {
          toggleButton(false);
        } else {
          toggleButton(true);
        }
      }
    });
    // The field starts empty and the watcher fires only on edits, so the button is disabled here
    // explicitly.
    toggleButton(false);

    return view;
  }

  /**
   * Enabled shows turquoise and disabled shows grey-blue; the button's background must be a
   * GradientDrawable or the cast throws.
   */
  private void toggleButton(boolean showColor) {
    GradientDrawable bg = (GradientDrawable) replyButton.getBackground();
    if (showColor) {
      replyButton.setEnabled(true);
      bg.setColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
    } else {
      replyButton.setEnabled(false);
      bg.setColor(ContextCompat.getColor(getContext(), R.color.greyBlue_200));
    }
  }

  /**
   * The keyboard is hidden and the fragment removed only when the activity has a focused view; the
   * host context is cast to Activity.
   */
  @OnClick(R.id.cancel) public void onClickCancel() {
    InputMethodManager imm =
        (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    View view = ((Activity) getContext()).getCurrentFocus();
    if (view != null) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      getFragmentManager().beginTransaction().remove(this).commit();
    }
  }

  @OnClick(R.id.reply_btn) public void onClickReply() {
    // Swapping the button for the spinner blocks repeat sends until a callback puts the button
    // back.
    progressBar.setVisibility(View.VISIBLE);
    replyButton.setVisibility(View.GONE);

    AppSettings.getAccessToken(new GetTokenCallback() {
      @Override public void success(String accessToken) {
        RestClient.get()
            .replyToReview(reviewId, editText.getText().toString().trim(), accessToken)
            .enqueue(new Callback<ResponseWrapper>() {
              @Override public void onResponse(Call<ResponseWrapper> call,
                  Response<ResponseWrapper> response) {
                if (!Utility.isEmpty(response)) {
                  if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                    progressBar.setVisibility(View.GONE);
                    replyButton.setVisibility(View.VISIBLE);
                    // The fragment may be detached by the time the response arrives, and
                    // onClickCancel needs a context.
                    if (getContext() != null) onClickCancel();
                    // The text is read from the field again, trimmed, and position lets listeners
                    // update the matching list row.
                    EventBus.getDefault()
                        .post(new RefreshReviewDataEvent(editText.getText().toString().trim(), reviewId, position));
                  } else {
                    progressBar.setVisibility(View.GONE);
                    replyButton.setVisibility(View.VISIBLE);
                    Utility.displayErrors(getContext(), response, true);
                  }
                }
              }

              @Override public void onFailure(Call<ResponseWrapper> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                replyButton.setVisibility(View.VISIBLE);
                Utility.displayErrors(getContext(), null, t, true);
              }
            });
      }

      // The token error message is wrapped in a Throwable so it uses the same displayErrors call
      // as a network failure.
      @Override public void failure(String message) {
        Throwable t = new Throwable(message);
        progressBar.setVisibility(View.GONE);
        replyButton.setVisibility(View.VISIBLE);
        Utility.displayErrors(getContext(), null, t, true);
      }
    });
  }
}
