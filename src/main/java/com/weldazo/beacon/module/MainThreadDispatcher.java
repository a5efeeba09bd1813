/*
 * Sends listener callbacks to the main thread, whatever thread finished the request.
 */
package com.weldazo.beacon.module;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts each callback to the main looper.
 */
final class MainThreadDispatcher implements CallbackDispatcher {

	/**
	 * Lazy holder: the dispatcher and its Handler are built on first use of INSTANCE.
	 */
	static final class InstanceHolder {
		static final MainThreadDispatcher INSTANCE = new MainThreadDispatcher();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void callWithCallback(Runnable callback) {
		handler.post(callback);
	}
}
