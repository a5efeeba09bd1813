/*
 * Turns the JSON reply of the device-info POST into a DeviceInfo or an error for the listener, via
 * DeviceInfoFetcher. Keys are read in lower case (trackingcode, deviceid), and each is optional,
 * with a default of an empty string or 0.
 */
package com.weldazo.beacon.module;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weldazo.beacon.listeners.DeviceInfoListener;
import com.weldazo.beacon.model.DeviceInfo;
import com.weldazo.beacon.utils.DeviceUtils;
import com.weldazo.beacon.utils.ErrorCode;
import com.weldazo.beacon.utils.ResponseStatus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class DeviceInfoResponseHandler extends AsyncHttpResponseHandler {
	private DeviceInfoFetcher fetcher;
	private DeviceInfoListener listener;
	private int requestType;

	public DeviceInfoResponseHandler(DeviceInfoFetcher fetcher,
			DeviceInfoListener listener, int requestType) {
		super();
		this.fetcher = fetcher;
		this.listener = listener;
		this.requestType = requestType;
	}

	@Override
	public final void onSuccess(int statusCode, Header[] header,
			byte[] responseBody) {
		// An empty body gives no callback.
		if (new String(responseBody).length() > 0) {
			try {
				JSONObject jObj = new JSONObject(new String(responseBody));
				String trackingCode = "";
				String message = "";
				int deviceid = 0;
				// With no status key, status stays 0, so none of the branches match and the
				// listener hears nothing; the same happens for any positive status other than
				// success, deviceNotFound or invalidToken.
				int status = 0;

				if (jObj.has("trackingcode")) {
					trackingCode = jObj.getString("trackingcode");
				}
				if (jObj.has("message")) {
					message = jObj.getString("message");
				}
				if (jObj.has("deviceid")) {
					// getInt also accepts a numeric string; a value that is not a number throws
					// and lands in the JSONException branch.
					deviceid = jObj.getInt("deviceid");
				}
				if (jObj.has("status")) {
					status = jObj.getInt("status");
				}
				if (status > 0 && status == ResponseStatus.success) {
					// A DeviceInfo is built only on success, so its status field always equals
					// ResponseStatus.success.
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.setStatus(status);
					deviceInfo.setDeviceid(deviceid);
					deviceInfo.setMessage(message);
					deviceInfo.setTrackingcode(trackingCode);
					fetcher.notifyDeviceInfo(deviceInfo, listener);
				} else if (status > 0 && status == ResponseStatus.deviceNotFound) {
					fetcher.notifyError(listener, requestType,
							ErrorCode.deviceNotFound, DeviceUtils.deviceNotFoundMessage);
				} else if (status > 0 && status == ResponseStatus.invalidToken) {
					fetcher.notifyError(listener, requestType,
							ErrorCode.invalidToken, DeviceUtils.invalidTokenMessage);
				}

			} catch (JSONException e) {
				// A malformed JSON body is logged and reported as genericError.
				e.printStackTrace();
				fetcher.notifyError(listener, requestType, ErrorCode.genericError,
						DeviceUtils.genericErrorMessage);
			}
		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Network failures and non-2xx responses are reported as genericError with the fixed
		// message, whatever the server sent.
		error.printStackTrace();
		fetcher.notifyError(listener, requestType, ErrorCode.genericError,
				DeviceUtils.genericErrorMessage);
	}

}
