/*
 * Binds one beauty-trend item view: a frame root holding a title and an overlay, plus an image the
 * binding only exposes. Callers get an instance through inflate or bind, then set the item with
 * setBeautyTrend or setVariable. The rebind this requests runs executeBindings, which copies the
 * item's escaped title into the title and shows the overlay only when showMore is true. A long of
 * dirty bits, guarded by the object's monitor, records what changed between a setter and the next
 * rebind.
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
import com.priviro.services.model.BeautyTrends;
import com.priviro.services.view.FontText;

public class ItemBeautyTrendsBinding extends ViewDataBinding {

    /**
     * Lists views that carry no binding expression, so mapBindings can find them by id; the image
     * goes to slot 3.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.image, 3);
    }

    @NonNull
    public final ImageView image;
    @NonNull
    public final RelativeLayout overlay;
    @NonNull
    public final FontText title;
    // views
    @NonNull
    private final FrameLayout mboundView0;
    // variables
    @Nullable
    private BeautyTrends mBeautyTrend;

    // General
    private long mDirtyFlags = -1;

    public ItemBeautyTrendsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Collects the layout's four views into one array: slot 0 the root frame, 1 the title, 2
        // the overlay and 3 the image.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.image = (ImageView) bindings[3];
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.overlay = (RelativeLayout) bindings[2];
        this.overlay.setTag(null);
        this.title = (FontText) bindings[1];
        this.title.setTag(null);
        setRootTag(root);
        // Marks every binding dirty, so the first rebind fills the views even before any item is
        // set.
        invalidateAll();
    }

    private static final IncludedLayouts sIncludes = null;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 is the invalidate-all flag. executeBindings tests the 0x3 mask, so this bit
            // alone makes the setters run; with no item that gives a null title and a hidden
            // overlay.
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
        // Only variable id 2 belongs to this layout; any other id leaves the binding untouched and
        // returns false, so the caller knows it was not consumed.
        if (2 == variableId) {
            setBeautyTrend((BeautyTrends) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setBeautyTrend(@Nullable BeautyTrends beautyTrend) {
        this.mBeautyTrend = beautyTrend;
        synchronized (this) {
            // Bit 0x1 records that the item changed; the rebind requested below reads the new
            // value from the field.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Nullable
    public BeautyTrends getBeautyTrend() {
        return mBeautyTrend;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a change inside a BeautyTrends object never
        // triggers a rebind; only a new setBeautyTrend call does.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the dirty bits in one locked step, so a setter that runs during this
        // pass sets fresh bits and schedules another pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field mBeautyTrend
        BeautyTrends beautyTrend = mBeautyTrend;

        // computed
        String beautyTrendEscapedTitle = null;
        boolean beautyTrendShowMore = false;
        int overlayVisibility = 0;
        if ((dirtyFlags & 0x3L) != 0) {

            // With a null item the defaults stay, a null title and showMore false, which yields
            // View.GONE below.
            if (beautyTrend != null) {
                // read beautyTrend.getEscapedTitle()
                beautyTrendEscapedTitle = beautyTrend.getEscapedTitle();
                // read beautyTrend.showMore
                beautyTrendShowMore = beautyTrend.showMore;
            }
            // Bits 0x4 and 0x8 record which showMore branch was taken; only the 0x3 bits decide
            // whether the setters run.
            if ((dirtyFlags & 0x3L) != 0) {
                if (beautyTrendShowMore) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }

            // read beautyTrend.showMore ? View.VISIBLE : View.GONE
            overlayVisibility = beautyTrendShowMore ? View.VISIBLE : View.GONE;
        }

        // setters
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: showMore true gives View.VISIBLE; false, or no item at all, gives
            // View.GONE, which also removes the overlay from the layout.
            this.overlay.setVisibility(overlayVisibility);
            TextViewBindingAdapter.setText(this.title, beautyTrendEscapedTitle);
        }
    }

    @NonNull
    public static ItemBeautyTrendsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemBeautyTrendsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ItemBeautyTrendsBinding>inflate(inflater, R.layout.item_beauty_trends, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemBeautyTrendsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemBeautyTrendsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.item_beauty_trends, null, false), bindingComponent);
    }

    @NonNull
    public static ItemBeautyTrendsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemBeautyTrendsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The layout's root carries this tag; any other view, or one without a tag, is rejected
        // before its views are mapped.
        if (!"layout/item_beauty_trends_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemBeautyTrendsBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): beautyTrend
        flag 1 (0x2L): null
        flag 2 (0x4L): !beautyTrend.showMore
        flag 3 (0x8L): beautyTrend.showMore
    flag mapping end*/
}
