/*
 * Carries one string, the plan argument, stored in the public planSlug field.
 */
package com.priviro.services.event;

public class SubscribeBtnClickEvent {
    public String planSlug;
    public SubscribeBtnClickEvent(String plan) {
        this.planSlug = plan;
    }

}
