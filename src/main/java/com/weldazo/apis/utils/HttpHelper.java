/*
 * Wraps Apache HttpClient calls to the map service: GETs that return the whole body in memory or
 * just the status code, and POSTs that hand back the response content. Each method builds its own
 * DefaultHttpClient with the same fifteen-second limits and an Accept-Devices header. Every
 * failure path reports through null or -1 rather than an exception, so callers must test the
 * result. The GET methods shut their client down on exit; the POST methods return the entity's
 * content without doing so.
 */
package com.weldazo.apis.utils;

import com.weldazo.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	private static final String TAG = HttpHelper.class.getSimpleName();
	/**
	 * Applied to three separate limits on every client: waiting for a connection from the manager,
	 * opening the connection, and each socket read, so a stalled server fails after 15000 ms at
	 * any of these stages.
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Returns the GET body only on status 200. Any other status, or an IOException, gives null, so
	 * callers must check for null. The body is read whole into memory, so the returned stream holds
	 * no connection.
	 */
	public static InputStream fetchStream(String urlStr) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlStr);
		request.addHeader("Accept-Devices", "Android");
		request.addHeader("wm-mmi-sdk", "1");
		ConnManagerParams.setTimeout(client.getParams(), TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
		try {
			HttpResponse res = client.execute(request);
			int responseCode = res.getStatusLine().getStatusCode();
			if (responseCode != 200) {
				LogUtils.LOGW(TAG, "Error " + responseCode + " for URL " + urlStr);
				return null;
			}


			HttpEntity entity = res.getEntity();
			// The body is copied before the client is shut down below, so a body cut off mid-read
			// gives null rather than a truncated stream.
			return new ByteArrayInputStream(EntityUtils.toByteArray(entity));
		} catch (IOException e) {
			// Aborting releases the request's connection before the finally block shuts the client
			// down; the method then falls through to the null at the end.
			request.abort();
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early null return for a non-200 status.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Returns the GET status but folds 404 into -1, the same value an IOException gives; for
	 * example 200 or 500 comes back unchanged, while both a 404 and a timeout give -1.
	 */
	public static int fetchStatusCode(String urlStr) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlStr);
		request.addHeader("Accept-Devices", "Android");
		request.addHeader("wm-mmi-sdk", "1");
		ConnManagerParams.setTimeout(client.getParams(), TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
		try {
			HttpResponse res = client.execute(request);
			int statusCode = res.getStatusLine().getStatusCode();
			if(statusCode == 404){
				res.getEntity();
				return -1;
			}else{
				return statusCode;
			}

		} catch (IOException e) {
			request.abort();
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return -1;
	}

	/**
	 * Posts form-encoded data to the given URL.
	 */
	private static InputStream postForm(String urlStr, List<NameValuePair> data) {
		return postForm(urlStr, data, null);
	}

	/**
	 * Sends data as a form-encoded body and returns the response content on status 200; a non-200
	 * status and each caught exception all give null.
	 */
	private static InputStream postForm(String urlStr, List<NameValuePair> data, String tokenValue) {

		DefaultHttpClient client = new DefaultHttpClient();
		ConnManagerParams.setTimeout(client.getParams(), TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);

		HttpPost post = new HttpPost(urlStr);
		try {
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");
			post.addHeader("Accept-Devices", "Android");
			post.setEntity(new UrlEncodedFormEntity(data));

			HttpResponse res = client.execute(post);
			StatusLine statusLine = res.getStatusLine();
			if (statusLine.getStatusCode() != 200) {
				LogUtils.LOGW(TAG, "Error " + statusLine.getStatusCode() + " for URL " + urlStr);
				return null;
			}

			HttpEntity entity = res.getEntity();
			// This is the entity's own content stream, read from the open connection rather than
			// copied into memory as fetchStream does.
			return entity.getContent();
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}

		return null;
	}

	/**
	 * Adds the given header beside Accept-Devices and a form content type but sets no entity, so
	 * the POST carries no body; results follow the same rules as postForm.
	 */
	private static InputStream postWithHeader(String urlStr, String headerName, String headerValue) {

		DefaultHttpClient client = new DefaultHttpClient();
		ConnManagerParams.setTimeout(client.getParams(), TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);

		HttpPost post = new HttpPost(urlStr);
		try {
			post.addHeader("Accept-Devices", "Android");
			post.addHeader(headerName, headerValue);
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");

			HttpResponse res = client.execute(post);
			StatusLine statusLine = res.getStatusLine();
			if (statusLine.getStatusCode() != 200) {
				LogUtils.LOGW(TAG, "Error " + statusLine.getStatusCode() + " for URL " + urlStr);
				return null;
			}

			HttpEntity entity = res.getEntity();
			return entity.getContent();
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}

		return null;
	}
}
