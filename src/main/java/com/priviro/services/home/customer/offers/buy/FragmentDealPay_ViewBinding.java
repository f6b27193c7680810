/*
 * Connects FragmentDealPay's annotated fields and its promo box click to views in an inflated
 * layout, on top of the bindings made by the base payment class. The constructor looks up each
 * view by id and fails if a required one is missing. unbind reverses this work, so the fragment
 * holds no views once its layout is gone.
 */
package com.priviro.services.home.customer.offers.buy;

import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;
import com.priviro.services.home.customer.vaniteepay.BaseFragmentPayment_ViewBinding;

public class FragmentDealPay_ViewBinding extends BaseFragmentPayment_ViewBinding {
  private FragmentDealPay target;

  /**
   * Kept so that unbind can detach the click listener it set.
   */
  private View promoBoxView;

  /**
   * The superclass binds its views first, then this class binds its own fields. Each description
   * string names the field in the error raised when its view is absent.
   */
  @UiThread
  public FragmentDealPay_ViewBinding(final FragmentDealPay target, View source) {
    super(target, source);

    this.target = target;

    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view_deal, "field 'cardView'", CardView.class);
    target.dealImage = Utils.findRequiredViewAsType(source, R.id.deal_image, "field 'dealImage'", ImageView.class);
    target.dealTitle = Utils.findRequiredViewAsType(source, R.id.deal_title, "field 'dealTitle'", TextView.class);
    target.discountedPrice = Utils.findRequiredViewAsType(source, R.id.discounted_price, "field 'discountedPrice'", TextView.class);
    target.originalPrice = Utils.findRequiredViewAsType(source, R.id.original_price, "field 'originalPrice'", TextView.class);
    target.dealPromoContainer = Utils.findRequiredView(source, R.id.deal_promo_container, "field 'dealPromoContainer'");
    target.dealPromoTitle = Utils.findRequiredViewAsType(source, R.id.deal_promo_title, "field 'dealPromoTitle'", TextView.class);
    target.dealPromoPrice = Utils.findRequiredViewAsType(source, R.id.deal_promo_price, "field 'dealPromoPrice'", TextView.class);

    target.ntucBox = Utils.findRequiredView(source, R.id.ntuc_box, "field 'ntucBox'");
    target.linkPointsToggle = Utils.findRequiredView(source, R.id.link_points_toggle, "field 'linkPointsToggle'");
    target.ntucDivider = Utils.findRequiredView(source, R.id.ntuc_divider, "field 'ntucDivider'");
    target.linkPointsTitle = Utils.findRequiredViewAsType(source, R.id.link_points_title, "field 'linkPointsTitle'", TextView.class);
    target.linkPointsDesc = Utils.findRequiredViewAsType(source, R.id.link_points_desc, "field 'linkPointsDesc'", TextView.class);

    View view = Utils.findRequiredView(source, R.id.promo_box, "method 'onClickPromoBox'");
    promoBoxView = view;
    // The debouncing listener drops a second click that arrives before the first is handled, so a
    // double tap calls onClickPromoBox only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPromoBox();
      }
    });
  }

  /**
   * Nulls target first, so a second unbind throws IllegalStateException. It then clears the fields
   * and the click listener before letting the superclass clear its own bindings.
   */
  @Override
  public void unbind() {
    FragmentDealPay target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardView = null;
    target.dealImage = null;
    target.dealTitle = null;
    target.discountedPrice = null;
    target.originalPrice = null;
    target.dealPromoContainer = null;
    target.dealPromoTitle = null;
    target.dealPromoPrice = null;
    target.ntucBox = null;
    target.linkPointsToggle = null;
    target.ntucDivider = null;
    target.linkPointsTitle = null;
    target.linkPointsDesc = null;

    promoBoxView.setOnClickListener(null);
    promoBoxView = null;

    super.unbind();
  }
}
