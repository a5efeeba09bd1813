/*
 * Round-trips four E6 points through MapIconProvider.encodePolyline and decodePolyline, using the
 * same second argument of 1 for both, and requires every decoded E6 value to match exactly. The
 * points include a negative latitude, a negative longitude and the origin.
 */
package com.weldazo;

import static org.junit.Assert.assertEquals;

import com.weldazo.util.GeoPoint;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class PolylineTest {

    @Test
    public void encodedPathDecodesToTheSameE6Values() {
        ArrayList<GeoPoint> path = new ArrayList<>(Arrays.asList(new GeoPoint(28613939, 77209021, 0),
                new GeoPoint(-33868820, 151209296, 0), new GeoPoint(40712776, -74005974, 0), new GeoPoint(0, 0, 0)));

        ArrayList<GeoPoint> decoded = MapIconProvider.decodePolyline(MapIconProvider.encodePolyline(path, 1), 1, false);

        // The size is checked first, so a dropped or extra point fails before the index loop can
        // throw.
        assertEquals(path.size(), decoded.size());
        for (int i = 0; i < path.size(); i++) {
            assertEquals(path.get(i).getLatitudeE6(), decoded.get(i).getLatitudeE6());
            assertEquals(path.get(i).getLongitudeE6(), decoded.get(i).getLongitudeE6());
        }
    }
}
