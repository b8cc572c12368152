package com.zenritia.caraudio.lib;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a form to a URL and parses the JSON reply.
 */
public class JSONParser {

	private static final String TAG = "JSONParser";

	/**
	 * The reply as JSON, or null when the server can't be reached or answers no JSON.
	 */
	public JSONObject getJSONFromUrl(String url, HashMap<String, String> params) {
		try {
			StringBuilder form = new StringBuilder();
			// HashMap order, so the order of the pairs in the body is unspecified.
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				// A null value is sent as an empty one. Both sides are form-encoded as UTF-8, e.g.
				// "a b&c" becomes "a+b%26c".
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 5 s to connect and 10 s for each read. A timeout is caught below and gives null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			os.close();

			// HttpURLConnection throws here for an error status of 400 or above, so such replies
			// also give null.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = is.read(buffer)) > 0;)
				reply.write(buffer, 0, n);
			is.close();
			conn.disconnect();
			// Decoded only after the whole body is in, so a multi-byte character split across two
			// reads still decodes.
			return new JSONObject(reply.toString("UTF-8"));
		} catch (JSONException e) {
			// Caught before Exception, which would otherwise take it too.
			Log.e(TAG, "Error parsing data " + e.toString());
		} catch (Exception e) {
			Log.e(TAG, "Error posting to " + url + ": " + e.toString());
		}
		return null;
	}

	/**
	 * The map as JSON text; a null map gives an empty object.
	 */
	public static String getJSONStringFromHashMap(HashMap<String, String> map) {
		if (map == null)
			return new JSONObject().toString();
		return new JSONObject(map).toString();
	}
}
