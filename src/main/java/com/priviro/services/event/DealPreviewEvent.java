/*
 * Carries a Deal and, optionally, a list of CollectionModel items, both in public fields.
 */
package com.priviro.services.event;

import com.priviro.services.model.CollectionModel;
import com.priviro.services.model.Deal;

import java.util.ArrayList;

public class DealPreviewEvent {


    public Deal deal;
    public ArrayList<CollectionModel> collections;

    public DealPreviewEvent(Deal deal, ArrayList<CollectionModel> collections) {
        this.deal = deal;
        this.collections = collections;
    }

    /**
     * Leaves collections null, so any reader of that field must handle the null.
     */
    public DealPreviewEvent(Deal deal) {
        this.deal = deal;
    }
}
