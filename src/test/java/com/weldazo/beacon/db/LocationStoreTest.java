package com.weldazo.beacon.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;
import android.os.Parcel;

import com.weldazo.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationStoreTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private BeaconSQLiteHelper store;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        store = BeaconSQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static LocationModel location(long timestamp) {
        LocationModel location = new LocationModel();
        location.setTimestamp(timestamp);
        location.setLatitude(28.6);
        location.setServiceProvider("gps");
        location.setSpeed(12);
        return location;
    }

    private long rows() {
        return DatabaseUtils.queryNumEntries(store.getReadableDatabase(), LocationColumns.TABLE_NAME);
    }

    @Test
    public void readsAtMostTwentyUnsyncedRowsUntilTheyAreMarkedSynced() {
        for (int i = 0; i < 25; i++) {
            store.addLocation(location(1000 + i));
        }

        List<LocationModel> unsynced = store.getAllLocation();
        assertEquals(20, unsynced.size());
        assertEquals("gps", unsynced.get(0).getServiceProvider());
        assertEquals(12, (int) unsynced.get(0).getSpeed());

        for (int i = 0; i < 10; i++) {
            assertEquals(1, store.updateLocSyncStatus(String.valueOf(1000 + i), 1));
        }
        assertEquals(0, store.updateLocSyncStatus("999", 1));
        assertEquals(15, store.getAllLocation().size());
    }

    @Test
    public void pruningDeletesOnlyOldSyncedRows() {
        long now = System.currentTimeMillis();
        store.addLocation(location(now - 2 * DAY));
        store.addLocation(location(now - 2 * DAY + 1));
        store.addLocation(location(now));
        store.updateLocSyncStatus(String.valueOf(now - 2 * DAY), 1);
        store.updateLocSyncStatus(String.valueOf(now), 1);

        store.deleteOldLocation(DAY);

        assertEquals(2, rows());
        assertEquals(now - 2 * DAY + 1, store.getAllLocation().get(0).getTimestamp());
    }

    @Test
    public void parcelRoundTripKeepsValuesAndNulls() {
        LocationModel location = location(1234);
        location.setDevicePlugged(2);
        location.setSos(1);
        location.setWifissid("home");
        Parcel parcel = Parcel.obtain();
        location.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        LocationModel copy = LocationModel.CREATOR.createFromParcel(parcel);

        assertEquals(1234, copy.getTimestamp());
        assertEquals(28.6, copy.getLatitude(), 0);
        assertEquals(12, (int) copy.getSpeed());
        assertEquals(2, (int) copy.getDevicePlugged());
        assertEquals(1, (int) copy.getSos());
        assertEquals("home", copy.getWifissid());
        assertNull(copy.getLongitude());
        assertNull(copy.getUniqueId());
        assertNull(copy.getHeading());
        assertNull(copy.getAccelerometerZ());
    }
}
