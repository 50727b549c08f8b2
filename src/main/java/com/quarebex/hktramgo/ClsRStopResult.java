/*
 * Holds one route result tied to a start stop and an end stop. It carries the route's id,
 * sequence, company, name, type, mode, fare and end-point names, and for each stop an id,
 * sequence, name, longitude and latitude as strings plus a double distance. clone() and clear()
 * both work field by field, so adding a field means updating the declaration, the accessors,
 * clone() and clear() together. Results sort by start stop name.
 */
package com.quarebex.hktramgo;

public class ClsRStopResult implements Comparable {
    /**
     * Both distances start at this value and clear() puts it back, so an unset distance compares
     * as larger than any smaller measured value.
     */
    private static final double DEFAULT_DISTANCE = 99999999;

    /**
     * Stays -1 until setRowid is called; clear() also puts it back to -1.
     */
    private int rowid = -1;
    private String routeID = null;
    private String routeSeq = null;

    private String companyCode = null;
    private String routeName = null;
    private String routeType = null;
    private String serviceMode = null;
    private String specialType = null;
    private String locStartName = null;
    private String locEndName = null;
    private String fullFare = null;

    private String start_stopID = null;
    private String start_stopSeq = null;
    private String start_stopName = null;
    /**
     * Coordinates are kept as the text they were given; only the distances are numeric.
     */
    private String start_lng = null;
    private String start_lat = null;
    private double start_distance = DEFAULT_DISTANCE;

    private String end_stopID = null;
    private String end_stopSeq = null;
    private String end_stopName = null;
    private String end_lng = null;
    private String end_lat = null;
    private double end_distance = DEFAULT_DISTANCE;

    /**
     * Stays false unless setCircular(true) is called; clone and clear carry or reset it like the
     * other fields.
     */
    private boolean isCircular = false;

    /**
     * Builds a new instance through the default constructor and setters instead of calling
     * super.clone(), so no Cloneable or CloneNotSupportedException is involved. The String fields
     * are shared, not duplicated, which is enough because String is immutable.
     */
    @Override
    protected ClsRStopResult clone() {
        ClsRStopResult clonedObj = new ClsRStopResult();
        clonedObj.setRowid(this.rowid);
        clonedObj.setRouteID(this.routeID);
        clonedObj.setRouteSeq(this.routeSeq);
        clonedObj.setCompanyCode(this.companyCode);
        clonedObj.setRouteName(this.routeName);
        clonedObj.setRouteType(this.routeType);
        clonedObj.setServiceMode(this.serviceMode);
        clonedObj.setSpecialType(this.specialType);
        clonedObj.setLocStartName(this.locStartName);
        clonedObj.setLocEndName(this.locEndName);
        clonedObj.setFullFare(this.fullFare);
        clonedObj.setStart_stopID(this.start_stopID);
        clonedObj.setStart_stopSeq(this.start_stopSeq);
        clonedObj.setStart_stopName(this.start_stopName);
        clonedObj.setStart_lng(this.start_lng);
        clonedObj.setStart_lat(this.start_lat);
        clonedObj.setStart_distance(this.start_distance);
        clonedObj.setEnd_stopID(this.end_stopID);
        clonedObj.setEnd_stopSeq(this.end_stopSeq);
        clonedObj.setEnd_stopName(this.end_stopName);
        clonedObj.setEnd_lng(this.end_lng);
        clonedObj.setEnd_lat(this.end_lat);
        clonedObj.setEnd_distance(this.end_distance);
        clonedObj.setCircular(this.isCircular);
        return clonedObj;
    }

    /**
     * Restores exactly the field initializer values: rowid -1, strings null, both distances
     * DEFAULT_DISTANCE (not 0) and isCircular false. A cleared object is therefore the same as a
     * new one.
     */
    public void clear() {
        this.rowid = -1;
        this.routeID = null;
        this.routeSeq = null;
        this.companyCode = null;
        this.routeName = null;
        this.routeType = null;
        this.serviceMode = null;
        this.specialType = null;
        this.locStartName = null;
        this.locEndName = null;
        this.fullFare = null;
        this.start_stopID = null;
        this.start_stopSeq = null;
        this.start_stopName = null;
        this.start_lng = null;
        this.start_lat = null;
        this.start_distance = DEFAULT_DISTANCE;
        this.end_stopID = null;
        this.end_stopSeq = null;
        this.end_stopName = null;
        this.end_lng = null;
        this.end_lat = null;
        this.end_distance = DEFAULT_DISTANCE;
        this.isCircular = false;
    }

    /**
     * Getter/Setter
     */
    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getRouteID() {
        return routeID;
    }

    public void setRouteID(String routeID) {
        this.routeID = routeID;
    }

    public String getRouteSeq() {
        return routeSeq;
    }

    public void setRouteSeq(String routeSeq) {
        this.routeSeq = routeSeq;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getRouteType() {
        return routeType;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    public String getServiceMode() {
        return serviceMode;
    }

    public void setServiceMode(String serviceMode) {
        this.serviceMode = serviceMode;
    }

    public String getSpecialType() {
        return specialType;
    }

    public void setSpecialType(String specialType) {
        this.specialType = specialType;
    }

    public String getLocStartName() {
        return locStartName;
    }

    public void setLocStartName(String locStartName) {
        this.locStartName = locStartName;
    }

    public String getLocEndName() {
        return locEndName;
    }

    public void setLocEndName(String locEndName) {
        this.locEndName = locEndName;
    }

    public String getFullFare() {
        return fullFare;
    }

    public void setFullFare(String fullFare) {
        this.fullFare = fullFare;
    }

    public String getStart_stopID() {
        return start_stopID;
    }

    public void setStart_stopID(String start_stopID) {
        this.start_stopID = start_stopID;
    }

    public String getStart_stopSeq() {
        return start_stopSeq;
    }

    public void setStart_stopSeq(String start_stopSeq) {
        this.start_stopSeq = start_stopSeq;
    }

    public String getStart_stopName() {
        return start_stopName;
    }

    public void setStart_stopName(String start_stopName) {
        this.start_stopName = start_stopName;
    }

    public String getStart_lng() {
        return start_lng;
    }

    public void setStart_lng(String start_lng) {
        this.start_lng = start_lng;
    }

    public String getStart_lat() {
        return start_lat;
    }

    public void setStart_lat(String start_lat) {
        this.start_lat = start_lat;
    }

    public double getStart_distance() {
        return start_distance;
    }

    public void setStart_distance(double start_distance) {
        this.start_distance = start_distance;
    }

    public String getEnd_stopID() {
        return end_stopID;
    }

    public void setEnd_stopID(String end_stopID) {
        this.end_stopID = end_stopID;
    }

    public String getEnd_stopSeq() {
        return end_stopSeq;
    }

    public void setEnd_stopSeq(String end_stopSeq) {
        this.end_stopSeq = end_stopSeq;
    }

    public String getEnd_stopName() {
        return end_stopName;
    }

    public void setEnd_stopName(String end_stopName) {
        this.end_stopName = end_stopName;
    }

    public String getEnd_lng() {
        return end_lng;
    }

    public void setEnd_lng(String end_lng) {
        this.end_lng = end_lng;
    }

    public String getEnd_lat() {
        return end_lat;
    }

    public void setEnd_lat(String end_lat) {
        this.end_lat = end_lat;
    }

    public double getEnd_distance() {
        return end_distance;
    }

    public void setEnd_distance(double end_distance) {
        this.end_distance = end_distance;
    }

    public void setCircular(boolean circular) {
        isCircular = circular;
    }

    public boolean isCircular() {
        return isCircular;
    }

    /**
     * Comparable interface
     */
    @Override
    public int compareTo(Object arg0) throws ClassCastException{
        // Compares only the start stop names, case-sensitively. Two results with the same start
        // name but different routes or end stops compare as 0, and a null start name on either
        // side throws NullPointerException.
        if(!(arg0 instanceof ClsRStopResult))
            throw new ClassCastException("ClsRStopResult object expected.");
        String obGet_stopName = ((ClsRStopResult) arg0).getStart_stopName();
        return this.start_stopName.compareTo(obGet_stopName);
    }
}
