/*
 * Parses the JSON reply to a device activation POST and turns it into a listener callback through
 * DeviceActivator. The handler keeps the listener and requestType from the request, so
 * notifyActivated or notifyError on the activator reach the right caller; transport failures and
 * malformed JSON both end as genericError.
 */
package com.weldazo.beacon.module;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weldazo.beacon.listeners.ActivateDeviceListener;
import com.weldazo.beacon.utils.DeviceUtils;
import com.weldazo.beacon.utils.ErrorCode;
import com.weldazo.beacon.utils.ResponseStatus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class ActivateResponseHandler extends AsyncHttpResponseHandler {
	private DeviceActivator activator;
	private ActivateDeviceListener listener;
	private int requestType;

	public ActivateResponseHandler(DeviceActivator activator,
			ActivateDeviceListener listener, int requestType) {
		super();
		this.activator = activator;
		this.listener = listener;
		this.requestType = requestType;
	}

	@Override
	public final void onSuccess(int statusCode, Header[] header,
			byte[] responseBody) {
		// An empty body produces no callback at all, so the listener is never told how the request
		// ended.
		if (new String(responseBody).length() > 0) {
			try {
				JSONObject jObj = new JSONObject(new String(responseBody));
				String message = "";
				// A missing status key leaves status at 0, which fails every branch below, so a
				// reply without a recognised positive status also ends without any callback.
				int status = 0;
				if (jObj.has("message")) {
					message = jObj.getString("message");
				}
				if (jObj.has("status")) {
					status = jObj.getInt("status");
				}
				if (status > 0 && status == ResponseStatus.success) {
					activator.notifyActivated(listener, message);
				} else if (status > 0 && status == ResponseStatus.deviceNotFound) {
					activator.notifyError(listener, requestType,
							ErrorCode.deviceNotFound, DeviceUtils.deviceNotFoundMessage);
				} else if (status > 0 && status == ResponseStatus.invalidToken) {
					activator.notifyError(listener, requestType,
							ErrorCode.invalidToken, DeviceUtils.invalidTokenMessage);
				}

			} catch (JSONException e) {
				// A malformed JSON body is logged and reported as genericError.
				e.printStackTrace();
				activator.notifyError(listener, requestType, ErrorCode.genericError,
						DeviceUtils.genericErrorMessage);
			}
		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Called for transport errors and non-2xx replies; the status code and body are ignored
		// and every such case reports genericError.
		error.printStackTrace();
		activator.notifyError(listener, requestType, ErrorCode.genericError,
				DeviceUtils.genericErrorMessage);
	}

}
