package com.weldazo.apis.place.autosuggest;

import java.util.ArrayList;

/**
 * Receives the result of a request: code 0 with the result, otherwise null.
 */
public interface AutoSuggestListener {

	void onResult(int code, ArrayList<AutoSuggest> result);
}
