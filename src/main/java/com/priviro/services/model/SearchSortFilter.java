/*
 * Holds one sort or filter choice: a type code, a name, colour and icon ints, and a minimum and
 * maximum price. It also has public fields for an id, a price limit kept as a string, and active
 * and padding flags that callers set directly.
 */
package com.priviro.services.model;

public class SearchSortFilter {

    public String id;
    public String priceUnder;
    public boolean active;
    public boolean paddingTop;
    public boolean paddingBottom;

    /**
     * A bare int code; this class gives its values no meaning.
     */
    private int type;
    private String name;
    private int color;
    private int icon;
    /**
     * Has a getter but no setter, so it stays 0 unless it is set inside this class.
     */
    private int activeIcon;
    /**
     * Whole-number bounds; nothing here checks that minPrice is not above maxPrice.
     */
    private int minPrice;
    private int maxPrice;
    /**
     * Set through its setter; no getter is declared.
     */
    private boolean defaultFilter;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getActiveIcon() {
        return activeIcon;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setDefaultFilter(boolean defaultFilter) {
        this.defaultFilter = defaultFilter;
    }
}
