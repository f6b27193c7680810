/*
 * Describes a monthly-priced add-on read from JSON, along with type, upgradePlanTitle and
 * upgradeToHighestTier for use in the upgrade list. Sorting compares type alone.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AddOns implements Comparable<AddOns> {

    @JsonProperty("slug")
    public String slug;

    @JsonProperty("title")
    public String title;

    @JsonProperty("display_description")
    public String displayDescription;

    @JsonProperty("price_per_month")
    public int price;

    @JsonProperty("price_per_month_display")
    public String priceDisplay;

    @JsonProperty("enabled")
    public boolean enabled;

    public int type;
    public String upgradePlanTitle;
    public boolean upgradeToHighestTier;

    // Orders the upgrade list by view type: header, info, included, selectable
    @Override
    public int compareTo(AddOns another) {
        // Sorts ascending by type: type 1 against type 3 gives -1. Equal types compare as 0, so a
        // stable sort such as Collections.sort keeps their order.
        return type < another.type ? -1 : (type == another.type ? 0 : 1);
    }
}
