/*
 * Display data for a user's info header: the constructor sets the title, subtitle, int logo and
 * description, and the background, house-call, map link and badge fields are assigned afterwards.
 */
package com.priviro.services.model;

import java.util.List;

public class UserInfo {
    public String title;
    public String subTitle;
    public int logo;
    public String desc;

    public String bgUrl;
    public String houseCallPrice;

    public String googleMapsUrl;

    public List<Badge> badges;

    public boolean hasHouseCall;

    public UserInfo(String title, String subTitle, int logo, String desc) {
        this.title = title;
        this.subTitle = subTitle;
        this.logo = logo;
        this.desc = desc;
    }
}
