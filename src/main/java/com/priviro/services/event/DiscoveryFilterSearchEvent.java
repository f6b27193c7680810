/*
 * Holds a discovery filter selection (category, subcategories, ordering, location and several
 * integer flags) and turns it into string request parameter maps. getFilterParams builds the full
 * map, and getLocationFilterParams applies the same location rules but yields only the coordinate
 * entry. Both fall back to the static AppSettings.currLat and currLng when no location filter is
 * set, so their result depends on that shared state at the moment of the call. Nothing is cached:
 * each call builds a new map from the current fields.
 */
package com.priviro.services.event;

import android.util.SparseBooleanArray;

import com.priviro.services.AppSettings;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Neighbourhood;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.List;
import java.util.Map;

public class DiscoveryFilterSearchEvent {

    DiscoveryItem selectedCategory;
    List<DiscoveryItem> subcategoriesFilter;
    SparseBooleanArray subcategoriesStatesMap;
    String orderByFilter;
    /**
     * Read as latitude then longitude strings; only the first two entries are used.
     */
    String[] locationFilter;
    /**
     * This and the following int flags are only ever compared with 1; any other value, including
     * the default 0, adds no entry.
     */
    int housecallFilter;
    int shopFilter;
    int indieFilter;
    int isTopArtist;
    /**
     * Has no getter; it is read only by getFilterParams, where it writes the same home key as
     * indieFilter.
     */
    int artistsFilter;

    /**
     * Builds a new DiscoveryItem holding just the id; every other field stays null or 0, so no
     * flag entry is added for this event.
     */
    public DiscoveryFilterSearchEvent(String selectedCategoryId) {
        this.selectedCategory = new DiscoveryItem();
        this.selectedCategory.id = selectedCategoryId;
    }

    public DiscoveryFilterSearchEvent(DiscoveryItem selectedCategory, List<DiscoveryItem> subcategoriesFilter, SparseBooleanArray subcategoriesStatesMap, String orderByFilter, String[] locationFilter, int housecallFilter, int shopFilter, int indieFilter, int isTopArtist, int artistFilter) {
        this.selectedCategory = selectedCategory;
        this.subcategoriesFilter = subcategoriesFilter;
        this.subcategoriesStatesMap = subcategoriesStatesMap;
        this.orderByFilter = orderByFilter;
        this.locationFilter = locationFilter;
        this.housecallFilter = housecallFilter;
        this.shopFilter = shopFilter;
        this.indieFilter = indieFilter;
        this.isTopArtist = isTopArtist;
        this.artistsFilter = artistFilter;
    }

    public DiscoveryItem getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCategory(DiscoveryItem selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public List<DiscoveryItem> getSubcategoriesFilter() {
        return subcategoriesFilter;
    }

    public SparseBooleanArray getSubcategoriesStatesMap() {
        return subcategoriesStatesMap;
    }

    public String getOrderByFilter() {
        return orderByFilter;
    }

    public String[] getLocationFilter() {
        return locationFilter;
    }

    public int getHousecallFilter() {
        return housecallFilter;
    }

    public int getShopFilter() {
        return shopFilter;
    }

    public int getIndieFilter() {
        return indieFilter;
    }

    public int getIsTopArtistFilter() {
        return isTopArtist;
    }


    /**
     * Later steps may overwrite or remove what earlier steps put, so the order of these blocks
     * decides the final order_by and whether coord survives.
     */
    public Map<String, String> getFilterParams() {
        Map<String, String> filterParams = new VaniHashMap<>();
        // Joins the subcategory ids with commas and marks the query as level 2; for example, ids
        // 4, 9 and 12 give category_id "4,9,12".
        if (!Utility.isEmpty(subcategoriesFilter)) {
            filterParams.put("level", "2");
            String subcategoryIds = subcategoriesFilter.get(0).id;
            // Starts at 1 because the first id already seeds the string, which avoids a leading
            // comma.
            for (int i = 1; i < subcategoriesFilter.size(); i++) {
                subcategoryIds += "," + subcategoriesFilter.get(i).id;
            }
            filterParams.put("category_id", subcategoryIds);
        }
        // Added on every call, whatever the other filters hold.
        filterParams.put("status_filter", "published");
        // An explicit location filter wins over the device position; if it is set but has fewer
        // than two entries or a "0.0" coordinate, no coord is added and the stored position is not
        // used either.
        if (!Utility.isEmpty(locationFilter)) {
            // Compares against the exact text "0.0", so a value such as "0" passes and is still
            // sent as a coordinate.
            if (locationFilter.length > 1 && !"0.0".equals(locationFilter[0]) && !"0.0".equals(locationFilter[1])) {
                filterParams.put("coord", Neighbourhood.getCoord(locationFilter[0], locationFilter[1]));
                filterParams.put("order_by", "location");
            }
        } else {
            // Falls back to the shared position; a latitude or longitude of exactly 0.0 is taken
            // as unknown, and then no coord or order_by is added.
            double currLat = AppSettings.currLat;
            double currLng = AppSettings.currLng;
            if (currLat != 0.0 && currLng != 0.0) {
                filterParams.put("coord", Neighbourhood.getCoord(currLat, currLng));
                filterParams.put("order_by", "location");
            }
        }
        if (housecallFilter == 1) {
            filterParams.put("housecall", "true");
        }
        if (shopFilter == 1) {
            filterParams.put("shop", "true");
        }
        if (indieFilter == 1) {
            filterParams.put("home", "true");
        }
        // Uses the same home key as the indie flag, so either flag alone yields home=true, and
        // with both set the second put writes the same value again.
        if (artistsFilter == 1){
            filterParams.put("home","true");
        }

        // Booking-count, recency and redeem-count orderings replace location ordering and drop
        // coord; for example, booking_count with a location set gives order_by booking_count,
        // order desc and no coord.
        if (!Utility.isEmpty(orderByFilter) && orderByFilter.equals("booking_count")) {
            filterParams.put("order_by", orderByFilter);
            filterParams.put("order", "desc");
            if (filterParams.containsKey("coord")) {
                filterParams.remove("coord");
            }
        }
        if (!Utility.isEmpty(orderByFilter) && orderByFilter.equals("last_booked_at")) {
            filterParams.put("order_by", orderByFilter);
            filterParams.put("order", "desc");
            if (filterParams.containsKey("coord")) {
                filterParams.remove("coord");
            }
        }
        if (!Utility.isEmpty(orderByFilter) && orderByFilter.equals("redeem_count")) {
            filterParams.put("order_by", orderByFilter);
            filterParams.put("order", "desc");
            if (filterParams.containsKey("coord")) {
                filterParams.remove("coord");
            }
        }
        // Unlike the three orderings above, score_overall overwrites order_by but keeps any coord
        // already added.
        if (!Utility.isEmpty(orderByFilter) && orderByFilter.equals("score_overall")) {
            filterParams.put("order_by", orderByFilter);
            filterParams.put("order", "desc");
        }
        if (isTopArtist == 1) {
            filterParams.put("is_top_artist", "1");
        }
        return filterParams;
    }

    /**
     * Adds only coord, never order_by, and ignores every non-location filter; the "0.0" and 0.0
     * checks match getFilterParams.
     */
    public Map<String, String> getLocationFilterParams() {
        Map<String, String> filterParams = new VaniHashMap<>();
        if (!Utility.isEmpty(locationFilter)) {
            if (locationFilter.length > 1 && !"0.0".equals(locationFilter[0]) && !"0.0".equals(locationFilter[1])) {
                filterParams.put("coord", Neighbourhood.getCoord(locationFilter[0], locationFilter[1]));
            }
        } else {
            double currLat = AppSettings.currLat;
            double currLng = AppSettings.currLng;
            if (currLat != 0.0 && currLng != 0.0) {
                filterParams.put("coord", Neighbourhood.getCoord(currLat, currLng));
            }
        }
        return filterParams;
    }
}
