/*
 * Runs the account screen against a separate server process on local port 8076, started from the
 * test sources with RECORD's path, where it writes the usage reports that one test reads back. The
 * process is shared across tests: each test's setup starts it only if none is alive, the class
 * teardown stops it, and one test stops it midway to face an unreachable server. Each test
 * launches Main with the headset plugged and opens LoginActivity through Main's options menu.
 */
package com.zenritia.caraudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenritia.caraudio.lib.DatabaseHandler;
import com.zenritia.caraudio.settantasei.R;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The account screen and usage reports, against the account server stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AccountTest {
	static final File RECORD = new File("target/test-usage-reports.txt");
	/**
	 * Static so that one process outlives each test instance; it is null once stopped.
	 */
	static Process server;
	Main main;

	static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", 8076)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static void startServer() throws Exception {
		// A live process is reused, so RECORD is cleared only when a fresh process starts.
		if (server != null && server.isAlive())
			return;
		RECORD.delete();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/account-server/AccountServer.java", RECORD.getPath()).inheritIO().start();
		// Polls up to 300 times at 100 ms, about 30 s, and goes on without failing if the port
		// never opens.
		for (int i = 0; i < 300 && !listening(); i++)
			Thread.sleep(100);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (server != null)
			server.destroy();
		server = null;
		// Waits for the port to close, so a later start or a connection-error check never reaches
		// the old process.
		while (listening())
			Thread.sleep(50);
	}

	@Before
	public void start() throws Exception {
		startServer();
		App.plugHeadset(true);
		main = App.launch();
	}

	@After
	public void close() {
		App.close();
	}

	/** Main's options menu opens the account screen. */
	private LoginActivity openLogin() {
		// The PopupMenu only provides an empty Menu for Main to fill; the pick is then delivered
		// as if it came from the options panel.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.viewFipper01)).getMenu();
		assertTrue(main.onCreateOptionsMenu(menu));
		MenuItem account = menu.findItem(R.id.menu_settings);
		assertEquals(App.context().getString(R.string.menu_settings), account.getTitle());
		assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, account));
		return App.started(main, LoginActivity.class);
	}

	private static void type(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.loginEmail)).setText(email);
		((EditText) login.findViewById(R.id.loginPassword)).setText(password);
	}

	private static String field(LoginActivity login, int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}

	private static void logIn(LoginActivity login, String email, String password, int row) {
		type(login, email, password);
		App.tap(login, login.findViewById(R.id.btnLoadDevice));
		ListView devices = (ListView) login.findViewById(R.id.deviceList);
		shadowOf(devices).performItemClick(row);
		App.tap(login, login.findViewById(R.id.btnLogin));
	}

	@Test
	public void loginLoadsTheDevicesAndKeepsTheUser() throws Exception {
		LoginActivity login = openLogin();
		type(login, "driver@example.com", "secret");
		App.tap(login, login.findViewById(R.id.btnLoadDevice));
		assertEquals("Device List Loaded", ShadowToast.getTextOfLatestToast());
		ListView devices = (ListView) login.findViewById(R.id.deviceList);
		assertEquals(2, devices.getCount());
		shadowOf(devices).performItemClick(1);
		assertEquals("HU-0002", field(login, R.id.deviceId));

		App.tap(login, login.findViewById(R.id.btnLogin));
		assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		Map<String, String> user = new DatabaseHandler(App.context()).getUserDetails();
		assertEquals("Dana Driver", user.get("name"));
		assertEquals("4f1c2a9e", user.get("uid"));

		LoginActivity again = openLogin();
		assertEquals("driver@example.com", field(again, R.id.loginEmail));
		assertEquals("secret", field(again, R.id.loginPassword));
		assertEquals("HU-0002", field(again, R.id.deviceId));

		// a new login replaces the stored user
		logIn(again, "fleet@example.com", "fleet123", 0);
		// A second login still leaves one row, and it holds the new account's device from row 0.
		assertEquals(1, new DatabaseHandler(App.context()).getRowCount());
		assertEquals("HU-0101", new DatabaseHandler(App.context()).getUserDetails().get("device_id"));
	}

	@Test
	public void statusScreenReportsUsageOfALoggedInUser() throws Exception {
		App.click(R.id.homeButtonHome);
		// Before any login, a visit to the status screen leaves no report with a page in RECORD.
		assertFalse(RECORD.exists() && Files.readString(RECORD.toPath()).contains("page="));

		logIn(openLogin(), "driver@example.com", "secret", 0);
		App.prefs().edit().putString("lastCall", "555 0101").putInt("volume", 12).commit();
		App.click(R.id.statusButtonHome);
		App.click(R.id.homeButtonRadio);
		App.click(R.id.radioButtonHome);
		App.click(R.id.homeButtonHome);

		String report = Files.readString(RECORD.toPath());
		// The record holds the fields as tab-separated key=value pairs after the email, with the
		// newline in extra written as a backslash and n; EQ, loud and the balances are values the
		// test never changed, and AM1 with station 1 is the radio's first selection.
		assertTrue(report, report.contains("email=driver@example.com\tdevice_id=HU-0001\tvolume=12\teq=Off"
				+ "\tloud=Off\tbalance_lr=0\tbalance_fb=0\tlast_call=555 0101\tpage=RADIO"
				+ "\textra=Band: AM1\\nStation: 1"));
	}

	@Test
	public void emptyFieldsWrongPasswordAndNoServerAreTold() throws Exception {
		LoginActivity login = openLogin();
		type(login, "driver@example.com", "");
		App.tap(login, login.findViewById(R.id.btnLoadDevice));
		assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
		type(login, "driver@example.com", "secret");
		// With email and password filled but no device picked, Login gets the same toast.
		App.tap(login, login.findViewById(R.id.btnLogin));
		assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());

		type(login, "driver@example.com", "wrong");
		App.tap(login, login.findViewById(R.id.btnLoadDevice));
		// A rejected password appears in the login_error text, not as a toast.
		assertEquals("Incorrect username/password", field(login, R.id.login_error));

		// After this the next load gets a connection error; the next test's setup starts a new
		// process, since server is now null.
		stopServer();
		type(login, "driver@example.com", "secret");
		App.tap(login, login.findViewById(R.id.btnLoadDevice));
		assertEquals("Connection Error", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new DatabaseHandler(App.context()).getRowCount());
	}
}
