/*
 * Feeds neighbourhood names to a spinner using one caller-chosen layout for both the closed
 * spinner and its drop-down rows. getView and getDropDownView both go through bindView, which
 * inflates that layout only when no view is recycled and writes the name into its spinner_text
 * TextView.
 */
package com.priviro.services.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priviro.services.R;

import java.util.List;

/**
 * The neighbourhoods found for a postal code, by name, in the spinner of the address form
 * ({@link com.priviro.services.ui.main.FragmentServiceLocationAddress}).
 */
public class NeighbourhoodSpinnerAdapter extends ArrayAdapter<String> {

    private final int resource;
    private final List<String> neighbourhoods;

    public NeighbourhoodSpinnerAdapter(Context context, int resource, List<String> neighbourhoods) {
        super(context, resource, neighbourhoods);
        // Kept so bindView can inflate the same layout the superclass was given.
        this.resource = resource;
        this.neighbourhoods = neighbourhoods;
    }

    @Override
    public int getCount() {
        // A null list leaves the spinner empty.
        return neighbourhoods == null ? 0 : neighbourhoods.size();
    }

    @Override
    public String getItem(int position) {
        return neighbourhoods.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    private View bindView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        // The layout passed to the constructor must contain a TextView with id spinner_text, or
        // setText is called on null.
        TextView name = (TextView) view.findViewById(R.id.spinner_text);
        name.setText(neighbourhoods.get(position));
        return view;
    }
}
