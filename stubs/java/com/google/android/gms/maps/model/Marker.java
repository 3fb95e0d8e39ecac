// Stand-in for the Google Maps Android API, because the Play services maps library cannot be had.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final boolean draggable;
    private BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker from the options given there. */
    public Marker(MarkerOptions options) {
        position = options.getPosition();
        draggable = options.isDraggable();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
