/*
 * Binds one Professional to a search-result card showing its username, menu text, a rating scaled
 * to one decimal, a location line, a badge box and an award box. setProfessional and invalidateAll
 * record bits in mDirtyFlags and request a rebind. executeBindings later takes and clears those
 * bits under the object lock, derives every display value from the professional held at that
 * moment, and pushes the values into the views. Instances come from the static inflate methods,
 * which all end in bind, or from the constructor, which locates the views in an inflated tree and
 * schedules a first full binding.
 */
package com.priviro.services.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.priviro.services.R;
import com.priviro.services.model.Professional;

public class ItemSearchShopsBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 8 to 14 of the bindings array, for views that are found by id rather
     * than by a binding tag.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rl_search_professional, 8);
        sViewsWithIds.put(R.id.image, 9);
        sViewsWithIds.put(R.id.ll_search_professional_rating, 10);
        sViewsWithIds.put(R.id.rating_icon, 11);
        sViewsWithIds.put(R.id.like_icon, 12);
        sViewsWithIds.put(R.id.priviro_award_text, 13);
        sViewsWithIds.put(R.id.ll_search_professional_details, 14);
    }
    // views
    @NonNull
    public final android.widget.ImageView image;
    @NonNull
    public final android.widget.ImageView likeIcon;
    @NonNull
    public final org.apmem.tools.layouts.FlowLayout llSearchProfessionalDetails;
    @NonNull
    public final android.widget.LinearLayout llSearchProfessionalRating;
    /**
     * Root card of the layout, slot 0; it is only located and has its tag cleared, and no value is
     * ever bound to it.
     */
    @NonNull
    private final android.support.v7.widget.CardView mboundView0;
    @NonNull
    public final com.priviro.services.view.FontText professionalName;
    @NonNull
    public final com.priviro.services.view.FontText professionalServices;
    @NonNull
    public final android.widget.ImageView ratingIcon;
    @NonNull
    public final com.priviro.services.view.FontText ratingValue;
    @NonNull
    public final android.widget.RelativeLayout rlSearchProfessional;
    @NonNull
    public final com.priviro.services.view.FontText textvSearchProfessionalLocation;
    @NonNull
    public final android.widget.LinearLayout topArtistBox;
    @NonNull
    public final com.priviro.services.view.FontText topArtistText;
    @NonNull
    public final android.widget.LinearLayout priviroAwardBox;
    @NonNull
    public final com.priviro.services.view.FontText priviroAwardText;
    // variables
    @Nullable
    private Professional mProfessional;

    /**
     * mapBindings walks the root and fills a 15-slot array: slots 0 to 7 come from binding tags
     * and slots 8 to 14 from sViewsWithIds. Each tagged view then has its tag cleared with
     * setTag(null). setRootTag registers this binding on the root view. invalidateAll runs last,
     * so the first pass refreshes every bound view even before a professional is set.
     */
    public ItemSearchShopsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.image = (android.widget.ImageView) bindings[9];
        this.likeIcon = (android.widget.ImageView) bindings[12];
        this.llSearchProfessionalDetails = (org.apmem.tools.layouts.FlowLayout) bindings[14];
        this.llSearchProfessionalRating = (android.widget.LinearLayout) bindings[10];
        this.mboundView0 = (android.support.v7.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.professionalName = (com.priviro.services.view.FontText) bindings[2];
        this.professionalName.setTag(null);
        this.professionalServices = (com.priviro.services.view.FontText) bindings[7];
        this.professionalServices.setTag(null);
        this.ratingIcon = (android.widget.ImageView) bindings[11];
        this.ratingValue = (com.priviro.services.view.FontText) bindings[1];
        this.ratingValue.setTag(null);
        this.rlSearchProfessional = (android.widget.RelativeLayout) bindings[8];
        this.textvSearchProfessionalLocation = (com.priviro.services.view.FontText) bindings[6];
        this.textvSearchProfessionalLocation.setTag(null);
        this.topArtistBox = (android.widget.LinearLayout) bindings[3];
        this.topArtistBox.setTag(null);
        this.topArtistText = (com.priviro.services.view.FontText) bindings[4];
        this.topArtistText.setTag(null);
        this.priviroAwardBox = (android.widget.LinearLayout) bindings[5];
        this.priviroAwardBox.setTag(null);
        this.priviroAwardText = (com.priviro.services.view.FontText) bindings[13];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces all pending bits with 0x2 rather than adding to them. Because executeBindings tests
     * the mask 0x3, this one bit is enough to recompute and rewrite every bound view.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Returns true from any setter or invalidateAll call until the next executeBindings clears the
     * flags.
     */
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
     * Only variable id 10 is accepted, and its value is cast to Professional, so a value of
     * another type throws ClassCastException. Any other id returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (10 == variableId) {
            setProfessional((Professional) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Null is allowed. Bit 0x1 is enough to trigger a full recompute in executeBindings, because
     * every view depends on this one variable.
     */
    public void setProfessional(@Nullable Professional Professional) {
        this.mProfessional = Professional;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Nullable
    public Professional getProfessional() {
        return mProfessional;
    }

    /**
     * No observable fields are registered (the super constructor receives 0), so this returns
     * false for every id and never marks anything dirty.
     */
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
        // The flags are copied and zeroed under the lock. A setter that runs during this pass then
        // sets fresh bits and schedules another pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int professionalPriviroAwardWinnerViewVISIBLEViewGONE = 0;
        boolean professionalIsTopArtistNull = false;
        com.priviro.services.model.Country professionalCountryObj = null;
        java.lang.String stringFormat1fProfessionalRatingOverallStats20 = null;
        java.lang.String professionalLocationTypeEquals1TopShopTopArtist = null;
        com.priviro.services.model.Professional professional = mProfessional;
        java.lang.String professionalCountryObjName = null;
        java.lang.String professionalNeighbourhood = null;
        int professionalIsTopArtistNullViewGONEViewVISIBLE = 0;
        double professionalRatingOverallStats = 0;
        java.lang.String professionalMenusDisplay = null;
        boolean professionalPriviroAwardWinner = false;
        boolean professionalLocationTypeEquals1 = false;
        java.lang.String professionalIsTopArtist = null;
        java.lang.String[] professionalNeighbourhoodSplit = null;
        java.lang.String professionalNeighbourhoodSplit0 = null;
        boolean professionalNeighbourhoodSplit0Null = false;
        java.lang.String professionalNeighbourhoodSplit0NullProfessionalCountryObjNameProfessionalNeighbourhoodSplit0 = null;
        java.lang.String professionalUsername = null;
        java.lang.String professionalLocationType = null;

        // Runs on bit 0x1 or 0x2. With a null professional every local keeps its default: the
        // rating shows "0.0", the label is top_artist, both boxes are GONE and the name, services
        // and location texts are null.
        if ((dirtyFlags & 0x3L) != 0) {



                // Each field is read once into a local, so all views are filled from one
                // consistent snapshot of the professional.
                if (professional != null) {
                    // read professional.isTopArtist
                    professionalIsTopArtist = professional.isTopArtist;
                    // read professional.priviroAwardWinner
                    professionalPriviroAwardWinner = professional.priviroAwardWinner;
                    // read professional.neighbourhood
                    professionalNeighbourhood = professional.neighbourhood;
                    // read professional.username
                    professionalUsername = professional.username;
                    // read professional.locationType
                    professionalLocationType = professional.locationType;
                    // read professional.getMenusDisplay()
                    professionalMenusDisplay = professional.getMenusDisplay();
                    // read professional.ratingOverallStats
                    professionalRatingOverallStats = professional.ratingOverallStats;
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(professionalPriviroAwardWinner) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


                // read professional.isTopArtist == null
                professionalIsTopArtistNull = (professionalIsTopArtist) == (null);


                // read professional.priviroAwardWinner ? View.VISIBLE : View.GONE
                professionalPriviroAwardWinnerViewVISIBLEViewGONE = ((professionalPriviroAwardWinner) ? (android.view.View.VISIBLE) : (android.view.View.GONE));


                // read professional.ratingOverallStats / 20d
                double professionalRatingOverallStats20 = (professionalRatingOverallStats) / (20d);
            if((dirtyFlags & 0x3L) != 0) {
                if(professionalIsTopArtistNull) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }


                // Left null when the neighbourhood is null, which later makes the first part null
                // and selects the country name instead.
                if (professionalNeighbourhood != null) {
                    // read professional.neighbourhood.split(",")
                    professionalNeighbourhoodSplit = professionalNeighbourhood.split(",");
                }


                // A null locationType, or any value other than "1", leaves this false and yields
                // the top_artist label.
                if (professionalLocationType != null) {
                    // read professional.locationType.equals("1")
                    professionalLocationTypeEquals1 = (professionalLocationType).equals(("1"));
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(professionalLocationTypeEquals1) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read professional.isTopArtist == null ? View.GONE : View.VISIBLE
                professionalIsTopArtistNullViewGONEViewVISIBLE = ((professionalIsTopArtistNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read String.format("%.1f", professional.ratingOverallStats / 20d)
                stringFormat1fProfessionalRatingOverallStats20 = java.lang.String.format("%.1f", professionalRatingOverallStats20);
                // read professional.locationType.equals("1") ? @string/top_shop : @string/top_artist
                professionalLocationTypeEquals1TopShopTopArtist = ((professionalLocationTypeEquals1) ? (topArtistText.getResources().getString(R.string.top_shop)) : (topArtistText.getResources().getString(R.string.top_artist)));
                // For a neighbourhood of "Downtown, Springfield", the split gives ["Downtown", "
                // Springfield"] and element 0 is "Downtown".
                if (professionalNeighbourhoodSplit != null) {
                    // read professional.neighbourhood.split(",")[0]
                    professionalNeighbourhoodSplit0 = getFromArray(professionalNeighbourhoodSplit, 0);
                }


                // read professional.neighbourhood.split(",")[0] == null
                professionalNeighbourhoodSplit0Null = (professionalNeighbourhoodSplit0) == (null);
            // Bit 0x10 marks that no first neighbourhood part exists. The block below checks it,
            // so the country object is read only in that case.
            if((dirtyFlags & 0x3L) != 0) {
                if(professionalNeighbourhoodSplit0Null) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
        }
        // the country name is only needed when the neighbourhood has no first part
        if ((dirtyFlags & 0x10L) != 0) {

                // The professional is checked again because bit 0x10 is also set when no
                // professional is bound. A null countryObj leaves the name null, and the location
                // text is then cleared.
                if (professional != null) {
                    // read professional.countryObj
                    professionalCountryObj = professional.countryObj;
                }
                if (professionalCountryObj != null) {
                    // read professional.countryObj.name
                    professionalCountryObjName = professionalCountryObj.name;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

                // read professional.neighbourhood.split(",")[0] == null ? professional.countryObj.name : professional.neighbourhood.split(",")[0]
                professionalNeighbourhoodSplit0NullProfessionalCountryObjNameProfessionalNeighbourhoodSplit0 = ((professionalNeighbourhoodSplit0Null) ? (professionalCountryObjName) : (professionalNeighbourhoodSplit0));
        }
        // Every bound view is written on either dirty bit, including those whose values did not
        // change.
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.professionalName, professionalUsername);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.professionalServices, professionalMenusDisplay);
            // The score is divided by 20 and shown with one decimal in the default locale, for
            // example 90 becomes "4.5" and 100 becomes "5.0".
            android.databinding.adapters.TextViewBindingAdapter.setText(this.ratingValue, stringFormat1fProfessionalRatingOverallStats20);
            // Shows the first comma-separated neighbourhood part, or the country name when that
            // part is null.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textvSearchProfessionalLocation, professionalNeighbourhoodSplit0NullProfessionalCountryObjNameProfessionalNeighbourhoodSplit0);
            // Depends only on whether isTopArtist is non-null, so any non-null string, whatever
            // its content, shows the box.
            this.topArtistBox.setVisibility(professionalIsTopArtistNullViewGONEViewVISIBLE);
            // Reads the string through the label's own resources: top_shop when locationType is
            // "1", top_artist otherwise.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.topArtistText, professionalLocationTypeEquals1TopShopTopArtist);
            // Visible only when priviroAwardWinner is true, GONE otherwise.
            this.priviroAwardBox.setVisibility(professionalPriviroAwardWinnerViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Uses the default binding component from DataBindingUtil.
     */
    @NonNull
    public static ItemSearchShopsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemSearchShopsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ItemSearchShopsBinding>inflate(inflater, R.layout.item_search_shops, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemSearchShopsBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemSearchShopsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and unattached, then goes through bind, so the root's tag is
        // checked.
        return bind(inflater.inflate(R.layout.item_search_shops, null, false), bindingComponent);
    }
    @NonNull
    public static ItemSearchShopsBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemSearchShopsBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; a view from any other layout makes bind throw
        // instead of casting views into the wrong slots.
        if (!"layout/item_search_shops_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemSearchShopsBinding(bindingComponent, view);
    }
}
