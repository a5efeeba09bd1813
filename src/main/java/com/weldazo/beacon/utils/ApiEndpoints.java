/*
 * Builds each beacon URL by appending an endpoint name to a base that is read on every call, so a
 * later change of the system property affects later requests.
 */
package com.weldazo.beacon.utils;

/**
 * The beacon server's URLs. The system property weldazo.beacon.url, when set, replaces BASE_URL.
 */
public class ApiEndpoints {
    private static final String BASE_URL = "https://beacon.provider.example/api/";

    private static String getBaseUrl() {
        // The base needs a trailing slash, as names are appended directly.
        return System.getProperty("weldazo.beacon.url", BASE_URL);
    }

    public static String getCreateDeviceUrl() {
        return getBaseUrl() + "createDevice";
    }

    public static String getDeviceUrl() {
        return getBaseUrl() + "device";
    }

    public static String getActivateDeviceUrl() {
        return getBaseUrl() + "activateDevice";
    }

    public static String getUploadLocationUrl() {
        return getBaseUrl() + "uploadLocations";
    }
}
