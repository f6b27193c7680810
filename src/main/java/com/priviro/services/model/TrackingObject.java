/*
 * Pairs a view name with a section, both set by the only constructor.
 */
package com.priviro.services.model;

public class TrackingObject {
    public String viewName;
    public String section;

    public TrackingObject(String viewName, String section) {
        this.viewName = viewName;
        this.section = section;
    }
}
