/*
 * A login screen that fills email, password and device id from the locally stored user. "Load
 * device" calls UserFunctions.listDevices and fills a list, and tapping a row copies that device's
 * id into the read-only device field. Login makes the same listDevices call. On success 1 it
 * clears the previous user, stores the new one with the chosen device id, and closes. A null reply
 * surfaces as a NullPointerException and shows "Connection Error".
 */
package com.zenritia.caraudio;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenritia.caraudio.lib.DatabaseHandler;
import com.zenritia.caraudio.lib.UserFunctions;
import com.zenritia.caraudio.settantasei.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * Field names read from the server's JSON reply.
	 */
	private static String KEY_SUCCESS = "success";
	private static String KEY_ERROR = "error";
	private static String KEY_ERROR_MSG = "error_msg";
	private static String KEY_UID = "uid";
	private static String KEY_PWD = "pwd";
	private static String KEY_NAME = "name";
	private static String KEY_EMAIL = "email";
	private static String KEY_DEVICE = "device";
	private static String KEY_DEVICE_MODEL = "model";
	private static String KEY_DEVICE_ID = "id";

	private static String KEY_CREATED_AT = "created_at";

	EditText inputEmail;
	EditText inputPassword;
	EditText inputDeviceId;
	Button btnLoadDevice;
	Button btnLogin;
	Button btnLinkToRegister;
	TextView loginErrorMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// Importing all assets like buttons, text fields
		inputEmail = (EditText) findViewById(R.id.loginEmail);
		inputPassword = (EditText) findViewById(R.id.loginPassword);
		inputDeviceId = (EditText) findViewById(R.id.deviceId);
		// With no key listener the field can't be typed into; it gets its value only from the
		// stored user or a tapped list row.
		inputDeviceId.setKeyListener(null);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLoadDevice = (Button) findViewById(R.id.btnLoadDevice);
		loginErrorMsg = (TextView) findViewById(R.id.login_error);

		// Prefill the fields with the stored user details
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		Map<String, String> user = db.getUserDetails();
		// An empty map means no stored user, so the fields stay blank.
		if (!user.isEmpty()) {
			inputEmail.setText(user.get("email"));
			inputPassword.setText(user.get("pwd"));
			inputDeviceId.setText(user.get("device_id"));
		}

		// Login button Click Event
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String email = inputEmail.getText().toString();
				String password = inputPassword.getText().toString();
				String deviceId = inputDeviceId.getText().toString();

				// Login needs all three fields, while loading devices needs only email and
				// password.
				if (email.equals("") || password.equals("")
						|| deviceId.equals("")) {
					Toast.makeText(Main.me, "Please fill in all fields", Toast.LENGTH_SHORT)
							.show();
				} else {

					UserFunctions userFunction = new UserFunctions();
					Log.d("Button", "Login");
					// Login checks credentials through listDevices; the device array in the reply
					// is not used here.
					JSONObject json = userFunction.listDevices(email, password);

					try {
						// A reply without "success" throws JSONException, which is only printed,
						// so the screen stays as it was.
						if (json.getString(KEY_SUCCESS) != null) {
							loginErrorMsg.setText("");
							String res = json.getString(KEY_SUCCESS);
							// Any value other than 1 is shown as a credentials error.
							if (Integer.parseInt(res) == 1) {
								// user successfully logged in
								// Store user details in database
								DatabaseHandler db = new DatabaseHandler(
										getApplicationContext());
								JSONObject json_user = json
										.getJSONObject("user");

								// Clear previous user data
								userFunction
										.logoutUser(getApplicationContext());
								// This runs after logoutUser so the new row is not cleared. uid is
								// read from the top-level reply, while name and created_at come
								// from the nested "user" object; email, password and device id are
								// the typed values.
								db.addUser(json_user.getString(KEY_NAME),
										email,
										json.getString(KEY_UID),
										password,
										deviceId,
										json_user
												.getString(KEY_CREATED_AT));
								Toast.makeText(Main.me, "Login Successful", Toast.LENGTH_SHORT)
										.show();
								// Closes the screen and returns to the previous one with a fade.
								finish();
								overridePendingTransition(
										android.R.anim.fade_in,
										android.R.anim.fade_out);
							} else {
								// Error in login
								loginErrorMsg
										.setText("Incorrect username/password");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						Toast.makeText(Main.me, "Connection Error", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		btnLoadDevice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String email = inputEmail.getText().toString();
				String password = inputPassword.getText().toString();

				if (email.equals("") || password.equals("")) {
					Toast.makeText(Main.me, "Please fill in all fields", Toast.LENGTH_SHORT)
							.show();
				} else {

					UserFunctions userFunction = new UserFunctions();
					Log.d("Button", "LoadDevice");
					JSONObject json = userFunction.listDevices(email, password);

					try {
						if (json.getString(KEY_SUCCESS) != null) {
							loginErrorMsg.setText("");
							String res = json.getString(KEY_SUCCESS);
							if (Integer.parseInt(res) == 1) {
								// user successfully logged in
								ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

								JSONArray json_device = json
										.getJSONArray(KEY_DEVICE);
								// Each row needs both "model" and "id". A missing key throws
								// JSONException before an adapter is set, so no list appears. For
								// example, [{model:"X", id:"7"}] yields one map {DeviceModel:"X",
								// DeviceID:"7"}.
								for (int i = 0; i < json_device.length(); i++) {
									JSONObject row = json_device
											.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("DeviceModel",
											row.getString(KEY_DEVICE_MODEL));
									map.put("DeviceID", row
											.getString(KEY_DEVICE_ID));
									listItem.add(map);
								}

								// The from and to arrays pair by index, so DeviceModel fills
								// ItemTitle and DeviceID fills ItemText.
								SimpleAdapter listItemAdapter = new SimpleAdapter(
										Main.me, listItem, R.layout.device_list,
										new String[] { "DeviceModel",
												"DeviceID" }, new int[] {
												R.id.ItemTitle, R.id.ItemText });

								// Each load replaces the list's adapter and click listener.
								ListView list = (ListView) findViewById(R.id.deviceList);
								list.setAdapter(listItemAdapter);
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent,
											final View view, int position,
											long id) {
										// The item is the HashMap built above, so the position
										// indexes listItem directly.
										HashMap<String, String> map = (HashMap<String, String>) parent
												.getItemAtPosition(position);
										inputDeviceId.setText(map
												.get("DeviceID"));
									}

								});

								Toast.makeText(Main.me, "Device List Loaded", Toast.LENGTH_SHORT)
										.show();

							} else {
								// Error in login
								loginErrorMsg
										.setText("Incorrect username/password");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						Toast.makeText(Main.me, "Connection Error", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}
}
