package com.weldazo.apis.place.autosuggest;

import com.weldazo.apis.place.Place;

/**
 * One suggestion: a place with the same keys.
 */
public class AutoSuggest extends Place {
}
