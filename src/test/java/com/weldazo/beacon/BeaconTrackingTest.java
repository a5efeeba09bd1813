/*
 * Checks how MapmyIndiaBeacon drives background tracking. Starting, restarting or changing the
 * profile sets a repeating alarm whose interval depends on the profile, starts or stops
 * BeaconTrackerService, and records state in the "user_info" preferences. It also checks how the
 * service stores each location fix in SQLite and uploads it to the local server. Every test gets a
 * fresh device id, cleared singletons and a token before getInstance binds to the test's
 * application. Uploads are confirmed from lines the server prints, which are gathered in
 * TestSupport.stubOutput, and from each stored row's sync status.
 */
package com.weldazo.beacon;

import static com.weldazo.TestSupport.await;
import static com.weldazo.TestSupport.stubOutput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.weldazo.LicenceManager;
import com.weldazo.TestSupport;
import com.weldazo.beacon.MapmyIndiaBeacon.TrackingProfile;
import com.weldazo.beacon.db.BeaconSQLiteHelper;
import com.weldazo.beacon.service.BeaconTrackerService;
import com.weldazo.beacon.utils.SignalStrengthMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BeaconTrackingTest {
    private Application app;
    private MapmyIndiaBeacon beacon;
    private String deviceId;
    private int port;

    @Before
    public void setUp() throws Exception {
        port = TestSupport.startStub();
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        deviceId = UUID.randomUUID().toString();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        LicenceManager.getInstance().setMapmyIndiaBeaconToken("test-token");
        beacon = MapmyIndiaBeacon.getInstance(app);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Requires exactly one scheduled alarm and converts its repeat interval to whole minutes, e.g.
     * 900000 ms gives 15.
     */
    private long alarmMinutes() {
        assertEquals(1, alarms().getScheduledAlarms().size());
        return alarms().peekNextScheduledAlarm().interval / 60_000;
    }

    /**
     * Each call takes the next started-service intent, so two starts need two calls; a call with
     * none left would throw here.
     */
    private String nextStartedService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    private SharedPreferences userInfo() {
        return app.getSharedPreferences("user_info", 0);
    }

    /** Reports a GSM signal: -90 dBm is level 3, -60 dBm level 4. */
    private void signal(int rssi) {
        // Builds a single GSM cell signal with the given RSSI, then idles the main looper so the
        // library's signal listener has received it before this returns.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Arrays.asList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startSetsTheProfilesAlarmAndStartsTheService() throws Exception {
        beacon.startBeacon(TrackingProfile.PEOPLE);

        assertEquals(15, alarmMinutes());
        assertEquals(BeaconTrackerService.class.getName(), nextStartedService());
        assertTrue(beacon.isStarted());
        assertTrue(userInfo().getBoolean("is_tracking_on", false));

        // Starting again with another profile replaces the alarm rather than adding a second one,
        // since alarmMinutes requires exactly one.
        beacon.startBeacon(TrackingProfile.HYBRID);
        assertEquals(5, alarmMinutes());
    }

    @Test
    public void vehicleStartsTheServiceWithoutAnAlarm() throws Exception {
        beacon.startBeacon(TrackingProfile.VEHICLE);

        // VEHICLE sets no alarm at all but still starts the service.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(BeaconTrackerService.class.getName(), nextStartedService());
        assertTrue(beacon.isStarted());
    }

    @Test
    public void startNeedsAProfileAndAToken() {
        // A null profile and a missing token both throw before any service starts or any state is
        // recorded.
        assertThrows(MapmyIndiaBeaconException.class, () -> beacon.startBeacon(null));
        LicenceManager.getInstance().setMapmyIndiaBeaconToken(null);
        assertThrows(MapmyIndiaBeaconException.class, () -> beacon.startBeacon(TrackingProfile.PEOPLE));
        assertFalse(beacon.isStarted());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stopCancelsTheAlarmAndRestartAndProfileChangeStartAgain() throws Exception {
        beacon.startBeacon(TrackingProfile.PEOPLE);
        signal(-90);
        beacon.stopBeacon();
        signal(-60);

        // The level read at -90 dBm is still reported after the -60 dBm signal sent after
        // stopBeacon, so the monitor no longer follows the signal once the beacon stops.
        assertEquals(3, SignalStrengthMonitor.getLevel());

        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(BeaconTrackerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(beacon.isStarted());
        assertFalse(userInfo().getBoolean("is_tracking_on", true));

        // Restarting brings back the PEOPLE profile's 15-minute alarm.
        beacon.reStartBeacon();
        assertEquals(15, alarmMinutes());
        assertTrue(beacon.isStarted());

        beacon.setTrackingProfile(TrackingProfile.HYBRID);
        assertEquals(5, alarmMinutes());
        // The new profile's interval is also saved in the user_data JSON, here as timeInterval 5.
        assertTrue(userInfo().getString("user_data", "").contains("\"timeInterval\":5"));

        beacon.setTrackingProfile(TrackingProfile.VEHICLE);
        // Switching to VEHICLE cancels the running alarm.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Matches the server's log line for a one-point upload from this device, starting with the
     * given coordinates.
     */
    private boolean uploaded(String points) {
        return stubOutput.stream().anyMatch(line -> line.startsWith("upload " + deviceId + ": 1 points " + points));
    }

    @Test
    public void serviceRecordsAndUploadsEachLocationInTheForeground() throws Exception {
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location("gps", 28.6, 77.2));
        // Enabling the notification with an icon makes the service run in the foreground, which
        // the icon check after the upload confirms.
        beacon.setShowNotification(true);
        beacon.setNotificationIcon(android.R.drawable.ic_menu_mylocation);
        signal(-90);
        BeaconSQLiteHelper store = BeaconSQLiteHelper.getInstance(app);

        ServiceController<BeaconTrackerService> service = Robolectric.buildService(BeaconTrackerService.class).create().startCommand(0, 1);

        // Waits for both the upload line and an empty unsynced list, since the row is marked
        // synced only after the upload.
        await(() -> uploaded("[28.6,77.2]") && store.getAllLocation().isEmpty());
        assertTrue(uploaded("[28.6,77.2]"));
        // The row stays in the table with syncStatus 1 while getAllLocation is empty, so
        // getAllLocation lists only unsynced rows. The row also keeps the provider name, the
        // device id and GSM level 3 from the -90 dBm signal.
        try (Cursor row = store.getReadableDatabase().rawQuery("SELECT syncStatus, serviceProvider, uniqueId, gsmlevel FROM location", null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
            assertEquals("gps", row.getString(1));
            assertEquals(deviceId, row.getString(2));
            assertEquals(3, row.getInt(3));
        }
        assertEquals(android.R.drawable.ic_menu_mylocation,
                shadowOf(service.get()).getLastForegroundNotification().getSmallIcon().getResId());

        // A later network fix from location updates is also stored, uploaded and marked synced.
        shadowOf(locationManager).simulateLocation(location("network", 28.5, 77.1));
        await(() -> uploaded("[28.5,77.1]") && store.getAllLocation().isEmpty());
        assertTrue(uploaded("[28.5,77.1]"));
        assertTrue(store.getAllLocation().isEmpty());
    }

    @Test
    public void failedUploadLeavesTheLocationUnsynced() throws Exception {
        // An unknown path on the server makes every upload fail.
        System.setProperty("weldazo.beacon.url", "http://127.0.0.1:" + port + "/missing/");
        shadowOf(app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location("network", 28.6, 77.2));

        Robolectric.buildService(BeaconTrackerService.class).create().startCommand(0, 1);

        // Waits for the service's failure log; the one location then remains unsynced in the
        // store.
        await(() -> ShadowLog.getLogsForTag("BeaconTrackerService").stream().anyMatch(l -> l.msg.startsWith("Upload failed")));
        assertEquals(1, BeaconSQLiteHelper.getInstance(app).getAllLocation().size());
    }
}
