package com.weldazo.apis.place;

import java.util.ArrayList;

/**
 * Gson model of a reverse geocode reply, shaped like a geocode reply.
 */
public class RevGeocodeResponse extends GeocodeResponse {

	public ArrayList<Place> getPlace() {
		return getPlaces();
	}
}
