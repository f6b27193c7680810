/*
 * Holds a type code with a title, text and description behind getters and setters. It also carries
 * public flags for active, hidden and padding state that callers set directly. No field is mapped
 * from JSON by annotation.
 */
package com.priviro.services.model;

public class InfoItem {

    public boolean active;
    public boolean hidden;
    public boolean topHidden;
    public boolean bottomHidden;
    public boolean hasPadding;

    private int type;
    private String title;
    private String text;
    private String desc;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
