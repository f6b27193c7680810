/*
 * Jackson-mapped plan add-on record: annotated fields read the snake_case JSON keys, and
 * addOnsList holds the nested AddOns entries.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@SuppressWarnings("unused")
public class PlanAddOns {

    /**
     * Four distinct codes, 0 to 3; nothing here ties the int type field to them.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ROW = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_BANNER = 3;
    public String upgradeTo;

    public String usableCreditsDisplay;
    public double usableCredits;

    public int type;

    @JsonProperty("android_icon")
    public String image;

    @JsonProperty("slug")
    public String addOnSlug;

    @JsonProperty("title")
    public String addOnTitle;

    @JsonProperty("add_ons")
    public List<AddOns> addOnsList;

}
