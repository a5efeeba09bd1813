package com.weldazo.beacon.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.weldazo.beacon.MapmyIndiaBeacon.TrackingProfile;
import com.weldazo.beacon.service.BeaconTrackerService;

import java.lang.reflect.Method;

/**
 * Starts BeaconTrackerService again and again through a repeating alarm.
 */
public class AlarmScheduler {

    /**
     * Sets the alarm to fire every N minutes, N being the value of the tracking profile whose
     * ordinal is type.
     */
    public static void scheduleAlarm(Context context, int type) {
        long interval = profileMinutes(TrackingProfile.values()[type]) * 60_000L;
        alarmManager(context).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval, trackerIntent(context));
    }

    public static void cancelAlarm(Context context) {
        alarmManager(context).cancel(trackerIntent(context));
    }

    /**
     * The profile's value is protected inside its own package, so it is read through reflection.
     */
    private static int profileMinutes(TrackingProfile profile) {
        try {
            Method getValue = TrackingProfile.class.getDeclaredMethod("getValue");
            getValue.setAccessible(true);
            return (Integer) getValue.invoke(profile);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PendingIntent trackerIntent(Context context) {
        return PendingIntent.getService(context, 0, new Intent(context, BeaconTrackerService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
