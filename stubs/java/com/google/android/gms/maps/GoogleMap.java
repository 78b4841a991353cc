// Stand-in for Google Play Services maps: keeps the markers and camera the code sets, places the markers' icons on the MapView by a Web Mercator projection (no tiles) and passes taps to the code's listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();
    }

    /** Width of the whole world in pixels at zoom 0. */
    private static final double WORLD = 256;
    private static final float MAX_ZOOM = 21;

    private final MapView view;
    /** Each marker's icon, tagged with the marker's options. */
    private final Map<Marker, ImageView> icons = new LinkedHashMap<Marker, ImageView>();
    private final TextView infoWindow;
    private Marker infoWindowMarker;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private boolean myLocationEnabled;
    private OnMyLocationChangeListener myLocationListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback loadedCallback;

    GoogleMap(MapView view) {
        this.view = view;
        infoWindow = new TextView(view.getContext());
        infoWindow.setBackgroundColor(Color.WHITE);
        infoWindow.setTextColor(Color.BLACK);
        infoWindow.setPadding(12, 8, 12, 8);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        ImageView icon = new ImageView(view.getContext());
        icon.setImageResource(options.getIcon().getResourceId());
        icon.setContentDescription(options.getTitle());
        icon.setTag(options);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener handles the tap, this stub only opens the info window. The real
                // map also moves the camera to centre the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                }
            }
        });
        icons.put(marker, icon);
        view.addView(icon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void remove(Marker marker) {
        if (marker == infoWindowMarker) {
            hideInfoWindow();
        }
        view.removeView(icons.remove(marker));
    }

    public void clear() {
        hideInfoWindow();
        view.removeAllViews();
        icons.clear();
    }

    /** Shows the marker's title and snippet above it until the map is tapped. */
    public void showInfoWindow(final Marker marker) {
        if (infoWindow.getParent() == null) {
            view.addView(infoWindow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        String snippet = ((MarkerOptions) icons.get(marker).getTag()).getSnippet();
        infoWindow.setText(snippet == null ? marker.getTitle() : marker.getTitle() + "\n" + snippet);
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindowMarker = marker;
        view.requestLayout();
    }

    private void hideInfoWindow() {
        view.removeView(infoWindow);
        infoWindowMarker = null;
    }

    /**
     * Unlike the real map, durationMs is ignored: the move happens at once and onFinish runs
     * before this returns. The real animateCamera calls onFinish later, when its animation ends.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (update.bounds == null) {
            target = update.target;
            zoom = update.zoom;
        } else {
            double west = x(update.bounds.southwest), east = x(update.bounds.northeast);
            double south = y(update.bounds.southwest), north = y(update.bounds.northeast);
            int width = view.getWidth() - 2 * update.padding;
            int height = view.getHeight() - 2 * update.padding;
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Map size can't be 0 when fitting bounds");
            }
            double scale = Math.min(width / (east - west), height / (south - north));
            zoom = (float) Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2));
            target = toLatLng((west + east) / 2, (south + north) / 2);
        }
        place();
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        // Reports at most once per call, from the last known fixes. Later movement is never passed
        // on, unlike the real location layer, which keeps calling the listener as the location
        // changes.
        reportLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
        reportLocation();
    }

    /** Passes the device's newest known location, as the location layer would on its first fix. */
    private void reportLocation() {
        if (!myLocationEnabled || myLocationListener == null) {
            return;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException noPermission) {
            return;
        }
        if (newest != null) {
            final Location fix = newest;
            final OnMyLocationChangeListener listener = myLocationListener;
            view.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMyLocationChange(fix);
                }
            });
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Called once the MapView has been laid out with a size. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        view.requestLayout();
    }

    /** Moves the icons and the info window to where the camera puts their positions. */
    public void place() {
        for (Map.Entry<Marker, ImageView> entry : icons.entrySet()) {
            ImageView icon = entry.getValue();
            MarkerOptions options = (MarkerOptions) icon.getTag();
            LatLng position = entry.getKey().getPosition();
            icon.setTranslationX(screenX(position) - options.getAnchorU() * icon.getWidth());
            icon.setTranslationY(screenY(position) - options.getAnchorV() * icon.getHeight());
        }
        if (infoWindowMarker != null) {
            ImageView icon = icons.get(infoWindowMarker);
            infoWindow.setTranslationX(icon.getTranslationX() + (icon.getWidth() - infoWindow.getWidth()) / 2f);
            infoWindow.setTranslationY(icon.getTranslationY() - infoWindow.getHeight());
        }
        if (loadedCallback != null && view.getWidth() > 0 && view.getHeight() > 0) {
            final OnMapLoadedCallback callback = loadedCallback;
            loadedCallback = null;
            view.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    /** A tap on the map away from the markers: closes the info window and reports the point. */
    void click(float screenX, float screenY) {
        hideInfoWindow();
        if (mapClickListener != null) {
            double scale = Math.pow(2, zoom);
            mapClickListener.onMapClick(toLatLng(x(target) + (screenX - view.getWidth() / 2f) / scale,
                    y(target) + (screenY - view.getHeight() / 2f) / scale));
        }
    }

    private float screenX(LatLng position) {
        return (float) (view.getWidth() / 2f + (x(position) - x(target)) * Math.pow(2, zoom));
    }

    private float screenY(LatLng position) {
        return (float) (view.getHeight() / 2f + (y(position) - y(target)) * Math.pow(2, zoom));
    }

    private static double x(LatLng position) {
        return (position.longitude + 180) / 360 * WORLD;
    }

    private static double y(LatLng position) {
        double sin = Math.sin(Math.toRadians(position.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD;
    }

    private static LatLng toLatLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / WORLD)))), x / WORLD * 360 - 180);
    }
}
