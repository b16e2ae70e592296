/*
 * Wraps HttpURLConnection for GET requests. performGetResponseStream opens the connection, adds
 * basic auth and any extra headers, and returns the body stream only on 200. performGetResponse
 * reads that body into a Bundle together with the status. The current connection is kept in a
 * single field, so an instance handles one request at a time and disconnect closes the most recent
 * one.
 */
package com.dravera.stlouismarathon.network;

import android.os.Bundle;
import android.util.Base64;

import com.dravera.stlouismarathon.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP GET requests, with basic auth when a user is given.
 */
public class HTTPRequestHelper {

	/** The HTTP status in the Bundle of performGetResponse, or -1 when no answer came. */
	public static final String KEY_STATUS = "status";
	/** The response body in the Bundle of performGetResponse. */
	public static final String KEY_RESPONSE = "response";

	/**
	 * Replaced on each request, so disconnect() acts on the last connection opened.
	 */
	private HttpURLConnection mConnection;

	/**
	 * Opens a GET request and returns its body, or null when the server has no such file. Call
	 * disconnect() once the stream is read.
	 */
	public InputStream performGetResponseStream(String url, String user, String password, Map<String, String> headers) throws IOException {
		mConnection = (HttpURLConnection) new URL(url).openConnection();
		if (user != null) {
			// User u with password p sends the Base64 of u:p; NO_WRAP keeps the header value on
			// one line.
			String credentials = Base64.encodeToString((user + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
			mConnection.setRequestProperty("Authorization", "Basic " + credentials);
		}
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				mConnection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		// getResponseCode sends the request; any status other than 200, other 2xx codes included,
		// disconnects and returns null.
		if (mConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			disconnect();
			return null;
		}
		return mConnection.getInputStream();
	}

	/**
	 * Makes a GET request and returns its status and body.
	 */
	public Bundle performGetResponse(String url, String user, String password, Map<String, String> headers) {
		Bundle results = new Bundle();
		// Set first so that an IOException thrown before the status is read leaves -1 in the
		// Bundle.
		results.putInt(KEY_STATUS, -1);
		try {
			InputStream in = performGetResponseStream(url, user, password, headers);
			results.putInt(KEY_STATUS, mConnection.getResponseCode());
			// KEY_RESPONSE is added only when a body stream came back, which means only on 200.
			if (in != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				FileUtils.copy(in, body);
				in.close();
				results.putString(KEY_RESPONSE, body.toString("UTF-8"));
			}
		} catch (IOException e) {
			// No answer: the status stays -1.
		} finally {
			// Runs on every path, including after performGetResponseStream has already
			// disconnected.
			disconnect();
		}
		return results;
	}

	public void disconnect() {
		if (mConnection != null) {
			mConnection.disconnect();
		}
	}
}
