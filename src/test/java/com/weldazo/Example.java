/*
 * Runs one app flow in order: set both keys, geocode a text, route between two points, register
 * the device, then start the beacon. Each step hands a TestSupport Result to the async call and
 * waits for its code before going on, so the steps never overlap.
 */
package com.weldazo;

import static com.weldazo.TestSupport.await;

import android.content.Context;

import com.weldazo.TestSupport.Result;
import com.weldazo.apis.place.Place;
import com.weldazo.apis.place.geocoder.GeocodeManager;
import com.weldazo.apis.routing.DirectionManager;
import com.weldazo.apis.routing.Trip;
import com.weldazo.beacon.MapmyIndiaBeacon;
import com.weldazo.beacon.listeners.RegisterDeviceListener;
import com.weldazo.util.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * An app's part, run against the stand-in in stubs/: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        TestSupport.startStub();
        Context context = RuntimeEnvironment.getApplication();
        // Keys go in first because LicenceManager starts with none and the requests read them from
        // it.
        LicenceManager.getInstance().setRestLicenseKey("my-rest-key");
        LicenceManager.getInstance().setMapmyIndiaBeaconToken("my-beacon-token");

        Result<ArrayList<Place>> places = new Result<>();
        new GeocodeManager().getPlace("Connaught Place", places::set);
        // Any reply sets code, so waiting on it covers failure as well as success.
        await(() -> places.code != null);
        for (Place place : places.value) {
            System.out.println("geocode: " + place.getName() + ", " + place.getAddress()
                    + " (" + place.getLatitude() + ", " + place.getLongitude() + ")");
        }

        Result<ArrayList<Trip>> trips = new Result<>();
        // Points are given in degrees and held by GeoPoint as E6 integers, e.g. 28.6315 as
        // 28631500.
        new DirectionManager().getDirections(new GeoPoint(28.6315, 77.2167), new GeoPoint(28.5931, 77.2197), null, trips::set);
        await(() -> trips.code != null);
        for (Trip trip : trips.value) {
            System.out.println("trip: " + trip.getDistance() + " m, " + trip.getDuration() + " s, "
                    + trip.getPath().size() + " points, " + trip.getAdvises().size() + " advices");
        }

        MapmyIndiaBeacon beacon = MapmyIndiaBeacon.getInstance(context);
        Result<String> registration = new Result<>();
        // Both callbacks set the Result, the error one with its error code, so the wait below ends
        // either way.
        beacon.registerDevice(30, "Delivery van", new RegisterDeviceListener() {
            @Override
            public void onRegistration(String trackingCode) {
                registration.set(0, trackingCode);
            }

            @Override
            public void onError(int requestType, int errorCode, String message) {
                registration.set(errorCode, message);
            }
        });
        await(() -> registration.code != null);
        System.out.println("registration: code " + registration.code + ", " + registration.value);

        // The token set above is needed here, since startBeacon throws without one.
        beacon.startBeacon(MapmyIndiaBeacon.TrackingProfile.HYBRID);
        System.out.println("beacon started: " + beacon.isStarted());
    }
}
