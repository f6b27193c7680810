/*
 * Single-method callback interface whose onLoadMore takes no arguments and returns nothing.
 */
package com.priviro.services.home.settings.artist;

public interface OnLoadMoreListener {
    void onLoadMore();
}
