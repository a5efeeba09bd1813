/*
 * Keeps a local SQLite store of location fixes for later syncing. One shared helper, built by
 * getInstance on the application context, creates the location table on first open. addLocation
 * inserts each fix with a sync status of 0, and getAllLocation returns at most 20 rows still at 0.
 * updateLocSyncStatus sets the status of rows matched by timestamp, and deleteOldLocation removes
 * rows at status 1 once they reach a given age. LocationColumns supplies every table and column
 * name, and LocationModel carries one row between the database and callers.
 */
package com.weldazo.beacon.db;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class BeaconSQLiteHelper extends SQLiteOpenHelper {

    public static final String DATABASE_FILE_NAME = "mmibeacon.db";
    /**
     * Passed to SQLiteOpenHelper as the schema version; onUpgrade is invoked when this value rises
     * above the version recorded in an existing database file.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Created lazily; getInstance fills it on the first call and returns the same object
     * afterwards.
     */
    private static BeaconSQLiteHelper sInstance = null;
    private final Context mContext;

    /**
     * Run by onCreate; IF NOT EXISTS turns it into a no-op if the table is already there. Columns
     * declared DEFAULT 0 read 0 when an insert leaves them out, and TEXT columns read null. A
     * value put as null in ContentValues is stored as NULL, not as the default. Under SQLite type
     * affinity, numeric-looking text put into an INTEGER column is stored as an integer.
     */
    public static final String SQL_CREATE_TABLE_LOCATION = "CREATE TABLE IF NOT EXISTS "
            + LocationColumns.TABLE_NAME + " ( "
            + LocationColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + LocationColumns.UNIQUEID + " INTEGER DEFAULT 0, "
            + LocationColumns.TIMESTAMP + " INTEGER DEFAULT 0, "
            + LocationColumns.LATITUDE + " REAL DEFAULT 0, "
            + LocationColumns.LONGITUDE + " REAL DEFAULT 0, "
            + LocationColumns.SERVICE_PROVIDER + " TEXT, "
            + LocationColumns.SPEED + " INTEGER DEFAULT 0, "
            + LocationColumns.HEADING + " INTEGER DEFAULT 0, "
            + LocationColumns.CELL_ID + " TEXT, "
            + LocationColumns.ACCURACY + " INTEGER DEFAULT 0, "
            + LocationColumns.ALTITUDE + " REAL DEFAULT 0, "
            + LocationColumns.AREA_CODE + " TEXT, "
            + LocationColumns.CELL_ID_SIGNAL_STNTH + " INTEGER DEFAULT 0, "
            + LocationColumns.HDOP + " REAL DEFAULT 0, "
            + LocationColumns.NO_SATELLITE + " INTEGER DEFAULT 0, "
            + LocationColumns.BATTERY_VOLTAGE + " REAL DEFAULT 0, "
            + LocationColumns.BATTERY_LEVEL + " INTEGER DEFAULT 0, "
            + LocationColumns.GSM_LEVEL + " INTEGER DEFAULT 0, "
            + LocationColumns.ACCELEROMETER_X + " REAL DEFAULT 0, "
            + LocationColumns.ACCELEROMETER_Y + " REAL DEFAULT 0, "
            + LocationColumns.ACCELEROMETER_Z + " REAL DEFAULT 0, "
            + LocationColumns.LOC_SOURCE + " INTEGER DEFAULT 0, "
            + LocationColumns.WIFI_SSID + " TEXT, "
            + LocationColumns.WIFI_APN + " INTEGER DEFAULT 0, "
            + LocationColumns.DEVICE_PLUGGED + " INTEGER DEFAULT 0, "
            + LocationColumns.SOS + " INTEGER DEFAULT 0, "
            + LocationColumns.SYNCSTATUS + " INTEGER DEFAULT 0 "
            + " );";

    /**
     * Returns the shared helper and builds it on the first call. The caller's context is swapped
     * for the application context before construction, so the static instance keeps a
     * process-lifetime context rather than the one passed in.
     */
    public static BeaconSQLiteHelper getInstance(Context context) {

        if (sInstance == null) {
            sInstance = newInstance(context.getApplicationContext());
        }
        return sInstance;
    }

    private static BeaconSQLiteHelper newInstance(Context context) {
        // The SQLiteOpenHelper constructor that takes a DatabaseErrorHandler exists only from
        // Honeycomb on, so older platforms go through the four-argument constructor.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                newInstancePreHoneycomb(context) :
                newInstancePostHoneycomb(context);
    }

    private static BeaconSQLiteHelper newInstancePreHoneycomb(Context context) {
        return new BeaconSQLiteHelper(context);
    }

    private BeaconSQLiteHelper(Context context) {
        super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Get a SQLiteHelper instance using the default database error handler.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static BeaconSQLiteHelper newInstancePostHoneycomb(Context context) {
        return new BeaconSQLiteHelper(context, new DefaultDatabaseErrorHandler());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private BeaconSQLiteHelper(Context context, DatabaseErrorHandler errorHandler) {
        // The framework calls errorHandler when it detects that the database file is corrupt.
        super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION, errorHandler);
        mContext = context;
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet, on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_LOCATION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Copies the model's fields into a new row and leaves _id to AUTOINCREMENT. syncStatus is
     * forced to 0 whatever the model holds, so the row becomes visible to getAllLocation. A boxed
     * getter that returns null stores an explicit NULL instead of the column default.
     */
    public void addLocation(LocationModel mLocationModel) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(LocationColumns.UNIQUEID, mLocationModel.getUniqueId());
        values.put(LocationColumns.TIMESTAMP, mLocationModel.getTimestamp());
        values.put(LocationColumns.LATITUDE, mLocationModel.getLatitude());
        values.put(LocationColumns.LONGITUDE, mLocationModel.getLongitude());
        values.put(LocationColumns.SERVICE_PROVIDER, mLocationModel.getServiceProvider());
        values.put(LocationColumns.SPEED, mLocationModel.getSpeed());
        values.put(LocationColumns.HEADING, mLocationModel.getHeading());
        values.put(LocationColumns.ACCURACY, mLocationModel.getAccuracy());
        values.put(LocationColumns.ALTITUDE, mLocationModel.getAltitude());
        values.put(LocationColumns.NO_SATELLITE, mLocationModel.getNumberOfSatellites());
        values.put(LocationColumns.ACCELEROMETER_X, mLocationModel.getAccelerometerX());
        values.put(LocationColumns.ACCELEROMETER_Y, mLocationModel.getAccelerometerY());
        values.put(LocationColumns.LOC_SOURCE, mLocationModel.getLocationSource());
        values.put(LocationColumns.SOS, mLocationModel.getSos());
        values.put(LocationColumns.SYNCSTATUS, 0);

        values.put(LocationColumns.CELL_ID, mLocationModel.getCellId());
        values.put(LocationColumns.AREA_CODE, mLocationModel.getAreaCode());
        values.put(LocationColumns.CELL_ID_SIGNAL_STNTH, mLocationModel.getCellIdSignalStrength());
        values.put(LocationColumns.HDOP, mLocationModel.getHdop());
        values.put(LocationColumns.BATTERY_VOLTAGE, mLocationModel.getInternalBatteryVoltage());
        values.put(LocationColumns.BATTERY_LEVEL, mLocationModel.getInternalBatteryLevel());
        values.put(LocationColumns.GSM_LEVEL, mLocationModel.getGsmlevel());
        values.put(LocationColumns.ACCELEROMETER_Z, mLocationModel.getAccelerometerZ());
        values.put(LocationColumns.WIFI_SSID, mLocationModel.getWifissid());
        values.put(LocationColumns.WIFI_APN, mLocationModel.getWifiapn());
        values.put(LocationColumns.DEVICE_PLUGGED, mLocationModel.getDevicePlugged());
        db.insert(LocationColumns.TABLE_NAME, null, values);
        db.close();

    }

    /**
     * Sets syncStatus on every row whose timestamp equals timeStamp and returns the number of rows
     * changed. For example, two fixes saved with the same timestamp both change and the result is
     * 2; no match gives 0. The value is bound as text, and the INTEGER affinity of the timestamp
     * column converts numeric text for the comparison, so "1500" matches a stored 1500.
     */
    public int updateLocSyncStatus(String timeStamp, int status) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LocationColumns.SYNCSTATUS, status);


        return db.update(LocationColumns.TABLE_NAME, values, LocationColumns.TIMESTAMP + " = ?",
                new String[]{String.valueOf(timeStamp)});
    }

    /**
     * Builds up to 20 models from rows with syncStatus 0. With no ORDER BY, SQLite decides which
     * pending rows come back. The result is an empty list, not null, when nothing is pending. The
     * same rows keep coming back until their status moves off 0, so later rows are reached only
     * after updateLocSyncStatus.
     */
    public List<LocationModel> getAllLocation() {

        List<LocationModel> locationList = new ArrayList<LocationModel>();
        LocationModel mLocationModel = null;
        String selectQuery = "SELECT  * FROM " + LocationColumns.TABLE_NAME + " where " + LocationColumns.SYNCSTATUS + "=0 LIMIT 20";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    mLocationModel = new LocationModel();
                    // Read as text to match the String field in LocationModel, even though the
                    // column is declared INTEGER.
                    mLocationModel.setUniqueId(cursor.getString(cursor.getColumnIndex(LocationColumns.UNIQUEID)));
                    mLocationModel.setTimestamp(cursor.getLong(cursor.getColumnIndex(LocationColumns.TIMESTAMP)));
                    mLocationModel.setLatitude(cursor.getDouble(cursor.getColumnIndex(LocationColumns.LATITUDE)));
                    mLocationModel.setLongitude(cursor.getDouble(cursor.getColumnIndex(LocationColumns.LONGITUDE)));
                    mLocationModel.setServiceProvider(cursor.getString(cursor.getColumnIndex(LocationColumns.SERVICE_PROVIDER)));
                    mLocationModel.setSpeed(cursor.getInt(cursor.getColumnIndex(LocationColumns.SPEED)));
                    mLocationModel.setHeading(cursor.getInt(cursor.getColumnIndex(LocationColumns.HEADING)));
                    mLocationModel.setAccuracy(cursor.getInt(cursor.getColumnIndex(LocationColumns.ACCURACY)));
                    mLocationModel.setAltitude(cursor.getDouble(cursor.getColumnIndex(LocationColumns.ALTITUDE)));
                    mLocationModel.setNumberOfSatellites(cursor.getInt(cursor.getColumnIndex(LocationColumns.NO_SATELLITE)));
                    mLocationModel.setAccelerometerX(cursor.getDouble(cursor.getColumnIndex(LocationColumns.ACCELEROMETER_X)));
                    mLocationModel.setAccelerometerY(cursor.getDouble(cursor.getColumnIndex(LocationColumns.ACCELEROMETER_Y)));
                    mLocationModel.setSos(cursor.getInt(cursor.getColumnIndex(LocationColumns.SOS)));
                    mLocationModel.setLocationSource(cursor.getInt(cursor.getColumnIndex(LocationColumns.LOC_SOURCE)));

                    mLocationModel.setAreaCode(cursor.getString(cursor.getColumnIndex(LocationColumns.AREA_CODE)));
                    mLocationModel.setCellId(cursor.getString(cursor.getColumnIndex(LocationColumns.CELL_ID)));
                    mLocationModel.setCellIdSignalStrength(cursor.getInt(cursor.getColumnIndex(LocationColumns.CELL_ID_SIGNAL_STNTH)));
                    mLocationModel.setHdop(cursor.getDouble(cursor.getColumnIndex(LocationColumns.HDOP)));
                    mLocationModel.setInternalBatteryVoltage(cursor.getDouble(cursor.getColumnIndex(LocationColumns.BATTERY_VOLTAGE)));
                    mLocationModel.setInternalBatteryLevel(cursor.getInt(cursor.getColumnIndex(LocationColumns.BATTERY_LEVEL)));
                    mLocationModel.setGsmlevel(cursor.getInt(cursor.getColumnIndex(LocationColumns.GSM_LEVEL)));
                    mLocationModel.setAccelerometerZ(cursor.getDouble(cursor.getColumnIndex(LocationColumns.ACCELEROMETER_Z)));
                    mLocationModel.setWifissid((cursor.getString(cursor.getColumnIndex(LocationColumns.WIFI_SSID))));
                    mLocationModel.setWifiapn((cursor.getInt(cursor.getColumnIndex(LocationColumns.WIFI_APN))));
                    mLocationModel.setDevicePlugged((cursor.getInt(cursor.getColumnIndex(LocationColumns.DEVICE_PLUGGED))));

                    locationList.add(mLocationModel);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return locationList;
    }

    /**
     * Removes synced rows whose age, System.currentTimeMillis() minus the stored timestamp, is at
     * least mTime milliseconds. Example: with now at 1,000,000 and mTime at 500,000, a row at
     * 400,000 (age 600,000) is deleted and a row at 700,000 (age 300,000) stays.
     */
    public void deleteOldLocation(long mTime) {
        String selectQuery = "SELECT "
                + LocationColumns.TIMESTAMP
                + " FROM "
                + LocationColumns.TABLE_NAME
                + " where " + LocationColumns.SYNCSTATUS + "=1";
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long timeStamp = 0;
                // Null or empty text leaves timeStamp at 0, which the check below skips, so such
                // rows are never deleted here. Text that is not a whole number makes parseLong
                // throw NumberFormatException.
                if (cursor.getString(cursor.getColumnIndex(LocationColumns.TIMESTAMP)) != null && cursor.getString(cursor.getColumnIndex(LocationColumns.TIMESTAMP)).length() > 0) {
                    timeStamp = Long.parseLong(cursor.getString(cursor.getColumnIndex(LocationColumns.TIMESTAMP)));
                }
                // With mTime at 0 or below, every synced row with a positive timestamp that is not
                // in the future qualifies.
                if (timeStamp > 0 && (System.currentTimeMillis() - timeStamp) >= mTime) {
                    // Only synced rows go: an unsynced row sharing that timestamp stays.
                    db.delete(LocationColumns.TABLE_NAME, LocationColumns.TIMESTAMP + "=" + timeStamp
                            + " AND " + LocationColumns.SYNCSTATUS + "=1", null);
                }
                // The delete removes every synced row with that timestamp at once, so when the
                // cursor later reaches another row with the same value, the delete matches
                // nothing.
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
