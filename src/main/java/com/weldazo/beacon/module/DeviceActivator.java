/*
 * Sends a device activation request and delivers its outcome to an ActivateDeviceListener.
 * activate checks connectivity, then posts the device code and token; ActivateResponseHandler
 * parses the reply and calls back into notifyActivated or notifyError, which wrap the listener
 * call in a Runnable and hand it to the shared dispatcher.
 */
package com.weldazo.beacon.module;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.weldazo.beacon.listeners.ActivateDeviceListener;
import com.weldazo.beacon.utils.ApiEndpoints;
import com.weldazo.beacon.utils.DeviceUtils;
import com.weldazo.beacon.utils.ErrorCode;
import com.weldazo.beacon.utils.RequestQueue;

public class DeviceActivator {
	/**
	 * Lazily created singleton; getInstance is not synchronized and keeps the Context from the
	 * first call, so later contexts are ignored.
	 */
	private static DeviceActivator instance;
	private Context context;
	private static String logTag = DeviceActivator.class.getSimpleName();
	CallbackDispatcher dispatcher;

	private DeviceActivator(Context context) {
		super();
		this.context = context;
		this.dispatcher = MainThreadDispatcher.InstanceHolder.INSTANCE;
	}

	public static DeviceActivator getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceActivator(context);
		}
		return instance;
	}

	/**
	 * 
	 * @param listener
	 *            {@link ActivateDeviceListener} to get updates.
	 * @param requestType
	 *            An integer that will be returned to the callback indicating
	 *            which request returned the response. This information is
	 *            useful for having multiple requests in progress at the same
	 *            time.
	 */
	public void activate(ActivateDeviceListener listener, String deviceCode,
			String token, int requestType) {
		// Offline, no request is sent and the listener gets internetUnavailable through the same
		// dispatcher path as server errors.
		if (RequestQueue.isNetworkConnected(context)) {
			sendActivationRequest(listener, deviceCode, token, requestType);
		} else {
			notifyError(listener, requestType, ErrorCode.internetUnavailable,
					DeviceUtils.internetUnavailableMessage);
		}
	}

	private void sendActivationRequest(ActivateDeviceListener listener,
			String deviceCode, String token, int requestType) {

		RequestParams params = new RequestParams();
		params.put("deviceCode", deviceCode);
		params.put("token", token);
		// A new client is made per call; post returns at once and the handler receives the reply
		// later.
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(ApiEndpoints.getActivateDeviceUrl(), params,
				new ActivateResponseHandler(this, listener, requestType));
	}

	void notifyError(ActivateDeviceListener listener, int requestType,
			int errorCode, String message) {
		// The local class reads the effectively final parameters directly; the listener null check
		// happens when the dispatcher runs it, not when it is handed over.
		class ErrorNotifier implements Runnable {
			@Override
			public final void run() {
				if (listener != null)
					listener.onError(requestType, errorCode, message);
			}
		}
		dispatcher.callWithCallback(new ErrorNotifier());
	}

	/**
	 * onActivation receives only the server message, not the requestType.
	 */
	void notifyActivated(ActivateDeviceListener listener, String message) {
		class ActivationNotifier implements Runnable {
			private ActivateDeviceListener listener;
			private String message;

			public ActivationNotifier(ActivateDeviceListener listener,
					String message) {
				this.listener = listener;
				this.message = message;
			}

			@Override
			public final void run() {
				if (listener != null)
					listener.onActivation(message);
			}
		}
		dispatcher.callWithCallback(new ActivationNotifier(listener, message));
	}
}
