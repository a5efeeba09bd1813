package com.weldazo.apis.place.geocoder;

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
 * This class obtains designated geocode output for a given address.
 * 
 * 
 * <pre>
 * LicenceManager.getInstance().setRestLicenseKey("XXXXXXXXXXXXXX");
 * GeocodeManager geoManager = new GeocodeManager();
 * geoManager.getPlace(&quot;Infocity, Gandhinagar&quot;, new GeocodeListener() {
 * 
 * &#064;Override
 * 	public void onResult(int requestCode, ArrayList&lt;Place&gt; response) {
 * 		
 * 	}
 * });
 * </pre>
 */
public class GeocodeManager extends BaseApiManager {

	private static final String TAG = GeocodeManager.class.getSimpleName();

	/**
	 * Creates an object of the class.
	 * 
	 */
	public GeocodeManager() {
	}

	/**
	 * This submits a geocode request to the server.
	 * 
	 * @param place
	 *            geocode for address likes "city, country".
	 * @throws LicenceKeyMissingException
	 * @throws InputException
	 */
	public void getPlace(final String place, final GeocodeListener geocodeListener) throws InputException, LicenceKeyMissingException {
		// Both checks throw on the caller's thread before any thread is started. The licence check
		// takes precedence over the null check.
		if (LicenceManager.getInstance().getRestAPIKey() == null) {
			throw new LicenceKeyMissingException("Warning!.Unauthorized access  or use of this API is strictly prohibited.Unauthorized users are subject to criminal prosecution and penalties");
		}
		if (place == null)
			throw new InputException("Please check you input and try again.");

		// Each call starts its own thread, and the listener is called on that thread, not the
		// caller's.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String url = constructURL(place);
				InputStream stream = HttpHelper.fetchStream(url);
				// No stream reports code 1, the same code as an empty result. A non-200 reply
				// reports code 2.
				if(stream == null){
					if (geocodeListener != null)
						geocodeListener.onResult(1, null);
					return;
				}
				Gson gson = new Gson();
				GeocodeResponse response = null;
				try {
					response = gson.fromJson((new InputStreamReader(stream)),
							GeocodeResponse.class);
				} catch (JsonParseException e) {
					// A body that is not the expected JSON is reported as code 2.
				}
				if (response != null && response.getResponseCode() == 200) {
					if (geocodeListener != null) {
						if (response.getPlaces().size() > 0) {
							// The whole list of matches is delivered, unlike place details, which
							// passes only the first entry.
							geocodeListener.onResult(0, response.getPlaces());
							return;
						}
					} 
				} else {
					if (geocodeListener != null) {
						geocodeListener.onResult(2, null);
						return;

					}
				}
				// Reached only after a 200 reply with no places.
				if (geocodeListener != null) {
					geocodeListener.onResult(1, null);
				}
			}

		});
		thread.start();

	}

	/**
	 * Constructs url to search for places.
	 * 
	 */
	protected String constructURL(String place) {
		try {

			StringBuffer sb = new StringBuffer(CopyInputStream.getBaseUrl());

			sb.append("geo_code?");

			sb.append("&addr=");
			// Uri.encode turns "Infocity, Gandhinagar" into "Infocity%2C%20Gandhinagar".
			sb.append(Uri.encode(place));
			sb.append("&platform=1");

			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
