/*
 * Has no data; only the type matters.
 */
package com.priviro.services.event;

public class GoToFilterActivity {
    public GoToFilterActivity(){
    }
}
