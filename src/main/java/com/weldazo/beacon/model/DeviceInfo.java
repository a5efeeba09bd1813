package com.weldazo.beacon.model;

/**
 * A device's details as the server reported them.
 */
public class DeviceInfo extends RegisterDevice {
}
