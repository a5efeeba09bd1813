package com.weldazo.apis.place.details;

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

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class gets place details based on placeId.
 * 
 * 
 * <pre>
 * LicenceManager.getInstance().setRestLicenseKey("XXXXXXXXXXXXXX");
 * PlaceDetailsManager placeManager = new PlaceDetailsManager();
 * placeManager.getPlaceDetails(placeId, new PlaceDetailsListener() {
 *                      &#064;Override
 *                      public void onResult(int responseCode, Place response) {
 *                      	
 *                      }
 * });
 * 
 * </pre>
 * 
 */
public class PlaceDetailsManager extends BaseApiManager {

	private static final String TAG = PlaceDetailsManager.class.getSimpleName();

	/**
	 * Creates an object of the class.
	 * 
	 */
	public PlaceDetailsManager() {
	}

	/**
	 * This submits a place_details query to the server.
	 * 
	 * @param placeID
	 *            placeId for place details.
	 * @throws InputException
	 * @throws LicenceKeyMissingException
	 */
	public void getPlaceDetails(final String placeID,
			final PlaceDetailsListener placeDetailsListener)
			throws InputException, LicenceKeyMissingException {
		// Both checks run on the caller's thread and throw there. The request itself runs on a new
		// thread, so the listener is called on that thread.
		if (LicenceManager.getInstance().getRestAPIKey() == null) {
			throw new LicenceKeyMissingException("Warning!.Unauthorized access  or use of this API is strictly prohibited.Unauthorized users are subject to criminal prosecution and penalties");
		}
		if (placeID == null)
			throw new InputException("Please check you input and try again.");

		Thread thread = new Thread(new Runnable() {
			public void run() {
				String url = constructURL(placeID);
				InputStream stream = HttpHelper.fetchStream(url);
				// A missing stream reports code 1, the same code as an empty result. A non-200
				// reply reports code 2.
				if (stream == null) {
					if (placeDetailsListener != null)
						placeDetailsListener.onResult(1, null);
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
					if (placeDetailsListener != null) {
						if (response.getPlaces().size() > 0) {
							// Only the first place in the reply is delivered, and any later
							// entries are dropped.
							placeDetailsListener.onResult(0, response
									.getPlaces().get(0));
							return;
						}
					}
				} else {
					if (placeDetailsListener != null) {
						placeDetailsListener.onResult(2, null);
						return;

					}
				}
				// Reached only after a 200 reply with an empty places list.
				if (placeDetailsListener != null) {
					placeDetailsListener.onResult(1, null);
				}
			}

		});
		thread.start();

	}

	/**
	 * Constructs url to search for placeId.
	 * 
	 */
	protected String constructURL(String placeId) {
		try {

			StringBuffer sb = new StringBuffer(CopyInputStream.getBaseUrl());

			sb.append("place_detail?");

			sb.append("&place_id=");
			// The place id is percent-encoded, so characters such as '&' or spaces cannot break
			// the query string.
			sb.append(Uri.encode(placeId));
			sb.append("&platform=1");

			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

}
