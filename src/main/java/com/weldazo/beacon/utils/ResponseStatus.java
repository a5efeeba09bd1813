package com.weldazo.beacon.utils;

/**
 * The "status" numbers of the beacon server's replies; all are positive.
 */
public class ResponseStatus {
    public static final int success = 1;
    public static final int failure = 2;
    public static final int registered = 3;
    public static final int deviceNotFound = 4;
    public static final int invalidToken = 5;
}
