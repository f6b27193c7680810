package com.priviro.services.event;

/**
 * No data; the class type alone triggers the scroll.
 */
public class ScrollToBusinessEvent {
   // On user clicked find businesses near me! in the landing page of search | discovery
}
