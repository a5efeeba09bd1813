package com.weldazo.apis.place.geocoder;

import com.weldazo.apis.place.Place;

import java.util.ArrayList;

/**
 * Receives the result of a request: code 0 with the result, otherwise null.
 */
public interface GeocodeListener {

	void onResult(int code, ArrayList<Place> result);
}
