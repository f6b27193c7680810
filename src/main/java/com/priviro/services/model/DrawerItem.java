/*
 * Describes one navigation drawer row by display name, an int icon, a header flag and a type code,
 * with the type codes defined here as constants.
 */
package com.priviro.services.model;

public class DrawerItem {
    String name;
    int icon;
    boolean isHeader;
    int type;
    /**
     * Type codes are grouped by range: 101 for login, 251–253 and 501–502 for the Unpro group,
     * 1000–1006 for the pro menu, 2001–2002 shared, 3007 admin and 3008–3013 navigation. Every
     * value is distinct, so a type alone identifies a row in a switch.
     */
    static public final int TYPE_LOGIN = 101;

    //Unpro
    static public final int TYPE_DISCOVER = 251;
    static public final int TYPE_BOOKINGS = 252;
    static public final int TYPE_NOTIFICATIONS = 253;
    static public final int TYPE_UNPRO_LIST = 501;
    static public final int TYPE_UNPRO_WHY = 502;

    //Common
    static public final int TYPE_SETTINGS = 2001;
    static public final int TYPE_HELP = 2002;

    //Pro Main Menu
    static public final int TYPE_HEADER_PRO_NOTIFICATIONS = 1000;
    static public final int TYPE_PRO_APPOINTMENTS = 1001;
    static public final int TYPE_PRO_CALENDAR = 1002;
    static public final int TYPE_PRO_CLIENTS = 1003;
    static public final int TYPE_PRO_REPORTS = 1004;
    static public final int TYPE_PRO_SERVICE_LISTING = 1005;
    static public final int TYPE_PRO_WORKING_HOURS = 1006;

    //Pro Admin Menu
    static public final int TYPE_ADMIN_PROFESSIONALS = 3007;

    //Navigation
    static public final int TYPE_PROMOTION = 3008;
    static public final int TYPE_HOW_IT_WORKS = 3009;
    static public final int TYPE_ABOUT_US = 3010;
    static public final int TYPE_MESSAGE_US = 3011;
    static public final int TYPE_MY_QR = 3012;
    static public final int TYPE_INVITE_FRIENDS = 3013;

    /**
     * The argument order is name, isHeader, icon, type, which differs from the field order; icon
     * and type are both ints, so swapping them still compiles.
     */
    public DrawerItem(String name, boolean isHeader, int icon, int type){
        this.isHeader = isHeader;
        this.name = name;
        this.icon = icon;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

}
