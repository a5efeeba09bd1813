package com.weldazo.apis.place.nearby;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.weldazo.LicenceManager;
import com.weldazo.apis.BaseApiManager;
import com.weldazo.apis.error.InputException;
import com.weldazo.apis.error.LicenceKeyMissingException;
import com.weldazo.apis.place.GeocodeResponse;
import com.weldazo.apis.utils.CopyInputStream;
import com.weldazo.apis.utils.HttpHelper;
import com.weldazo.util.GeoPoint;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class gives the list of places near an area. It can also do search based on a keyword too.
 * 
 * <pre>
 * LicenceManager.getInstance().setRestLicenseKey("XXXXXXXXXXXXXX");
 * NearbyManager nearbyManager = new NearbyManager();
 * nearbyManager.getNearbyPlaces(catCode, null, startPoint, 0, new NearbyListener() {
 * 
 * 	&#064;Override
 * 	public void onResult(int requestCode, ArrayList&lt;Place&gt; response) {
 * 		
 * 	}
 * });
 *  </pre> 
 */
public class NearbyManager extends BaseApiManager {

	private static final String TAG = NearbyManager.class.getSimpleName();

	/**
	 * Creates an object of the class.
	 * 
	 */
	public NearbyManager() {
	}

	/**
	 * This method retrieves the nearby places for a location.
	 * 
	 * @param catCode
	 *            category code selected
	 * @param keywords
	 *            keyword for searching
	 * @param point
	 *            center of search
	 * @param page
	 *            page number
	 * @throws InputException
	 * @throws LicenceKeyMissingException
	 */
	public void getNearbyPlaces(final String catCode, final String keywords,
			final GeoPoint point, final int page,
			final NearbyListener nearbyListener) throws InputException,
			LicenceKeyMissingException {
		if (LicenceManager.getInstance().getRestAPIKey() == null) {
			throw new LicenceKeyMissingException("Warning!.Unauthorized access  or use of this API is strictly prohibited.Unauthorized users are subject to criminal prosecution and penalties");
		}
		// At least one of catCode and keywords must be non-null. The point is not checked here; a
		// null point makes constructURL return null through its catch.
		if (catCode == null && keywords == null)
			throw new InputException("Please check you input and try again.");
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Runs on a new thread, so the listener is called on that thread.
				String url = constructURL(catCode, keywords, point, page);
				InputStream stream = HttpHelper.fetchStream(url);
				// No stream reports code 1, the same code as an empty result. A non-200 reply
				// reports code 2.
				if (stream == null) {
					if (nearbyListener != null)
						nearbyListener.onResult(1, null);
					return;
				}
				Gson gson = new Gson();
				GeocodeResponse response = null;
				try {
					response = gson.fromJson(
							(new InputStreamReader(stream)), GeocodeResponse.class);
				} catch (JsonParseException e) {
					// A body that is not the expected JSON is reported as code 2.
				}
				if (response != null && response.getResponseCode() == 200) {
					if (nearbyListener != null) {
						if (response.getPlaces().size() > 0) {
							nearbyListener.onResult(0, response.getPlaces());
							return;
						}
					}
				} else {
					if (nearbyListener != null) {
						nearbyListener.onResult(2, null);
						return;

					}
				}

				// Reached only after a 200 reply with no places.
				if (nearbyListener != null) {
					nearbyListener.onResult(1, null);
				}
			}

		});
		thread.start();

	}

	/**
	 * Construct url to search.
	 */
	private String constructURL(String catCode, String keywords,
			GeoPoint point, int page) {
		try {
			StringBuilder sb = new StringBuilder(CopyInputStream.getBaseUrl());
			sb.append("nearby_search?");
			sb.append("&lat=");
			// For latitude 28.6, longitude 77.2, no catCode, page 1 and keywords "atm", the result
			// is base + "nearby_search?&lat=28.6&lng=77.2&page=1&keywords=atm&platform=1".
			sb.append(point.getLatitude());
			sb.append("&lng=");
			sb.append(point.getLongitude());
			// code is left out when catCode is null, and keywords is left out when keywords is
			// null. Both are percent-encoded, so spaces, '&' and '=' stay inside their value.
			if (catCode != null) {
				sb.append("&code=");
				sb.append(Uri.encode(catCode));
			}
			// page is always sent, including 0.
			sb.append("&page=");
			sb.append(page);
			if (keywords != null) {
				sb.append("&keywords=");
				sb.append(Uri.encode(keywords));
			}
			sb.append("&platform=1");

			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

}
