// Stand-in for Google Places (not served): the places found by a look-up, with its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class PlaceBuffer implements Result {

    private final List<Place> places;
    private final Status status;

    PlaceBuffer(List<Place> places, Status status) {
        this.places = new ArrayList<>(places);
        this.status = status;
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int position) {
        return places.get(position);
    }

    /** Lets go of the places. */
    public void release() {
        places.clear();
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
