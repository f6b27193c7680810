/*
 * Keeps map screen state in one private SharedPreferences file: the camera position and map type,
 * a circle radius, a progress value, a location label and a saved flag. Saves use apply, so they
 * are written to disk in the background while reads made straight after already see the new
 * values. Getters supply defaults for missing keys, and clearMap wipes every key at once.
 */
package com.priviro.services.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

public class MapStateManager {

    private SharedPreferences mapStatePrefs;

    private static final String PREFS_NAME = "mapCameraState";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ZOOM = "zoom";
    private static final String BEARING = "bearing";
    private static final String TILT = "tilt";
    private static final String MAPTYPE = "MAPTYPE";
    private static final String PROGRESS = "seekbar_progress";
    private static final String STROKE = "stroke";
    private static final String COLOR = "fill_color";
    private static final String RADUIS = "radius";
    private static final String LOCATION = "location_text";
    private static final String SAVE_MAP = "save_map";

    public MapStateManager(Context context) {
        mapStatePrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveMapState(GoogleMap map) {
        SharedPreferences.Editor editor = mapStatePrefs.edit();
        CameraPosition position = map.getCameraPosition();

        // Coordinates are narrowed from double to float, so the restored position keeps only about
        // seven significant digits.
        editor.putFloat(LATITUDE, (float) position.target.latitude);
        editor.putFloat(LONGITUDE, (float) position.target.longitude);
        editor.putFloat(ZOOM, position.zoom);
        editor.putFloat(TILT, position.tilt);
        editor.putFloat(BEARING, position.bearing);
        editor.putInt(MAPTYPE, map.getMapType());

        editor.apply();
    }

    public CameraPosition getSavedCameraPosition() {

        double latitude = mapStatePrefs.getFloat(LATITUDE, 0);

        // A stored latitude or longitude of exactly 0 counts as nothing saved and yields null,
        // which also applies to a real position on the equator or prime meridian.
        if (latitude == 0) {
            return null;
        }

        double longitude = mapStatePrefs.getFloat(LONGITUDE, 0);

        if (longitude == 0) {
            return null;
        }

        LatLng target = new LatLng(latitude, longitude);

        float zoom = mapStatePrefs.getFloat(ZOOM, 0);
        float bearing = mapStatePrefs.getFloat(BEARING, 0);
        float tilt = mapStatePrefs.getFloat(TILT, 0);

        return new CameraPosition(target, zoom, tilt, bearing);
    }

    /**
     * Unlike getSavedCameraPosition this never returns null; with nothing saved it gives LatLng(0,
     * 0).
     */
    public LatLng getSavedMarker(){
        double lat = mapStatePrefs.getFloat(LATITUDE, 0);
        double lon = mapStatePrefs.getFloat(LONGITUDE, 0);
        return new LatLng(lat, lon);
    }

    public int getSavedMapType() {
        // MAP_TYPE_NORMAL is returned until saveMapState has stored a type.
        return mapStatePrefs.getInt(MAPTYPE, GoogleMap.MAP_TYPE_NORMAL);
    }

    public void saveMapRadius(Circle circle){
        SharedPreferences.Editor editor = mapStatePrefs.edit();
        editor.putFloat(RADUIS, (float)circle.getRadius());
        editor.apply();
    }

    /**
     * Both overloads write the same key, so the most recent call wins.
     */
    public void saveMapRadius(float raduis){
        SharedPreferences.Editor editor = mapStatePrefs.edit();
        editor.putFloat(RADUIS, raduis);
        editor.apply();
    }

    public float getMapRadius(){
        return mapStatePrefs.getFloat(RADUIS, 0);
    }

    public void saveProgress(int progress){
        SharedPreferences.Editor editor = mapStatePrefs.edit();
        editor.putInt(PROGRESS, progress);
        editor.apply();
    }

    public int getProgress(){
        // 507 is returned until saveProgress has stored a value.
        return mapStatePrefs.getInt(PROGRESS, 507);
    }

    public void saveLocationText(String text){
        SharedPreferences.Editor editor = mapStatePrefs.edit();
        editor.putString(LOCATION, text);
        editor.apply();
    }

    public String getLocationText(){
        // "Singapore" is returned until saveLocationText has stored a value.
        return mapStatePrefs.getString(LOCATION,"Singapore");
    }

    public void saveMap(boolean state) {
        SharedPreferences.Editor editor = mapStatePrefs.edit();
        editor.putBoolean(SAVE_MAP, state);
        editor.apply();
    }

    /**
     * Removes every key in this file, including the camera position, radius, progress, label and
     * saved flag, so every getter falls back to its default.
     */
    public void clearMap(){
        SharedPreferences.Editor editor = mapStatePrefs.edit();
        editor.clear();
        editor.apply();
    }

    public boolean isMapSaved(){
        // Defaults to true, so the flag reads as saved until saveMap(false) is called or after
        // clearMap.
        return mapStatePrefs.getBoolean(SAVE_MAP, true);
    }
}
