// Stand-in for Google Maps (not served): a map that draws nothing but keeps its camera, markers and
// circles, shows the info windows that its adapter makes, and turns taps into map clicks.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final int TILE_SIZE_DP = 256;

    public interface OnMapClickListener {

        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings(this);
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM, 0f, 0f);
    private LatLngBounds targetBounds;
    private int mapType = MAP_TYPE_NORMAL;
    private final int[] padding = new int[4];
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private View surface;
    private View myLocationButton;
    private FrameLayout infoWindowLayer;
    private Marker infoWindowMarker;
    private float downX;
    private float downY;

    GoogleMap() {
    }

    /** Gives the map the views of its fragment: taps on the surface are map clicks. */
    void attach(View surface, View myLocationButton, FrameLayout infoWindowLayer) {
        this.surface = surface;
        this.myLocationButton = myLocationButton;
        this.infoWindowLayer = infoWindowLayer;
        final int touchSlop = ViewConfiguration.get(surface.getContext()).getScaledTouchSlop();
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getX() - downX) <= touchSlop
                        && Math.abs(event.getY() - downY) <= touchSlop) {
                    // Every short tap becomes a map click here, even over a marker, where Google's
                    // map would open that marker's info window instead.
                    view.performClick();
                    if (onMapClickListener != null) {
                        onMapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
                    }
                }
                return true;
            }
        });
        updateMyLocationButton();
    }

    void detach() {
        hideInfoWindow();
        surface = null;
        myLocationButton = null;
        infoWindowLayer = null;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No location permission is checked here, whereas Google's map throws SecurityException
        // when the permission is missing.
        myLocationEnabled = enabled;
        updateMyLocationButton();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.applyTo(cameraPosition));
    }

    /** Moves the camera at once: there is nothing drawn to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        targetBounds = bounds;
        setCamera(cameraPosition);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Consumer<Marker>() {
            @Override
            public void accept(Marker shown) {
                showInfoWindow(shown);
            }
        }, new Consumer<Marker>() {
            @Override
            public void accept(Marker removed) {
                markers.remove(removed);
                if (removed == infoWindowMarker) {
                    hideInfoWindow();
                }
            }
        });
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, new Consumer<Circle>() {
            @Override
            public void accept(Circle removed) {
                circles.remove(removed);
            }
        });
        circles.add(circle);
        return circle;
    }

    /** Removes every marker and circle. */
    public void clear() {
        markers.clear();
        circles.clear();
        hideInfoWindow();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    void updateMyLocationButton() {
        if (myLocationButton != null) {
            boolean shown = myLocationEnabled && uiSettings.isMyLocationButtonEnabled();
            // The button has no click action here, while Google's button moves the camera to the
            // device's location.
            myLocationButton.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    private void setCamera(CameraPosition position) {
        LatLng target = position.target;
        if (targetBounds != null) {
            target = clamp(target, targetBounds);
        }
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        cameraPosition = new CameraPosition(target, zoom, position.tilt, position.bearing);
    }

    private static LatLng clamp(LatLng point, LatLngBounds bounds) {
        double latitude = Math.max(bounds.southwest.latitude, Math.min(bounds.northeast.latitude, point.latitude));
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        double longitude = point.longitude;
        boolean inside = west <= east
                ? longitude >= west && longitude <= east
                : longitude >= west || longitude <= east;
        if (!inside) {
            double toWest = ((west - longitude) % 360.0 + 360.0) % 360.0;
            double toEast = ((longitude - east) % 360.0 + 360.0) % 360.0;
            longitude = toWest < toEast ? west : east;
        }
        return new LatLng(latitude, longitude);
    }

    /** The point under a pixel of the surface (Web Mercator, the target at the centre of the padded area). */
    private LatLng fromScreen(float x, float y) {
        // Tilt and bearing are ignored here, unlike in Google's projection.
        float density = surface.getResources().getDisplayMetrics().density;
        double worldSize = TILE_SIZE_DP * density * Math.pow(2.0, cameraPosition.zoom);
        double centerX = padding[0] + (surface.getWidth() - padding[0] - padding[2]) / 2.0;
        double centerY = padding[1] + (surface.getHeight() - padding[1] - padding[3]) / 2.0;
        double targetX = (cameraPosition.target.longitude + 180.0) / 360.0 * worldSize;
        double sinLatitude = Math.sin(Math.toRadians(cameraPosition.target.latitude));
        double targetY = (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * worldSize;
        double worldX = targetX + (x - centerX);
        double worldY = targetY + (y - centerY);
        double longitude = worldX / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize))));
        return new LatLng(latitude, longitude);
    }

    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        // With no adapter nothing is shown here, whereas Google's map then shows a default window
        // with the marker's title and snippet.
        if (infoWindowLayer == null || infoWindowAdapter == null || !markers.contains(marker)) {
            return;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            // The contents view is shown bare here, while Google's map puts it inside its default
            // window frame.
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            return;
        }
        // Google's map draws the window as an image, so only this whole-window click works there;
        // here it stays a live view, so any clickable children inside it also respond.
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        // The window is centred in the layer here, not anchored above its marker as in Google's
        // map.
        infoWindowLayer.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoWindowMarker = marker;
    }

    private void hideInfoWindow() {
        if (infoWindowLayer != null) {
            infoWindowLayer.removeAllViews();
        }
        infoWindowMarker = null;
    }
}
