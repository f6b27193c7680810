/*
 * Connects the views of the profile-edit layout to the fields of a FragmentProfessionalProfileEdit
 * and routes five buttons and switches to its click handlers. The constructor looks up each view
 * by id in the inflated source view, casts it to the field's type and stores it on the target.
 * unbind reverses this by nulling every field and removing the listeners. A binding is meant to be
 * unbound once: a second unbind throws.
 */
package com.priviro.services.home.settings.artist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;
import com.priviro.services.view.Switch;

import de.hdodenhof.circleimageview.CircleImageView;

public class FragmentProfessionalProfileEdit_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the binding has already been
   * released.
   */
  private FragmentProfessionalProfileEdit target;

  /**
   * These five fields keep the views that were given click listeners, so unbind can detach them
   * later.
   */
  private View view2131756211;

  private View view2131755693;

  private View view2131756210;

  private View view2131756217;

  private View view2131756203;

  /**
   * findRequiredView throws when the id is missing from the source, and castView throws when the
   * view has another type. The quoted text names the field and method in that error. Every lookup
   * is required, so a layout missing any of these ids fails here.
   */
  @UiThread
  public FragmentProfessionalProfileEdit_ViewBinding(final FragmentProfessionalProfileEdit target,
      View source) {
    this.target = target;

    View view;
    // For views with a click handler, the view is looked up once and then used for the field, the
    // saved listener reference and the listener.
    view = Utils.findRequiredView(source, R.id.btn_pro_info_update_service_location, "field 'updateServiceLocation' and method 'OnClickUpdateServiceLocation'");
    target.updateServiceLocation = Utils.castView(view, R.id.btn_pro_info_update_service_location, "field 'updateServiceLocation'", Button.class);
    view2131756211 = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // re-enabled, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickUpdateServiceLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'save' and method 'onClickSave'");
    target.save = Utils.castView(view, R.id.next, "field 'save'", Button.class);
    view2131755693 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSave();
      }
    });
    // The handler runs on a click of the switch, so only user taps reach onClickHasServiceAddress.
    view = Utils.findRequiredView(source, R.id.switch_hasServiceLocation, "field 'hasServiceAddress' and method 'onClickHasServiceAddress'");
    target.hasServiceAddress = Utils.castView(view, R.id.switch_hasServiceLocation, "field 'hasServiceAddress'", Switch.class);
    view2131756210 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHasServiceAddress();
      }
    });
    // Views without handlers use findRequiredViewAsType, which does the lookup and the cast in one
    // step with the same failure rules.
    target.baseBox = Utils.findRequiredViewAsType(source, R.id.base_box, "field 'baseBox'", RelativeLayout.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.edit, "field 'desc'", EditText.class);
    target.contactEdit = Utils.findRequiredViewAsType(source, R.id.editPhone, "field 'contactEdit'", EditText.class);
    target.rules = Utils.findRequiredViewAsType(source, R.id.rules, "field 'rules'", EditText.class);
    target.policyGroup = Utils.findRequiredViewAsType(source, R.id.policy, "field 'policyGroup'", RadioGroup.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.edit_username, "field 'username'", EditText.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.website = Utils.findRequiredViewAsType(source, R.id.website, "field 'website'", EditText.class);
    target.faqs = Utils.findRequiredViewAsType(source, R.id.faqs, "field 'faqs'", EditText.class);
    target.workExperience = Utils.findRequiredViewAsType(source, R.id.work_experience, "field 'workExperience'", EditText.class);
    target.education = Utils.findRequiredViewAsType(source, R.id.work_education, "field 'education'", EditText.class);
    target.accolades = Utils.findRequiredViewAsType(source, R.id.work_accolades, "field 'accolades'", EditText.class);
    target.policyDesc = Utils.findRequiredViewAsType(source, R.id.policy_desc, "field 'policyDesc'", TextView.class);
    target.edit_services = Utils.findRequiredViewAsType(source, R.id.edit_services, "field 'edit_services'", Button.class);
    target.surcharge_box = Utils.findRequiredViewAsType(source, R.id.surcharge_box, "field 'surcharge_box'", LinearLayout.class);
    target.surcharge = Utils.findRequiredViewAsType(source, R.id.housecall_surcharge, "field 'surcharge'", EditText.class);
    // The house-call switch follows the same pattern as the service-location switch, with a
    // debounced click going to onClickHasHousecall.
    view = Utils.findRequiredView(source, R.id.hasHouseCall, "field 'hasHouseCall' and method 'onClickHasHousecall'");
    target.hasHouseCall = Utils.castView(view, R.id.hasHouseCall, "field 'hasHouseCall'", Switch.class);
    view2131756217 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHasHousecall();
      }
    });
    target.facebook = Utils.findRequiredViewAsType(source, R.id.facebook, "field 'facebook'", EditText.class);
    target.instagram = Utils.findRequiredViewAsType(source, R.id.instagram, "field 'instagram'", EditText.class);
    target.twitter = Utils.findRequiredViewAsType(source, R.id.twitter, "field 'twitter'", EditText.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.photo_box = Utils.findRequiredViewAsType(source, R.id.photo_box, "field 'photo_box'", RelativeLayout.class);
    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", CircleImageView.class);
    // The photo button calls onClickPhotoBtn; the photo itself, its container and its progress bar
    // are bound without listeners.
    view = Utils.findRequiredView(source, R.id.photo_btn, "field 'photo_btn' and method 'onClickPhotoBtn'");
    target.photo_btn = Utils.castView(view, R.id.photo_btn, "field 'photo_btn'", Button.class);
    view2131756203 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPhotoBtn();
      }
    });
    target.photo_progress = Utils.findRequiredViewAsType(source, R.id.photo_progress, "field 'photo_progress'", ProgressBar.class);
    target.edit_brandname = Utils.findRequiredViewAsType(source, R.id.edit_brandname, "field 'edit_brandname'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentProfessionalProfileEdit target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled so the fragment stops holding views once its
    // view is gone.
    target.updateServiceLocation = null;
    target.save = null;
    target.hasServiceAddress = null;
    target.baseBox = null;
    target.desc = null;
    target.contactEdit = null;
    target.rules = null;
    target.policyGroup = null;
    target.username = null;
    target.email = null;
    target.website = null;
    target.faqs = null;
    target.workExperience = null;
    target.education = null;
    target.accolades = null;
    target.policyDesc = null;
    target.edit_services = null;
    target.surcharge_box = null;
    target.surcharge = null;
    target.hasHouseCall = null;
    target.facebook = null;
    target.instagram = null;
    target.twitter = null;
    target.progress = null;
    target.photo_box = null;
    target.photo = null;
    target.photo_btn = null;
    target.photo_progress = null;
    target.edit_brandname = null;

    // Removing each listener drops the view's reference to the anonymous listener, which holds the
    // target; the saved view is then released too.
    view2131756211.setOnClickListener(null);
    view2131756211 = null;
    view2131755693.setOnClickListener(null);
    view2131755693 = null;
    view2131756210.setOnClickListener(null);
    view2131756210 = null;
    view2131756217.setOnClickListener(null);
    view2131756217 = null;
    view2131756203.setOnClickListener(null);
    view2131756203 = null;
  }
}
