/*
 * Holds one turn instruction as Gson reads it from the routing response, with field names doubling
 * as JSON keys, and getAdvise copies it into an Advise, renaming meters to distance, seconds to
 * duration and text to HTML instructions.
 */
package com.weldazo.apis.routing;

import com.google.gson.annotations.Expose;
import com.weldazo.util.GeoPoint;

class AdviseAPI {
    @Expose
    private long exit_nr;
    @Expose
    private long icon_id;
    /**
     * Distance of this instruction within its trip; mergeTrips shifts it by the last merged value
     * so that later legs continue the count.
     */
    @Expose
    private long meters;
    @Expose
    private GeoLocationAPI pt;
    @Expose
    private long seconds;
    @Expose
    private String text;

    public long getExit_nr() {
        return exit_nr;
    }

    public void setExit_nr(long exit_nr) {
        this.exit_nr = exit_nr;
    }

    public long getIcon_id() {
        return icon_id;
    }

    public void setIcon_id(long icon_id) {
        this.icon_id = icon_id;
    }

    public long getMeters() {
        return meters;
    }

    public void setMeters(long meters) {
        this.meters = meters;
    }

    public GeoLocationAPI getPt() {
        return pt;
    }

    public void setPt(GeoLocationAPI pt) {
        this.pt = pt;
    }

    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Needs pt set: without it this method and getAdvise throw.
     */
    public GeoPoint getGeoPoint() {
        return new GeoPoint(
                pt.getLat(),
                pt.getLng());
    }

    public Advise getAdvise() {
        Advise advise = new Advise();
        advise.setDistance(meters);
        advise.setDuration(seconds);
        advise.setGeoPoint(getGeoPoint());
        advise.setIconId(icon_id);
        advise.setHtmlInstructions(text);
        return advise;
    }

}
