/*
 * Holds one search entry: its text, a subtitle, a type code and an optional professional. The
 * empty constructor leaves every field unset, while the two-argument one sets only text and type.
 */
package com.priviro.services.model;

public class SearchItem {

    private String text;
    private String sub;
    private int type;
    private Professional professional;

    public SearchItem() {
    }

    public SearchItem(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * sub has a setter but no getter in this class.
     */
    public void setSub(String sub) {
        this.sub = sub;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Professional getProfessional() {
        return professional;
    }

    public void setProfessional(Professional professional) {
        this.professional = professional;
    }
}
