package com.weldazo.apis.place;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of a geocode, nearby or place details reply. The list stays empty when the reply has
 * no "results" key.
 */
public class GeocodeResponse {
	@SerializedName("responseCode")
	@Expose
	private long responseCode;
	@SerializedName("version")
	@Expose
	private String version;
	@SerializedName("results")
	@Expose
	private ArrayList<Place> results = new ArrayList<Place>();

	public long getResponseCode() {
		return responseCode;
	}

	public ArrayList<Place> getPlaces() {
		return results;
	}
}
