/*
 * Requests a route from the routing service and hands the result to a DirectionListener.
 * getDirections checks the licence key and both end points on the caller's thread. It then starts
 * a new thread that builds the query with constructURL, fetches it, parses the JSON into a
 * RouteResponse and reports a result code. The main route's legs are joined by mergeTrips into one
 * trip placed first, followed by any alternatives, and each trip is converted to a Trip. Because
 * constructURL runs on that worker thread, the option fields are read there, and the listener is
 * called from it too.
 */
package com.weldazo.apis.routing;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.weldazo.LicenceManager;
import com.weldazo.apis.BaseApiManager;
import com.weldazo.apis.error.InputException;
import com.weldazo.apis.error.LicenceKeyMissingException;
import com.weldazo.apis.utils.CopyInputStream;
import com.weldazo.apis.utils.HttpHelper;
import com.weldazo.util.GeoPoint;
import com.weldazo.util.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DirectionManager extends BaseApiManager {

    private static final String TAG = "DirectionManager";

    /**
     * These option fields become query parameters in constructURL, each enum sending its integer
     * value.
     */
    RouteType mRouteType = RouteType.QUICKEST;
    Avoid mAvoid = Avoid.TOLL_ROADS;

    Advises mAdvises = Advises.YES;
    VehicleType mVehicleType = VehicleType.PASSENGER;

    /**
     * Sent as alternatives=1 or 0; returned alternatives follow the main trip in the result list.
     */
    boolean allowedAlternate = true;
    boolean optimize = true;

    public void getDirections(final GeoPoint start, final GeoPoint end, final ArrayList<GeoPoint> viaPoints,
                              final DirectionListener directionListener) throws InputException, LicenceKeyMissingException {
        // Checked before the thread starts, so a missing key surfaces as an exception, not as a
        // listener code.
        if (LicenceManager.getInstance().getRestAPIKey() == null)
            throw new LicenceKeyMissingException("Please check you input and try again.");
        // Via points are optional; only the two ends are required, and a null one throws
        // InputException below.
        if ((start != null) && (end != null)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // A null stream falls through to code 1 at the end.
                    InputStream response = HttpHelper.fetchStream(constructURL(start, end, viaPoints));

                    if (response != null) {
                        Gson gson = new Gson();
                        RouteResponse route = null;
                        try {
                            // Gson yields null for an empty body, which is then treated like an
                            // unreadable one.
                            route = gson.fromJson(new InputStreamReader(response), RouteResponse.class);
                        } catch (JsonParseException e) {
                            // An unreadable body is reported like an empty one, as code 1.
                        }
                        RoutesAPI routesAPI = route != null ? route.getResults() : null;
                        List<TripAPI> tripAPIS = new ArrayList<TripAPI>();
                        if (routesAPI != null) {
                            // The main route may arrive as several legs; they are merged into one
                            // trip that takes index 0.
                            if ((routesAPI.getTripAPIs() != null) && (routesAPI.getTripAPIs().size() > 0))
                                tripAPIS.add(mergeTrips(routesAPI.getTripAPIs()));
                            // Alternatives are appended as they are, after the merged trip.
                            if ((routesAPI.getAlternatives() != null) && (routesAPI.getAlternatives().size() > 0))
                                tripAPIS.addAll(routesAPI.getAlternatives());

                            // Result codes passed to onResult: 0 means trips were found, 1 means
                            // no response or no results object, and 2 means there is no trip, the
                            // main trips could not be merged (null), or the first trip has no
                            // advices.
                            if ((tripAPIS.isEmpty()) || (tripAPIS.get(0) == null) || (tripAPIS.get(0).getAdviceAPIs().isEmpty())) {
                                if (directionListener != null) {
                                    directionListener.onResult(2, null);
                                }
                                return;
                            }

                            ArrayList<Trip> trips = new ArrayList<Trip>();
                            // Each getTrip call decodes that trip's path.
                            for (TripAPI tripAPI : tripAPIS) {
                                trips.add(tripAPI.getTrip());
                            }
                            if (directionListener != null) {
                                // Runs on the worker thread, not the caller's.
                                directionListener.onResult(0, trips);
                            }
                        } else {
                            // Code 1 here means the body was empty or unreadable, or carried no
                            // results.
                            if (directionListener != null) {
                                directionListener.onResult(1, null);
                            }
                        }
                    } else {
                        if (directionListener != null)
                            directionListener.onResult(1, null);
                    }
                }
            }).start();
        } else {
            throw new InputException("Please check you input and try again.");
        }
    }

    public boolean isAllowedAlternate() {
        return allowedAlternate;
    }

    public void setAllowedAlternate(boolean allowedAlternate) {
        this.allowedAlternate = allowedAlternate;
    }

    public RouteType getRouteType() {
        return mRouteType;
    }

    public void setRouteType(RouteType routeType) {
        this.mRouteType = routeType;
    }

    public Avoid getAvoid() {
        return mAvoid;
    }

    public void setAvoid(Avoid avoid) {
        this.mAvoid = avoid;
    }

    public Advises getAdvises() {
        return mAdvises;
    }

    public void setAdvises(Advises advises) {
        this.mAdvises = advises;
    }

    public boolean isOptimize() {
        return optimize;
    }

    public void setOptimize(boolean optimize) {
        this.optimize = optimize;
    }

    /**
     * Appends the query parameters to the base URL, with any via points just before platform. For
     * example, a start printing as 52.1,5.2 and an end as 52.3,4.9, with default options and no
     * via points, give
     * route?&start=52.1,5.2&destination=52.3,4.9&rtype=0&vtype=0&avoids=1&with_advices=1&encoded=1&alternatives=1&platform=1
     * after the base URL.
     */
    protected String constructURL(GeoPoint start, GeoPoint end, ArrayList<GeoPoint> viaPoint) {

        StringBuffer url = new StringBuffer(CopyInputStream.getBaseUrl());

        url.append("route?");
        url.append("&start=");
        url.append(start.getLatitude());
        url.append(',');
        url.append(start.getLongitude());
        url.append("&destination=");
        url.append(end.getLatitude());
        url.append(',');
        url.append(end.getLongitude());

        url.append("&rtype=");
        url.append(mRouteType.getValue());
        url.append("&vtype=");
        url.append(mVehicleType.getValue());
        url.append("&avoids=");
        url.append(mAvoid.getValue());
        url.append("&with_advices=");
        url.append(mAdvises.getValue());
        url.append("&encoded=1");
        url.append("&alternatives=");
        url.append(isAllowedAlternate() ? "1" : "0");
        if (viaPoint != null && viaPoint.size() > 0)
            url.append(getPipeSeparated(viaPoint));
        url.append("&platform=1");

        return url.toString();
    }

    /**
     * Joins all via points in order with %7C, the percent-encoded pipe, so two points give
     * &viapoints=a,b%7Cc,d. Any exception yields an empty string, and the request then goes out
     * without via points.
     */
    private String getPipeSeparated(ArrayList<GeoPoint> viaPoint) {
        try {
            if (viaPoint != null && viaPoint.size() > 0) {
                StringBuffer sb = new StringBuffer("&viapoints=");
                sb.append(geoPointAsString(viaPoint.get(0)));
                for (int i = 1; i < viaPoint.size(); i++) {
                    sb.append("%7C");
                    sb.append(geoPointAsString(viaPoint.get(i)));
                }
                return sb.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    private String geoPointAsString(GeoPoint viaPoint) {
        StringBuffer sb = new StringBuffer();
        // Divides the E6 integers by 1E6, so 52123456 becomes 52.123456; each formatted point is
        // also logged through LogUtils.LOGE.
        sb.append(viaPoint.getLatitudeE6() / 1E6);
        sb.append(",");
        sb.append(viaPoint.getLongitudeE6() / 1E6);
        LogUtils.LOGE(TAG, sb.toString());
        return sb.toString();
    }

    /**
     * Joins consecutive legs into one TripAPI: lengths and durations are summed, advices appended
     * in order and paths concatenated, and the joined path is re-encoded through setPts. Advices
     * after the first leg are offset by the meters of the last advice merged so far, so a first
     * leg ending at 4200 followed by advices at 0 and 800 gives 4200 and 5000. Returns null for a
     * null or empty list, or when a step outside the inner try throws, such as decoding a leg's
     * path.
     */
    public TripAPI mergeTrips(List<TripAPI> legs) {
        try {
            TripAPI mergedTripAPI = new TripAPI();
            List<AdviseAPI> mergedAdvices = new ArrayList<AdviseAPI>();
            ArrayList<GeoPoint> mergedPath = new ArrayList<GeoPoint>();

            if (legs != null && legs.size() > 0) {
                long length = 0;
                long duration = 0;

                for (int i = 0; i < legs.size(); i++) {
                    TripAPI tripAPI = legs.get(i);
                    length += tripAPI.getLength();
                    duration += tripAPI.getDuration();

                    if (i == 0) {
                        mergedAdvices.addAll(legs.get(i).getAdviceAPIs());
                    } else {
                        try {
                            // Throws when nothing has been merged yet, as after a first leg with
                            // no advices; this leg's length and duration have already been counted
                            // by then.
                            long previousLength = mergedAdvices.get(mergedAdvices.size() - 1).getMeters();

                            List<AdviseAPI> adviseAPIs = tripAPI.getAdviceAPIs();
                            for (int j = 0; j < adviseAPIs.size(); j++) {
                                long meter = adviseAPIs.get(j).getMeters();
                                // Changes the leg's own AdviseAPI objects in place, so the input
                                // legs keep the shifted values.
                                adviseAPIs.get(j).setMeters(previousLength + meter);
                            }
                            mergedAdvices.addAll(adviseAPIs);
                        } catch (Exception e) {
                            // a leg that cannot be merged is left out, path included
                            continue;
                        }
                    }
                    mergedPath.addAll(tripAPI.getPath());
                }

                mergedTripAPI.setAdviceAPIs(mergedAdvices);
                mergedTripAPI.setDuration(duration);
                mergedTripAPI.setLength(length);
                mergedTripAPI.setPts(mergedPath);
            } else {
                return null;
            }
            return mergedTripAPI;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public enum Advises {
        NO(0), YES(1);
        protected int value;

        Advises(int value) {
            this.value = value;
        }

        protected final int getValue() {
            return value;
        }

    }

    public enum RouteType {
        QUICKEST(0), SHORTEST(1);

        protected int value;

        RouteType(int value) {
            this.value = value;
        }

        protected final int getValue() {
            return value;
        }
    }

    /**
     * Only one value is sent per request, as avoids.
     */
    public enum Avoid {
        TOLL_ROADS(1), FERRIES(2), UNPAVED_ROADS(3), HIGHWAYS(4);

        protected int value;

        Avoid(int value) {
            this.value = value;
        }

        protected final int getValue() {
            return value;
        }
    }

    public enum VehicleType {
        PASSENGER(0), TAXI(1);
        protected int value;

        VehicleType(int value) {
            this.value = value;
        }

        protected final int getValue() {
            return value;
        }
    }
}
