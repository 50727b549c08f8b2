/*
 * Holds one upcoming-tram entry: arrival minutes and seconds, an arrived flag, a sequence, a tram
 * id, the destination stop code with two name variants, and a last-tram flag. Every field is a
 * String, including the counts and flags, so callers must parse and compare them themselves.
 * clear() lets one instance be emptied and refilled, and instances sort by tram id.
 */
package com.quarebex.hktramgo;

public class ClsNextTram implements Comparable {
    private String arriveInMin = null;
    private String arriveInSec = null;
    private String isArrived = null;
    private String seq = null;
    private String tramID = null;
    private String destStopCode = null;
    private String destStopTC = null;
    private String destStopEN = null;
    private String isLastTram = null;

    public ClsNextTram (
             String arriveInMin
            ,String arriveInSec
            ,String isArrived
            ,String seq
            ,String tramID

            ,String destStopCode
            ,String destStopTC
            ,String destStopEN

            ,String isLastTram) {

        this.arriveInMin = arriveInMin;
        this.arriveInSec = arriveInSec;
        this.isArrived = isArrived;
        this.seq = seq;
        this.tramID = tramID;

        this.destStopCode = destStopCode;
        this.destStopTC = destStopTC;
        this.destStopEN = destStopEN;

        this.isLastTram = isLastTram;
    }

    /**
     * Sets every field back to null, not to empty strings. Getters on a cleared instance return
     * null, and sorting a cleared instance throws NullPointerException.
     */
    public void clear() {
        this.arriveInMin = null;
        this.arriveInSec = null;
        this.isArrived = null;
        this.seq = null;
        this.tramID = null;

        this.destStopCode = null;
        this.destStopTC = null;
        this.destStopEN = null;

        this.isLastTram = null;
    }

    public String getArriveInMin() {
        return arriveInMin;
    }
    public void setArriveInMin(String iArriveInMin) {
        this.arriveInMin = iArriveInMin;
    }

    public String getArriveInSec() {
        return arriveInSec;
    }
    public void setArriveInSec(String iArriveInSec) {
        this.arriveInSec = iArriveInSec;
    }

    public String getIsArrived() {
        return isArrived;
    }
    public void setIsArrived(String iIsArrived) {
        this.isArrived = iIsArrived;
    }

    public String getSeq() {
        return seq;
    }
    public void setSeq(String iSeq) {
        this.seq = iSeq;
    }

    public String getTramID() {
        return tramID;
    }
    public void setTramID(String iTramID) {
        this.tramID = iTramID;
    }

    public String getDestStopCode() {
        return destStopCode;
    }
    public void setDestStopCode(String iDestStopCode) {
        this.destStopCode = iDestStopCode;
    }

    public String getDestStopTC() {
        return destStopTC;
    }
    public void setDestStopTC(String iDestStopTC) {
        this.destStopTC = iDestStopTC;
    }

    public String getDestStopEN() {
        return destStopEN;
    }
    public void setDestStopEN(String iDestStopEN) {
        this.destStopEN = iDestStopEN;
    }

    public String getIsLastTram() {
        return isLastTram;
    }
    public void setIsLastTram(String iIsLastTram) {
        this.isLastTram = iIsLastTram;
    }

    /**
     * Ordering is lexical on tramID, so "10" sorts before "9". A null tramID on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(Object arg0) throws ClassCastException{
        if(!(arg0 instanceof ClsNextTram))
            throw new ClassCastException("ClsNextTram object expected.");
        String obTRAMID = ((ClsNextTram) arg0).getTramID();
        return this.tramID.compareTo(obTRAMID);
    }
}
