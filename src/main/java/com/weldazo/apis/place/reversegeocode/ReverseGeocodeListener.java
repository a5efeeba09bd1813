package com.weldazo.apis.place.reversegeocode;

import com.weldazo.apis.place.Place;

/**
 * Receives the result of a request: code 0 with the result, otherwise null.
 */
public interface ReverseGeocodeListener {

	void onResult(int code, Place result);
}
