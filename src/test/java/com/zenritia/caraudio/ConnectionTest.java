/*
 * Launches Main with nothing linked, then links and unlinks the head unit, either by a
 * wired-headset broadcast or by a Bluetooth ACL broadcast with A2DP routed. Each step checks
 * Main.connected, the toast, and the single code heard on connecting.
 */
package com.zenritia.caraudio;

import static org.junit.Assert.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.zenritia.caraudio.settantasei.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	@After
	public void close() {
		App.close();
	}

	@Test
	public void headsetPlugConnectsAndUnplugDisconnects() throws Exception {
		// Unplugged before launch, so Main starts disconnected and shows the connect dialog, whose
		// title is checked next.
		App.plugHeadset(false);
		App.launch();
		assertFalse(Main.connected);
		assertEquals(App.context().getString(R.string.connect_title),
				org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		App.headsetBroadcast(true);
		assertTrue(Main.connected);
		assertEquals(App.context().getString(R.string.connect_yes), ShadowToast.getTextOfLatestToast());
		// Connecting sends one code, 81, and codes(1) waits for it.
		assertEquals(Arrays.asList("81"), App.codes(1));

		App.headsetBroadcast(false);
		assertFalse(Main.connected);
		assertEquals(App.context().getString(R.string.connect_no), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bluetoothLinkConnectsAndDisconnects() throws Exception {
		App.plugHeadset(false);
		App.launch();
		assertFalse(Main.connected);
		AudioManager am = (AudioManager) App.context().getSystemService(Context.AUDIO_SERVICE);
		// The address only needs a valid format for getRemoteDevice; the device object just rides
		// in the broadcast's EXTRA_DEVICE.
		BluetoothDevice headUnit = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

		// A2DP is switched on before the connect broadcast and off before the disconnect one, so
		// the audio route already matches when Main handles each.
		am.setBluetoothA2dpOn(true);
		App.context().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, headUnit));
		App.idle();
		assertTrue(Main.connected);
		assertEquals(App.context().getString(R.string.connect_yes), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("81"), App.codes(1));

		am.setBluetoothA2dpOn(false);
		App.context().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, headUnit));
		App.idle();
		assertFalse(Main.connected);
		assertEquals(App.context().getString(R.string.connect_no), ShadowToast.getTextOfLatestToast());
	}
}
