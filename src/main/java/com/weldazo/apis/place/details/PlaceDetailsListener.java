package com.weldazo.apis.place.details;

import com.weldazo.apis.place.Place;

/**
 * Receives the result of a request: code 0 with the result, otherwise null.
 */
public interface PlaceDetailsListener {

	void onResult(int code, Place result);
}
