package com.weldazo.apis.place;

import com.google.gson.annotations.Expose;

/**
 * Gson model of one place in a reply; the JSON keys are the field names.
 */
public class Place {
	@Expose
	private String id;
	@Expose
	private String name;
	@Expose
	private String address;
	@Expose
	private double latitude;
	@Expose
	private double longitude;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
