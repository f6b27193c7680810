/*
 * Keyword with a count; the fields are package-private and have no setters, so only code in this
 * package or reflection fills them.
 */
package com.priviro.services.model;

public class PhotoTag {

    String keyword;

    long count;

    public String getKeyword() {
        return keyword;
    }

    public long getCount() {
        return count;
    }

}
