/*
 * Mutable record of a registered device that DevicePreference stores as Gson JSON and reads back,
 * and that DeviceInfo extends so both replies share these fields.
 */
package com.weldazo.beacon.model;

/**
 * A registered device as the server reported it.
 */
public class RegisterDevice {

	private int status;
	private int deviceid;
	private String message;
	/**
	 * The lowercase field names become the JSON keys Gson writes.
	 */
	private String trackingcode;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(int deviceid) {
		this.deviceid = deviceid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTrackingcode() {
		return trackingcode;
	}

	public void setTrackingcode(String trackingcode) {
		this.trackingcode = trackingcode;
	}

}
