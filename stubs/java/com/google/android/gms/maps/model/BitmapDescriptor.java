// Stand-in for the Google Maps Android API, because the Play services maps library cannot be had.
package com.google.android.gms.maps.model;

/** A marker image; here only the hue of a default marker. */
public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
