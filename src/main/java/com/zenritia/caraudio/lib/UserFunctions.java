package com.zenritia.caraudio.lib;

import android.content.Context;

import com.zenritia.caraudio.Main;
import com.zenritia.caraudio.settantasei.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Talks to the account server, whose address is the server_url setting, and keeps its logged-in
 * user through DatabaseHandler.
 */
public class UserFunctions {

	private static final String LIST_DEVICES_TAG = "list_devices";
	private static final String UPDATE_USAGE_TAG = "update_usage";
	/**
	 * Positions match the device array: device[0] is sent as device_id, device[8] as extra.
	 */
	private static final String[] USAGE_KEYS = { "device_id", "volume", "eq", "loud",
			"balance_lr", "balance_fb", "last_call", "page", "extra" };

	private JSONParser jsonParser;

	public UserFunctions() {
		jsonParser = new JSONParser();
	}

	private String serverUrl() {
		// Read from Main.res on each call.
		return Main.res.getString(R.string.server_url);
	}

	/**
	 * The server's reply for this account (success, uid, user and its device list), or null when
	 * the server can't be reached.
	 */
	public JSONObject listDevices(String email, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tag", LIST_DEVICES_TAG);
		params.put("email", email);
		params.put("password", password);
		return jsonParser.getJSONFromUrl(serverUrl(), params);
	}

	/**
	 * Reports the device's settings: device id, volume, EQ, loud, balance left/right and
	 * front/back, last call, source page and extra text, in that order.
	 */
	public JSONObject updateUsage(String email, String password, String[] device) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tag", UPDATE_USAGE_TAG);
		params.put("email", email);
		params.put("password", password);
		// A shorter array leaves the later keys unsent; extra entries are ignored.
		for (int i = 0; i < USAGE_KEYS.length && i < device.length; i++)
			params.put(USAGE_KEYS[i], device[i]);
		return jsonParser.getJSONFromUrl(serverUrl(), params);
	}

	public boolean isUserLoggedIn(Context context) {
		// Logged in means at least one stored row.
		return new DatabaseHandler(context).getRowCount() > 0;
	}

	public boolean logoutUser(Context context) {
		new DatabaseHandler(context).resetTables();
		return true;
	}
}
