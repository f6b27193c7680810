/*
 * Binds a DiscoveryItem to a pill layout and shows the item's text on subcategoryButton inside a
 * LinearLayout. setSubcategory stores the item, sets dirty bit 0x1 and asks for a rebind.
 * executeBindings later reads and clears the bits under the lock and copies the text onto the
 * button. Instances come from inflate or bind, which check the root tag before the constructor
 * finds both views and marks the binding dirty.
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

import com.priviro.services.model.DiscoveryItem;

public class SearchCategoryPillBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout container;
    @NonNull
    public final com.priviro.services.view.FontButton subcategoryButton;
    // variables
    @Nullable
    private DiscoveryItem mSubcategory;

    public SearchCategoryPillBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fills a 2-slot array, and both views have their tags cleared.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        this.subcategoryButton = (com.priviro.services.view.FontButton) bindings[1];
        this.subcategoryButton.setTag(null);
        setRootTag(root);
        // Schedules a first pass, so the button text is set to null even before any subcategory is
        // given.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 falls inside the 0x3 mask that executeBindings checks, so this alone
                // triggers a full pass.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // Any bit left, 0x1 or 0x2, means the button text may be out of date.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 14 is handled, which matches the id setSubcategory notifies; other ids return
        // false.
        if (14 == variableId) {
            setSubcategory((DiscoveryItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSubcategory(@Nullable DiscoveryItem Subcategory) {
        // A null subcategory is accepted and leaves the button with empty text after the next
        // pass.
        this.mSubcategory = Subcategory;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Nullable
    public DiscoveryItem getSubcategory() {
        return mSubcategory;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this always reports no change.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock lets a concurrent setSubcategory set a new bit
            // for a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.priviro.services.model.DiscoveryItem subcategory = mSubcategory;
        java.lang.String subcategoryText = null;


        if ((dirtyFlags & 0x3L) != 0) {

                // The item is read once from a local copy, and a null item leaves subcategoryText
                // null.
                if (subcategory != null) {
                    // read subcategory.text
                    subcategoryText = subcategory.text;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.subcategoryButton, subcategoryText);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public static SearchCategoryPillBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SearchCategoryPillBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return  (SearchCategoryPillBinding)
        DataBindingUtil.<SearchCategoryPillBinding>inflate(  inflater, com.priviro.services.R.layout.search_category_pill, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static SearchCategoryPillBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SearchCategoryPillBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and routes through bind so the root tag check still runs.
        return bind( inflater.inflate(com.priviro.services.R.layout.search_category_pill,  null, false), bindingComponent);
    }

    @NonNull
    public static SearchCategoryPillBinding bind(@NonNull View view) {
        return ( (SearchCategoryPillBinding) bind( view, DataBindingUtil.getDefaultComponent()));
    }

    @NonNull
    public static SearchCategoryPillBinding bind(@NonNull View view,  @Nullable DataBindingComponent bindingComponent) {
        // check tag
        Object tag = view.getTag();
        // A root tag other than this layout's marker, including null, throws RuntimeException.
        if (!"layout/search_category_pill_0".equals(tag)) {
            throw( new RuntimeException( "view tag isn't correct on view:" + tag ));
        }
        return ( new SearchCategoryPillBinding(bindingComponent, view));
    }

}
