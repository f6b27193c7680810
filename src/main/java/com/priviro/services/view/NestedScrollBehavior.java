package com.priviro.services.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * {@link AppBarLayout.Behavior} that only lets the app bar collapse when the list shown below it
 * (the one set with {@link #setRecyclerView(RecyclerView)}) has content to scroll; a short list
 * keeps the app bar expanded and dragging the app bar itself follows the same rule.
 */
public class NestedScrollBehavior extends AppBarLayout.Behavior {

    private RecyclerView recyclerView;

    public NestedScrollBehavior() {
        super();
        init();
    }

    public NestedScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setDragCallback(new DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return isRecyclerViewScrollable();
            }
        });
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * @return true if no list is set, or if the list's content is taller than the list
     */
    private boolean isRecyclerViewScrollable() {
        if (recyclerView == null) {
            return true;
        }
        return recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child,
                                       @NonNull View directTargetChild, View target, int nestedScrollAxes, int type) {
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0
                && isRecyclerViewScrollable()
                && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }
}
