/*
 * Binds the fragment's widget fields from the inflated layout and attaches debounced click
 * listeners that forward to the fragment's submit and five checkbox handlers. The views that carry
 * listeners are kept in fields so unbind can detach them. unbind nulls every bound field and
 * listener and may run only once; a second call throws. The constructor needs a source view that
 * already contains every id it looks up.
 */
package com.priviro.services.home.artist.home.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentDashboardFeedback_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private FragmentDashboardFeedback target;

  /**
   * These views are kept only so unbind can remove the listeners attached to them.
   */
  private View submitBtnView;
  private View facebookView;
  private View googleView;
  private View twitterView;
  private View onlineView;
  private View influencerView;

  @UiThread
  public FragmentDashboardFeedback_ViewBinding(final FragmentDashboardFeedback target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field in that error message.
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.facebookCheckbox = Utils.findRequiredViewAsType(source, R.id.facebook_cb, "field 'facebookCheckbox'", CheckBox.class);
    target.googleCheckbox = Utils.findRequiredViewAsType(source, R.id.google_cb, "field 'googleCheckbox'", CheckBox.class);
    target.twitterCheckbox = Utils.findRequiredViewAsType(source, R.id.twitter_cb, "field 'twitterCheckbox'", CheckBox.class);
    target.onlineArticleCheckbox = Utils.findRequiredViewAsType(source, R.id.online_cb, "field 'onlineArticleCheckbox'", CheckBox.class);
    target.influencerCheckbox = Utils.findRequiredViewAsType(source, R.id.influencer_cb, "field 'influencerCheckbox'", CheckBox.class);
    target.otherField = Utils.findRequiredViewAsType(source, R.id.other_field, "field 'otherField'", EditText.class);
    // submit_btn is both a field and a click target, so it is found once, cast for the field, and
    // also kept for unbinding.
    view = Utils.findRequiredView(source, R.id.submit_btn, "field 'submitBtn' and method 'onClickSubmit'");
    target.submitBtn = Utils.castView(view, R.id.submit_btn, "field 'submitBtn'", Button.class);
    submitBtnView = view;
    // A DebouncingOnClickListener ignores further clicks on any debounced view until the main
    // thread has run once after the first, so a double tap does not submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubmit();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // The facebook_checkbox id differs from the facebook_cb id used for the field; this view gets
    // only a listener, and the same holds for the four ids below.
    view = Utils.findRequiredView(source, R.id.facebook_checkbox, "method 'onClickFb'");
    facebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFb();
      }
    });
    view = Utils.findRequiredView(source, R.id.google_checkbox, "method 'onClickGoogle'");
    googleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGoogle();
      }
    });
    view = Utils.findRequiredView(source, R.id.twitter_checkbox, "method 'onClicktwitter'");
    twitterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicktwitter();
      }
    });
    view = Utils.findRequiredView(source, R.id.online_article_checkbox, "method 'onClickOnline'");
    onlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOnline();
      }
    });
    view = Utils.findRequiredView(source, R.id.influencers_checkbox, "method 'onClickInfluencer'");
    influencerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInfluencer();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets this.target be cleared at once, so a second call hits the null check and
    // throws.
    FragmentDashboardFeedback target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroup = null;
    target.facebookCheckbox = null;
    target.googleCheckbox = null;
    target.twitterCheckbox = null;
    target.onlineArticleCheckbox = null;
    target.influencerCheckbox = null;
    target.otherField = null;
    target.submitBtn = null;
    target.progressBar = null;

    // Removing the listeners drops the views' references to the anonymous classes, which hold the
    // fragment.
    submitBtnView.setOnClickListener(null);
    submitBtnView = null;
    facebookView.setOnClickListener(null);
    facebookView = null;
    googleView.setOnClickListener(null);
    googleView = null;
    twitterView.setOnClickListener(null);
    twitterView = null;
    onlineView.setOnClickListener(null);
    onlineView = null;
    influencerView.setOnClickListener(null);
    influencerView = null;
  }
}
