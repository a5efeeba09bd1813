/*
 * Process-wide static state: one PhoneStateListener writes level and readers such as
 * BeaconTrackerService take it through getLevel. Starting and stopping are synchronized so the
 * listener field changes under one lock, and level is volatile so readers on other threads see the
 * latest write.
 */
package com.weldazo.beacon.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Listens for signal strength changes and keeps the latest level, 0 to 4.
 */
public class SignalStrengthMonitor {
    private static PhoneStateListener listener;
    private static volatile int level;

    public static synchronized void startListening(Context context) {
        if (listener == null) {
            listener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    // SignalStrength.getLevel gives a bucket from 0 to 4, not a dBm value.
                    level = signalStrength.getLevel();
                }
            };
        }
        telephony(context).listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public static synchronized void stopListening(Context context) {
        if (listener != null) {
            telephony(context).listen(listener, PhoneStateListener.LISTEN_NONE);
            // Clearing the field lets a later startListening build a fresh listener.
            listener = null;
        }
    }

    /**
     * @return the latest level heard, 0 until one is
     */
    public static int getLevel() {
        return level;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
