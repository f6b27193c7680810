/*
 * Time zone record with an id, abbreviation, name, UTC text and hour offset; it exposes getters
 * only and has no setters or constructor arguments.
 */
package com.priviro.services.model;

public class Timezone {

    private long id;
    private String abbr;
    private String name;
    private String utc;
    private int hours;



    public long getId() {
        return id;
    }

    public String getAbbr() {
        return abbr;
    }

    public String getName() {
        return name;
    }

    public String getUtc() {
        return utc;
    }

    public int getHours() {
        return hours;
    }
}
