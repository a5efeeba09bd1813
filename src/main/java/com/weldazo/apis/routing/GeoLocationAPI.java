package com.weldazo.apis.routing;

import com.google.gson.annotations.Expose;

/**
 * Gson-mapped point of an advice, in degrees.
 */
class GeoLocationAPI {
    @Expose
    private double lat;
    @Expose
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
