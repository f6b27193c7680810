/*
 * Holds references to the views of the frame_review_details layout and fills part of them from a
 * single Review. setReview stores the review, marks it dirty and asks for a rebind;
 * executeBindings later takes and clears the dirty flags under a lock and writes the
 * professional's username, title, price, date, content, a half-star rating and the reply
 * container's visibility in one pass. The views listed in sViewsWithIds are only exposed as fields
 * for callers to fill themselves. Every static inflate and bind path ends in bind, which checks
 * the root view's tag before building the binding.
 */
package com.priviro.services.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.RatingBarBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priviro.services.R;
import com.priviro.services.model.Review;

public class FrameReviewDetailsBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Maps each view id to its slot in the bindings array the constructor reads, e.g.
        // R.id.reply_text goes to slot 19, which becomes replyText; slots 0 to 7 are absent from
        // this map.
        sViewsWithIds.put(R.id.pro_image, 8);
        sViewsWithIds.put(R.id.view_profile_button, 9);
        sViewsWithIds.put(R.id.works_show_box, 10);
        sViewsWithIds.put(R.id.blurry_image, 11);
        sViewsWithIds.put(R.id.photo_container, 12);
        sViewsWithIds.put(R.id.artist_work_one, 13);
        sViewsWithIds.put(R.id.artist_work_two, 14);
        sViewsWithIds.put(R.id.artist_work_three, 15);
        sViewsWithIds.put(R.id.artist_work_four, 16);
        sViewsWithIds.put(R.id.line, 17);
        sViewsWithIds.put(R.id.artist_image, 18);
        sViewsWithIds.put(R.id.reply_text, 19);
    }
    // views
    @NonNull
    public final android.widget.ImageView artistImage;
    @NonNull
    public final android.widget.ImageView artistWorkFour;
    @NonNull
    public final android.widget.ImageView artistWorkOne;
    @NonNull
    public final android.widget.ImageView artistWorkThree;
    @NonNull
    public final android.widget.ImageView artistWorkTwo;
    @NonNull
    public final android.widget.ImageView blurryImage;
    @NonNull
    public final android.view.View line;
    @NonNull
    public final android.widget.LinearLayout llContainer;
    /**
     * The root ScrollView, slot 0; it is kept private.
     */
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    public final android.widget.LinearLayout photoContainer;
    @NonNull
    public final android.widget.ImageView proImage;
    @NonNull
    public final android.widget.TextView professionalName;
    @NonNull
    public final android.widget.TextView replyText;
    @NonNull
    public final android.widget.TextView reviewContent;
    @NonNull
    public final android.widget.TextView reviewDate;
    @NonNull
    public final android.widget.RatingBar reviewRating;
    @NonNull
    public final android.widget.TextView reviewServicePrice;
    @NonNull
    public final android.widget.TextView reviewTitle;
    @NonNull
    public final android.widget.Button viewProfileButton;
    @NonNull
    public final android.widget.FrameLayout worksShowBox;
    // variables
    @Nullable
    private Review mReview;

    public FrameReviewDetailsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The last argument is the number of observed local fields; there are none, which is why
        // onFieldChange has no cases.
        super(bindingComponent, root, 0);
        // 20 slots, indexes 0 to 19, matching the highest index in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds);
        this.artistImage = (android.widget.ImageView) bindings[18];
        this.artistWorkFour = (android.widget.ImageView) bindings[16];
        this.artistWorkOne = (android.widget.ImageView) bindings[13];
        this.artistWorkThree = (android.widget.ImageView) bindings[15];
        this.artistWorkTwo = (android.widget.ImageView) bindings[14];
        this.blurryImage = (android.widget.ImageView) bindings[11];
        this.line = (android.view.View) bindings[17];
        this.llContainer = (android.widget.LinearLayout) bindings[7];
        // Only the views in slots 0 to 7, the ones the bindings write to, have their tags cleared;
        // the views found by id keep theirs.
        this.llContainer.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.photoContainer = (android.widget.LinearLayout) bindings[12];
        this.proImage = (android.widget.ImageView) bindings[8];
        this.professionalName = (android.widget.TextView) bindings[1];
        this.professionalName.setTag(null);
        this.replyText = (android.widget.TextView) bindings[19];
        this.reviewContent = (android.widget.TextView) bindings[6];
        this.reviewContent.setTag(null);
        this.reviewDate = (android.widget.TextView) bindings[5];
        this.reviewDate.setTag(null);
        this.reviewRating = (android.widget.RatingBar) bindings[4];
        this.reviewRating.setTag(null);
        this.reviewServicePrice = (android.widget.TextView) bindings[3];
        this.reviewServicePrice.setTag(null);
        this.reviewTitle = (android.widget.TextView) bindings[2];
        this.reviewTitle.setTag(null);
        this.viewProfileButton = (android.widget.Button) bindings[9];
        this.worksShowBox = (android.widget.FrameLayout) bindings[10];
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // Queues the first full bind right after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of OR-ing: a pending 0x1 is replaced by 0x2, which still matches
                // the 0x3 mask in executeBindings, so everything is rebound either way.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set flag means a bind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 11 is the only variable id this binding accepts; any other id returns false so the
        // caller knows the variable is not part of this layout.
        if (11 == variableId) {
            setReview((Review) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setReview(@Nullable Review Review) {
        this.mReview = Review;
        synchronized(this) {
            // The flag is set under the same lock executeBindings uses to take and clear the
            // flags.
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners on this binding that property 11, the review, changed.
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Nullable
    public Review getReview() {
        return mReview;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no field change ever triggers a rebind.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags together means a setReview arriving during this pass
            // sets a fresh flag for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.priviro.services.model.Review review = mReview;
        com.priviro.services.model.Professional reviewProfessional = null;
        java.lang.String reviewProfessionalUsername = null;
        java.lang.String reviewGetReviewTitleReview = null;
        java.lang.String reviewGetServicePriceReview = null;
        float reviewRatingOverall = 0f;
        java.lang.String reviewGetFormattedDateReview = null;
        java.lang.String reviewGetReviewContentReview = null;
        java.lang.String reviewProfessionalReply = null;
        boolean reviewProfessionalReplyJavaLangObjectNull = false;
        int reviewProfessionalReplyJavaLangObjectNullViewGONEViewVISIBLE = 0;

        // 0x3 covers both a new review and a full invalidate.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null review every value keeps its default: null texts, a 0 rating, and a
                // null reply, which hides the reply container.
                if (review != null) {
                    // read review.professional
                    reviewProfessional = review.professional;
                    // read review.getReviewTitle(review)
                    reviewGetReviewTitleReview = review.getReviewTitle(review);
                    // read review.getServicePrice(review)
                    reviewGetServicePriceReview = review.getServicePrice(review);
                    // read review.ratingOverall
                    reviewRatingOverall = review.ratingOverall;
                    // read review.getFormattedDate(review)
                    reviewGetFormattedDateReview = review.getFormattedDate(review);
                    // read review.getReviewContent(review)
                    reviewGetReviewContentReview = review.getReviewContent(review);
                    // read review.professionalReply
                    reviewProfessionalReply = review.professionalReply;
                }


                // read review.professionalReply == null
                reviewProfessionalReplyJavaLangObjectNull = (reviewProfessionalReply) == (null);
            if((dirtyFlags & 0x3L) != 0) {
                if(reviewProfessionalReplyJavaLangObjectNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // A review without a professional shows no username.
                if (reviewProfessional != null) {
                    // read review.professional.username
                    reviewProfessionalUsername = reviewProfessional.username;
                }


                // read review.professionalReply == null ? View.GONE : View.VISIBLE
                reviewProfessionalReplyJavaLangObjectNullViewGONEViewVISIBLE = ((reviewProfessionalReplyJavaLangObjectNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            this.llContainer.setVisibility(reviewProfessionalReplyJavaLangObjectNullViewGONEViewVISIBLE);
            // Example for the rating below: ratingOverall 87 gives 87 / 20 = 4.35, doubled 8.7,
            // floored 8, halved 4.0 stars; 90 gives exactly 4.5.
            TextViewBindingAdapter.setText(this.professionalName, reviewProfessionalUsername);
            TextViewBindingAdapter.setText(this.reviewContent, reviewGetReviewContentReview);
            TextViewBindingAdapter.setText(this.reviewDate, reviewGetFormattedDateReview);
            // the 0-100 score as 0-5 stars, in half stars
            RatingBarBindingAdapter.setRating(this.reviewRating, (float) (Math.floor(reviewRatingOverall / 20f * 2) / 2));
            TextViewBindingAdapter.setText(this.reviewServicePrice, reviewGetServicePriceReview);
            TextViewBindingAdapter.setText(this.reviewTitle, reviewGetReviewTitleReview);
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): review
        flag 1 (0x2L): null
        flag 2 (0x4L): review.professionalReply == null ? View.GONE : View.VISIBLE
        flag 3 (0x8L): review.professionalReply == null ? View.GONE : View.VISIBLE
    flag mapping end*/
    //end

    @NonNull
    public static FrameReviewDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FrameReviewDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Lets the parent supply layout params and optionally attaches the root to it.
        return  (FrameReviewDetailsBinding)
        DataBindingUtil.<FrameReviewDetailsBinding>inflate(  inflater, com.priviro.services.R.layout.frame_review_details, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FrameReviewDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FrameReviewDetailsBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached, then passed through bind for the tag check.
        return bind( inflater.inflate(com.priviro.services.R.layout.frame_review_details,  null, false), bindingComponent);
    }

    @NonNull
    public static FrameReviewDetailsBinding bind(@NonNull View view) {
        return ( (FrameReviewDetailsBinding) bind( view, DataBindingUtil.getDefaultComponent()));
    }

    @NonNull
    public static FrameReviewDetailsBinding bind(@NonNull View view,  @Nullable DataBindingComponent bindingComponent) {
        // check tag
        Object tag = view.getTag();
        // Only the root view of this layout carries this tag; any other view makes binding fail
        // with a RuntimeException.
        if (!"layout/frame_review_details_0".equals(tag)) {
            throw( new RuntimeException( "view tag isn't correct on view:" + tag ));
        }

        return ( new FrameReviewDetailsBinding(bindingComponent, view));
    }

}
