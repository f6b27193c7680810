package com.priviro.services.event;

/**
 * No field names which category; only the class type is conveyed.
 */
public class RemoveCategoryFilterEvent {

    //this class uses to remove category filter from the list of filters that applied to the deals

}
