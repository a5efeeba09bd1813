package com.weldazo.apis.place.reversegeocode;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.weldazo.LicenceManager;
import com.weldazo.apis.BaseApiManager;
import com.weldazo.apis.error.InputException;
import com.weldazo.apis.error.LicenceKeyMissingException;
import com.weldazo.apis.place.Place;
import com.weldazo.apis.place.RevGeocodeResponse;
import com.weldazo.apis.utils.CopyInputStream;
import com.weldazo.apis.utils.HttpHelper;
import com.weldazo.util.GeoPoint;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class retrieves landmark in reverse-geocode mode, for a location.
 * 
 * 
 * <pre>
 * LicenceManager.getInstance().setRestLicenseKey("XXXXXXXXXXXXXX");
 * ReverseGeocodeManager revgeoManager = new ReverseGeocodeManager();
 * revgeoManager.getPlace(geoPoint, new ReverseGeocodeListener() {
 * &#064;Override
 * public void onResult(int responseCode, Place response) {
 * 
 * }
 * });
 * </pre>
 */
public class ReverseGeocodeManager extends BaseApiManager {

	private static final String TAG = ReverseGeocodeManager.class
			.getSimpleName();

	/**
	 * Creates an object of the class.
	 * 
	 */
	public ReverseGeocodeManager() {
	}

	/**
	 * This submits a revgeocode query to the server.
	 * 
	 * @param place
	 *            location for revgeocode.
	 * @throws LicenceKeyMissingException
	 *             and InputException
	 */
	public void getPlace(final GeoPoint place,
			final ReverseGeocodeListener reverseGeocodeListener)
			throws InputException, LicenceKeyMissingException {
		// Both checks throw on the caller's thread before the request thread starts. The licence
		// check runs first.
		if (LicenceManager.getInstance().getRestAPIKey() == null) {
			throw new LicenceKeyMissingException("Warning!.Unauthorized access  or use of this API is strictly prohibited.Unauthorized users are subject to criminal prosecution and penalties");
		}
		if (place == null)
			throw new InputException("Please check you input and try again.");

		// The listener is called on this new thread, not the caller's.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String url = constructURL(place);
				InputStream stream = HttpHelper.fetchStream(url);
				// No stream reports code 1. A non-200 reply reports code 2.
				if (stream == null) {
					if (reverseGeocodeListener != null)
						reverseGeocodeListener.onResult(1, null);
					return;
				}
				Gson gson = new Gson();
				RevGeocodeResponse response = null;
				try {
					response = gson.fromJson(
							(new InputStreamReader(stream)),
							RevGeocodeResponse.class);
				} catch (JsonParseException e) {
					// A body that is not the expected JSON is reported as code 2.
				}
				if (response != null && response.getResponseCode() == 200) {
					// Only the first place in the reply is delivered to the listener. An empty
					// list, as for a point in open sea, reports code 1.
					Place reversegeo = response.getPlace().isEmpty() ? null : response.getPlace().get(0);
					if (reverseGeocodeListener != null && reversegeo != null) {
						reverseGeocodeListener.onResult(0, reversegeo);
						return;
					}
				} else {
					if (reverseGeocodeListener != null) {
						reverseGeocodeListener.onResult(2, null);
						return;

					}
				}
				if (reverseGeocodeListener != null) {
					reverseGeocodeListener.onResult(1, null);
				}
			}

		});
		thread.start();

	}

	/**
	 * Constructs url to search for the revgeocode.
	 * 
	 */
	private String constructURL(GeoPoint point) {
		try {

			StringBuffer sb = new StringBuffer(CopyInputStream.getBaseUrl());

			sb.append("rev_geocode?");
			// Longitude is appended before latitude. A point at latitude 23.2 and longitude 72.6
			// gives "rev_geocode?&lng=72.6&lat=23.2&platform=1".
			sb.append("&lng=");
			sb.append(point.getLongitude());
			sb.append("&lat=");
			sb.append(point.getLatitude());
			sb.append("&platform=1");
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

}
