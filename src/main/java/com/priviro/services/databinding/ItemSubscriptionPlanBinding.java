/*
 * Binds one AvailableProfessionalPlans object to a subscription plan card, filling FontText views
 * with its title, description, price text and a bracketed savings line. Callers get an instance
 * from inflate or bind; bind checks the root tag, and the constructor then finds the views and
 * marks the binding dirty. setPlan stores the plan, sets a dirty bit and requests a rebind.
 * executeBindings later reads and clears mDirtyFlags under the object lock and copies the plan's
 * fields into the views. The bits in mDirtyFlags are the only state shared between the setter and
 * the binding pass.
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
import com.priviro.services.model.AvailableProfessionalPlans;

public class ItemSubscriptionPlanBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that show no bound value to fixed slots 5 to 8 of the array that
     * mapBindings returns, so the constructor can pick those views out by index.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.price_container, 5);
        sViewsWithIds.put(R.id.image, 6);
        sViewsWithIds.put(R.id.view_all_features_text, 7);
        sViewsWithIds.put(R.id.subscribe_btn, 8);
    }
    // views
    @NonNull
    public final com.priviro.services.view.FontText descText;
    @NonNull
    public final android.widget.ImageView image;
    @NonNull
    private final android.support.v7.widget.CardView rootCard;
    @NonNull
    private final com.priviro.services.view.FontText priceText;
    @NonNull
    public final com.priviro.services.view.FontText planTitle;
    @NonNull
    public final android.widget.LinearLayout priceContainer;
    @NonNull
    public final com.priviro.services.view.FontText savingsText;
    @NonNull
    public final com.priviro.services.view.FontButton subscribeBtn;
    @NonNull
    public final com.priviro.services.view.FontText viewAllFeaturesText;
    // variables
    @Nullable
    private AvailableProfessionalPlans mPlan;

    public ItemSubscriptionPlanBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fills a 9-slot array: slots 0 to 4 hold the root card and the four bound text views, and
        // slots 5 to 8 come from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.descText = (com.priviro.services.view.FontText) bindings[4];
        // Only views that show bound values have their tag cleared; image, priceContainer,
        // subscribeBtn and viewAllFeaturesText keep theirs.
        this.descText.setTag(null);
        this.image = (android.widget.ImageView) bindings[6];
        this.rootCard = (android.support.v7.widget.CardView) bindings[0];
        this.rootCard.setTag(null);
        this.priceText = (com.priviro.services.view.FontText) bindings[2];
        this.priceText.setTag(null);
        this.planTitle = (com.priviro.services.view.FontText) bindings[1];
        this.planTitle.setTag(null);
        this.priceContainer = (android.widget.LinearLayout) bindings[5];
        this.savingsText = (com.priviro.services.view.FontText) bindings[3];
        this.savingsText.setTag(null);
        this.subscribeBtn = (com.priviro.services.view.FontButton) bindings[8];
        this.viewAllFeaturesText = (com.priviro.services.view.FontText) bindings[7];
        // setRootTag links the root view to this binding, and invalidateAll schedules the first
        // pass, so the views are filled even before setPlan is called.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks a full refresh and lies inside the 0x3 mask that executeBindings
                // tests, so a pass runs even with no plan set.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit, 0x1 from setPlan or 0x2 from invalidateAll, means the views are
            // stale.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 8 is handled, which is the id setPlan passes to notifyPropertyChanged; any other
        // id returns false and leaves the binding untouched.
        if (8 == variableId) {
            setPlan((AvailableProfessionalPlans) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPlan(@Nullable AvailableProfessionalPlans Plan) {
        // The field is written before the dirty bit is set, so a pass that sees 0x1 also sees the
        // new plan; a null plan is accepted and clears all four texts.
        this.mPlan = Plan;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Nullable
    public AvailableProfessionalPlans getPlan() {
        return mPlan;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super constructor is given 0 observable fields, so no field change ever needs
        // handling here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock means a setPlan that runs during this pass
        // sets a fresh bit and causes another pass, so its update is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String savingDescriptionPlanSavingsText = null;
        java.lang.String planDescription = null;
        java.lang.String planTitle = null;
        java.lang.String descriptionStringValueOfAndShowSav = null;
        int showSavingsBeenShow_Show = 0;
        java.lang.String descriptionStrings = null;
        // Reading mPlan once into a local keeps a single plan for the whole pass.
        com.priviro.services.model.AvailableProfessionalPlans plan = mPlan;

        // Example: a savingDescription of "Save 20%" becomes "(Save 20%)" with visibility 0
        // (View.VISIBLE). A null savingDescription produces the string "(null)", but visibility 8
        // (View.GONE) keeps it hidden.
        if ((dirtyFlags & 0x3L) != 0) {
                // With a null plan, every string stays null, so the texts are cleared and the
                // savings line is hidden.
                if (plan != null) {
                    // read plan.savingDescription
                    savingDescriptionPlanSavingsText = plan.savingDescription;
                    // read plan.displayDescription
                    planDescription = plan.displayDescription;
                    // read plan.planTitle
                    planTitle = plan.planTitle;
                    // read plan.priceDisplay
                    descriptionStrings = plan.priceDisplay;
                }


                // read ("(") + (plan.savingDescription)
                descriptionStringValueOfAndShowSav = ("(") + (savingDescriptionPlanSavingsText);
                // read (("(") + (plan.savingDescription)) + (")")
                descriptionStringValueOfAndShowSav = (descriptionStringValueOfAndShowSav) + (")");
                // read plan.savingDescription != null
                showSavingsBeenShow_Show = ((savingDescriptionPlanSavingsText) != (null)) ? (0) : (8);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.descText, planDescription);
            TextViewBindingAdapter.setText(this.priceText, descriptionStrings);
            TextViewBindingAdapter.setText(this.planTitle, planTitle);
            TextViewBindingAdapter.setText(this.savingsText, descriptionStringValueOfAndShowSav);
            this.savingsText.setVisibility(showSavingsBeenShow_Show);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public static ItemSubscriptionPlanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemSubscriptionPlanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates item_subscription_plan for the given parent; when attachToRoot is false, the
        // parent only supplies layout params.
        return  (ItemSubscriptionPlanBinding)
        DataBindingUtil.<ItemSubscriptionPlanBinding>inflate(  inflater, com.priviro.services.R.layout.item_subscription_plan, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemSubscriptionPlanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemSubscriptionPlanBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind so the root tag is
        // still checked.
        return bind( inflater.inflate(com.priviro.services.R.layout.item_subscription_plan,  null, false), bindingComponent);
    }

    @NonNull
    public static ItemSubscriptionPlanBinding bind(@NonNull View view) {
        return ( (ItemSubscriptionPlanBinding) bind( view, DataBindingUtil.getDefaultComponent()));
    }

    @NonNull
    public static ItemSubscriptionPlanBinding bind(@NonNull View view,  @Nullable DataBindingComponent bindingComponent) {
        // check tag
        Object tag = view.getTag();
        // The root view's tag must equal this layout's marker string. Any other tag, including
        // null, throws RuntimeException instead of building a binding over the wrong views.
        if (!"layout/item_subscription_plan_0".equals(tag)) {
            throw( new RuntimeException( "view tag isn't correct on view:" + tag ));
        }

        return ( new ItemSubscriptionPlanBinding(bindingComponent, view));
    }

}
