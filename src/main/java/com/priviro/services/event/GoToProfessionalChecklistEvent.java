/*
 * Stateless type; the class itself is the signal.
 */
package com.priviro.services.event;

public class GoToProfessionalChecklistEvent {
    public GoToProfessionalChecklistEvent(){
    }
}
