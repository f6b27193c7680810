/*
 * Has no fields; receiving this type is the whole signal.
 */
package com.priviro.services.event;

public class FilterDealsEventCheckAll {
    public FilterDealsEventCheckAll(){

    }
}
