package com.weldazo.apis.routing;

import com.weldazo.util.GeoPoint;

import java.util.ArrayList;

/**
 * A route as handed to the listener: its advices, distance in meters, duration in seconds and
 * the decoded path.
 */
public class Trip {
    private ArrayList<Advise> advises;
    private long distance;
    private long duration;
    private ArrayList<GeoPoint> path;

    public ArrayList<Advise> getAdvises() {
        return advises;
    }

    public void setAdvises(ArrayList<Advise> advises) {
        this.advises = advises;
    }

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

    public ArrayList<GeoPoint> getPath() {
        return path;
    }

    public void setPath(ArrayList<GeoPoint> path) {
        this.path = path;
    }
}
