/*
 * Connects FragmentInviteFriends to its inflated layout by looking up, by id, the views the
 * fragment uses and assigning them to its fields. Click listeners forward taps on the code, share
 * and terms views to the fragment's methods. The three clickable views are kept in fields so that
 * unbind can detach their listeners later.
 */
package com.priviro.services.home.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentInviteFriends_ViewBinding implements Unbinder {
  private FragmentInviteFriends target;

  private View view2131756572;

  private View view2131756573;

  private View view2131756574;

  @UiThread
  public FragmentInviteFriends_ViewBinding(final FragmentInviteFriends target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description if the id is missing from the layout. The same
    // view serves as both the inviteCode field and the copy click target.
    view = Utils.findRequiredView(source, R.id.code, "field 'inviteCode' and method 'copyToClipboard'");
    target.inviteCode = Utils.castView(view, R.id.code, "field 'inviteCode'", TextView.class);
    view2131756572 = view;
    // DebouncingOnClickListener filters out rapid repeated clicks before calling the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyToClipboard();
      }
    });
    target.inviteMessage = Utils.findRequiredViewAsType(source, R.id.invite_message, "field 'inviteMessage'", TextView.class);
    target.inviteCat = Utils.findRequiredViewAsType(source, R.id.invite_cat, "field 'inviteCat'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // The share and terms views are only click targets and are not stored in fields of the
    // fragment.
    view = Utils.findRequiredView(source, R.id.share_button, "method 'openDeafaultShare'");
    view2131756573 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openDeafaultShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.tos, "method 'onTosClick'");
    view2131756574 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTosClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentInviteFriends target = this.target;
    // A null target means unbind has already run, so a second call throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields and listeners means neither the fragment nor these views keep references
    // to each other after unbind.
    target.inviteCode = null;
    target.inviteMessage = null;
    target.inviteCat = null;
    target.progressBar = null;

    view2131756572.setOnClickListener(null);
    view2131756572 = null;
    view2131756573.setOnClickListener(null);
    view2131756573 = null;
    view2131756574.setOnClickListener(null);
    view2131756574 = null;
  }
}
