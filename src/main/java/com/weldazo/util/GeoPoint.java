package com.weldazo.util;

/**
 * A point held as latitude and longitude in E6 integers (degrees times 1E6) plus an altitude.
 */
public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;
    private final int altitude;

    public GeoPoint(int latitudeE6, int longitudeE6, int altitude) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
        this.altitude = altitude;
    }

    /**
     * Rounds the degrees to the nearest E6 unit.
     */
    public GeoPoint(double latitude, double longitude) {
        this((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6), 0);
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }

    public double getLatitude() {
        return latitudeE6 / 1E6;
    }

    public double getLongitude() {
        return longitudeE6 / 1E6;
    }

    /**
     * @return the initial great-circle bearing from this point to the other, in degrees from
     * -180 to 180, 0 being north
     */
    public double bearingTo(GeoPoint other) {
        double lat1 = Math.toRadians(getLatitude());
        double lat2 = Math.toRadians(other.getLatitude());
        double dLng = Math.toRadians(other.getLongitude() - getLongitude());
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return Math.toDegrees(Math.atan2(y, x));
    }
}
