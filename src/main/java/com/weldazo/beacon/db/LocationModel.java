/*
 * Holds one location fix with its cell, battery, sensor, Wi-Fi and status readings.
 * BeaconSQLiteHelper writes and reads it as a row object, and as a Parcelable it can be passed
 * through a Parcel. Every reading except timestamp is boxed so it can be null. writeToParcel and
 * the Parcel constructor encode that with a presence byte before each boxed value, and both must
 * handle fields in the same order because a Parcel carries no field names. CREATOR is what Android
 * calls to rebuild instances.
 */
package com.weldazo.beacon.db;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationModel implements Parcelable {
    /**
     * Primitive, so an unset timestamp is 0. deleteOldLocation never removes rows with timestamp
     * 0, and updateLocSyncStatus uses this value to find rows.
     */
    private long timestamp;
    /**
     * Kept as text even though the database column is INTEGER; getAllLocation reads it back with
     * getString.
     */
    private String uniqueId;
    /**
     * A null here is written to the database as NULL and to a Parcel as a single 0 byte.
     */
    private Double latitude;
    private Double longitude;
    private String serviceProvider;
    private Integer speed;
    private Integer heading;
    private String cellId ;
    private Integer accuracy;
    private Double altitude;

    private String areaCode;
    private Integer cellIdSignalStrength;
    private Double hdop;
    private Integer numberOfSatellites;
    private Double internalBatteryVoltage;
    private Integer internalBatteryLevel;
    private Integer gsmlevel;
    private Double accelerometerX;
    private Double accelerometerY;
    private Double accelerometerZ;
    private Integer locationSource;
    private String wifissid;
    private Integer wifiapn;
    /**
     * Backs getDevicePlugged and setDevicePlugged and ends up in the DEVICE_PLUGGED column; code
     * touching the field directly must use this name.
     */
    private Integer unplugged;
    private Integer sos;



    /**
     * Leaves every boxed field null and timestamp 0; getAllLocation fills one instance per row
     * through the setters.
     */
    public LocationModel() {
    }

    /**
     * @return The timestamp
     */
    public long getTimestamp() {

        return timestamp;
    }

    /**
     * @param timestamp The timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * @return The latitude
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * @param latitude The latitude
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * @return The longitude
     */
    public Double getLongitude() {
        return longitude;
    }

    /**
     * @param longitude The longitude
     */
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(String serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * addLocation puts this boxed value as is, so a null speed is stored as NULL rather than the
     * column default.
     */
    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    /**
     * @return The heading
     */
    public Integer getHeading() {
        return heading;
    }

    /**
     * @param heading The heading
     */
    public void setHeading(Integer heading) {
        this.heading = heading;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public Integer getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Integer accuracy) {
        this.accuracy = accuracy;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public Integer getCellIdSignalStrength() {
        return cellIdSignalStrength;
    }

    public void setCellIdSignalStrength(Integer cellIdSignalStrength) {
        this.cellIdSignalStrength = cellIdSignalStrength;
    }

    public Double getHdop() {
        return hdop;
    }

    public void setHdop(Double hdop) {
        this.hdop = hdop;
    }

    public Integer getNumberOfSatellites() {
        return numberOfSatellites;
    }

    public void setNumberOfSatellites(Integer numberOfSatellites) {
        this.numberOfSatellites = numberOfSatellites;
    }

    public Double getInternalBatteryVoltage() {
        return internalBatteryVoltage;
    }

    public void setInternalBatteryVoltage(Double internalBatteryVoltage) {
        this.internalBatteryVoltage = internalBatteryVoltage;
    }

    public Integer getInternalBatteryLevel() {
        return internalBatteryLevel;
    }

    public void setInternalBatteryLevel(Integer internalBatteryLevel) {
        this.internalBatteryLevel = internalBatteryLevel;
    }

    public Integer getGsmlevel() {
        return gsmlevel;
    }

    public void setGsmlevel(Integer gsmlevel) {
        this.gsmlevel = gsmlevel;
    }

    public Double getAccelerometerX() {
        return accelerometerX;
    }

    public void setAccelerometerX(Double accelerometerX) {
        this.accelerometerX = accelerometerX;
    }

    public Double getAccelerometerY() {
        return accelerometerY;
    }

    public void setAccelerometerY(Double accelerometerY) {
        this.accelerometerY = accelerometerY;
    }

    public Double getAccelerometerZ() {
        return accelerometerZ;
    }

    public void setAccelerometerZ(Double accelerometerZ) {
        this.accelerometerZ = accelerometerZ;
    }

    public Integer getLocationSource() {
        return locationSource;
    }

    public void setLocationSource(Integer locationSource) {
        this.locationSource = locationSource;
    }

    public String getWifissid() {
        return wifissid;
    }

    public void setWifissid(String wifissid) {
        this.wifissid = wifissid;
    }

    public Integer getWifiapn() {
        return wifiapn;
    }

    public void setWifiapn(Integer wifiapn) {
        this.wifiapn = wifiapn;
    }

    public Integer getDevicePlugged() {
        return unplugged;
    }

    public void setDevicePlugged(Integer devicePlugged) {
        this.unplugged = devicePlugged;
    }

    public Integer getSos() {
        return sos;
    }

    public void setSos(Integer sos) {
        this.sos = sos;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. For each boxed field a byte
     * comes first: 0 means null and nothing more is read, and anything else means the value
     * follows. Example: byte 1 then 12.5 gives a latitude of 12.5. Byte 0 gives a null latitude,
     * and the next read starts on longitude's byte. Being protected, the constructor is normally
     * reached through CREATOR.
     */
    protected LocationModel(Parcel in) {
        timestamp = in.readLong();
        // readString gives back the null that writeString recorded, so string fields need no
        // presence byte.
        uniqueId = in.readString();
        if (in.readByte() == 0) {
            latitude = null;
        } else {
            latitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            longitude = null;
        } else {
            longitude = in.readDouble();
        }
        serviceProvider = in.readString();
        if (in.readByte() == 0) {
            speed = null;
        } else {
            speed = in.readInt();
        }
        if (in.readByte() == 0) {
            heading = null;
        } else {
            heading = in.readInt();
        }
        cellId = in.readString();
        if (in.readByte() == 0) {
            accuracy = null;
        } else {
            accuracy = in.readInt();
        }
        if (in.readByte() == 0) {
            altitude = null;
        } else {
            altitude = in.readDouble();
        }
        areaCode = in.readString();
        if (in.readByte() == 0) {
            cellIdSignalStrength = null;
        } else {
            cellIdSignalStrength = in.readInt();
        }
        if (in.readByte() == 0) {
            hdop = null;
        } else {
            hdop = in.readDouble();
        }
        if (in.readByte() == 0) {
            numberOfSatellites = null;
        } else {
            numberOfSatellites = in.readInt();
        }
        if (in.readByte() == 0) {
            internalBatteryVoltage = null;
        } else {
            internalBatteryVoltage = in.readDouble();
        }
        if (in.readByte() == 0) {
            internalBatteryLevel = null;
        } else {
            internalBatteryLevel = in.readInt();
        }
        if (in.readByte() == 0) {
            gsmlevel = null;
        } else {
            gsmlevel = in.readInt();
        }
        if (in.readByte() == 0) {
            accelerometerX = null;
        } else {
            accelerometerX = in.readDouble();
        }
        if (in.readByte() == 0) {
            accelerometerY = null;
        } else {
            accelerometerY = in.readDouble();
        }
        if (in.readByte() == 0) {
            accelerometerZ = null;
        } else {
            accelerometerZ = in.readDouble();
        }
        if (in.readByte() == 0) {
            locationSource = null;
        } else {
            locationSource = in.readInt();
        }
        wifissid = in.readString();
        if (in.readByte() == 0) {
            wifiapn = null;
        } else {
            wifiapn = in.readInt();
        }
        if (in.readByte() == 0) {
            unplugged = null;
        } else {
            unplugged = in.readInt();
        }
        // sos is the last field written. A field added to writeToParcel needs a matching read at
        // the same position, or every later field is misread.
        if (in.readByte() == 0) {
            sos = null;
        } else {
            sos = in.readInt();
        }
    }

    /**
     * 0 declares that the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in declaration order and never reads flags. Strings go straight through
     * writeString. Each boxed number is written as byte 0 when null, or as byte 1 followed by the
     * unboxed value. Example: a speed of 42 becomes byte 1 then int 42, and a null heading becomes
     * byte 0 alone.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // timestamp is primitive, so it is always written without a presence byte.
        dest.writeLong(timestamp);
        dest.writeString(uniqueId);
        if (latitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(latitude);
        }
        if (longitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(longitude);
        }
        dest.writeString(serviceProvider);
        if (speed == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // Unboxing happens here; the null check just above keeps it from throwing
            // NullPointerException.
            dest.writeInt(speed);
        }
        if (heading == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(heading);
        }
        dest.writeString(cellId);
        if (accuracy == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(accuracy);
        }
        if (altitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(altitude);
        }
        dest.writeString(areaCode);
        if (cellIdSignalStrength == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(cellIdSignalStrength);
        }
        if (hdop == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(hdop);
        }
        if (numberOfSatellites == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(numberOfSatellites);
        }
        if (internalBatteryVoltage == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(internalBatteryVoltage);
        }
        if (internalBatteryLevel == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(internalBatteryLevel);
        }
        if (gsmlevel == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(gsmlevel);
        }
        if (accelerometerX == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(accelerometerX);
        }
        if (accelerometerY == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(accelerometerY);
        }
        if (accelerometerZ == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(accelerometerZ);
        }
        if (locationSource == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(locationSource);
        }
        dest.writeString(wifissid);
        if (wifiapn == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(wifiapn);
        }
        if (unplugged == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(unplugged);
        }

        if (sos == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(sos);
        }
    }

    /**
     * The static field that Parcelable requires. Android calls createFromParcel to rebuild one
     * object and newArray to allocate arrays of this type, whose elements start as null.
     */
    public static final Creator<LocationModel> CREATOR = new Creator<LocationModel>() {
        @Override
        public LocationModel createFromParcel(Parcel in) {
            return new LocationModel(in);
        }

        @Override
        public LocationModel[] newArray(int size) {
            return new LocationModel[size];
        }
    };
}
