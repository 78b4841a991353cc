// Stand-in for Google Play Services maps: a marker that GoogleMap shows on its MapView.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final String title;
    private LatLng position;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.title = options.getTitle();
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.place();
    }

    public void remove() {
        map.remove(this);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
