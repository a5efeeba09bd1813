/*
 * Handles the reply to the follow-up device-info request made when registration finds the device
 * already exists. It reads that endpoint's lowercase keys and, on success, saves and reports the
 * device exactly as a first-time registration would; every other outcome becomes genericError.
 */
package com.weldazo.beacon.module;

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

final class RegisterRetryResponseHandler extends AsyncHttpResponseHandler {
	private int requestType;
	private DeviceRegistrar registrar;
	private RegisterDeviceListener listener;

	public RegisterRetryResponseHandler(DeviceRegistrar registrar,
			RegisterDeviceListener listener, int requestType) {
		super();
		this.registrar = registrar;
		this.listener = listener;
		this.requestType = requestType;
	}

	@Override
	public final void onSuccess(int statusCode, Header[] header,
			byte[] responseBody) {
		// An empty body gives no callback, so the register call ends without an outcome.
		if (new String(responseBody).length() > 0) {
			try {
				JSONObject jObj = new JSONObject(new String(responseBody));
				String trackingCode = "";
				String message = "";
				int deviceid = 0;
				int status = 0;

				// Missing keys keep their defaults, so a success reply without trackingcode
				// reports an empty tracking code.
				if (jObj.has("trackingcode")) {
					trackingCode = jObj.getString("trackingcode");
				}
				if (jObj.has("message")) {
					message = jObj.getString("message");
				}
				if (jObj.has("deviceid")) {
					deviceid = jObj.getInt("deviceid");
				}
				if (jObj.has("status")) {
					status = jObj.getInt("status");
				}
				// Only success counts here; deviceNotFound or invalidToken from this endpoint are
				// not told apart and fall to the generic error below.
				if (status > 0 && status == ResponseStatus.success) {
					RegisterDevice registerDevice = new RegisterDevice();
					registerDevice.setStatus(status);
					registerDevice.setDeviceid(deviceid);
					registerDevice.setMessage(message);
					registerDevice.setTrackingcode(trackingCode);
					// Saved before notifying, in the same order as the first-stage handler.
					DevicePreference.setDeviceInfo(registrar.context,
							registerDevice);
					registrar.notifyRegistered(registerDevice, listener);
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
		// Any transport or HTTP error ends the retry; no further request is attempted.
		error.printStackTrace();
		registrar.notifyError(listener, requestType, ErrorCode.genericError,
				DeviceUtils.genericErrorMessage);
	}

}
