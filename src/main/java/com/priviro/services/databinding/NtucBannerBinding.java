/*
 * Binds an NtucMember to a banner card and renders its description string as HTML in
 * bannerDescription. setNtucData stores the member, sets dirty bit 0x1 and requests a rebind.
 * executeBindings later takes and clears the bits under the lock, formats the description and sets
 * the text. The constructor is reached through inflate or bind after the root tag is checked. It
 * finds the card, the text, the container and two images, then marks the binding dirty so a first
 * pass runs even with no member set.
 */
package com.priviro.services.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priviro.services.R;
import com.priviro.services.model.NtucMember;

public class NtucBannerBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the container and the two images, which have ids but show no bound value, to slots 2 to
     * 4.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.container, 2);
        sViewsWithIds.put(R.id.image, 3);
        sViewsWithIds.put(R.id.chevron, 4);
    }
    // views
    @NonNull
    public final com.priviro.services.view.FontText bannerDescription;
    @NonNull
    public final android.support.v7.widget.CardView cardView;
    @NonNull
    public final android.widget.ImageView chevron;
    @NonNull
    public final android.widget.RelativeLayout container;
    @NonNull
    public final android.widget.ImageView image;
    // variables
    @Nullable
    private NtucMember mNtucData;

    public NtucBannerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fills 5 slots: 0 is the card, 1 is the description text, and 2 to 4 come from
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.bannerDescription = (com.priviro.services.view.FontText) bindings[1];
        this.bannerDescription.setTag(null);
        this.cardView = (android.support.v7.widget.CardView) bindings[0];
        // Only the card and the description text have their tags cleared; the container and both
        // images keep theirs.
        this.cardView.setTag(null);
        this.chevron = (android.widget.ImageView) bindings[4];
        this.container = (android.widget.RelativeLayout) bindings[2];
        this.image = (android.widget.ImageView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 requests a full pass and lies inside the 0x3 mask, so the description is
                // bound once even without a member.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 7 is accepted, which is the id setNtucData passes to notifyPropertyChanged;
        // other ids return false.
        if (7 == variableId) {
            setNtucData((NtucMember) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setNtucData(@Nullable NtucMember NtucData) {
        // A null member is allowed, and the next pass then clears the banner text.
        this.mNtucData = NtucData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Nullable
    public NtucMember getNtucData() {
        return mNtucData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is no field change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Zeroing the flags under the lock lets a setter that runs during the pass schedule
        // another pass rather than lose its bit.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.priviro.services.model.NtucMember ntucData = mNtucData;
        android.text.Spanned ntucDataDescriptionTxt = null;
        java.lang.String ntucDataDescrip = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // With a null member or a null description, ntucDataDescriptionTxt stays null and
                // the text view is cleared.
                if (ntucData != null) {
                    // read ntucData.description
                    ntucDataDescrip = ntucData.description;
                }


                // read Html.fromHtml(String.format(ntucData.description))
                if (ntucDataDescrip != null) {
                    java.lang.String ntucDataDescripFormatted;
                    try {
                        // Formatting with no arguments turns "%%" into "%" and "%n" into a line
                        // separator; for example, "Save 10%% today" becomes "Save 10% today".
                        ntucDataDescripFormatted = String.format(ntucDataDescrip);
                    } catch (java.util.IllegalFormatException e) {
                        // A specifier that needs an argument, such as "%d", makes format throw,
                        // and the raw description is used unchanged.
                        ntucDataDescripFormatted = ntucDataDescrip;
                    }
                    // Html.fromHtml turns markup such as bold tags into styled spans that the text
                    // view renders.
                    ntucDataDescriptionTxt = android.text.Html.fromHtml(ntucDataDescripFormatted);
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.bannerDescription, ntucDataDescriptionTxt);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public static NtucBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static NtucBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return  (NtucBannerBinding)
        DataBindingUtil.<NtucBannerBinding>inflate(  inflater, com.priviro.services.R.layout.ntuc_banner, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static NtucBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static NtucBannerBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then calls bind so the tag check still
        // applies.
        return bind( inflater.inflate(com.priviro.services.R.layout.ntuc_banner,  null, false), bindingComponent);
    }

    @NonNull
    public static NtucBannerBinding bind(@NonNull View view) {
        return ( (NtucBannerBinding) bind( view, DataBindingUtil.getDefaultComponent()));
    }

    @NonNull
    public static NtucBannerBinding bind(@NonNull View view,  @Nullable DataBindingComponent bindingComponent) {
        // check tag
        Object tag = view.getTag();
        // A missing or different root tag throws RuntimeException rather than mapping the wrong
        // layout.
        if (!"layout/ntuc_banner_0".equals(tag)) {
            throw( new RuntimeException( "view tag isn't correct on view:" + tag ));
        }

        return ( new NtucBannerBinding(bindingComponent, view));
    }

}
