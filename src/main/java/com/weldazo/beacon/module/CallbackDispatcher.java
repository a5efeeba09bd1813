package com.weldazo.beacon.module;

/**
 * Runs listener callbacks on the thread the dispatcher stands for.
 */
interface CallbackDispatcher {

	void callWithCallback(Runnable callback);
}
