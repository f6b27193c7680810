/*
 * Keeps a list item's category label in step with a DiscoveryItem. setCategory stores the item and
 * sets dirty bit 0x1, and executeBindings later copies the item's text into the categoryName view.
 * The constructor maps the layout's views into fields and then calls invalidateAll, so the first
 * binding pass runs whether or not a category is ever set. Dirty bits are read and cleared under
 * the instance lock. The static inflate and bind methods build an instance from the
 * item_category_deals layout.
 */
package com.priviro.services.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priviro.services.R;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.view.FontText;

public class ItemCategoryDealsBinding extends ViewDataBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The placeholder view has no binding expression, so it is located by its id and stored in
        // slot 2 of the array that mapBindings fills; slot 0 is the root and slot 1 the label.
        sViewsWithIds.put(R.id.placeholder, 2);
    }

    @NonNull
    public final FontText categoryName;
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    public final ImageView placeholder;
    // variables
    @Nullable
    private DiscoveryItem mCategory;

    // General
    private long mDirtyFlags = -1;

    public ItemCategoryDealsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.categoryName = (FontText) bindings[1];
        this.categoryName.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.placeholder = (ImageView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    private static final IncludedLayouts sIncludes = null;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 stands for a full refresh and replaces the initial -1, so hasPendingBindings
            // stays true until executeBindings clears it.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable id 3 is the only one this layout accepts; any other id returns false, and a
        // value for id 3 that is not a DiscoveryItem fails the cast with ClassCastException.
        if (3 == variableId) {
            setCategory((DiscoveryItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setCategory(@Nullable DiscoveryItem category) {
        this.mCategory = category;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Property callbacks fire at once, while the label itself changes only when the requested
        // executeBindings pass runs.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Nullable
    public DiscoveryItem getCategory() {
        return mCategory;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and zeroing the flags in one locked step means a setCategory made during
            // this pass sets its bit again for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field mCategory
        DiscoveryItem category = mCategory;

        // computed
        String categoryText = null;
        // Mask 0x3 covers both a new category (0x1) and a full refresh (0x2); e.g. after
        // construction and setCategory the flags are 0x3, and either bit alone is enough to
        // rebind.
        if ((dirtyFlags & 0x3L) != 0) {

            // A null category leaves categoryText null, so the label is cleared rather than
            // keeping an old value.
            if (category != null) {
                // read category.text
                categoryText = category.text;
            }
        }

        // setters
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.categoryName, categoryText);
        }
    }

    @NonNull
    public static ItemCategoryDealsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemCategoryDealsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ItemCategoryDealsBinding>inflate(inflater, R.layout.item_category_deals, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemCategoryDealsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemCategoryDealsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // The layout is inflated without a parent and then passed through bind, so its root tag is
        // checked before an instance is made.
        return bind(inflater.inflate(R.layout.item_category_deals, null, false), bindingComponent);
    }

    @NonNull
    public static ItemCategoryDealsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemCategoryDealsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; a view from any other layout is rejected with a
        // RuntimeException that names the tag it found.
        if (!"layout/item_category_deals_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemCategoryDealsBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): category
        flag 1 (0x2L): null
    flag mapping end*/
}
