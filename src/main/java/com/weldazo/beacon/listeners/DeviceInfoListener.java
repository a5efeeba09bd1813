package com.weldazo.beacon.listeners;

import com.weldazo.beacon.model.DeviceInfo;

/**
 * Receives a device's details, on the main thread.
 */
public interface DeviceInfoListener {

	void onDeviceInfo(DeviceInfo deviceInfo);

	void onError(int requestType, int errorCode, String message);
}
