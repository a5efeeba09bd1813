package com.weldazo.beacon.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.weldazo.beacon.model.RegisterDevice;

/**
 * Keeps the registered device in the "device_info" preferences.
 */
public class DevicePreference {
    private static final String PREFERENCES = "device_info";
    private static final String KEY_DEVICE = "device";

    public static void setDeviceInfo(Context context, RegisterDevice registerDevice) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_DEVICE, new Gson().toJson(registerDevice)).apply();
    }

    /**
     * @return the stored device, or null when none has been registered
     */
    public static RegisterDevice getDeviceInfo(Context context) {
        String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_DEVICE, null);
        return new Gson().fromJson(json, RegisterDevice.class);
    }
}
