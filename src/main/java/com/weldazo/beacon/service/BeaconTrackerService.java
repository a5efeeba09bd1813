/*
 * Turns location fixes into stored rows and pushes them to the beacon server. Each start command,
 * such as the ones AlarmScheduler's alarm sends, and each provider update records a location and
 * then tries an upload, so rows pile up while the server is unreachable and go out together later.
 * The location listener is registered in onCreate and removed in onDestroy. Rows are marked synced
 * only after the reply body reports success.
 */
package com.weldazo.beacon.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weldazo.LicenceManager;
import com.weldazo.beacon.MapmyIndiaBeacon;
import com.weldazo.beacon.db.BeaconSQLiteHelper;
import com.weldazo.beacon.db.LocationModel;
import com.weldazo.beacon.utils.ApiEndpoints;
import com.weldazo.beacon.utils.DeviceUtils;
import com.weldazo.beacon.utils.ResponseStatus;
import com.weldazo.beacon.utils.SignalStrengthMonitor;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Records the device's newest location on each start and on each location update while it runs,
 * then uploads the unsynced locations to the beacon server.
 */
public class BeaconTrackerService extends Service implements LocationListener {
    private static final String TAG = BeaconTrackerService.class.getSimpleName();
    private static final String CHANNEL_ID = "beacon_tracking";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Updates come by time alone: no more than every 30 s, with a minimum distance of 0.
     */
    private static final long MIN_UPDATE_MS = 30_000L;
    /**
     * Synced locations older than this are deleted after an upload.
     */
    private static final long PRUNE_AGE_MS = 24 * 60 * 60 * 1000L;

    /**
     * Set in onCreate and used by every later lifecycle call.
     */
    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A missing permission or an absent provider only logs, leaving the service running
        // without updates; if the GPS request throws, the network request after it is skipped too.
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_UPDATE_MS, 0, this);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_UPDATE_MS, 0, this);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "No location updates: " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MapmyIndiaBeacon beacon = MapmyIndiaBeacon.getInstance(getApplicationContext());
        // Foreground mode is entered only when the beacon asks for a notification.
        if (beacon.isShowNotification()) {
            startForeground(NOTIFICATION_ID, buildNotification(beacon.getNotificationIcon()));
        }
        // A row is recorded on every start even without a fresh update; a null last-known location
        // adds none, but the upload still runs for earlier rows.
        Location location = newestLocation();
        if (location != null) {
            record(location);
        }
        upload();
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers the listener again.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before the upload, so this fix is part of the same batch.
        record(location);
        upload();
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * @return the last known GPS location, else the network one, or null
     */
    private Location newestLocation() {
        try {
            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // GPS wins whenever it has any last fix, even one older than the network's.
            return gps != null ? gps : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            Log.w(TAG, "No location: " + e.getMessage());
            return null;
        }
    }

    private void record(Location location) {
        LocationModel model = new LocationModel();
        model.setTimestamp(location.getTime());
        // The same ANDROID_ID the upload sends as deviceCode.
        model.setUniqueId(DeviceUtils.getDeviceId(this));
        model.setLatitude(location.getLatitude());
        model.setLongitude(location.getLongitude());
        model.setServiceProvider(location.getProvider());
        // The int casts truncate, e.g. a speed of 4.9 m/s is stored as 4.
        model.setSpeed((int) location.getSpeed());
        model.setHeading((int) location.getBearing());
        model.setAccuracy((int) location.getAccuracy());
        model.setAltitude(location.getAltitude());
        // A null receiver for the sticky battery broadcast returns its last intent without
        // subscribing; when it is null the battery fields stay unset.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Scaled to a percentage: level 45 on scale 50 gives 45 * 100 / 50 = 90; multiplying
            // first keeps integer precision.
            model.setInternalBatteryLevel(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale);
            model.setDevicePlugged(battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
        }
        // 0 when SignalStrengthMonitor has not heard a level yet.
        model.setGsmlevel(SignalStrengthMonitor.getLevel());
        BeaconSQLiteHelper.getInstance(this).addLocation(model);
    }

    /**
     * Sends the unsynced locations with the device id and token; on the server's success each
     * one is marked synced and old synced ones are pruned. On failure they stay unsynced.
     */
    private void upload() {
        final BeaconSQLiteHelper db = BeaconSQLiteHelper.getInstance(this);
        // Captured before the request, so the success handler marks exactly the rows that were
        // sent, not ones recorded meanwhile.
        final List<LocationModel> locations = db.getAllLocation();
        if (locations.isEmpty()) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("deviceCode", DeviceUtils.getDeviceId(this));
        params.put("token", LicenceManager.getInstance().getMapmyIndiaBeaconToken());
        // The whole batch travels as one JSON array string in a single form field.
        params.put("locations", new Gson().toJson(locations));
        new AsyncHttpClient().post(ApiEndpoints.getUploadLocationUrl(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // An HTTP success is not enough: optInt gives 0 for a missing status, and
                    // since every status number is positive, that counts as failure.
                    if (new JSONObject(new String(responseBody)).optInt("status") != ResponseStatus.success) {
                        return;
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "Unreadable upload reply", e);
                    return;
                }
                for (LocationModel location : locations) {
                    // Each row is marked through its timestamp as text.
                    db.updateLocSyncStatus(String.valueOf(location.getTimestamp()), 1);
                }
                // Pruning runs only after a successful upload, with the 24-hour limit.
                db.deleteOldLocation(PRUNE_AGE_MS);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The next start or location update sends these rows again.
                Log.w(TAG, "Upload failed: " + statusCode, error);
            }
        });
    }

    private Notification buildNotification(int icon) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Beacon tracking",
                NotificationManager.IMPORTANCE_LOW));
        // Ongoing keeps the user from swiping the notice away while tracking runs.
        return new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle("Beacon")
                .setContentText("Tracking this device's location")
                .setOngoing(true)
                .build();
    }
}
