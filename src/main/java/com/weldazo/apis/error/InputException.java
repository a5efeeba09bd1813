package com.weldazo.apis.error;

/**
 * Thrown on the caller's thread before a request starts.
 */
public class InputException extends Exception {

	public InputException(String message) {
		super(message);
	}
}
