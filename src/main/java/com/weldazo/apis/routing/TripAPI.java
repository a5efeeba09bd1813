/*
 * Holds one trip as Gson reads it, keeping the path as an encoded polyline string in pts. getPath
 * decodes that string into GeoPoints, and the static helpers turn meters and seconds into display
 * text. getTrip combines the path, the totals and the converted advices into a Trip. mergeTrips in
 * DirectionManager writes merged values back through the setters, re-encoding a point list via
 * setPts.
 */
package com.weldazo.apis.routing;

import com.google.gson.annotations.Expose;
import com.weldazo.MapIconProvider;
import com.weldazo.util.GeoPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

class TripAPI {
    static DecimalFormat decimalFormat = new DecimalFormat("##.00");
    private final String TAG = TripAPI.class.getSimpleName();
    @Expose
    private List<AdviseAPI> advices = new ArrayList<AdviseAPI>();
    @Expose
    private long duration;
    @Expose
    private long length;
    @Expose
    private String lvls;
    @Expose
    private PointAPI pt_end;
    @Expose
    private PointAPI pt_start;
    @Expose
    private String pts;
    @Expose
    private long status;
    boolean alongTheRouteStatus = false;

    /**
     * @param metDistance distance in meters
     */
    public static String getLength(long metDistance) {
        // Below 1000 the raw meters are printed, for example 850 mt, negative values included.
        if (metDistance < 1000)
            return "" + metDistance + " mt";
        // Rounds to one decimal: 1549 gives 15.49, rounded to 15, so 1.5 km; a whole result drops
        // the decimal, so 2000 prints 2 km.
        double km = Math.round((metDistance / 1000.0) * 10) / 10.0;

        String kmRoundOff = km % 1 == 0 ? ((int) km) + "" : "" + km;

        return kmRoundOff + " km";

    }

    /**
     * @param seconds time to convert human readable
     */
    public static String getDuration(long seconds) {
        // Zero and negatives give an empty string; under a minute gives seconds, singular only for
        // 1.
        if (seconds < 1) {
            return "";
        }
        if (seconds < 60) {
            if (seconds == 1) return seconds + " second";
            return seconds + " seconds";
        }

        // Leftover seconds are dropped: 3725 gives "1 hr 2 mins " and 7200 gives "2 hrs 0 min ",
        // each with a trailing space; minutes of 0 or 1 use min.
        int hours = (int) (seconds / 3600);
        int minutes = (int) ((seconds - (hours * 3600)) / 60);
        StringBuilder displayTime = new StringBuilder();

        if (hours > 1) {
            displayTime.append(hours).append(" hrs ");
        } else if (hours > 0) {
            displayTime.append(hours).append(" hr ");
        }

        if (minutes > 1) {
            displayTime.append(minutes).append(" mins ");
        } else {
            displayTime.append(minutes).append(" min ");
        }

        return displayTime.toString();
    }

    /**
     * Writes each point as longitude, a space, then latitude, with commas between points. An empty
     * list makes deleteCharAt(-1) throw and a null one throws in the loop; both are caught and
     * give an empty string.
     */
    public static String getAlongTheRoutePathString(ArrayList<GeoPoint> trip) {
        StringBuilder originalPath = new StringBuilder();
        try {

            for (GeoPoint geoPoint : trip) {
                originalPath.append(geoPoint.getLongitude() + " " + geoPoint.getLatitude() + ",");
            }
            originalPath.deleteCharAt(originalPath.length() - 1);
        } catch (Exception e) {
        }
        return originalPath.toString();
    }

    public boolean isAlongTheRouteStatus() {
        return alongTheRouteStatus;
    }

    public void setAlongTheRouteStatus(boolean alongTheRouteStatus) {
        this.alongTheRouteStatus = alongTheRouteStatus;
    }

    /**
     * @return The advices
     */
    public List<AdviseAPI> getAdviceAPIs() {
        return advices;
    }

    /**
     * @param advices The advices
     */
    public void setAdviceAPIs(List<AdviseAPI> advices) {
        this.advices = advices;
    }

    /**
     * @return The duration
     */
    public long getDuration() {
        return duration;
    }

    /**
     * @param duration The duration
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * @return The length
     */
    public long getLength() {
        return length;
    }

    /**
     * @param length The length
     */
    public void setLength(long length) {
        this.length = length;
    }

    /**
     * @return The lvls
     */
    public String getLvls() {
        return lvls;
    }

    /**
     * @param lvls The lvls
     */
    public void setLvls(String lvls) {
        this.lvls = lvls;
    }

    /**
     * @return The pt_end
     */
    public PointAPI getPt_end() {
        return pt_end;
    }

    /**
     * @param pt_end The pt_end
     */
    public void setPt_end(PointAPI pt_end) {
        this.pt_end = pt_end;
    }

    /**
     * @return The pt_start
     */
    public PointAPI getPt_start() {
        return pt_start;
    }

    /**
     * @param pt_start The pt_start
     */
    public void setPt_start(PointAPI pt_start) {
        this.pt_start = pt_start;
    }

    /**
     * @return The pts
     */
    public String getPts() {
        return pts;
    }

    /**
     * @param pts The pts
     */
    public void setPts(String pts) {
        this.pts = pts;
    }

    /**
     * Replaces pts with the points encoded by MapIconProvider.encodePolyline; mergeTrips uses this
     * to store the joined path.
     */
    public void setPts(ArrayList<GeoPoint> pts) {
        this.pts = MapIconProvider.encodePolyline(pts, 1);
    }

    /**
     * @return The status
     */
    public long getStatus() {
        return status;
    }

    /**
     * @param status The status
     */
    public void setStatus(long status) {
        this.status = status;
    }

    public GeoPoint getStartGeoPoint() {
        return new GeoPoint(pt_start.getX(), pt_start.getY());
    }

    public GeoPoint getEndGeoPoint() {
        return new GeoPoint(pt_end.getX(), pt_end.getY());
    }


    /**
     * Decodes pts in the common encoded polyline format. Each character minus 63 carries five
     * bits, with 0x20 marking that more characters follow, and the lowest bit of the assembled
     * value marks it negative. Values are deltas added to the running lat and lng. For example 'A'
     * is 2, read as +1, and '@' is 1, read as -1. pts must be non-null and end on a complete pair,
     * or length or charAt throws.
     */
    public ArrayList<GeoPoint> getPath() {
        String encodedPath = getPts();
        int len = encodedPath.length();

        ArrayList<GeoPoint> path = new ArrayList<GeoPoint>(len / 3); // min 3
        // chars per
        // geopoint
        int index = 0;
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int result = 0, shift = 0, b;
            do {
                b = encodedPath.charAt(index++) - 63;
                result |= ((b & 0x1F) << shift);
                shift += 5;
            } while (b >= 0x20);

            // An odd result is negative: ~(result >> 1) turns 1 into -1 and 3 into -2.
            lat += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            result = 0;
            shift = 0;

            do {
                b = encodedPath.charAt(index++) - 63;
                result |= ((b & 0x1F) << shift);
                shift += 5;
            } while (b >= 0x20);

            lng += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            // Stores the running totals, not the deltas.
            GeoPoint g = new GeoPoint(lat, lng, 0);
            path.add(g);
        }

        return path;
    }

    /**
     * Gives the same longitude-latitude text as the static version, built from this trip's decoded
     * path; a missing or empty path gives an empty string.
     */
    public String getAlongTheRoutePathString() {
        StringBuilder originalPath = new StringBuilder();
        try {
            for (GeoPoint geoPoint : getPath()) {
                originalPath.append(geoPoint.getLongitude() + " " + geoPoint.getLatitude() + ",");
            }
            originalPath.deleteCharAt(originalPath.length() - 1);
        } catch (Exception e) {
        }
        return originalPath.toString();
    }


    /**
     * path normaliser
     */
    public ArrayList<GeoPoint> getNormalizedPath(ArrayList<GeoPoint> path) {
        // Keeps the first point, then each interior point where the bearing to the next point
        // differs from the previous segment's bearing by more than 1; the final point is not
        // appended. Needs at least two points, or path.get(1) throws.
        GeoPoint currentStep = path.get(0);
        double lastTheta = currentStep.bearingTo(path.get(1));
        ArrayList<GeoPoint> pathNormalized = new ArrayList<GeoPoint>();
        pathNormalized.add(currentStep);

        for (int i = 1; i < path.size() - 1; i++) {
            double nextTheta = path.get(i).bearingTo(path.get(i + 1));

            if (Math.abs(nextTheta - lastTheta) > 1) {
                pathNormalized.add(path.get(i));
            }

            lastTheta = path.get(i).bearingTo(path.get(i + 1));

        }

        return pathNormalized;
    }


    public ArrayList<Advise> getAdvices() {
        ArrayList<Advise> advises = new ArrayList<Advise>();
        for (AdviseAPI adviseAPI : advices) {
            advises.add(adviseAPI.getAdvise());
        }
        return advises;
    }

    /**
     * Decodes the path on each call, so pts must be set; distance and duration are the raw meters
     * and seconds, not the formatted strings.
     */
    public Trip getTrip() {
        Trip trip = new Trip();
        trip.setAdvises(getAdvices());
        trip.setDistance(getLength());
        trip.setDuration(getDuration());
        trip.setPath(getPath());
        return trip;
    }
}
