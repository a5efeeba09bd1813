package com.weldazo.apis.error;

/**
 * Thrown on the caller's thread before a request starts.
 */
public class LicenceKeyMissingException extends Exception {

	public LicenceKeyMissingException(String message) {
		super(message);
	}
}
