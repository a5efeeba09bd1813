package com.weldazo.beacon.listeners;

/**
 * Receives the outcome of a device registration, on the main thread.
 */
public interface RegisterDeviceListener {

	void onRegistration(String trackingCode);

	void onError(int requestType, int errorCode, String message);
}
