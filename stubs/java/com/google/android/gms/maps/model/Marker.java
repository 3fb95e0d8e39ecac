// Stand-in for the Google Maps Android API, because the Play services maps library cannot be had.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;

    /** Made by GoogleMap.addMarker from the options given there. */
    public Marker(MarkerOptions options) {
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    /** Nothing is drawn, so the icon is not kept. */
    public void setIcon(BitmapDescriptor icon) {
    }
}
