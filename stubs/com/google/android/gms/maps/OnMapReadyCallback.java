/*
 * Stand-in for the Google Maps SDK for Android (a renderer, not served here): only the members
 * this app calls, doing their work without drawing a map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
