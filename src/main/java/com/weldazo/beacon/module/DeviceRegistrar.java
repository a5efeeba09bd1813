/*
 * Registers a device with the server and reports its tracking code to a RegisterDeviceListener.
 * register checks connectivity and posts the device code, token and name; RegisterResponseHandler
 * either finishes via notifyRegistered or, when the server says the device already exists, calls
 * requestTrackingCode, which posts to the device-info endpoint and lets
 * RegisterRetryResponseHandler finish. Both stages carry the same listener and requestType, so the
 * caller sees at most one outcome per register call.
 */
package com.weldazo.beacon.module;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.weldazo.beacon.listeners.RegisterDeviceListener;
import com.weldazo.beacon.model.RegisterDevice;
import com.weldazo.beacon.utils.ApiEndpoints;
import com.weldazo.beacon.utils.DeviceUtils;
import com.weldazo.beacon.utils.ErrorCode;
import com.weldazo.beacon.utils.RequestQueue;

public class DeviceRegistrar {

	/**
	 * Public so the response handlers can log under this class's name.
	 */
	public static final String TAG = DeviceRegistrar.class.getSimpleName();
	private static DeviceRegistrar instance;
	/**
	 * Package-private because the response handlers pass it to DevicePreference when saving the
	 * registered device.
	 */
	Context context;
	CallbackDispatcher dispatcher;

	private DeviceRegistrar(Context context) {
		super();
		this.context = context;
		this.dispatcher = MainThreadDispatcher.InstanceHolder.INSTANCE;
	}

	/**
	 * Unsynchronized lazy singleton; the Context from the first call is kept for the life of the
	 * instance.
	 */
	public static DeviceRegistrar getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceRegistrar(context);
		}
		return instance;
	}

	/**
	 * 
	 * @param listener
	 *            {@link RegisterDeviceListener} to get updates.
	 * @param requestType
	 *            An integer that will be returned to the callback indicating
	 *            which request returned the response. This information is
	 *            useful for having multiple requests in progress at the same
	 *            time.
	 */
	public final void register(RegisterDeviceListener listener,
			String deviceCode, String token, String deviceName, int requestType) {
		if (RequestQueue.isNetworkConnected(context)) {
			sendRegisterRequest(listener, deviceCode, token, deviceName,
					requestType);
		} else {
			notifyError(listener, requestType, ErrorCode.internetUnavailable,
					DeviceUtils.internetUnavailableMessage);
		}
	}

	private void sendRegisterRequest(RegisterDeviceListener listener,
			String deviceCode, String token, String deviceName, int requestType) {

		RequestParams params = new RequestParams();
		params.put("deviceCode", deviceCode);
		params.put("token", token);
		params.put("deviceName", deviceName);
		AsyncHttpClient client = new AsyncHttpClient();
		// deviceCode and token are also handed to the handler, because the already-exists path
		// must send them again.
		client.post(ApiEndpoints.getCreateDeviceUrl(), params,
				new RegisterResponseHandler(this, listener, deviceCode, token,
						requestType));
	}

	void notifyError(RegisterDeviceListener listener, int requestType,
			int errorCode, String message) {
		class ErrorNotifier implements Runnable {
			@Override
			public final void run() {
				if (listener != null) {
					listener.onError(requestType, errorCode, message);
				}
			}
		}
		dispatcher.callWithCallback(new ErrorNotifier());
	}

	/**
	 * onRegistration receives only the tracking code; the status, deviceid and message in
	 * registerDevice are not passed on.
	 */
	void notifyRegistered(RegisterDevice registerDevice,
			RegisterDeviceListener listener) {
		class RegistrationNotifier implements Runnable {

			private RegisterDeviceListener listener;
			private RegisterDevice device;

			RegistrationNotifier(RegisterDeviceListener listener,
					RegisterDevice device) {
				super();
				this.listener = listener;
				this.device = device;
			}

			@Override
			public final void run() {
				if (listener != null) {
					listener.onRegistration(device.getTrackingcode());
				}
			}
		}
		dispatcher.callWithCallback(new RegistrationNotifier(listener,
				registerDevice));
	}

	/**
	 * Second stage of registration, called by RegisterResponseHandler; it skips the connectivity
	 * check that register performs.
	 */
	void requestTrackingCode(RegisterDeviceListener listener,
			String deviceCode, String token, int requestType) {
		RequestParams params = new RequestParams();
		params.put("deviceCode", deviceCode);
		params.put("token", token);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(ApiEndpoints.getDeviceUrl(), params,
				new RegisterRetryResponseHandler(this, listener, requestType));
	}
}
