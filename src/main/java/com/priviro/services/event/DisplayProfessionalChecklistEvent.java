/*
 * Holds no fields, so only its type carries meaning.
 */
package com.priviro.services.event;

public class DisplayProfessionalChecklistEvent {
    public DisplayProfessionalChecklistEvent(){
    }
}
