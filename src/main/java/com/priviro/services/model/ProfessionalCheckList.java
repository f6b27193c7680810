/*
 * Holds one onboarding checklist entry read from JSON: a slug, a title, a description and a
 * completion flag. The slug constants list the slugs the app knows, and the client sets `type`
 * itself to choose how a list row is drawn.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProfessionalCheckList {

    // Checklist item slugs as sent by the backend
    public static final String SUBMIT_NRIC = "submit_nric_acra";
    public static final String SUBMIT_BUSINESS_INFO = "submit_business_info";
    public static final String UPLOAD_SHOP_PHOTOS = "upload_shop_photos";
    public static final String UPLOAD_PORTFOLIO_PHOTOS = "upload_portfolio_photos";
    public static final String UPDATE_BUSINESS_PROFILE = "update_business_profile";
    public static final String LIST_SERVICES = "list_services";
    public static final String SET_AVAILABILITY_HOURS = "set_availability_hours";
    public static final String PAYOUT_DETAILS = "payout_details";
    public static final String SUBSCRIBE_TO_PLAN = "subscribe_to_plan";

    /**
     * These row-type values are not read from JSON; they tell a header row apart from completed
     * and pending items.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_COMPLETED = 1;
    public static final int TYPE_PENDING = 2;

    /**
     * Has no JSON mapping of its own, so it stays 0 (TYPE_HEADER) until the client assigns one of
     * the TYPE_ constants.
     */
    public int type;

    @JsonProperty("slug")
    public String slug;

    @JsonProperty("title")
    public String title;

    @JsonProperty("description")
    public String description;

    /**
     * Maps the JSON key "complete"; an item whose key is absent stays false, so it counts as
     * pending.
     */
    @JsonProperty("complete")
    public boolean isCompleted;
}
