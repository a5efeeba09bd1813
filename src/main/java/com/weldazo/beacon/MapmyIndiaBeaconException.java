package com.weldazo.beacon;

/**
 * Thrown by startBeacon when it is called without a tracking profile or a beacon token.
 */
public class MapmyIndiaBeaconException extends Exception {

    public MapmyIndiaBeaconException(String message) {
        super(message);
    }
}
