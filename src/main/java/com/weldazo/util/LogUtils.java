/*
 * Static helpers passing tag and message unchanged to warning and error logging.
 */
package com.weldazo.util;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log.
 */
public class LogUtils {

    public static void LOGW(String tag, String message) {
        Log.w(tag, message);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }
}
