// Stand-in for Google Places (not served): the Places service, which cannot be reached here. Its
// GEO_DATA_API needs no Google Play services, so a client that asks for it connects; its look-ups
// answer at once, from a small list of Singapore places held beside it (places.json):
// autocomplete suggests the places whose name, address or postal code holds what was typed, and a
// place is found by its id.
package com.google.android.gms.location.places;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

public final class Places {

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API",
            new Api.AbstractClientBuilder<GeoDataClient, Api.ApiOptions.NoOptions>() {
                @Override
                public GeoDataClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                        GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
                    return new GeoDataClient(looper, callbacks);
                }
            }, new Api.ClientKey<GeoDataClient>());

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            // Ids are looked up in the fixed list, not on Google's servers, and an id that is not
            // listed is simply left out.
            List<Place> found = new ArrayList<>();
            for (Listed place : LIST) {
                if (Arrays.asList(placeIds).contains(place.getId())) {
                    found.add(place);
                }
            }
            return new Answer<>(new PlaceBuffer(found, Status.RESULT_SUCCESS));
        }

        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
                String query, LatLngBounds bounds, AutocompleteFilter filter) {
            // The bounds and filter are ignored here, while Google's service biases results toward
            // the bounds and restricts them by the filter.
            List<AutocompletePrediction> found = new ArrayList<>();
            String typed = query.trim().toLowerCase(Locale.ROOT);
            for (Listed place : LIST) {
                if ((place.name + " " + place.address + " " + place.postalCode).toLowerCase(Locale.ROOT).contains(typed)) {
                    found.add(place);
                }
            }
            return new Answer<>(new AutocompletePredictionBuffer(found, Status.RESULT_SUCCESS));
        }
    };

    /** A place of the list: it is also its own autocomplete suggestion. */
    private static final class Listed implements Place, AutocompletePrediction {

        final String id, name, address, postalCode;
        final LatLng latLng;

        Listed(JSONObject place) {
            id = place.optString("id");
            name = place.optString("name");
            address = place.optString("address");
            postalCode = place.optString("postal_code");
            latLng = new LatLng(place.optDouble("latitude"), place.optDouble("longitude"));
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public CharSequence getAddress() {
            return address;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }

        @Override
        public String getPlaceId() {
            return id;
        }

        @Override
        public CharSequence getFullText(CharacterStyle matchStyle) {
            // The matchStyle argument is ignored here, while Google's predictions apply it to the
            // matched parts of the text.
            return name + ", " + address;
        }
    }

    /** A look-up's answer, ready at once: awaiting it does not wait, and a callback gets it on the main thread. */
    private static final class Answer<R extends Result> extends PendingResult<R> {

        private final R result;

        Answer(R result) {
            this.result = result;
        }

        @Override
        public R await() {
            return result;
        }

        @Override
        public R await(long time, TimeUnit unit) {
            return result;
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }

    private static final List<Listed> LIST = new ArrayList<>();

    static {
        try (InputStream in = Places.class.getResourceAsStream("places.json")) {
            JSONArray places = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < places.length(); i++) {
                LIST.add(new Listed(places.getJSONObject(i)));
            }
        } catch (Exception e) {
            // A missing or unreadable places.json therefore makes Places unusable: its first use
            // fails with ExceptionInInitializerError.
            throw new IllegalStateException(e);
        }
    }

    private Places() {
    }
}
