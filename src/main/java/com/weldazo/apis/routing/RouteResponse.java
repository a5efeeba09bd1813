/*
 * Top-level Gson model of the route reply, holding only its results object.
 */
package com.weldazo.apis.routing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RouteResponse {


    /**
     * A reply without results leaves this null, which getDirections reports as code 1.
     */
    @SerializedName("results")
    @Expose
    private RoutesAPI results;

    /**
     * @return The results
     */
    public RoutesAPI getResults() {
        return results;
    }

    /**
     * @param results The results
     */
    public void setResults(RoutesAPI results) {
        this.results = results;
    }

}
