package com.weldazo.beacon.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's identity and the messages the listeners receive with each error code.
 */
public class DeviceUtils {
    public static final String internetUnavailableMessage = "No internet connection is available.";
    public static final String genericErrorMessage = "Something went wrong, please try again.";
    public static final String deviceNotFoundMessage = "This device is not registered.";
    public static final String invalidTokenMessage = "The beacon token is not valid.";

    /**
     * @return the device's Settings.Secure ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
