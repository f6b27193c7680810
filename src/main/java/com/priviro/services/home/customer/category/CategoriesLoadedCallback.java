/*
 * Callback that reports whether categories loaded, along with the resulting items.
 */
package com.priviro.services.home.customer.category;

import com.priviro.services.model.DiscoveryItem;

import java.util.List;

public interface CategoriesLoadedCallback {
    void done(boolean hasData, List<DiscoveryItem> offers);
}
