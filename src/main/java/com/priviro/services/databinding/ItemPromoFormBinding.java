/*
 * Binds a coupon to a promo card that holds a redeem form. The constructor locates nine views,
 * clears tags on the root and the three bound views, and schedules a first pass. setCoupon stores
 * the coupon and sets a dirty bit. executeBindings then fills the title and expiry and shows or
 * hides the redeem container depending on whether a coupon is set. The dirty bits are shared
 * between setters and the binding pass under the object's lock. Static inflate and bind methods
 * build instances, and bind checks the root view's tag first.
 */
package com.priviro.services.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priviro.services.R;
import com.priviro.services.model.Coupon;
import com.priviro.services.view.FontButton;
import com.priviro.services.view.FontText;

public class ItemPromoFormBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.container, 4);
        sViewsWithIds.put(R.id.icon_chevron, 5);
        sViewsWithIds.put(R.id.rl_coupan_box, 6);
        sViewsWithIds.put(R.id.redeem_edit_txt, 7);
        sViewsWithIds.put(R.id.redeem_button, 8);
    }
    // views
    @NonNull
    public final CardView cardView;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final FontText expiry;
    @NonNull
    public final ImageView iconChevron;
    @NonNull
    public final FontButton redeemButton;
    @NonNull
    public final RelativeLayout redeemCouponContainer;
    @NonNull
    public final EditText redeemEditTxt;
    @NonNull
    public final LinearLayout rlCoupanBox;
    @NonNull
    public final FontText title;
    // variables
    @Nullable
    private Coupon mCoupon;
    /**
     * Bit 0x1 means the coupon changed and 0x2 means a full rebind was requested. Bits 0x4 and 0x8
     * are set inside executeBindings according to whether a coupon is present. The initial -1
     * keeps hasPendingBindings true until invalidateAll runs.
     */
    private long mDirtyFlags = -1;

    public ItemPromoFormBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        this.container = (LinearLayout) bindings[4];
        this.expiry = (FontText) bindings[3];
        this.expiry.setTag(null);
        this.iconChevron = (ImageView) bindings[5];
        this.redeemButton = (FontButton) bindings[8];
        this.redeemCouponContainer = (RelativeLayout) bindings[1];
        this.redeemCouponContainer.setTag(null);
        this.redeemEditTxt = (EditText) bindings[7];
        this.rlCoupanBox = (LinearLayout) bindings[6];
        this.title = (FontText) bindings[2];
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, since 0x2 alone satisfies every 0x3 test in
                // executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 5 is accepted; any other id makes the method return false.
        if (5 == variableId) {
            setCoupon((Coupon) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCoupon(@Nullable Coupon Coupon) {
        this.mCoupon = Coupon;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners of this binding hear about the change to variable 5 before the rebind is
        // requested.
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Nullable
    public Coupon getCoupon() {
        return mCoupon;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setCoupon made during this pass triggers
            // a new pass instead of being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.priviro.services.model.Coupon coupon = mCoupon;
        boolean couponNotNull = false;
        java.lang.String couponExpiryDisplay = null;
        java.lang.String couponTitleAndroidStringRedeemedTv = null;
        int couponNotNullViewGoneViewVisi = 0;
        java.lang.String couponTitle = null;

        if ((dirtyFlags & 0x3L) != 0) {
            // Coupon presence drives both the branch bit and the container's visibility below.
            couponNotNull = (coupon) != (null);
            if((dirtyFlags & 0x3L) != 0) {
                if(couponNotNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if (coupon != null) {
                // read coupon.expiryDisplay
                couponExpiryDisplay = coupon.expiryDisplay;
                // read coupon.title
                couponTitle = coupon.title;
            }
            // read coupon != null ? android.view.View.VISIBLE : android.view.View.GONE
            couponNotNullViewGoneViewVisi = couponNotNull ? View.VISIBLE : View.GONE;
            // read android.view.View.getResources(title).getString(R.string.redeemed)
            couponTitleAndroidStringRedeemedTv = title.getResources().getString(R.string.redeemed);
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.expiry, couponExpiryDisplay);
            this.redeemCouponContainer.setVisibility(couponNotNullViewGoneViewVisi);
            // The title is substituted into the redeemed format string. With no coupon the
            // argument is null, which a %s placeholder would format as the text null.
            TextViewBindingAdapter.setText(this.title, String.format(couponTitleAndroidStringRedeemedTv, couponTitle));
        }
    }
    @NonNull
    public static ItemPromoFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemPromoFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ItemPromoFormBinding)DataBindingUtil.<ItemPromoFormBinding>inflate(inflater, R.layout.item_promo_form, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemPromoFormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemPromoFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.item_promo_form, null, false), bindingComponent);
    }
    @NonNull
    public static ItemPromoFormBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemPromoFormBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any root not tagged with this layout's tag before the constructor casts the
        // mapped slots.
        if (!"layout/item_promo_form_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemPromoFormBinding(bindingComponent, view);
    }
}
