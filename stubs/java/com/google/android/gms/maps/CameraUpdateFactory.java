// Stand-in for the Google Maps Android API, because the Play services maps library cannot be had.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Moves the camera's target to the point and keeps its zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        if (latLng == null) throw new NullPointerException("latLng");
        return new CameraUpdate(latLng, null);
    }

    /** Sets the camera's zoom and keeps its target. */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
