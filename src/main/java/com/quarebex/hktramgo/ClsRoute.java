/*
 * Holds one route row: row id, route id, company code, district, and three variants (C, S and E)
 * each for the route name, the LocS names and the LocE names. It also keeps type, service mode,
 * special type, fare and last-update as strings. Every field is set from one constructor and can
 * be changed with plain setters. Routes sort by the E route name only.
 */
package com.quarebex.hktramgo;

public class ClsRoute implements Comparable {
    private int rowid = -1;
    private String routeID = null;
    private String companyCode = null;
    private String district = null;

    private String routeNameC = null;
    private String routeNameS = null;
    private String routeNameE = null;

    private String routeType = null;
    private String routeServiceMode = null;
    private String routeSpecialType = null;

    private String routeLocSNameC = null;
    private String routeLocSNameS = null;
    private String routeLocSNameE = null;

    private String routeLocENameC = null;
    private String routeLocENameS = null;
    private String routeLocENameE = null;

    /**
     * Fare and update time stay as raw strings; nothing here parses or checks them.
     */
    private String routeFare = null;
    private String lastUpdate = null;

    /**
     * Takes all 18 values by position in field order. Swapping two adjacent String arguments still
     * compiles, so match the order with care at each call.
     */
    public ClsRoute (int iRowid, String iRouteID, String iCompanyCode, String iDistrict
            ,String iRouteNameC ,String iRouteNameS ,String iRouteNameE
            ,String iRouteType ,String iRouteServiceMode ,String iRouteSpecialType
            ,String iRouteLocSNameC ,String iRouteLocSNameS ,String iRouteLocSNameE
            ,String iRouteLocENameC ,String iRouteLocENameS ,String iRouteLocENameE
            ,String iRouteFare ,String iLastUpdate) {
        this.rowid = iRowid;
        this.routeID = iRouteID;
        this.companyCode = iCompanyCode;
        this.district = iDistrict;

        this.routeNameC = iRouteNameC;
        this.routeNameS = iRouteNameS;
        this.routeNameE = iRouteNameE;

        this.routeType = iRouteType;
        this.routeServiceMode = iRouteServiceMode;
        this.routeSpecialType = iRouteSpecialType;

        this.routeLocSNameC = iRouteLocSNameC;
        this.routeLocSNameS = iRouteLocSNameS;
        this.routeLocSNameE = iRouteLocSNameE;

        this.routeLocENameC = iRouteLocENameC;
        this.routeLocENameS = iRouteLocENameS;
        this.routeLocENameE = iRouteLocENameE;

        this.routeFare = iRouteFare;
        this.lastUpdate = iLastUpdate;
    }

    public int getRowid() {
        return rowid;
    }
    public void setRowid(int iRowid) {
        this.rowid = iRowid;
    }

    public String getRouteID() {
        return routeID;
    }
    public void setRouteID(String iRouteID) {
        this.routeID = iRouteID;
    }

    public String getCompanyCode() {
        return companyCode;
    }
    public void setCompanyCode(String iCompanyCode) {
        this.companyCode = iCompanyCode;
    }

    public String getDistrict() {
        return district;
    }
    public void setDistrict(String iDistrict) {
        this.district = iDistrict;
    }

    public String getRouteNameC() {
        return routeNameC;
    }
    public void setRouteNameC(String iRouteNameC) {
        this.routeNameC = iRouteNameC;
    }

    public String getRouteNameS() {
        return routeNameS;
    }
    public void setRouteNameS(String iRouteNameS) {
        this.routeNameS = iRouteNameS;
    }

    public String getRouteNameE() {
        return routeNameE;
    }
    public void setRouteNameE(String iRouteNameE) {
        this.routeNameE = iRouteNameE;
    }

    public String getRouteType() {
        return routeType;
    }
    public void setRouteType(String iRouteType) {
        this.routeType = iRouteType;
    }

    public String getRouteServiceMode() {
        return routeServiceMode;
    }
    public void setRouteServiceMode(String iRouteServiceMode) {
        this.routeServiceMode = iRouteServiceMode;
    }

    public String getRouteSpecialType() {
        return routeSpecialType;
    }
    public void setRouteSpecialType(String iRouteSpecialType) {
        this.routeSpecialType = iRouteSpecialType;
    }

    public String getRouteLocSNameC() {
        return routeLocSNameC;
    }
    public void setRouteLocSNameC(String iRouteLocSNameC) {
        this.routeLocSNameC = iRouteLocSNameC;
    }

    public String getRouteLocSNameS() {
        return routeLocSNameS;
    }
    public void setRouteLocSNameS(String iRouteLocSNameS) {
        this.routeLocSNameS = iRouteLocSNameS;
    }

    public String getRouteLocSNameE() {
        return routeLocSNameE;
    }
    public void setRouteLocSNameE(String iRouteLocSNameE) {
        this.routeLocSNameE = iRouteLocSNameE;
    }

    public String getRouteLocENameC() {
        return routeLocENameC;
    }
    public void setRouteLocENameC(String iRouteLocENameC) {
        this.routeLocENameC = iRouteLocENameC;
    }

    public String getRouteLocENameS() {
        return routeLocENameS;
    }
    public void setRouteLocENameS(String iRouteLocENameS) {
        this.routeLocENameS = iRouteLocENameS;
    }

    public String getRouteLocENameE() {
        return routeLocENameE;
    }
    public void setRouteLocENameE(String iRouteLocENameE) {
        this.routeLocENameE = iRouteLocENameE;
    }

    public String getRouteFare() {
        return routeFare;
    }
    public void setRouteFare(String iRouteFare) {
        this.routeFare = iRouteFare;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }
    public void setLastUpdate(String iLastUpdate) {
        this.lastUpdate = iLastUpdate;
    }

    /**
     * Routes with different ids or companies but the same E name compare as 0. A null routeNameE
     * on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Object arg0) throws ClassCastException{
        if(!(arg0 instanceof ClsRoute))
            throw new ClassCastException("ClsRecipe object expected.");
        String obGetCode = ((ClsRoute) arg0).getRouteNameE();
        return this.routeNameE.compareTo(obGetCode);
    }
}
