/*
 * Base holder for RecyclerView rows bound to one item type T; subclasses inflate their layout
 * through the first constructor and implement binding, click and long-click handling.
 */
package com.priviro.services.home.viewholders;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

abstract public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public View view;
    public Context context;
    int viewId;

    public BaseViewHolder(ViewGroup viewGroup, @LayoutRes int viewId) {
        // Inflates with attachToRoot false because RecyclerView attaches the view itself; the
        // second constructor leaves view and context null.
        super(LayoutInflater.from(viewGroup.getContext()).inflate(viewId, viewGroup, false));
        this.context = viewGroup.getContext();
        this.view = itemView;
    }

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    abstract public void onBind(T item);

    abstract public void onItemClick(T item);

    abstract public void onItemLongClick(T item);
}
