package com.weldazo.apis.routing;

import com.google.gson.annotations.Expose;

/**
 * Gson-mapped start or end point of a trip.
 */
class PointAPI {
    @Expose
    private double x;
    @Expose
    private double y;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
