package com.weldazo.beacon.utils;

/**
 * The error codes handed to the listeners' onError.
 */
public class ErrorCode {
    public static final int internetUnavailable = 1;
    public static final int genericError = 2;
    public static final int deviceNotFound = 3;
    public static final int invalidToken = 4;
}
