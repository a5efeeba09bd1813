/*
 * Handles the reply to the create-device POST. Success and registered replies are saved through
 * DevicePreference and then reported with notifyRegistered; a failure whose message is
 * devicealreadyexist starts a second request for the existing device's details; invalidToken and
 * any other status become errors. The original deviceCode and token are kept only so that second
 * request can repeat them.
 */
package com.weldazo.beacon.module;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weldazo.beacon.listeners.RegisterDeviceListener;
import com.weldazo.beacon.model.RegisterDevice;
import com.weldazo.beacon.utils.DeviceUtils;
import com.weldazo.beacon.utils.DevicePreference;
import com.weldazo.beacon.utils.ErrorCode;
import com.weldazo.beacon.utils.ResponseStatus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class RegisterResponseHandler extends AsyncHttpResponseHandler {
	private int requestType;
	private DeviceRegistrar registrar;
	private RegisterDeviceListener listener;
	private String deviceCode;
	private String token;

	public RegisterResponseHandler(DeviceRegistrar registrar,
			RegisterDeviceListener listener, String deviceCode, String token,
			int requestType) {
		super();
		this.registrar = registrar;
		this.listener = listener;
		this.deviceCode = deviceCode;
		this.token = token;
		this.requestType = requestType;
	}

	@Override
	public final void onSuccess(int statusCode, Header[] header,
			byte[] responseBody) {

		// Logs the raw body at debug level before parsing, including empty bodies.
		Log.d(DeviceRegistrar.TAG, "Success:- " + new String(responseBody));
		// An empty body ends here with no callback.
		if (new String(responseBody).length() > 0) {
			try {
				JSONObject jObj = new JSONObject(new String(responseBody));
				String trackingCode = "";
				String message = "";
				int deviceid = 0;
				int status = 0;

				// Keys here are camelCase (trackingCode, deviceId), unlike the lowercase keys read
				// from the device-info reply.
				if (jObj.has("trackingCode")) {
					trackingCode = jObj.getString("trackingCode");
				}
				if (jObj.has("message")) {
					message = jObj.getString("message");
				}
				if (jObj.has("deviceId")) {
					deviceid = jObj.getInt("deviceId");
				}
				if (jObj.has("status")) {
					status = jObj.getInt("status");
				}
				// The success and registered branches build and handle the object identically; the
				// save call always comes before the listener is notified.
				if (status > 0 && status == ResponseStatus.success) {
					RegisterDevice registerDevice = new RegisterDevice();
					registerDevice.setStatus(status);
					registerDevice.setDeviceid(deviceid);
					registerDevice.setMessage(message);
					registerDevice.setTrackingcode(trackingCode);
					DevicePreference.setDeviceInfo(registrar.context,
							registerDevice);
					registrar.notifyRegistered(registerDevice, listener);
				} else if (status > 0 && status == ResponseStatus.registered) {
					RegisterDevice registerDevice = new RegisterDevice();
					registerDevice.setStatus(status);
					registerDevice.setDeviceid(deviceid);
					registerDevice.setMessage(message);
					registerDevice.setTrackingcode(trackingCode);
					DevicePreference.setDeviceInfo(registrar.context,
							registerDevice);
					registrar.notifyRegistered(registerDevice, listener);
				} else if (status > 0 && status == ResponseStatus.failure
						&& message.equals("devicealreadyexist")) {
					// device exists already: fetch its details instead
					registrar.requestTrackingCode(listener, deviceCode, token,
							requestType);
				} else if (status > 0 && status == ResponseStatus.invalidToken) {
					registrar.notifyError(listener, requestType,
							ErrorCode.invalidToken, DeviceUtils.invalidTokenMessage);
				} else {
					registrar.notifyError(listener, requestType,
							ErrorCode.genericError, DeviceUtils.genericErrorMessage);
				}

			} catch (JSONException e) {
				// A malformed JSON body is logged and reported as genericError.
				e.printStackTrace();
				registrar.notifyError(listener, requestType, ErrorCode.genericError,
						DeviceUtils.genericErrorMessage);
			}
		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Transport failures and non-2xx replies never trigger the retry; they go straight to
		// genericError.
		error.printStackTrace();
		registrar.notifyError(listener, requestType, ErrorCode.genericError,
				DeviceUtils.genericErrorMessage);
	}

}
