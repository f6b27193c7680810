/*
 * Binds a SearchItemServices record and its Professional onto the views of the
 * frame_service_detail layout: title, description, price, duration, review count, rating,
 * neighbourhood and badge visibility. The static bind and inflate factories create an instance,
 * and the constructor takes each view from the array returned by mapBindings. setService, or
 * setVariable with id 12, stores the service, sets a dirty bit and requests a rebind;
 * invalidateAll does the same with a different bit. executeBindings reads and clears the dirty
 * bits under the object's lock, works out every display value from the stored service in one pass
 * and writes them to the views. Bits 1 and 2 start that work, and higher bits record which branch
 * each condition took.
 */
package com.priviro.services.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.RatingBarBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.priviro.services.R;
import com.priviro.services.model.Country;
import com.priviro.services.model.Professional;
import com.priviro.services.model.SearchItemServices;
import com.priviro.services.view.FontButton;
import com.priviro.services.view.FontText;

public class FrameServiceDetailBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 15–18 of the mapBindings array, so these four views are located by id
     * rather than by a binding tag.
     */
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    public final FontText artistProfileLink;
    @NonNull
    public final FontButton bookNowButton;
    @NonNull
    public final FontText desc;
    @NonNull
    public final FontText duration;
    @NonNull
    public final FontText housecall;
    @NonNull
    public final LinearLayout infoContainer;
    /**
     * Bit 1 means the service changed and bit 2 means a full invalidate. executeBindings sets bits
     * 4 to 8192 in its local copy as branch markers, and of those only bit 4 changes what it
     * computes.
     */
    private long mDirtyFlags;
    @NonNull
    private final CoordinatorLayout mboundView0;
    /**
     * May stay null; executeBindings then falls back to zero, false and null values for every
     * field.
     */
    @Nullable
    private SearchItemServices mService;
    @NonNull
    public final FontText price;
    @NonNull
    public final ImageView proImage;
    @NonNull
    public final FontText professionalName;
    @NonNull
    public final FontText professionalNeighbourhood;
    @NonNull
    public final RatingBar rbProProfile;
    @NonNull
    public final FontText reviewCount;
    @NonNull
    public final ImageView serviceImage;
    @NonNull
    public final FontText title;
    @NonNull
    public final LinearLayout topArtistBox;
    @NonNull
    public final FontText topArtistText;
    @NonNull
    public final LinearLayout priviroAwardBox;
    @NonNull
    public final FontText priviroAwardText;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pro_image, 15);
        sViewsWithIds.put(R.id.info_container, 16);
        sViewsWithIds.put(R.id.priviro_award_text, 17);
        sViewsWithIds.put(R.id.service_image, 18);
    }

    @NonNull
    public static FrameServiceDetailBinding bind(@NonNull View view) {
        // Uses the process-wide default component, which may be null when none was registered.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FrameServiceDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // Only the root of this layout carries this tag, so binding any other view fails fast with
        // the actual tag in the message.
        if ("layout/frame_service_detail_0".equals(view.getTag())) {
            return new FrameServiceDetailBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @NonNull
    public static FrameServiceDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FrameServiceDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent component) {
        // Inflates with no parent and without attaching, then goes through bind so the root tag
        // check still applies.
        return bind(inflater.inflate(R.layout.frame_service_detail, null, false), component);
    }

    @NonNull
    public static FrameServiceDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FrameServiceDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        // Lets DataBindingUtil inflate the layout, optionally into root, and casts the result,
        // which relies on the layout id mapping to this class.
        return (FrameServiceDetailBinding) DataBindingUtil.inflate(inflater, R.layout.frame_service_detail, root, attachToRoot, component);
    }

    public FrameServiceDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 is the number of observed local fields, which is why onFieldChange never has
        // anything to handle.
        super(bindingComponent, root, 0);
        // Marks every bit dirty while the views are mapped; invalidateAll at the end of the
        // constructor replaces this with just bit 2.
        this.mDirtyFlags = -1;
        // 19 slots hold the root at 0, tagged views at 1–14 and the id-mapped views at 15–18.
        Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        this.artistProfileLink = (FontText) bindings[13];
        // Clears the binding tag so it no longer marks the view once it has been captured; the
        // id-mapped views at slots 15–18 are left untouched.
        this.artistProfileLink.setTag(null);
        this.bookNowButton = (FontButton) bindings[14];
        this.bookNowButton.setTag(null);
        this.desc = (FontText) bindings[11];
        this.desc.setTag(null);
        this.duration = (FontText) bindings[12];
        this.duration.setTag(null);
        this.housecall = (FontText) bindings[3];
        this.housecall.setTag(null);
        this.infoContainer = (LinearLayout) bindings[16];
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.price = (FontText) bindings[10];
        this.price.setTag(null);
        this.proImage = (ImageView) bindings[15];
        this.professionalName = (FontText) bindings[1];
        this.professionalName.setTag(null);
        this.professionalNeighbourhood = (FontText) bindings[2];
        this.professionalNeighbourhood.setTag(null);
        this.rbProProfile = (RatingBar) bindings[4];
        this.rbProProfile.setTag(null);
        this.reviewCount = (FontText) bindings[5];
        this.reviewCount.setTag(null);
        this.serviceImage = (ImageView) bindings[18];
        this.title = (FontText) bindings[9];
        this.title.setTag(null);
        this.topArtistBox = (LinearLayout) bindings[6];
        this.topArtistBox.setTag(null);
        this.topArtistText = (FontText) bindings[7];
        this.topArtistText.setTag(null);
        this.priviroAwardBox = (LinearLayout) bindings[8];
        this.priviroAwardBox.setTag(null);
        this.priviroAwardText = (FontText) bindings[17];
        // Records this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // Schedules the first executeBindings so the views are filled even before any service is
        // set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, dropping any pending service bit; bit 2 alone still
            // passes the mask-3 check in executeBindings, so nothing is lost.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the constructor's transient value, counts as pending work.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 12 is the generated id for the service variable and matches the id passed to
        // notifyPropertyChanged in setService; every other id is reported as not handled by
        // returning false.
        if (12 == variableId) {
            setService((SearchItemServices) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setService(@Nullable SearchItemServices Service) {
        this.mService = Service;
        synchronized (this) {
            // The OR keeps any bit 2 already pending from invalidateAll.
            this.mDirtyFlags |= 1;
        }
        // Tells listeners on this binding that property 12 changed, then requests a rebind so
        // executeBindings runs later rather than now.
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Nullable
    public SearchItemServices getService() {
        return this.mService;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever needs a rebind.
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        String durationString = null;
        String reviewCountText = null;
        int mServiceDuration = 0;
        Professional mServiceProfessional = null;
        String mServiceProfessionalNeighbourhood = null;
        double mServiceProfessionalRatingOverallStats = 0.0d;
        String mServicePriceDisplay = null;
        boolean mServiceProfessionalHouseCall = false;
        String priceText = null;
        String mProfessionalNeighbourhood = null;
        String mServiceTitle = null;
        String mProfessionalLocationType = null;
        boolean mProfessionalIsShop = false;
        String mServiceDescription = null;
        String mProfessionalUsername = null;
        String mProfessionalHousecall_surcharge_display = null;
        String houseCallText = null;
        String artistProfileLinkText = null;
        float ratingProfessional = 0.0f;
        Country mServiceProfessionalCountryObj = null;
        int mProfessionalReviewCount = 0;
        boolean mServiceProfessionalPriviroAwardWinner = false;
        String locationName = null;
        String[] neighbourhoodSplit = null;
        String mNeighbourhoodZero = null;
        boolean mNeighbourhoodZeroNotNull = false;
        String topArtistText = null;
        int mProfessionalUsernameIntegerVISIBLEIntegerGONE = 0;
        int topArtistVisibility = 0;
        int priviroAwardVisibility = 0;
        int houseCallVisibility = 0;
        String mProfessionalIsTopArtist = null;
        // Copies and clears the flags atomically, so a setService arriving during the pass sets
        // bit 1 again and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        SearchItemServices service = this.mService;
        // Bits 1 and 2 both lead to the same full recompute; nothing in this class binds only part
        // of the layout.
        if ((dirtyFlags & 3) != 0) {
            if (service != null) {
                mServiceDuration = service.getDuration();
                mServiceProfessional = service.getProfessional();
                mServicePriceDisplay = service.getPriceDisplay();
                mServiceTitle = service.getTitle();
                mServiceDescription = service.getDescription();
            }
            // Formatting still runs when the service is null, so the duration string is built with
            // 0 and the book button text with a null price.
            String durationStringFormat = this.duration.getResources().getString(R.string.service_detail_duration);
            Object[] formatArgs = new Object[1];
            formatArgs[0] = Integer.valueOf(mServiceDuration);
            durationString = String.format(durationStringFormat, formatArgs);
            String priceTextFormat = this.bookNowButton.getResources().getString(R.string.service_detail_book_button_text);
            formatArgs = new Object[1];
            formatArgs[0] = mServicePriceDisplay;
            priceText = String.format(priceTextFormat, formatArgs);
            // A missing professional leaves its values at defaults: zero reviews, no badges, no
            // house call, rating 0 and a null username.
            if (mServiceProfessional != null) {
                mProfessionalLocationType = mServiceProfessional.locationType;
                mProfessionalReviewCount = mServiceProfessional.reviewCount;
                mProfessionalUsername = mServiceProfessional.username;
                mProfessionalIsTopArtist = mServiceProfessional.isTopArtist;
                mServiceProfessionalPriviroAwardWinner = mServiceProfessional.priviroAwardWinner;
                mServiceProfessionalNeighbourhood = mServiceProfessional.neighbourhood;
                mServiceProfessionalHouseCall = mServiceProfessional.houseCall;
                mServiceProfessionalRatingOverallStats = mServiceProfessional.ratingOverallStats;
                mProfessionalHousecall_surcharge_display = mServiceProfessional.housecall_surcharge_display;
            }
            if (mProfessionalLocationType != null) {
                // Only the exact string "1" counts as a shop; null or any other value shows the
                // top-artist wording instead.
                mProfessionalIsShop = mProfessionalLocationType.equals("1");
            }
            if ((dirtyFlags & 3) != 0) {
                if (mProfessionalIsShop) {
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (mServiceProfessionalPriviroAwardWinner) {
                    dirtyFlags |= 512;
                } else {
                    dirtyFlags |= 256;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (mServiceProfessionalHouseCall) {
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }
            String reviewCountString = this.reviewCount.getResources().getString(R.string.service_detail_review_count);
            formatArgs = new Object[1];
            formatArgs[0] = Integer.valueOf(mProfessionalReviewCount);
            reviewCountText = String.format(reviewCountString, formatArgs);
            boolean usernameNotNull = mProfessionalUsername != null;
            String artistProfileLinkFormat = this.artistProfileLink.getResources().getString(R.string.service_details_artist_profile_link_text);
            formatArgs = new Object[1];
            formatArgs[0] = mProfessionalUsername;
            artistProfileLinkText = String.format(artistProfileLinkFormat, formatArgs);
            boolean isTopArtistNotNull = mProfessionalIsTopArtist != null;
            // 0 and 8 are View.VISIBLE and View.GONE; the award box and the house-call line are
            // shown only when their booleans are true.
            priviroAwardVisibility = mServiceProfessionalPriviroAwardWinner ? 0 : 8;
            houseCallVisibility = mServiceProfessionalHouseCall ? 0 : 8;
            // Rating bar value is the overall stats divided by 20
            double overallPercentage = mServiceProfessionalRatingOverallStats / 20.0d;
            String professionalHouseCallFormat = this.housecall.getResources().getString(R.string.service_detail_pro_housecall);
            formatArgs = new Object[1];
            formatArgs[0] = mProfessionalHousecall_surcharge_display;
            houseCallText = String.format(professionalHouseCallFormat, formatArgs);
            if ((dirtyFlags & 3) != 0) {
                if (usernameNotNull) {
                    dirtyFlags |= 8192;
                } else {
                    dirtyFlags |= 4096;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (isTopArtistNotNull) {
                    dirtyFlags |= 2048;
                } else {
                    dirtyFlags |= 1024;
                }
            }
            // Only the text before the first comma is shown, e.g. "Downtown, Toronto" displays as
            // "Downtown".
            if (mServiceProfessionalNeighbourhood != null) {
                neighbourhoodSplit = mServiceProfessionalNeighbourhood.split(",");
            }
            if (mProfessionalIsShop) {
                topArtistText = this.topArtistText.getResources().getString(R.string.top_shop);
            } else {
                topArtistText = this.topArtistText.getResources().getString(R.string.top_artist);
            }
            mProfessionalUsernameIntegerVISIBLEIntegerGONE = usernameNotNull ? 0 : 8;
            // The top-artist box is shown whenever isTopArtist is non-null, whatever string it
            // holds.
            topArtistVisibility = isTopArtistNotNull ? 0 : 8;
            double ratingOverall = 2.0d * overallPercentage;
            // getFromArray is the base-class array accessor; a null neighbourhood leaves the first
            // part null and leads to the country fallback below.
            mNeighbourhoodZero = neighbourhoodSplit != null ? getFromArray(neighbourhoodSplit, 0) : null;
            ratingProfessional = (float) ratingOverall;
            mNeighbourhoodZeroNotNull = mNeighbourhoodZero != null;
            // Bit 4 is the one marker read later: it asks for the country name when there is no
            // neighbourhood part.
            if ((dirtyFlags & 3) != 0) {
                if (mNeighbourhoodZeroNotNull) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }
            // Doubling and halving cancel out, so the rating is overallStats / 20; for example, 90
            // gives 4.5 and then 9.0 before ending at 4.5.
            ratingProfessional /= 2.0f;
        }
        // The country is read only in the fallback case; a null professional or country leaves
        // locationName null and the neighbourhood view empty.
        if ((dirtyFlags & 4) != 0) {
            if (mServiceProfessional != null) {
                mServiceProfessionalCountryObj = mServiceProfessional.countryObj;
            }
            if (mServiceProfessionalCountryObj != null) {
                locationName = mServiceProfessionalCountryObj.name;
            }
        }
        // Prefers the neighbourhood's first part and uses the country name only when that part is
        // null.
        if ((dirtyFlags & 3) != 0) {
            if (mNeighbourhoodZeroNotNull) {
                mProfessionalNeighbourhood = mNeighbourhoodZero;
            } else {
                mProfessionalNeighbourhood = locationName;
            }
        }
        // Every view is written on each pass, including the ones whose values did not change, and
        // null texts go to the adapter as they are. The award text view is not written here.
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.artistProfileLink, artistProfileLinkText);
            this.artistProfileLink.setVisibility(mProfessionalUsernameIntegerVISIBLEIntegerGONE);
            TextViewBindingAdapter.setText(this.bookNowButton, priceText);
            TextViewBindingAdapter.setText(this.desc, mServiceDescription);
            TextViewBindingAdapter.setText(this.duration, durationString);
            TextViewBindingAdapter.setText(this.housecall, houseCallText);
            this.housecall.setVisibility(houseCallVisibility);
            TextViewBindingAdapter.setText(this.price, mServicePriceDisplay);
            TextViewBindingAdapter.setText(this.professionalName, mProfessionalUsername);
            TextViewBindingAdapter.setText(this.professionalNeighbourhood, mProfessionalNeighbourhood);
            RatingBarBindingAdapter.setRating(this.rbProProfile, ratingProfessional);
            TextViewBindingAdapter.setText(this.reviewCount, reviewCountText);
            TextViewBindingAdapter.setText(this.title, mServiceTitle);
            this.topArtistBox.setVisibility(topArtistVisibility);
            TextViewBindingAdapter.setText(this.topArtistText, topArtistText);
            this.priviroAwardBox.setVisibility(priviroAwardVisibility);
        }
    }
}
