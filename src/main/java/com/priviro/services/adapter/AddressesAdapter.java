/*
 * Turns typed text into address suggestions. getFilter's performFiltering runs on the Filter's
 * worker thread and calls getAutocomplete, which queries Places GeoDataApi with the stored bounds
 * and filter and blocks until the answer arrives. publishResults then runs on the main thread,
 * swaps in the new list and redraws the rows. Each row shows a description, and getItem hands back
 * the matching PlaceAutocomplete with its place id. A null query, a disconnected client or a
 * failed request all end in an empty list.
 */
package com.priviro.services.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.priviro.services.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Address suggestions for what the user types in the location search: Google Places autocomplete
 * predictions (place id and full description), filtered by {@link #getFilter()} off the main thread.
 */
public class AddressesAdapter extends RecyclerView.Adapter<AddressesAdapter.ViewHolder> implements Filterable {

    /**
     * Upper bound on how long await blocks the worker thread for one query.
     */
    private static final long PREDICTIONS_TIMEOUT_SECONDS = 60;

    private final Context context;
    private final GoogleApiClient googleApiClient;
    private final LatLngBounds bounds;
    private final AutocompleteFilter placeFilter;
    /**
     * Only ever replaced as a whole in publishResults, never modified in place. Binding, getItem
     * and the count all read it on the main thread.
     */
    private List<PlaceAutocomplete> resultList = new ArrayList<>();

    public AddressesAdapter(Context context, GoogleApiClient googleApiClient, LatLngBounds bounds, AutocompleteFilter filter) {
        this.context = context;
        this.googleApiClient = googleApiClient;
        this.bounds = bounds;
        this.placeFilter = filter;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null query skips the request and leaves count 0, which clears the list.
                if (constraint != null) {
                    List<PlaceAutocomplete> predictions = getAutocomplete(constraint);
                    if (predictions != null) {
                        results.values = predictions;
                        results.count = predictions.size();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null result, a zero count or an empty prediction list all show no suggestions.
                if (results != null && results.count > 0) {
                    resultList = (List<PlaceAutocomplete>) results.values;
                } else {
                    resultList = new ArrayList<>();
                }
                // The full list is redrawn because the new list shares nothing with the old one.
                notifyDataSetChanged();
            }
        };
    }

    /** Asks Google Places for the predictions of the query; runs on the filter's worker thread. */
    private List<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        // Without a connected client no request is made, and the null result clears the list.
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            Timber.d("Google API client is not connected for autocomplete query.");
            return null;
        }

        PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi
                .getAutocompletePredictions(googleApiClient, constraint.toString(), bounds, placeFilter);
        // await blocks the calling thread and must not run on the main thread. Here that holds
        // because performFiltering runs on the Filter's worker.
        AutocompletePredictionBuffer autocompletePredictions = results.await(PREDICTIONS_TIMEOUT_SECONDS, TimeUnit.SECONDS);

        final Status status = autocompletePredictions.getStatus();
        if (!status.isSuccess()) {
            Timber.d("Error getting autocomplete prediction API call: " + status.toString());
            // The prediction buffer holds data that has to be released, so it is released on the
            // failure path too.
            autocompletePredictions.release();
            return null;
        }

        Timber.d("Query completed. Received " + autocompletePredictions.getCount() + " predictions.");
        Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
        // The capacity is set to the prediction count, e.g. 5 predictions give a list of exactly
        // 5.
        ArrayList<PlaceAutocomplete> resultList = new ArrayList<>(autocompletePredictions.getCount());
        while (iterator.hasNext()) {
            AutocompletePrediction prediction = iterator.next();
            // Passing null to getFullText returns plain text with no style spans. The values are
            // copied into PlaceAutocomplete because buffer entries are not valid after release.
            resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
        }
        autocompletePredictions.release();
        return resultList;
    }

    /**
     * The position must be below getItemCount(); otherwise the list throws
     * IndexOutOfBoundsException.
     */
    public PlaceAutocomplete getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_search_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row shows the prediction's full description text.
        holder.address.setText(resultList.get(position).description);
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows.
        return resultList == null ? 0 : resultList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView address;

        ViewHolder(View itemView) {
            super(itemView);
            // The TextView is looked up once per holder and reused each time a row is bound.
            address = (TextView) itemView.findViewById(R.id.textv_address_search_result);
        }
    }

    /** One suggestion: the Google place id and its description. */
    public class PlaceAutocomplete {

        /**
         * Both values are copied out of the prediction, so they stay valid after its buffer is
         * released.
         */
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // Returns the description, so the object prints as its address text.
            return description.toString();
        }
    }
}
