/*
 * Opens the pages that Main starts for the SD/USB track keypad, SD/USB playback setup, sound setup
 * and radio setup. It taps their controls and checks the codes sent, the toggled state and the
 * saved preferences. A fresh Main starts before each test, and pages built again with Robolectric
 * show what the earlier taps saved. sends() taps one control and expects exactly one code.
 */
package com.zenritia.caraudio;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenritia.caraudio.settantasei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pages that Main opens on their own: track keypad, playback setup, sound setup, radio setup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SetupPagesTest {
	Main main;

	@Before
	public void start() throws Exception {
		main = App.start();
	}

	@After
	public void close() {
		App.close();
	}

	private static void tap(Activity page, int id) {
		App.tap(page, page.findViewById(id));
	}

	private static void sends(String code, Activity page, int id) throws InterruptedException {
		tap(page, id);
		assertEquals(asList(code), App.codes(1));
	}

	@Test
	public void trackKeypadTakesThreeDigitsAndSendsThemOnEnter() throws Exception {
		App.click(R.id.homeButtonSD);
		App.click(R.id.sdButtonTrack);
		PageSDUSBTrack keypad = App.started(main, PageSDUSBTrack.class);
		TextView number = (TextView) keypad.findViewById(R.id.sdTrackNumber);
		// A fourth digit is ignored, so keys 1 to 4 leave "123"; Back drops one digit and a long
		// press clears them all.
		for (int key : new int[] { R.id.sdKey1, R.id.sdKey2, R.id.sdKey3, R.id.sdKey4 })
			tap(keypad, key);
		assertEquals("123", number.getText().toString());
		tap(keypad, R.id.sdTrackNumBack);
		assertEquals("12", number.getText().toString());
		keypad.findViewById(R.id.sdTrackNumBack).performLongClick();
		assertEquals("", number.getText().toString());

		// Drains earlier codes so that the next four are the three digits and Enter.
		App.codes(1);
		tap(keypad, R.id.sdKey4);
		tap(keypad, R.id.sdKey0);
		tap(keypad, R.id.sdKey7);
		tap(keypad, R.id.sdKeyEnter);
		// Each digit gives one code and Enter gives "6A", after which the keypad closes.
		assertEquals(asList("62", "68", "65", "6A"), App.codes(4));
		assertTrue(keypad.isFinishing());

		// one number after another, each digit and its Enter in order
		int[][] numbers = { { R.id.sdKey9, R.id.sdKey1 }, { R.id.sdKey3, R.id.sdKey0, R.id.sdKey5 },
				{ R.id.sdKey8 }, { R.id.sdKey2, R.id.sdKey6, R.id.sdKey0 } };
		// Each number reopens the keypad, since Enter closes it; 2 + 3 + 1 + 3 digits plus four
		// Enters make the 13 codes.
		for (int[] keys : numbers) {
			App.click(R.id.sdButtonTrack);
			keypad = App.started(main, PageSDUSBTrack.class);
			for (int key : keys)
				tap(keypad, key);
			tap(keypad, R.id.sdKeyEnter);
		}
		assertEquals(asList("67", "5F", "6A", "61", "68", "63", "6A", "66", "6A", "60", "64", "68", "6A"),
				App.codes(13));
	}

	@Test
	public void playbackSetupModesAreOneAtATimeAndSaved() throws Exception {
		App.click(R.id.homeButtonUSB);
		App.codes(1);
		App.click(R.id.usbButtonSetup);
		PageSDUSBSetup setup = App.started(main, PageSDUSBSetup.class);
		// Repeat and shuffle exclude each other. Turning shuffle on with "5A" switches repeat off
		// and saves both, and a second shuffle tap sends "57" and saves it off.
		sends("5B", setup, R.id.setupRepeat);
		assertTrue(App.toggled(setup, R.id.setupRepeat));
		assertTrue(App.prefs().getBoolean("repeat", false));

		sends("5A", setup, R.id.setupShuffle);
		assertFalse(App.toggled(setup, R.id.setupRepeat));
		assertTrue(App.toggled(setup, R.id.setupShuffle));
		assertFalse(App.prefs().getBoolean("repeat", true));
		assertTrue(App.prefs().getBoolean("shuffle", false));

		sends("57", setup, R.id.setupShuffle);
		assertFalse(App.prefs().getBoolean("shuffle", true));
		sends("5C", setup, R.id.setupIntro);
		// A newly built setup page reads intro back as on, from what the last tap saved.
		assertTrue(Robolectric.buildActivity(PageSDUSBSetup.class).setup().get().intro);
	}

	@Test
	public void soundSetupSavesTheEqThatIsOnAndLoudness() throws Exception {
		App.click(R.id.homeButtonHome);
		App.click(R.id.statusButtonSettings);
		App.click(R.id.volumeButtonSound);
		PageVolumeSetup sound = App.started(main, PageVolumeSetup.class);

		// Only one EQ is on at a time. Rock turns Pop off, Rock again sends "86" and saves "Off",
		// and the RnB button saves "Classic".
		sends("8A", sound, R.id.soundPop);
		assertEquals("Pop", App.prefs().getString("EQ", ""));
		sends("88", sound, R.id.soundRock);
		assertFalse(App.toggled(sound, R.id.soundPop));
		assertTrue(App.toggled(sound, R.id.soundRock));
		assertEquals("Rock", App.prefs().getString("EQ", ""));
		sends("86", sound, R.id.soundRock);
		assertEquals("Off", App.prefs().getString("EQ", ""));
		sends("89", sound, R.id.soundRnB);
		assertEquals("Classic", App.prefs().getString("EQ", ""));

		sends("84", sound, R.id.soundLoudOn);
		assertEquals("On", App.prefs().getString("loud", ""));
		sends("85", sound, R.id.soundLoudOff);
		assertEquals("Off", App.prefs().getString("loud", ""));

		// A page built afresh shows the saved EQ and loudness, and tapping imageButtonDimmable1
		// closes it.
		PageVolumeSetup again = Robolectric.buildActivity(PageVolumeSetup.class).setup().get();
		assertTrue(App.toggled(again, R.id.soundRnB));
		assertFalse(App.toggled(again, R.id.soundJazz));
		assertTrue(App.toggled(again, R.id.soundLoudOff));
		tap(again, R.id.imageButtonDimmable1);
		assertTrue(again.isFinishing());
	}

	@Test
	public void radioSetupPageShowsAndFlipsTheSavedOptions() throws Exception {
		// radioSetup1 saved as on shows with FIT_START; a tap sends "42", flips it to FIT_END and
		// saves it off.
		App.prefs().edit().putBoolean("radioSetup1", true).commit();
		PageRadioSetup setup = Robolectric.buildActivity(PageRadioSetup.class).setup().get();
		ImageView ta = (ImageView) setup.findViewById(R.id.radioSetup1);
		assertEquals(ImageView.ScaleType.FIT_START, ta.getScaleType());

		sends("42", setup, R.id.radioSetup1);
		assertEquals(ImageView.ScaleType.FIT_END, ta.getScaleType());
		assertFalse(App.prefs().getBoolean("radioSetup1", true));
		// Two taps on radioSetup2 send two different codes and leave it saved off.
		sends("45", setup, R.id.radioSetup2);
		sends("46", setup, R.id.radioSetup2);
		assertFalse(App.prefs().getBoolean("radioSetup2", true));
	}
}
