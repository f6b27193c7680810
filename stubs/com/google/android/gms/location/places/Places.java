// Stand-in for Google Places (not served): the Places service, which cannot be reached here, so
// every look-up answers, on the main thread, that it found no place, and every autocomplete
// look-up answers with no suggestion and a status saying Places is not available.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

public final class Places {

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            return PendingResults.immediatePendingResult(
                    new PlaceBuffer(Collections.<Place>emptyList(), Status.RESULT_SUCCESS));
        }

        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
                String query, LatLngBounds bounds, AutocompleteFilter filter) {
            return PendingResults.immediatePendingResult(new AutocompletePredictionBuffer(
                    Collections.<AutocompletePrediction>emptyList(),
                    new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Places is not available here")));
        }
    };

    private Places() {
    }
}
