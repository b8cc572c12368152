/*
 * Checks a start with the headset plugged: the service runs in the foreground, Main is connected,
 * the home page shows and "81" is sent. Also checks that cancelling the splash screen starts no
 * service and that stopping Main then stops none.
 */
package com.zenritia.caraudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.view.View;

import com.zenritia.caraudio.settantasei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchShowsHomeAndStartsTheService() throws Exception {
		App.plugHeadset(true);
		Main main = App.launch();

		assertNotNull("service started", App.service);
		Notification note = shadowOf(App.service).getLastForegroundNotification();
		assertNotNull("foreground notification", note);
		assertTrue(Main.connected);
		assertEquals(View.VISIBLE, main.findViewById(R.id.homeButtonRadio).getVisibility());
		assertNotNull(main.findViewById(R.id.homeButtonUSB));
		assertEquals(java.util.Arrays.asList("81"), App.codes(1));
	}

	@Test
	public void splashClosedWithoutOkStartsNoServiceAndMainStillCloses() throws Exception {
		Main.appService = null; // a fresh process
		// Main starts the splash screen for a result during setup, and RESULT_CANCELED answers it
		// as if closed without OK.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		Intent splash = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(splash, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedService());
		// Destroying Main must not try to stop a service that was never started.
		controller.pause().stop().destroy();
		assertNull(shadowOf(main).getNextStoppedService());
	}
}
