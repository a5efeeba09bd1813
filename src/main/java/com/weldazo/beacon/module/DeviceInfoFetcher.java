/*
 * Fetches a device's details by device code and token and delivers them to a DeviceInfoListener.
 * fetch checks connectivity before posting; DeviceInfoResponseHandler parses the reply and calls
 * notifyDeviceInfo or notifyError, each of which wraps the listener call in a Runnable for the
 * shared dispatcher.
 */
package com.weldazo.beacon.module;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.weldazo.beacon.listeners.DeviceInfoListener;
import com.weldazo.beacon.model.DeviceInfo;
import com.weldazo.beacon.utils.ApiEndpoints;
import com.weldazo.beacon.utils.DeviceUtils;
import com.weldazo.beacon.utils.ErrorCode;
import com.weldazo.beacon.utils.RequestQueue;

public class DeviceInfoFetcher {
	private static String TAG = DeviceInfoFetcher.class.getSimpleName();
	/**
	 * Singleton built on the first getInstance call; unsynchronized, and the first caller's
	 * Context is the one kept.
	 */
	private static DeviceInfoFetcher instance;
	CallbackDispatcher dispatcher;

	private Context context;

	private DeviceInfoFetcher(Context context) {
		super();
		this.context = context;
		this.dispatcher = MainThreadDispatcher.InstanceHolder.INSTANCE;
	}

	public static DeviceInfoFetcher getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfoFetcher(context);
		}
		return instance;
	}

	/**
	 * 
	 * @param listener
	 *            {@link DeviceInfoListener} to get updates.
	 * @param requestType
	 *            An integer that will be returned to the callback indicating
	 *            which request returned the response. This information is
	 *            useful for having multiple requests in progress at the same
	 *            time.
	 */
	public final void fetch(DeviceInfoListener listener, String deviceCode,
			String token, int requestType) {
		// Without a network the listener receives internetUnavailable and nothing is posted.
		if (RequestQueue.isNetworkConnected(context)) {
			sendFetchRequest(listener, deviceCode, token, requestType);
		} else {
			notifyError(listener, requestType, ErrorCode.internetUnavailable,
					DeviceUtils.internetUnavailableMessage);
		}
	}

	private void sendFetchRequest(DeviceInfoListener listener,
			String deviceCode, String token, int requestType) {

		RequestParams params = new RequestParams();
		params.put("deviceCode", deviceCode);
		params.put("token", token);
		AsyncHttpClient client = new AsyncHttpClient();
		// The same device endpoint is also used by DeviceRegistrar when a registration finds the
		// device already exists.
		client.post(ApiEndpoints.getDeviceUrl(), params,
				new DeviceInfoResponseHandler(this, listener, requestType));
	}

	void notifyError(DeviceInfoListener listener, int requestType,
			int errorCode, String message) {
		// Captures requestType, errorCode and message from the enclosing call, so they must stay
		// effectively final.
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
	 * Parameter order here is deviceInfo then listener, the reverse of notifyError's leading
	 * listener; onDeviceInfo gets the DeviceInfo but no requestType.
	 */
	void notifyDeviceInfo(DeviceInfo deviceInfo, DeviceInfoListener listener) {

		class DeviceInfoNotifier implements Runnable {

			private DeviceInfoListener listener;
			private DeviceInfo mDeviceinfo;

			DeviceInfoNotifier(DeviceInfoListener listener,
					DeviceInfo deviceInfo) {
				super();
				this.listener = listener;
				this.mDeviceinfo = deviceInfo;
			}

			@Override
			public final void run() {
				// A null listener drops the result silently.
				if (listener != null) {
					listener.onDeviceInfo(mDeviceinfo);
				}
			}
		}
		dispatcher.callWithCallback(new DeviceInfoNotifier(listener, deviceInfo));
	}

}
