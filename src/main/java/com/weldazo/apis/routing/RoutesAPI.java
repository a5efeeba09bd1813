package com.weldazo.apis.routing;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Gson-mapped "results" of a route reply: one trip per leg between via points, then the
 * alternatives.
 */
class RoutesAPI {
    @Expose
    private List<TripAPI> trips;
    @Expose
    private List<TripAPI> alternatives;

    public List<TripAPI> getTripAPIs() {
        return trips;
    }

    public List<TripAPI> getAlternatives() {
        return alternatives;
    }
}
