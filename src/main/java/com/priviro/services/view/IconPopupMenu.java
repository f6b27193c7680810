/*
 * Shows a menu in a popup anchored to one view, with each item's icon forced to show beside its
 * title. The constructor links the menu's item callback and the popup's dismiss event to two
 * listener fields. Those fields are read only when an item is picked or the popup closes, so
 * callers may set them before or after show(). Items go in through getMenu() or inflate().
 */
package com.priviro.services.view;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup menu anchored to a view that, unlike PopupMenu, shows the items' icons next to their
 * titles (the chat drop-down on a discovery photo: "include this photo" / "just chat").
 */
public class IconPopupMenu {

    private final Context context;
    private final MenuBuilder menu;
    private final MenuPopupHelper popup;
    private OnMenuItemClickListener menuItemClickListener;
    private OnDismissListener dismissListener;

    public IconPopupMenu(Context context, View anchor) {
        this(context, anchor, Gravity.NO_GRAVITY);
    }

    public IconPopupMenu(Context context, View anchor, int gravity) {
        this.context = context;
        this.menu = new MenuBuilder(context);
        this.menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
                // An item counts as handled only when a listener is set and returns true. With no
                // listener, the menu gets false.
                return menuItemClickListener != null && menuItemClickListener.onMenuItemClick(item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menuBuilder) {
            }
        });
        this.popup = new MenuPopupHelper(context, menu, anchor);
        // Without forcing, the helper shows titles only and leaves the items' icons out.
        this.popup.setForceShowIcon(true);
        this.popup.setGravity(gravity);
        this.popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    // Passes this wrapper, not the PopupWindow, so a listener gets the same object
                    // it was registered on.
                    dismissListener.onDismiss(IconPopupMenu.this);
                }
            }
        });
    }

    public Menu getMenu() {
        return menu;
    }

    public MenuInflater getMenuInflater() {
        // Each call builds a new inflater bound to the context given at construction.
        return new SupportMenuInflater(context);
    }

    public void inflate(int menuRes) {
        getMenuInflater().inflate(menuRes, menu);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        popup.show();
    }

    public void dismiss() {
        popup.dismiss();
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public interface OnDismissListener {
        void onDismiss(IconPopupMenu menu);
    }
}
