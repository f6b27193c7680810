/*
 * Binds a deal to a premium-offer card. The constructor locates the card's views, marks everything
 * dirty and requests a rebind. setDeal stores the deal and raises a dirty bit, and executeBindings
 * later reads the deal's professional to fill the username and location texts. Setters and
 * executeBindings share the dirty bits under the object's lock, so a change made between passes is
 * picked up by the next pass. The static inflate and bind methods produce instances, and bind
 * first checks the root view's tag.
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
import android.widget.ImageView;

import com.priviro.services.R;
import com.priviro.services.model.Country;
import com.priviro.services.model.Deal;
import com.priviro.services.model.Professional;
import com.priviro.services.view.FontButton;
import com.priviro.services.view.FontText;

public class ItemOfferPremiumBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.deal_image, 3);
        sViewsWithIds.put(R.id.deal_title, 4);
        sViewsWithIds.put(R.id.create_offer_button, 5);
    }
    // views
    @NonNull
    public final FontText artistLocation;
    @NonNull
    public final FontText artistUsername;
    @NonNull
    public final FontButton createOfferButton;
    @NonNull
    public final ImageView dealImage;
    @NonNull
    public final FontText dealTitle;
    @NonNull
    private final CardView mboundView0;
    // variables
    @Nullable
    private Deal mDeal;
    /**
     * Bit 0x1 means the deal changed and 0x2 means a full rebind was requested. Bits 0x4 and 0x8
     * are set only inside executeBindings to pick the country or neighbourhood branch. Starting at
     * -1 makes hasPendingBindings true before invalidateAll runs.
     */
    private long mDirtyFlags = -1;

    public ItemOfferPremiumBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Six slots are mapped: the three tagged views plus the three ids from sViewsWithIds. Tags
        // are cleared only on the tagged views after they have been read.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.artistLocation = (FontText) bindings[2];
        this.artistLocation.setTag(null);
        this.artistUsername = (FontText) bindings[1];
        this.artistUsername.setTag(null);
        this.createOfferButton = (FontButton) bindings[5];
        this.dealImage = (ImageView) bindings[3];
        this.dealTitle = (FontText) bindings[4];
        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called last, so the first binding pass writes both text views even if setDeal is never
        // called; with no deal, both computed texts stay null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, because 0x2 on its own already passes every 0x3 test
                // in executeBindings, so an earlier 0x1 adds nothing.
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
        // Only variable id 6 is accepted; any other id returns false, so the caller learns this
        // layout has no such variable.
        if (6 == variableId) {
            setDeal((Deal) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDeal(@Nullable Deal Deal) {
        this.mDeal = Deal;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Nullable
    public Deal getDeal() {
        return mDeal;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so a setDeal arriving during this pass
            // sets a fresh bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean dealProfessionalNeighbourhoodSplit0NotNull = false;
        Deal deal = mDeal;
        java.lang.String dealProfessionalNeighbourhood = null;
        java.lang.String artistLocationText = null;
        java.lang.String[] dealProfessionalNeighbourhoodSplit = null;
        java.lang.String dealProfessionalCountryObjName = null;
        Country dealProfessionalCountryObj = null;
        Professional dealProfessional = null;
        java.lang.String dealProfessionalNeighbourhoodSplit0 = null;
        java.lang.String dealProfessionalUsername = null;

        // Runs when the deal changed or after a full invalidation. Each read is null-guarded, so a
        // missing deal, professional or neighbourhood leaves the values null instead of throwing.
        if ((dirtyFlags & 0x3L) != 0) {
            if (deal != null) {
                // read deal.professional
                dealProfessional = deal.professional;
            }
            if (dealProfessional != null) {
                // read deal.professional.neighbourhood
                dealProfessionalNeighbourhood = dealProfessional.neighbourhood;
                // read deal.professional.username
                dealProfessionalUsername = dealProfessional.username;
            }
            // Example: "Soho, London" splits to ["Soho", " London"], so the location becomes
            // "Soho". An empty neighbourhood splits to [""], whose first element is non-null, so
            // an empty location is shown rather than the country.
            if (dealProfessionalNeighbourhood != null) {
                // read deal.professional.neighbourhood.split(",")
                dealProfessionalNeighbourhoodSplit = dealProfessionalNeighbourhood.split(",");
            }
            if (dealProfessionalNeighbourhoodSplit != null) {
                // read deal.professional.neighbourhood.split(",")[0]
                dealProfessionalNeighbourhoodSplit0 = getFromArray(dealProfessionalNeighbourhoodSplit, 0);
            }
            // read deal.professional.neighbourhood.split(",")[0] != null
            dealProfessionalNeighbourhoodSplit0NotNull = (dealProfessionalNeighbourhoodSplit0) != (null);
            // The branch bit records which source the location ternary will use, so the country
            // object is read only when the neighbourhood gives no first part.
            if((dirtyFlags & 0x3L) != 0) {
                if(dealProfessionalNeighbourhoodSplit0NotNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
        }
        // the country name is only needed when the neighbourhood gives no location
        if ((dirtyFlags & 0x4L) != 0) {
                if (dealProfessional != null) {
                    // read deal.professional.countryObj
                    dealProfessionalCountryObj = dealProfessional.countryObj;
                }
                if (dealProfessionalCountryObj != null) {
                    // read deal.professional.countryObj.name
                    dealProfessionalCountryObjName = dealProfessionalCountryObj.name;
                }
        }
        // With no neighbourhood part and no country object, the location text ends up null.
        if ((dirtyFlags & 0x3L) != 0) {
                // read deal.professional.neighbourhood.split(",")[0] != null ? deal.professional.neighbourhood.split(",")[0] : deal.professional.countryObj.name
                artistLocationText = dealProfessionalNeighbourhoodSplit0NotNull ? dealProfessionalNeighbourhoodSplit0 : dealProfessionalCountryObjName;
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // Views are written only after every value is computed, and only when bit 0x1 or 0x2
            // was set for this pass.
            TextViewBindingAdapter.setText(this.artistLocation, artistLocationText);
            TextViewBindingAdapter.setText(this.artistUsername, dealProfessionalUsername);
        }
    }
    @NonNull
    public static ItemOfferPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemOfferPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ItemOfferPremiumBinding)DataBindingUtil.<ItemOfferPremiumBinding>inflate(inflater, R.layout.item_offer_premium, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemOfferPremiumBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemOfferPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and then goes through bind, so the tag check applies here too.
        return bind(inflater.inflate(R.layout.item_offer_premium, null, false), bindingComponent);
    }
    @NonNull
    public static ItemOfferPremiumBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemOfferPremiumBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's tag is accepted, which rejects a view from another
        // layout before any slot is cast.
        if (!"layout/item_offer_premium_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemOfferPremiumBinding(bindingComponent, view);
    }
}
