/*
 * Keeps one support object per RecyclerView, stored as the view's tag under
 * R.id.item_click_support, which addTo reuses and removeFrom clears. Setting a listener stores it
 * and binds the shared view listeners to the children already on screen, and the attach listener
 * binds every child attached later. On a click or long click the child's view holder supplies its
 * adapter position, which is passed to the item listener. removeFrom unregisters the attach
 * listener, strips the children's listeners and clears the tag.
 */
package com.priviro.services.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.priviro.services.R;

/**
 * Adds item click and long-click listeners to a RecyclerView: each attached child view gets
 * click listeners that report the adapter position of its view holder.
 * Usage: {@code ItemClickSupport.addTo(recyclerView).setOnItemClickListener(...)}.
 */
public class ItemClickSupport {

    /**
     * The list this support serves; its tag holds this instance, which is how addTo finds it
     * again.
     */
    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * One listener is shared by every child and reads mOnItemClickListener at click time, so a
     * listener set to null later turns clicks into no-ops without rebinding.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                // NO_POSITION means the item was removed or the adapter changed and layout has not
                // run yet; such clicks are dropped rather than reported with a stale index.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
                }
            }
        }
    };

    private final View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    return mOnItemLongClickListener.onItemLongClicked(mRecyclerView, position, v);
                }
            }
            // False leaves the long press unconsumed, so the view's default handling goes on.
            return false;
        }
    };

    /**
     * A child gets a view listener only if the matching item listener is set when it attaches;
     * children attached earlier are caught up by bindAttachedChildren.
     */
    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    if (mOnItemClickListener != null) {
                        view.setOnClickListener(mOnClickListener);
                    }
                    if (mOnItemLongClickListener != null) {
                        view.setOnLongClickListener(mOnLongClickListener);
                    }
                }

                // Nothing to undo: a recycled child gets the listeners set again when it is next
                // attached.
                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // With the tag set here, later addTo calls on the same RecyclerView return this instance
        // instead of registering a second attach listener.
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    /** Returns the support attached to the RecyclerView, attaching a new one if there is none. */
    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    /** Detaches the support (and its listeners) from the RecyclerView; returns what was attached. */
    public static ItemClickSupport removeFrom(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support != null) {
            support.detach(view);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        bindAttachedChildren();
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        bindAttachedChildren();
        return this;
    }

    /** Children already on screen when a listener is set get it too. */
    private void bindAttachedChildren() {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            mAttachListener.onChildViewAttachedToWindow(mRecyclerView.getChildAt(i));
        }
    }

    private void detach(RecyclerView view) {
        view.removeOnChildAttachStateChangeListener(mAttachListener);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            child.setOnClickListener(null);
            child.setOnLongClickListener(null);
            // Setting the listeners made each child clickable and long-clickable, so this undoes
            // that as well.
            child.setClickable(false);
            child.setLongClickable(false);
        }
        // Clearing the tag lets a later addTo attach a fresh support.
        view.setTag(R.id.item_click_support, null);
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }
}
