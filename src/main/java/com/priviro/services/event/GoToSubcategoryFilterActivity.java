/*
 * Holds no data, and its constructor does nothing.
 */
package com.priviro.services.event;

public class GoToSubcategoryFilterActivity {

    public GoToSubcategoryFilterActivity() {

    }
}
