/*
 * Fills one card in a collection-picking list from a CollectionModel: the collection's title and
 * its offer-duration string go into two text views, while the checkbox and image are only exposed
 * as fields for other code to drive. setCollection records the model and sets dirty bit 0x1.
 * invalidateAll, called from the constructor, sets bit 0x2 so the first pass runs with or without
 * a model. executeBindings snapshots and clears the bits under the instance lock and pushes both
 * texts whenever either bit is set.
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
import android.widget.CheckBox;
import android.widget.ImageView;

import com.priviro.services.R;
import com.priviro.services.model.CollectionModel;
import com.priviro.services.view.FontText;

public class ItemChooseCollectionsBinding extends ViewDataBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The image and checkbox carry no binding expression, so they are found by id into slots 3
        // and 4; slots 0 to 2 are the card and the two bound texts.
        sViewsWithIds.put(R.id.img_collection, 3);
        sViewsWithIds.put(R.id.cb_collection, 4);
    }

    @NonNull
    public final CheckBox cbCollection;
    @NonNull
    public final CardView cvChooseCollections;
    @NonNull
    public final ImageView imgCollection;
    @NonNull
    public final FontText textChooseCollectionDuration;
    @NonNull
    public final FontText textCollectionName;
    // variables
    @Nullable
    private CollectionModel mCollection;

    // General
    private long mDirtyFlags = -1;

    public ItemChooseCollectionsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        // This class never writes to cbCollection, so its checked state is left to whoever holds
        // the binding.
        this.cbCollection = (CheckBox) bindings[4];
        this.cvChooseCollections = (CardView) bindings[0];
        this.cvChooseCollections.setTag(null);
        this.imgCollection = (ImageView) bindings[3];
        this.textChooseCollectionDuration = (FontText) bindings[2];
        this.textChooseCollectionDuration.setTag(null);
        this.textCollectionName = (FontText) bindings[1];
        this.textCollectionName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    private static final IncludedLayouts sIncludes = null;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits with 0x2, which executeBindings treats as a full refresh;
            // the initial -1 only covers the time before this call.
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
        // Only variable id 4 is accepted; other ids return false and change nothing.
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
            // Taking and zeroing the bits in one locked step keeps a setCollection made during
            // this pass from being lost, since its bit is set again for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field mCollection
        CollectionModel collection = mCollection;
        // computed
        String collectionOfferDurationString = null;
        String collectionTitle = null;
        // Runs when the collection changed (0x1) or on a full refresh (0x2); e.g. flags 0x1 after
        // setCollection give 0x1 & 0x3 = 0x1, so both texts are recomputed.
        if ((dirtyFlags & 0x3L) != 0) {

            // With a null collection both strings stay null and both labels are cleared;
            // offerDurationString is called only on a non-null model, once per pass.
            if (collection != null) {
                // read collection.offerDurationString()
                collectionOfferDurationString = collection.offerDurationString();
                collectionTitle = collection.title;
            }
        }

        // setters
        if ((dirtyFlags & 0x3L) != 0) {
            // Because onFieldChange always returns false, editing the model in place does not
            // reach these views until setCollection or invalidateAll is called again.
            TextViewBindingAdapter.setText(this.textChooseCollectionDuration, collectionOfferDurationString);
            TextViewBindingAdapter.setText(this.textCollectionName, collectionTitle);
        }
    }

    @NonNull
    public static ItemChooseCollectionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemChooseCollectionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ItemChooseCollectionsBinding>inflate(inflater, R.layout.item_choose_collections, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemChooseCollectionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemChooseCollectionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.item_choose_collections, null, false), bindingComponent);
    }

    @NonNull
    public static ItemChooseCollectionsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemChooseCollectionsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root view's tag must equal this layout's tag; otherwise a RuntimeException reports
        // the tag it found.
        if (!"layout/item_choose_collections_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemChooseCollectionsBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): collection
        flag 1 (0x2L): null
    flag mapping end*/
}
