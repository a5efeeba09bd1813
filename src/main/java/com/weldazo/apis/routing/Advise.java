/*
 * Plain mutable holder of one turn instruction with only getters and setters, so any check on its
 * values falls to the code that fills it before it reaches a listener inside a Trip.
 */
package com.weldazo.apis.routing;

import com.weldazo.util.GeoPoint;

/**
 * One turn instruction of a trip: meters from the trip's start, seconds, where it applies, its
 * icon and its HTML text.
 */
public class Advise {
    private long distance;
    private long duration;
    /**
     * Held as a GeoPoint, so degrees are kept rounded to the nearest millionth, e.g. 28.6315 is
     * stored as 28631500.
     */
    private GeoPoint geoPoint;
    private long iconId;
    private String htmlInstructions;

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public long getIconId() {
        return iconId;
    }

    public void setIconId(long iconId) {
        this.iconId = iconId;
    }

    public String getHtmlInstructions() {
        return htmlInstructions;
    }

    public void setHtmlInstructions(String htmlInstructions) {
        this.htmlInstructions = htmlInstructions;
    }
}
