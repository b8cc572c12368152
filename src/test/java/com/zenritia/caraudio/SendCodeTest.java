/*
 * Checks three things about powering on from the status page. It sends its code while the music
 * player is muted and then unmuted. A tone that fails to load once does not stop later codes.
 * Nothing is sent once the headset is unplugged. playerActions reads the Action extras of the
 * player broadcasts logged so far, so the log is cleared before each part that counts them.
 */
package com.zenritia.caraudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.zenritia.caraudio.settantasei.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SendCodeTest {

	@After
	public void close() {
		App.close();
	}

	private static List<String> playerActions() {
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.zenritia.caraudio.MusicPlayer".equals(i.getAction()))
				actions.add(i.getStringExtra("Action"));
		return actions;
	}

	private static void powerOn() {
		App.click(R.id.statusButtonPower);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();
		App.idle();
	}

	@Test
	public void actionPlaysItsTwoTonesWithMusicMutedOnlyWhileConnected() throws Exception {
		App.plugHeadset(true);
		App.launch();
		// Takes the code sent at launch so that the power-on code is the next one read.
		App.codes(1);
		App.click(R.id.homeButtonHome);
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

		powerOn();
		assertEquals(Arrays.asList("81"), App.codes(1));
		List<String> actions = playerActions();
		assertTrue(actions.indexOf("Mute") >= 0);
		assertTrue(actions.indexOf("Unmute") > actions.indexOf("Mute"));

		// the phone fails to load the second tone once: the next code still plays
		ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://"
				+ App.context().getPackageName() + "/" + R.raw.one), new IOException("busy"));
		powerOn();
		// Lets a second pass before the injected exception is cleared with Robolectric's static
		// state.
		Thread.sleep(1000);
		ShadowMediaPlayer.resetStaticState();
		App.listen();
		powerOn();
		assertEquals(Arrays.asList("81"), App.codes(1));

		App.headsetBroadcast(false);
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		powerOn();
		assertEquals(0, App.codes(0).size());
		assertFalse(playerActions().contains("Mute"));
	}
}
