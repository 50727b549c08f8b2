/*
 * Stand-in for the Google Maps SDK for Android (a renderer, not served here). The map draws no
 * lines, so the options keep nothing.
 */
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
