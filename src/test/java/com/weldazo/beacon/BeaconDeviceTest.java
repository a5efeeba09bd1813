/*
 * Drives device registration, device-info lookup and activation in the beacon module against the
 * local server. Each test uses a fresh random ANDROID_ID and cleared singletons, so no registered
 * device or old Context carries over between tests. Each request reports through one Callbacks
 * object, and done() pumps the main looper until any one of its result fields is set.
 */
package com.weldazo.beacon;

import static com.weldazo.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.weldazo.LicenceManager;
import com.weldazo.TestSupport;
import com.weldazo.beacon.listeners.ActivateDeviceListener;
import com.weldazo.beacon.listeners.DeviceInfoListener;
import com.weldazo.beacon.listeners.RegisterDeviceListener;
import com.weldazo.beacon.model.DeviceInfo;
import com.weldazo.beacon.module.DeviceActivator;
import com.weldazo.beacon.utils.DevicePreference;
import com.weldazo.beacon.utils.ErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BeaconDeviceTest {
    private Context context;
    /**
     * Random per test and written as ANDROID_ID, so each test starts with a device the server has
     * not seen.
     */
    private String deviceId;

    /** Records the callback of any of the three listeners. */
    private class Callbacks implements RegisterDeviceListener, DeviceInfoListener, ActivateDeviceListener {
        volatile String trackingCode;
        volatile String storedCode;
        volatile DeviceInfo info;
        volatile String message;
        volatile Integer errorCode;

        @Override
        public void onRegistration(String trackingCode) {
            // Reads the stored tracking code inside the callback, so a test can show the device
            // was saved before onRegistration ran.
            storedCode = DevicePreference.getDeviceInfo(context).getTrackingcode();
            this.trackingCode = trackingCode;
        }

        @Override
        public void onDeviceInfo(DeviceInfo deviceInfo) {
            info = deviceInfo;
        }

        @Override
        public void onActivation(String message) {
            this.message = message;
        }

        @Override
        public void onError(int requestType, int errorCode, String message) {
            // Keeps only the error code; requestType and message are dropped.
            this.errorCode = errorCode;
        }

        Callbacks done() throws InterruptedException {
            // Returns on the first of the four signals or after ten seconds; on timeout all fields
            // stay null and the caller's assertion fails.
            await(() -> trackingCode != null || info != null || message != null || errorCode != null);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.startStub();
        // Clearing the singletons makes each getInstance call bind to this test's application
        // instead of an earlier one.
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        deviceId = UUID.randomUUID().toString();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        LicenceManager.getInstance().setMapmyIndiaBeaconToken("test-token");
    }

    private Callbacks register(String name) throws InterruptedException {
        Callbacks callbacks = new Callbacks();
        MapmyIndiaBeacon.getInstance(context).registerDevice(30, name, callbacks);
        return callbacks.done();
    }

    @Test
    public void registerStoresTheDeviceBeforeReportingItsTrackingCode() throws Exception {
        Callbacks registered = register("Van 7");

        assertTrue(registered.trackingCode.startsWith("TC"));
        assertEquals(registered.trackingCode, registered.storedCode);

        // Registering the same device again returns the same tracking code and leaves it stored.
        Callbacks again = register("Van 7");
        assertEquals(registered.trackingCode, again.trackingCode);
        assertEquals(registered.trackingCode, again.storedCode);
    }

    @Test
    public void deviceInfoOfTheRegisteredDevice() throws Exception {
        String trackingCode = register("Van 7").trackingCode;
        Callbacks callbacks = new Callbacks();

        MapmyIndiaBeacon.getInstance(context).getDeviceInfo(callbacks, 30);

        DeviceInfo info = callbacks.done().info;
        assertNotNull(info);
        assertEquals(trackingCode, info.getTrackingcode());
        assertTrue(info.getDeviceid() > 0);
    }

    @Test
    public void activateADeviceRegisteredUnderTheDefaultName() throws Exception {
        // A blank name registers under the default name "Beacon_" followed by the device id, as
        // the activation message below shows.
        register(" ");
        Callbacks callbacks = new Callbacks();

        // Activation is addressed by device id and token, not by tracking code.
        DeviceActivator.getInstance(context).activate(callbacks, deviceId, "test-token", 7);

        assertEquals("Device Beacon_" + deviceId + " activated", callbacks.done().message);
    }

    @Test
    public void errors() throws Exception {
        // Nothing is registered for the fresh id, so both the info lookup and the activation
        // report deviceNotFound.
        Callbacks unknownInfo = new Callbacks();
        MapmyIndiaBeacon.getInstance(context).getDeviceInfo(unknownInfo, 30);
        assertEquals(ErrorCode.deviceNotFound, (int) unknownInfo.done().errorCode);

        Callbacks unknownActivation = new Callbacks();
        DeviceActivator.getInstance(context).activate(unknownActivation, deviceId, "test-token", 7);
        assertEquals(ErrorCode.deviceNotFound, (int) unknownActivation.done().errorCode);

        // An empty token makes registration fail with invalidToken rather than being treated as
        // missing.
        LicenceManager.getInstance().setMapmyIndiaBeaconToken("");
        assertEquals(ErrorCode.invalidToken, (int) register("Van 7").errorCode);

        // With port 1 and no active network, registration reports internetUnavailable; the next
        // setUp restores the URL.
        System.setProperty("weldazo.beacon.url", "http://127.0.0.1:1/beacon/");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(ErrorCode.internetUnavailable, (int) register("Van 7").errorCode);
    }
}
