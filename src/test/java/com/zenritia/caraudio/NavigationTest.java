/*
 * Drives Main from Home to the status page and on to the quit dialog. It also checks that the last
 * source page comes back on the next launch. App.close runs after each test.
 */
package com.zenritia.caraudio;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.TextView;

import com.zenritia.caraudio.settantasei.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@After
	public void close() {
		App.close();
	}

	@Test
	public void homeToStatusThenBackQuitsWithPowerOff() throws Exception {
		App.plugHeadset(true);
		Main main = App.launch();

		App.click(R.id.homeButtonHome);
		assertNotNull(main.findViewById(R.id.status_layout));
		// A fresh start shows volume 0, loudness off and no EQ on the status page.
		assertEquals("Volume: 0\nLoud: Off\nEQ: None",
				((TextView) main.findViewById(R.id.statusVolumeInfoText)).getText().toString());

		// Back on the status page asks to quit; confirming sends "81" then "80" and finishes Main.
		App.back();
		AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();

		assertEquals(Arrays.asList("81", "80"), App.codes(2));
		assertTrue(main.isFinishing());
	}

	@Test
	public void idlePageStepsBackAndTheLastSourceComesBackNextStart() throws Exception {
		App.plugHeadset(true);
		Main main = App.launch();
		App.click(R.id.homeButtonSD);
		App.click(R.id.sdButtonHome);
		App.click(R.id.homeButtonRadio);
		App.click(R.id.radioButtonStation);
		// seven seconds without a touch: the sub-page goes back to its source page
		Thread.sleep(7500);
		App.idle();
		assertNotNull(main.findViewById(R.id.radio_layout));
		assertNull(main.findViewById(R.id.radio_station_layout));

		// Main.page is static, so closing and launching again keeps RADIO, and Home's now-playing
		// button returns to that page.
		App.close();
		main = App.launch();
		assertEquals(Main.Page.RADIO, Main.page);
		App.click(R.id.homeButtonHome);
		App.click(R.id.nowPlaying);
		assertNotNull(main.findViewById(R.id.radio_layout));
	}
}
