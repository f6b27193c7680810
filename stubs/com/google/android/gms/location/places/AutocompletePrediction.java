// Stand-in for Google Places (not served): one autocomplete suggestion, its place id and its text.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {

    String getPlaceId();

    /** The whole text of the suggestion; the matched parts would be styled with {@code matchStyle}. */
    CharSequence getFullText(CharacterStyle matchStyle);
}
