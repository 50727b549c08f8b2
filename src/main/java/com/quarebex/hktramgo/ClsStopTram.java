package com.quarebex.hktramgo;

/**
 * One tram stop of one direction, as read from the stop table. The wheels, the markers and the
 * nearest-stop search share its index in the east or west list.
 */
public class ClsStopTram {
    /**
     * The distance starts at this value and returns to it on clear, so a stop not yet measured
     * compares larger than any measured one.
     */
    private static final double DEFAULT_DISTANCE = 99999999;

    private String objId = null;
    private String stopID = null;
    private String stopCode = null;
    private String stopDirection = null;
    private String stopSeq = null;
    private String stopName = null;
    private double lat = 0;
    private double lng = 0;
    private int bearing = 0;
    private double distanceMyLocation = DEFAULT_DISTANCE;

    public void clear() {
        this.objId = null;
        this.stopID = null;
        this.stopCode = null;
        this.stopDirection = null;
        this.stopSeq = null;
        this.stopName = null;
        this.lat = 0;
        this.lng = 0;
        this.bearing = 0;
        this.distanceMyLocation = DEFAULT_DISTANCE;
    }

    public void setObjId(String iObjId) {
        this.objId = iObjId;
    }

    public void setStopID(String iStopID) {
        this.stopID = iStopID;
    }

    public String getStopCode() {
        return stopCode;
    }
    public void setStopCode(String iStopCode) {
        this.stopCode = iStopCode;
    }

    public String getStopDirection() {
        return stopDirection;
    }
    public void setStopDirection(String iStopDirection) {
        this.stopDirection = iStopDirection;
    }

    public String getStopSeq() {
        return stopSeq;
    }
    public void setStopSeq(String iStopSeq) {
        this.stopSeq = iStopSeq;
    }

    public String getStopName() {
        return stopName;
    }
    public void setStopName(String iStopName) {
        this.stopName = iStopName;
    }

    public double getLat() {
        return lat;
    }
    public void setLat(double iLat) {
        this.lat = iLat;
    }

    public double getLng() {
        return lng;
    }
    public void setLng(double iLng) {
        this.lng = iLng;
    }

    public int getBearing() {
        return bearing;
    }
    public void setBearing(int iBearing) {
        this.bearing = iBearing;
    }

    public double getDistanceMyLocation() {
        return distanceMyLocation;
    }
    public void setDistanceMyLocation(double iDistance) {
        this.distanceMyLocation = iDistance;
    }
}
