/*
 * Stand-in for the Google Maps SDK for Android (a renderer, not served here): a camera move,
 * worked out against the map's current camera and view size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds == null) {
            return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom, current.tilt, current.bearing);
        }
        // The largest zoom at which the bounds fit the view less the padding on each side.
        double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double spanY = Projection.worldY(bounds.southwest.latitude) - Projection.worldY(bounds.northeast.latitude);
        double fitX = Math.max(1, width - 2 * padding) / (Projection.TILE * Math.max(spanX, 1e-9));
        double fitY = Math.max(1, height - 2 * padding) / (Projection.TILE * Math.max(spanY, 1e-9));
        float fitZoom = (float) Math.max(0, Math.min(21, Math.log(Math.min(fitX, fitY)) / Math.log(2)));
        return new CameraPosition(bounds.getCenter(), fitZoom, current.tilt, current.bearing);
    }
}
