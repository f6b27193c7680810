/*
 * One row of a settings menu: an int type code taken from the constants below, a display name, and
 * flags marking the row as a section header or a profile row. The constants fall into numeric
 * bands by group, and every value shown is distinct. A type field holds a single code, so a new
 * constant must not reuse an existing value. The fields are package-private and are reached from
 * outside through plain accessors.
 */
package com.priviro.services.model;

public class SettingsItem {
    /**
     * Shares the 1000 band with the account rows; TYPE_CARDS jumps to 1011, and TYPE_NRIC sits
     * apart at 1921.
     */
    public static final int TYPE_SETTINGS = 1001;

    public static final int TYPE_CHANGE_CONTACT     = 1002;
    public static final int TYPE_CHANGE_EMAIL       = 1003;
    public static final int TYPE_CHANGE_PASSWORD    = 1004;
    public static final int TYPE_COUPONS            = 1005;
    public static final int TYPE_UPDATE_USER_ADDRESS_BOOK    = 1006;
    public static final int TYPE_CARDS              = 1011;
    public static final int TYPE_NRIC               = 1921;

    //===PRO
    public static final int TYPE_PRO_REG = 1301;
    public static final int TYPE_PRO_HOURS = 1501;
    public static final int TYPE_PRO_INSTAGRAM = 1502;
    public static final int TYPE_PRO_PAYMENT = 1503;
    public static final int TYPE_PRO_PAYOUT = 1504;
    public static final int TYPE_EDIT_PHOTO = 1607;
    public static final int TYPE_EDIT_LOCATION_PHOTO = 1608;

    public static final int TYPE_PRO_SERVICES = 1604;
    public static final int TYPE_PRO_PROFILE = 1605;
    public static final int TYPE_VIEW_PRO_PROFILE = 1606;
    public static final int TYPE_VIEW_PRO_QR = 1609;

    /**
     * The help codes are not in declaration order: TYPE_HELP_CENTER is 4004 and TYPE_HELP_CHAT is
     * 4005.
     */
    public static final int TYPE_HELP_WHATSAPP = 4001;
    public static final int TYPE_HELP_EMAIL = 4002;
    public static final int TYPE_HELP_CHAT = 4005;
    public static final int TYPE_HELP_CENTER = 4004;
    public static final int TYPE_HELP_ABOUT = 4006;
    public static final int TYPE_HELP_FORGOT_PASSWORD = 4007;

    //===LEGAL
    public static final int TYPE_LEGAL = 3000;
    public static final int TYPE_TOS = 3001;
    public static final int TYPE_TOS_PRIVACY = 3002;
    public static final int TYPE_TOS_CANCEL = 3003;
    public static final int TYPE_TOS_REFUND = 3004;
    public static final int TYPE_TOS_SAFETY = 3005;
    public static final int TYPE_TOS_GUIDELINES = 3006;

    //===ADMIN MENUS
    public static final int TYPE_PRO_LIST_ADMIN = 5001;
    public static final int TYPE_IMPERSONATE_ADMIN = 5002;

    public static final int TYPE_SEARCH_LOCATION = 5004;
    public static final int TYPE_RATE_APP = 5005;


    //===GEEK MENUS
    public static final int TYPE_PRO_DELETE_ALL_MANUAL = 6004;

    /**
     * Declared beside the geek group but numbered inside the 5000 admin band.
     */
    public static final int TYPE_GET_PRO_ACCT = 5003;

    public static final int TYPE_LOGOUT = 2001;

    /**
     * The setters for the two flags are named setIsHeader and setIsProfile, while the getters are
     * isHeader and isProfile.
     */
    int type;
    String name;
    boolean isHeader;
    boolean isProfile;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean header) {
        isHeader = header;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isProfile() {
        return isProfile;
    }

    public void setIsProfile(boolean profile) {
        isProfile = profile;
    }
}
