package com.weldazo.apis.routing;

import java.util.ArrayList;

/**
 * Receives the result of a request: code 0 with the result, otherwise null.
 */
public interface DirectionListener {

	void onResult(int code, ArrayList<Trip> result);
}
