package com.weldazo.beacon.listeners;

/**
 * Receives the outcome of a device activation, on the main thread.
 */
public interface ActivateDeviceListener {

	void onActivation(String message);

	void onError(int requestType, int errorCode, String message);
}
