/*
 * Binds one Deal to a card view with a title, prices, a save tag, a top-artist box and an artist
 * location. The constructor maps eleven views from the inflated layout, and setDeal stores the
 * deal and marks it dirty. executeBindings later reads the deal and its professional, then sets
 * the texts and toggles visibility. A long dirty-flag mask, shared under the instance lock,
 * records what must be recomputed: bit 0x1 means the deal changed and bit 0x2 means everything is
 * invalid. The static inflate and bind helpers create the binding, and bind rejects a root view
 * whose tag does not name this layout.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.priviro.services.R;
import com.priviro.services.model.Country;
import com.priviro.services.model.Deal;
import com.priviro.services.model.Professional;
import com.priviro.services.view.FontText;

public class ItemNearbyDealsBinding extends ViewDataBinding {
    
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Holds views that are looked up by id but have no binding expressions, each mapped to its
     * slot in the bindings array.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 10 is where the constructor later reads dealImage, which is only exposed and never
        // written by executeBindings.
        sViewsWithIds.put(R.id.deal_image, 10);
    }
    // views
    @NonNull
    public final FontText artistLocation;
    @NonNull
    public final FontText artistUsername;
    @NonNull
    public final ImageView dealImage;
    @NonNull
    public final FontText dealTitle;
    @NonNull
    public final FontText discountedPrice;
    /**
     * The root card is kept private because the layout gives it no id for callers to use.
     */
    @NonNull
    private final CardView mboundView0;
    @NonNull
    public final FontText originalPrice;
    @NonNull
    public final FontText savePrice;
    @NonNull
    public final FrameLayout saveTagContainer;
    @NonNull
    public final FrameLayout topArtistBox;
    @NonNull
    public final FontText topArtistText;
    // variables
    @Nullable
    private Deal mDeal;
    /**
     * Starts with every bit set so the binding counts as dirty before the constructor's
     * invalidateAll narrows the mask to 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemNearbyDealsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Eleven slots, indexes 0 to 10, match the casts below; index 0 is the root and index 10
        // comes from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.artistLocation = (FontText) bindings[7];
        // Clears the marker tag that mapBindings used to find this view; dealImage is found by id,
        // so it gets no such call.
        this.artistLocation.setTag(null);
        this.artistUsername = (FontText) bindings[6];
        this.artistUsername.setTag(null);
        this.dealImage = (ImageView) bindings[10];
        this.dealTitle = (FontText) bindings[5];
        this.dealTitle.setTag(null);
        this.discountedPrice = (FontText) bindings[8];
        this.discountedPrice.setTag(null);
        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.originalPrice = (FontText) bindings[9];
        this.originalPrice.setTag(null);
        this.savePrice = (FontText) bindings[4];
        this.savePrice.setTag(null);
        this.saveTagContainer = (FrameLayout) bindings[3];
        this.saveTagContainer.setTag(null);
        this.topArtistBox = (FrameLayout) bindings[1];
        this.topArtistBox.setTag(null);
        this.topArtistText = (FontText) bindings[2];
        this.topArtistText.setTag(null);
        // Stores this binding on the root so DataBindingUtil can find it again from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 alone is enough for a full rebind because every branch in
                // executeBindings tests 0x3. With no deal set, that pass writes null texts, hides
                // both boxes and the original price, and shows the top_artist label.
                mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings for a later pass instead of running it here.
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
        // Id 6 is the deal variable. Any other id returns false so the caller knows the variable
        // was not taken.
        if (6 == variableId) {
            setDeal((Deal) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Null is accepted and leads to the same cleared state as an unset deal on the next bind.
     */
    public void setDeal(@Nullable Deal Deal) {
        this.mDeal = Deal;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id 6 as setVariable, so listeners on this binding learn that the deal
        // changed.
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Nullable
    public Deal getDeal() {
        return mDeal;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered with this binding, so a field change never triggers
        // a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, so a setDeal call made during this pass
        // marks the mask again and is handled by the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean neighbourhoodFirstNotNull = false;
        Deal deal = mDeal;
        double dealDiscountedPrice = 0.0;
        java.lang.String professionalNeighbourhood = null;
        java.lang.String dealTitleText = null;
        java.lang.String artistLocationText = null;
        int originalPriceVisibility = 0;
        java.lang.String professionalIsTopArtist = null;
        int topArtistBoxVisibility = 0;
        java.lang.String[] neighbourhoodParts = null;
        java.lang.String professionalCountryName = null;
        Country professionalCountryObj = null;
        double dealOriginalPrice = 0.0;
        boolean notShowMore = false;
        java.lang.String professionalLocationType = null;
        java.lang.String topArtistTextValue = null;
        boolean hasPriceDrop = false;
        Professional professional = null;
        boolean locationTypeEquals1 = false;
        java.lang.String neighbourhoodFirst = null;
        int saveTagContainerVisibility = 0;
        java.lang.String professionalUsername = null;
        boolean professionalIsTopArtistNotNull = false;
        java.lang.String dealOriginalPriceDisplay = null;
        java.lang.String dealDiscountedPriceDisplay = null;
        java.lang.String dealSavePrice = null;
        boolean dealShowMore = false;

        // Bits 0x1 and 0x2 mean the deal changed or all state is invalid; either one forces every
        // derived value to be recomputed.
        if ((dirtyFlags & 0x3L) != 0) {

                if (deal != null) {
                    // read deal.discountedPrice
                    dealDiscountedPrice = deal.discountedPrice;
                    // read deal.title
                    dealTitleText = deal.title;
                    // read deal.originalPrice
                    dealOriginalPrice = deal.originalPrice;
                    // read deal.professional
                    professional = deal.professional;
                    // read deal.originalPriceDisplay
                    dealOriginalPriceDisplay = deal.originalPriceDisplay;
                    // read deal.discountedPriceDisplay
                    dealDiscountedPriceDisplay = deal.discountedPriceDisplay;
                    // read deal.savePrice
                    dealSavePrice = deal.savePrice;
                }

                // read deal.originalPrice - deal.discountedPrice
                double dealPriceDifference = dealOriginalPrice - dealDiscountedPrice;

                // The professional can be null even when the deal is not; its four fields then
                // stay null.
                if (professional != null) {
                    // read deal.professional.neighbourhood
                    professionalNeighbourhood = professional.neighbourhood;
                    // read deal.professional.isTopArtist
                    professionalIsTopArtist = professional.isTopArtist;
                    // read deal.professional.locationType
                    professionalLocationType = professional.locationType;
                    // read deal.professional.username
                    professionalUsername = professional.username;
                }

                // read (deal.originalPrice - deal.discountedPrice) > 0
                hasPriceDrop = dealPriceDifference > 0.0;

                // read deal.professional.isTopArtist != null
                professionalIsTopArtistNotNull = professionalIsTopArtist != null;
                // For example, originalPrice 100 and discountedPrice 80 give a difference of 20,
                // so hasPriceDrop is true and bits 0x80 and 0x8000 are set. Equal prices, or a
                // null deal where both prices are 0.0, set 0x40 and 0x4000 instead.
                if((dirtyFlags & 0x3L) != 0) {
                    if(hasPriceDrop) {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x4000L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    // Any non-null isTopArtist string counts, whatever its text, so "false" also
                    // takes this branch and sets 0x8.
                    if(professionalIsTopArtistNotNull) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }

                // For example, "Soho,London" splits into ["Soho", "London"]. The first part is
                // later used as the location text.
                if (professionalNeighbourhood != null) {
                    // read deal.professional.neighbourhood.split(",")
                    neighbourhoodParts = professionalNeighbourhood.split(",");
                }

                if (professionalLocationType != null) {
                    // read deal.professional.locationType.equals("1")
                    locationTypeEquals1 = professionalLocationType.equals("1");
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(locationTypeEquals1) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }

                // read (deal.originalPrice - deal.discountedPrice) > 0 ? View.VISIBLE : View.GONE
                originalPriceVisibility = hasPriceDrop ? View.VISIBLE : View.GONE;

                // read deal.professional.locationType.equals("1") ? R.string.top_shop : R.string.top_artist
                if (locationTypeEquals1) {
                    // The locationType string "1" picks the top_shop label; any other value,
                    // including null, picks top_artist.
                    topArtistTextValue = topArtistText.getResources().getString(R.string.top_shop);
                }
                else {
                    topArtistTextValue = topArtistText.getResources().getString(R.string.top_artist);
                }

                // getFromArray returns null for an index out of range. A neighbourhood of ","
                // splits to an empty array, so the location falls back to the country name. An
                // empty neighbourhood splits to [""], so the text becomes "" with no fallback.
                if (neighbourhoodParts != null) {
                    // read deal.professional.neighbourhood.split(",")[0]
                    neighbourhoodFirst = getFromArray(neighbourhoodParts, 0);
                }

                // read deal.professional.neighbourhood.split(",")[0] != null
                neighbourhoodFirstNotNull = neighbourhoodFirst != null;
                // Bit 0x10 marks that the country name is needed as the fallback location, and
                // 0x20 marks that it is not.
                if((dirtyFlags & 0x3L) != 0) {
                    if(neighbourhoodFirstNotNull) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
        }
        // The country object is read only when the neighbourhood gave no first part, so countryObj
        // is never touched otherwise.
        if ((dirtyFlags & 0x10L) != 0) {

                if (professional != null) {
                    // read deal.professional.countryObj
                    professionalCountryObj = professional.countryObj;
                }
                if (professionalCountryObj != null) {
                    // read deal.professional.countryObj.name
                    professionalCountryName = professionalCountryObj.name;
                }
        }
        // 0x8000 comes from a price drop and 0x8 from a non-null isTopArtist. showMore is read
        // only when one of the two ternaries below will use notShowMore; otherwise notShowMore
        // stays false and is not used.
        if ((dirtyFlags & 0x8008L) != 0) {

                if (deal != null) {
                    // read deal.showMore
                    dealShowMore = deal.showMore;
                }

                // read !deal.showMore
                notShowMore = !dealShowMore;
        }
        // Each box shows only when its own condition holds and showMore is false. For example, a
        // price drop with showMore true still hides the save tag.
        if ((dirtyFlags & 0x3L) != 0) {

                // read deal.professional.isTopArtist != null ? !deal.showMore : false
                boolean showTopArtistBox = professionalIsTopArtistNotNull ? notShowMore : false;

                // read neighbourhood[0] != null ? neighbourhood[0] : deal.professional.countryObj.name
                artistLocationText = neighbourhoodFirstNotNull ? neighbourhoodFirst : professionalCountryName;

                // read (deal.originalPrice - deal.discountedPrice) > 0 ? !deal.showMore : false
                boolean showSaveTag = hasPriceDrop ? notShowMore : false;

                if((dirtyFlags & 0x3L) != 0) {
                    if(showTopArtistBox) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(showSaveTag) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }

                // GONE also removes the box from layout, so the hidden box takes no space in the
                // card.
                topArtistBoxVisibility = showTopArtistBox ? View.VISIBLE : View.GONE;
                saveTagContainerVisibility = showSaveTag ? View.VISIBLE : View.GONE;
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // All view writes happen in one block under the same 0x3 test, so a rebind updates
            // every text and visibility together.
            TextViewBindingAdapter.setText(this.artistLocation, artistLocationText);
            TextViewBindingAdapter.setText(this.artistUsername, professionalUsername);
            TextViewBindingAdapter.setText(this.dealTitle, dealTitleText);
            TextViewBindingAdapter.setText(this.discountedPrice, dealDiscountedPriceDisplay);
            TextViewBindingAdapter.setText(this.originalPrice, dealOriginalPriceDisplay);
            this.originalPrice.setVisibility(originalPriceVisibility);
            TextViewBindingAdapter.setText(this.savePrice, dealSavePrice);
            this.saveTagContainer.setVisibility(saveTagContainerVisibility);
            this.topArtistBox.setVisibility(topArtistBoxVisibility);
            TextViewBindingAdapter.setText(this.topArtistText, topArtistTextValue);
        }
    }

    @NonNull
    public static ItemNearbyDealsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component that DataBindingUtil holds.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemNearbyDealsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates item_nearby_deals into the given parent, or not, as
        // attachToRoot says, and returns this binding type for it.
        return (ItemNearbyDealsBinding)DataBindingUtil.<ItemNearbyDealsBinding>inflate(inflater, R.layout.item_nearby_deals, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemNearbyDealsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemNearbyDealsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no parent layout params are applied, then binds the root
        // through the tag check below.
        return bind(inflater.inflate(R.layout.item_nearby_deals, null, false), bindingComponent);
    }
    @NonNull
    public static ItemNearbyDealsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemNearbyDealsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root of item_nearby_deals carries this tag. Any other view, or one with no tag,
        // throws with the tag it actually has.
        if (!"layout/item_nearby_deals_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemNearbyDealsBinding(bindingComponent, view);
    }
}
