package com.weldazo.apis.place.autosuggest;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.weldazo.LicenceManager;
import com.weldazo.apis.BaseApiManager;
import com.weldazo.apis.error.InputException;
import com.weldazo.apis.error.LicenceKeyMissingException;
import com.weldazo.apis.utils.CopyInputStream;
import com.weldazo.apis.utils.HttpHelper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * This class obtains autosuggest output for a given query.
 * 
 * <pre>
 * 
 * LicenceManager.getInstance().setRestLicenseKey("XXXXXXXXXXXXXX");
 * AutoSuggestManager autoSuggestManager = new AutoSuggestManager();
 * autoSuggestManager.getSuggestions("na", new AutoSuggestListener() {
 * 
 * 	&#064;Override
 * 	public void onResult(int requestCode, ArrayList&lt;AutoSuggest&gt; response) {
 * 	}
 * 
 * 	
 * }, true);
 * </pre>
 * 
 */
public class AutoSuggestManager extends BaseApiManager {

	private static final String TAG = AutoSuggestManager.class.getSimpleName();

	/**
	 * Creates an object of the class.
	 * 
	 */
	public AutoSuggestManager() {
	}

	/**
	 * This submits a autosuggest to the server.
	 * 
	 * @param query
	 *            query for obtaining autosuggest.
	 * @param listener
	 *            a reference to the listener to which the suggestions are transmitted.
	 * @param async
	 *            if true, the request runs on a background thread and the
	 *            result goes to the listener; otherwise the result is returned.
	 * @throws LicenceKeyMissingException
	 *             and InputException
	 */
	public ArrayList<AutoSuggest> getSuggestions(final String query, final AutoSuggestListener listener, boolean async)
			throws InputException, LicenceKeyMissingException {
		// Both checks run on the caller's thread before any request starts, so these exceptions
		// reach the caller directly. The licence check comes first, so a missing key is reported
		// even when the query is also null.
		if (LicenceManager.getInstance().getRestAPIKey() == null) {
			throw new LicenceKeyMissingException("Warning!.Unauthorized access  or use of this API is strictly prohibited.Unauthorized users are subject to criminal prosecution and penalties");
		}
		if (query == null) {
			throw new InputException("Please check you input and try again.");
		}
		// In async mode the listener gets code 0 with the places for a 200 reply with results, 1
		// for a 200 reply with no results, and 2 when there is no reply or the code is not 200.
		if(async){
			Thread thread = new Thread(new Runnable() {
				public void run() {
					AutoSuggestResponse autoSuggestResponse = getResponse(query);
					if (autoSuggestResponse != null
							&& autoSuggestResponse.getResponseCode() == 200) {
						if (listener != null) {
							if (autoSuggestResponse.getPlaces().size() > 0) {
								listener.onResult(0,
										autoSuggestResponse.getPlaces());
								return;
							}
						}
					} else {
						if (listener != null) {
							listener.onResult(2, null);
							return;

						}
					}
					// Reached only after a 200 reply whose results list is empty.
					if (listener != null) {
						listener.onResult(1, null);
					}
					
				}

			});
			thread.start();
		}
		else{
			// In sync mode a missing reply and a non-200 code both give null, while a 200 reply
			// with no results gives an empty list.
			AutoSuggestResponse autoSuggestResponse = getResponse(query);
			if (autoSuggestResponse == null)
			return null;
			if (autoSuggestResponse.getResponseCode() == 200)
				return autoSuggestResponse.getPlaces();
			else
				return null;
		}
		// The async path always returns null; its result goes only to the listener.
		return null;
	}

	/**
	 * Constructs url.
	 * 
	 */
	private String constructURL(String query) {
		try {
			StringBuilder sb = new StringBuilder(CopyInputStream.getBaseUrl());
			sb.append("autosuggest?");
			sb.append("&q=");
			// Uri.encode escapes spaces and '&' in the query, so "a&b" is sent as "a%26b" and
			// stays a single parameter.
			sb.append(Uri.encode(query));
			sb.append("&platform=1");
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * This gets the response.
	 * 
	 * @param query
	 *            query for obtaining autosuggest.
	 */
	private AutoSuggestResponse getResponse(String query) {

		String url = constructURL(query);
		InputStream stream = HttpHelper.fetchStream(url);
		// A null stream, or a body that is not the expected JSON, makes this return null, which
		// getSuggestions reports as code 2 in async mode and null in sync mode.
		if (stream == null) {
			return null;
		}
		Gson gson = new Gson();
		AutoSuggestResponse response = null;
		try {
			response = gson.fromJson((new InputStreamReader(
					stream)), AutoSuggestResponse.class);
		} catch (JsonParseException e) {
		}
		return response;

	}

}
