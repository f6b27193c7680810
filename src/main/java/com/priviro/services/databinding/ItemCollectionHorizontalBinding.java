/*
 * Binds one horizontally listed collection tile to a CollectionModel by turning three model values
 * into texts and visibilities. The title sets the name text and shows the scrim only when
 * non-null, the offer count is formatted into the count label and hides it at zero, and showMore
 * shows or hides the overlay. setCollection stores the model and sets bit 0x1, and invalidateAll
 * sets bit 0x2. executeBindings snapshots and clears those bits under the instance lock, then
 * derives every value and applies all five setters together. The static inflate and bind methods
 * build an instance from the item_collection_horizontal layout.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priviro.services.R;
import com.priviro.services.model.CollectionModel;
import com.priviro.services.view.FontText;

public class ItemCollectionHorizontalBinding extends ViewDataBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only the image lacks a binding expression, so it is found by id into slot 5; slots 0 to
        // 4 are the root and the four views bound below.
        sViewsWithIds.put(R.id.image, 5);
    }

    @NonNull
    public final FontText collectionName;
    @NonNull
    public final ImageView image;
    @NonNull
    public final FontText offerCount;
    @NonNull
    public final RelativeLayout overlay;
    @NonNull
    public final RelativeLayout scrim;
    // views
    @NonNull
    private final FrameLayout rootLayout;
    // variables
    @Nullable
    private CollectionModel mCollection;

    // General
    private long mDirtyFlags = -1;

    public ItemCollectionHorizontalBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Six slots, indexed as the casts below use them: 0 root, 1 scrim, 2 offer count, 3 name,
        // 4 overlay, 5 image.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.collectionName = (FontText) bindings[3];
        this.collectionName.setTag(null);
        this.image = (ImageView) bindings[5];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.offerCount = (FontText) bindings[2];
        this.offerCount.setTag(null);
        this.overlay = (RelativeLayout) bindings[4];
        this.overlay.setTag(null);
        this.scrim = (RelativeLayout) bindings[1];
        this.scrim.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    private static final IncludedLayouts sIncludes = null;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 marks a full refresh and overwrites pending bits; executeBindings handles it the
            // same way as a new collection.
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
        // Variable id 4 is the only one handled; any other id returns false and leaves the binding
        // unchanged.
        if (4 == variableId) {
            setCollection((CollectionModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setCollection(@Nullable CollectionModel collection) {
        this.mCollection = collection;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Callbacks for id 4 fire immediately, and the views change only once the requested
        // binding pass runs. Because onFieldChange always returns false, editing the model in
        // place needs another setCollection or invalidateAll before it shows up.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Nullable
    public CollectionModel getCollection() {
        return mCollection;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The locked copy-and-clear means a setCollection made during this pass sets its bit
            // again and brings a fresh pass instead of being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field mCollection
        CollectionModel collection = mCollection;
        // computed
        boolean collectionShowMore = false;
        int scrimVisibility = 0;
        String offerCountString = null;
        boolean collectionShowMoreBoolean = false;
        int offerCountVisibility = 0;
        boolean collectionOfferCountEquals0 = false;
        String collectionTitle = null;
        boolean collectionOfferCountNot0 = false;
        int showMoreVisibility = 0;
        boolean collectionTitleNotNull = false;
        int collectionOfferCount = 0;
        if ((dirtyFlags & 0x3L) != 0) {

            // A null collection leaves the defaults: showMore false, title null and offerCount 0.
            // The overlay, scrim and count label then all end up GONE and the name is cleared.
            if (collection != null) {
                // read collection.showMore
                collectionShowMore = collection.showMore;
                // read collection.title
                collectionTitle = collection.title;
                // read collection.offerCount
                collectionOfferCount = collection.offerCount;
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (collectionShowMore) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }

            collectionShowMoreBoolean = collectionShowMore ? true : false;
            // read collection.showMore ? View.VISIBLE : View.GONE
            showMoreVisibility = collectionShowMoreBoolean ? View.VISIBLE : View.GONE;
            // read collection.title != null
            collectionTitleNotNull = (collectionTitle != null) ? true : false;
            // read String.format(offerCount.getResources().getString(R.string.collection_offer_count), collection.offerCount)
            offerCountString = String.format(offerCount.getResources().getString(R.string.collection_offer_count), collectionOfferCount);
            // read collection.offerCount == 0
            collectionOfferCountEquals0 = (collectionOfferCount) == (0);
            // read (collection.title != null) ? View.VISIBLE : View.GONE
            scrimVisibility = ((collectionTitleNotNull) ? View.VISIBLE : View.GONE);
            if ((dirtyFlags & 0x3L) != 0) {
                if (collectionTitleNotNull) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (collectionOfferCountEquals0) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }

            // Worked case: offerCount 3 gives equals0 false, Not0 true and VISIBLE, while
            // offerCount 0 gives GONE. A negative count is also non-zero and stays visible.
            collectionOfferCountNot0 = collectionOfferCountEquals0 ? false : true;
            // read collection.offerCount == 0 ? View.GONE : View.VISIBLE
            offerCountVisibility = collectionOfferCountNot0 ? View.VISIBLE : View.GONE;
        }

        // setters
        if ((dirtyFlags & 0x3L) != 0) {
            // All five views are set in one block, so each pass rewrites every text and visibility
            // even if only one model value changed.
            TextViewBindingAdapter.setText(this.collectionName, collectionTitle);
            TextViewBindingAdapter.setText(this.offerCount, offerCountString);
            this.offerCount.setVisibility(offerCountVisibility);
            this.overlay.setVisibility(showMoreVisibility);
            this.scrim.setVisibility(scrimVisibility);
        }
    }

    @NonNull
    public static ItemCollectionHorizontalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemCollectionHorizontalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ItemCollectionHorizontalBinding>inflate(inflater, R.layout.item_collection_horizontal, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemCollectionHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemCollectionHorizontalBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // The layout is inflated without a parent and then handed to bind, which checks the root
        // tag before constructing the binding.
        return bind(inflater.inflate(R.layout.item_collection_horizontal, null, false), bindingComponent);
    }

    @NonNull
    public static ItemCollectionHorizontalBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemCollectionHorizontalBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view whose tag is not this layout's tag makes bind throw a RuntimeException that
        // includes the tag it found.
        if (!"layout/item_collection_horizontal_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemCollectionHorizontalBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): collection
        flag 1 (0x2L): null
        flag 2 (0x4L): collection.title == null
        flag 3 (0x8L): collection.title != null
        flag 4 (0x10L): collection.offerCount != 0
        flag 5 (0x20L): collection.offerCount == 0
        flag 6 (0x40L): !collection.showMore
        flag 7 (0x80L): collection.showMore
    flag mapping end*/
}
