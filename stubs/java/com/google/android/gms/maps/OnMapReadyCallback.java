// Stand-in for the Google Maps Android API, because the Play services maps library cannot be had.
package com.google.android.gms.maps;

/** Receives the map once SupportMapFragment is ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
