package com.weldazo.apis.place.nearby;

import com.weldazo.apis.place.Place;

import java.util.ArrayList;

/**
 * Receives the result of a request: code 0 with the result, otherwise null.
 */
public interface NearbyListener {

	void onResult(int code, ArrayList<Place> result);
}
