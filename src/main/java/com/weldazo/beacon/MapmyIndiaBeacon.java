package com.weldazo.beacon;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.weldazo.LicenceManager;
import com.weldazo.beacon.listeners.DeviceInfoListener;
import com.weldazo.beacon.listeners.RegisterDeviceListener;
import com.weldazo.beacon.model.LocationSetting;
import com.weldazo.beacon.module.DeviceInfoFetcher;
import com.weldazo.beacon.module.DeviceRegistrar;
import com.weldazo.beacon.service.BeaconTrackerService;
import com.weldazo.beacon.utils.AlarmScheduler;
import com.weldazo.beacon.utils.DeviceUtils;
import com.weldazo.beacon.utils.SignalStrengthMonitor;

/**
 * Process-wide entry point for registering the device and for starting or stopping background
 * tracking. The started flag and the profile interval are persisted in the "user_info"
 * preferences.
 */
public class MapmyIndiaBeacon {

    private static final String TAG = MapmyIndiaBeacon.class.getSimpleName();
    private static final String DEFAULT_NAME_PREFIX = "Beacon_";

    static MapmyIndiaBeacon ourInstance = null;

    private String token;
    private String deviceName;
    private boolean isStarted = false;
    private Context context;
    private TrackingProfile trackingProfile = TrackingProfile.HYBRID;
    private boolean showNotification = false;
    private int notificationIcon = 0;

    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Persists the flag as "is_tracking_on" so it outlives this object.
     */
    public void setStarted(boolean started) {
        isStarted = started;
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("is_tracking_on", started).apply();
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    public void setNotificationIcon(int notificationIcon) {
        this.notificationIcon = notificationIcon;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public TrackingProfile getTrackingProfile() {
        return trackingProfile;
    }

    /**
     * If tracking is running, it is restarted with the new profile. Failures are swallowed so the
     * setting is still saved. The profile value is stored as the time interval, for example PEOPLE
     * stores 15.
     */
    public void setTrackingProfile(TrackingProfile trackingProfile) {
        this.trackingProfile = trackingProfile;
        try {
            if (isStarted) {
                startBeacon(trackingProfile);
            }
        } catch (Exception ignored) {
        }

        LocationSetting locationSetting = new LocationSetting();
        locationSetting.setTimeInterval(trackingProfile.getValue());
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit()
                .putString("user_data", new Gson().toJson(locationSetting))
                .apply();
    }

    /**
     * The first context passed is kept for the life of the instance. Later contexts are ignored.
     */
    public static MapmyIndiaBeacon getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new MapmyIndiaBeacon(context);
        }
        return ourInstance;
    }

    private MapmyIndiaBeacon(Context context) {
        this.context = context;

        // Signal monitoring starts here, and again in startBeacon after stopBeacon has ended it.
        SignalStrengthMonitor.startListening(context);
    }


    /**
     * Register Device.
     *
     * @param deviceName Name of beacon to be registered
     * @param listener   RegisterDeviceListener for success and failure response
     */
    public void registerDevice(int validityDays, String deviceName, RegisterDeviceListener listener) {
        // A null, empty or whitespace-only name falls back to the prefix plus the device id.
        if (deviceName == null || deviceName.trim().length() <= 0) {
            deviceName = DEFAULT_NAME_PREFIX + DeviceUtils.getDeviceId(context);
        }

        setDeviceName(deviceName);

        DeviceRegistrar.getInstance(context).register(listener, DeviceUtils.getDeviceId(context), LicenceManager.getInstance().getMapmyIndiaBeaconToken(), getDeviceName(), validityDays);
    }

    /**
     * Get device info.
     *
     * @param listener     DeviceInfoListener for success and failure response
     */
    public void getDeviceInfo(DeviceInfoListener listener, int validityDays) {
        DeviceInfoFetcher.getInstance(context).fetch(listener, DeviceUtils.getDeviceId(context), LicenceManager.getInstance().getMapmyIndiaBeaconToken(), validityDays);
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * @param deviceName name of the device.
     */
    public void setDeviceName(@NonNull String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceStatus() {
        return 0;
    }

    /**
     * Set a {@link TrackingProfile} to track the user and start sending its details to the server
     *
     * @throws MapmyIndiaBeaconException if called without TrackingProfile or without a Beacon token
     */
    public void startBeacon(TrackingProfile trackingProfile) throws MapmyIndiaBeaconException {
        // A null profile is rejected before it is stored. A call rejected for the token still
        // replaces the current profile.
        if (trackingProfile == null) {
            throw new MapmyIndiaBeaconException("Please provide a valid TrackingProfile.");
        }
        this.trackingProfile = trackingProfile;
        // Only a null token is rejected. An empty token passes this check.
        if (LicenceManager.getInstance().getMapmyIndiaBeaconToken() == null) {
            throw new MapmyIndiaBeaconException("Please set your Acme Beacon API key first by calling LicenceManager.getInstance().setMapmyIndiaBeaconToken(Your account token);");
        }
        startBeacon();
        setStarted(true);
    }


    /**
     * Restart the beacon with same settings.
     */
    public void reStartBeacon() {
        // Uses the stored profile. stopBeacon ends signal monitoring and startBeacon resumes it.
        restartTracker();
        setStarted(true);
    }

    private void startBeacon() {
        // Profiles other than VEHICLE schedule an alarm keyed by the enum ordinal: PEOPLE is 0,
        // HYBRID is 1; VEHICLE cancels an earlier profile's alarm. The service is started in every
        // case. Starting a running service again calls onStartCommand again but never creates a
        // second instance.
        SignalStrengthMonitor.startListening(context);
        if (trackingProfile.getValue() != TrackingProfile.VEHICLE.getValue()) {
            AlarmScheduler.scheduleAlarm(context, trackingProfile.ordinal());
        } else {
            AlarmScheduler.cancelAlarm(context);
            context.startService(new Intent(context, BeaconTrackerService.class));
        }
        context.startService(new Intent(context, BeaconTrackerService.class));
        setStarted(true);
    }

    /**
     * Stops tracking
     */
    public void stopBeacon() {
        // Cancels both the alarm and the service, whichever one the profile started.
        setStarted(false);
        SignalStrengthMonitor.stopListening(context);
        AlarmScheduler.cancelAlarm(context);
        context.stopService(new Intent(context, BeaconTrackerService.class));
    }

    private void restartTracker() {
        stopBeacon();
        startBeacon();
    }

    /**
     * Each value is the interval saved by setTrackingProfile. VEHICLE's 0 selects service-only
     * tracking with no alarm.
     */
    public enum TrackingProfile {
        PEOPLE(15), HYBRID(5), VEHICLE(0);

        protected int value;

        TrackingProfile(int value) {
            this.value = value;
        }

        /**
         * startBeacon compares profiles by this value, not by identity, so two profiles with the
         * same value are treated alike.
         */
        protected final int getValue() {
            return value;
        }
    }
}
