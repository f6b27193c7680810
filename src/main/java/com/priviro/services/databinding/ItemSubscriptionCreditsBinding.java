/*
 * Binds an add-ons price estimate to a three-view row: a fixed info text built from two string
 * resources, and the estimate's credits refund text. setPriceEstimate and invalidateAll mark bits
 * in mDirtyFlags and request a rebind. executeBindings takes and clears the bits under the lock
 * and updates only the views those bits concern. Instances come from the inflate methods, which
 * end in bind, or from the constructor.
 */
package com.priviro.services.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.priviro.services.R;

public class ItemSubscriptionCreditsBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No id map is needed, because each of the three views is found through its binding tag.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.priviro.services.view.FontText mboundView1;
    @NonNull
    private final com.priviro.services.view.FontText mboundView2;
    // variables
    @Nullable
    private com.priviro.services.model.AddOnsEstimate.AddOnsSlugs mPriceEstimate;

    /**
     * mapBindings fills three tagged slots, and their tags are cleared afterwards. invalidateAll
     * then schedules the first pass that fills both texts.
     */
    public ItemSubscriptionCreditsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.priviro.services.view.FontText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.priviro.services.view.FontText) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit 0x2 is the only bit that refreshes the fixed info text, so that text is written only
     * after construction or an explicit invalidateAll.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 9 is accepted and cast to AddOnsSlugs. Any other id returns false and
     * leaves the state untouched.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (9 == variableId) {
            setPriceEstimate((com.priviro.services.model.AddOnsEstimate.AddOnsSlugs) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets only bit 0x1, so the next pass rewrites the refund text and leaves the info text as it
     * is.
     */
    public void setPriceEstimate(@Nullable com.priviro.services.model.AddOnsEstimate.AddOnsSlugs PriceEstimate) {
        this.mPriceEstimate = PriceEstimate;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Nullable
    public com.priviro.services.model.AddOnsEstimate.AddOnsSlugs getPriceEstimate() {
        return mPriceEstimate;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a concurrent setter's bit lands after the
        // clear and triggers another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String priceEstimateCreditsRefund = null;
        com.priviro.services.model.AddOnsEstimate.AddOnsSlugs priceEstimate = mPriceEstimate;

        // A null estimate leaves the refund text null, which clears mboundView2.
        if ((dirtyFlags & 0x3L) != 0) {



                if (priceEstimate != null) {
                    // read priceEstimate.creditsRefund
                    priceEstimateCreditsRefund = priceEstimate.creditsRefund;
                }
        }
        // business_credits is inserted into the subscription_credits_info_desc format string, and
        // the result is parsed as HTML so markup in the resource renders styled.
        if ((dirtyFlags & 0x2L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, android.text.Html.fromHtml(java.lang.String.format(mboundView1.getResources().getString(R.string.subscription_credits_info_desc), mboundView1.getResources().getString(R.string.business_credits))));
        }
        // Runs on either bit, so invalidateAll also rewrites the refund text from the current
        // estimate.
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, priceEstimateCreditsRefund);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    @NonNull
    public static ItemSubscriptionCreditsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemSubscriptionCreditsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ItemSubscriptionCreditsBinding>inflate(inflater, R.layout.item_subscription_credits, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemSubscriptionCreditsBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemSubscriptionCreditsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates unattached and without a parent, then bind checks the tag before the
        // constructor maps the views.
        return bind(inflater.inflate(R.layout.item_subscription_credits, null, false), bindingComponent);
    }
    @NonNull
    public static ItemSubscriptionCreditsBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemSubscriptionCreditsBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects a root whose tag is not this layout's, rather than building a binding over views
        // of a different layout.
        if (!"layout/item_subscription_credits_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemSubscriptionCreditsBinding(bindingComponent, view);
    }
}
