/*
 * Stand-in for the Google Maps SDK for Android (a renderer, not served here): Web Mercator, a
 * world of 256 pixels at zoom 0, the camera target at the centre of the map's view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    static final double TILE = 256;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private double scale() {
        return TILE * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double x = (location.longitude - camera.target.longitude) / 360 * scale();
        double y = (worldY(location.latitude) - worldY(camera.target.latitude)) * scale();
        return new Point((int) Math.round(width / 2.0 + x), (int) Math.round(height / 2.0 + y));
    }

    public LatLng fromScreenLocation(Point point) {
        double longitude = camera.target.longitude + (point.x - width / 2.0) / scale() * 360;
        double y = worldY(camera.target.latitude) + (point.y - height / 2.0) / scale();
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(latitude, longitude);
    }
}
