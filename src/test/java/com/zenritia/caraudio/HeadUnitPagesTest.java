/*
 * Starts Main with the headset plugged and the power-on code already drained, then drives each
 * page by taps, long clicks and touches. For each action it checks the two-character hex code the
 * head unit hears, read through App.press and App.codes, and then the views and preferences that
 * action updates. Every test ends with App.close, which waits until no more tones arrive.
 */
package com.zenritia.caraudio;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenritia.caraudio.settantasei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The head unit's pages in Main's flipper: radio, radio setup, SD/USB/AUX, volume, car setting, status. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class HeadUnitPagesTest {
	Main main;

	@Before
	public void start() throws Exception {
		main = App.start();
	}

	@After
	public void close() {
		App.close();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Turns a knob to half (volume 15) and lets go. */
	private void turnKnobToHalf(int id) {
		View knob = main.findViewById(id);
		App.draw(knob);
		// The touch lands straight below the centre, 0.47 diameters down, just inside the bottom
		// of the circle that fits the view less 12 px; the knob needs a draw first so its width
		// and height are known.
		int diameter = Math.min(knob.getWidth(), knob.getHeight()) - 12;
		App.touch(knob, knob.getWidth() / 2, knob.getHeight() / 2 + diameter * 0.47f, true);
	}

	private static void sends(String code, int id) throws InterruptedException {
		// press waits for one code, so the list must hold exactly that code; a second code or none
		// fails.
		assertEquals(asList(code), App.press(id));
	}

	@Test
	public void radioPageSeeksTunesAndSetsVolume() throws Exception {
		sends("0B", R.id.homeButtonRadio);
		sends("0D", R.id.radioAplus);
		sends("0E", R.id.radioMminus);
		sends("15", R.id.radioAMS);
		turnKnobToHalf(R.id.volumeKnob2);
		// The radio page's knob sends the same code as the volume page's knob and saves the same
		// preference.
		assertEquals(asList("9F"), App.codes(1));
		assertEquals(15, App.prefs().getInt("volume", 0));
	}

	@Test
	public void radioStationBandsAndPresetsAreOneAtATime() throws Exception {
		sends("0B", R.id.homeButtonRadio);
		App.click(R.id.radioButtonStation);
		assertTrue(App.toggled(main, R.id.radioAM1));
		sends("11", R.id.radioFM2);
		sends("18", R.id.radioStationM3);
		// A long click on preset 5 sends 20 but leaves 3 as the selected station, as checked
		// below.
		App.longClick(R.id.radioStationM5);
		assertEquals(asList("20"), App.codes(1));

		assertTrue(App.toggled(main, R.id.radioFM2));
		assertFalse(App.toggled(main, R.id.radioAM1));
		assertTrue(App.toggled(main, R.id.radioStationM3));
		assertFalse(App.toggled(main, R.id.radioStationM1));
		assertEquals(View.VISIBLE, main.findViewById(R.id.radioWaveM3).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.radioWaveM1).getVisibility());
		// Both are saved as numbers: FM2 is band 4 and M3 is station 3.
		assertEquals(4, App.prefs().getInt("radioBand", 0));
		assertEquals(3, App.prefs().getInt("radioStation", 0));
	}

	@Test
	public void radioSetupSwitchesSendBothWaysAndAreSaved() throws Exception {
		sends("0B", R.id.homeButtonRadio);
		App.click(R.id.radioButtonSetup);
		ImageView seek = (ImageView) main.findViewById(R.id.radioSetup2);
		// The switch's image aligns to the end while off and to the start while on, and each tap
		// flips both the image and the saved boolean.
		assertEquals(ImageView.ScaleType.FIT_END, seek.getScaleType());

		sends("45", R.id.radioSetup2);
		assertEquals(ImageView.ScaleType.FIT_START, seek.getScaleType());
		assertTrue(App.prefs().getBoolean("radioSetup2", false));
		sends("46", R.id.radioSetup2);
		assertEquals(ImageView.ScaleType.FIT_END, seek.getScaleType());
		assertFalse(App.prefs().getBoolean("radioSetup2", true));
		sends("47", R.id.radioSetup8);
		assertTrue(App.prefs().getBoolean("radioSetup8", false));
	}

	@Test
	public void sdUsbAndAuxPagesSendTheirCommands() throws Exception {
		sends("07", R.id.homeButtonSD);
		sends("52", R.id.sdPause);
		// Pausing brings up the play button, and playing hides it again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.sdPlay).getVisibility());
		sends("51", R.id.sdPlay);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.sdPlay).getVisibility());
		sends("53", R.id.sdNext);
		sends("5D", R.id.sdFolderP);
		App.click(R.id.sdButtonHome);

		sends("08", R.id.homeButtonUSB);
		sends("54", R.id.usbPrevious);
		sends("5E", R.id.usbFolderN);
		App.click(R.id.usbButtonHome);
		sends("0A", R.id.homeButtonAux);
		sends("83", R.id.auxButtonMute);
		assertTrue(App.prefs().getBoolean("mute", false));
		// Opening AUX saved its page as the home page, by ordinal.
		assertEquals(Main.Page.AUX.ordinal(), App.prefs().getInt("homePage", -1));
	}

	@Test
	public void longPressFastForwardsAndRewindsUntilRelease() throws Exception {
		sends("07", R.id.homeButtonSD);
		App.longClick(R.id.sdNext);
		assertEquals(asList("55"), App.codes(1));
		App.touch(main.findViewById(R.id.sdNext), 5, 5, true);
		// the release sends RESUME only, no NEXT
		assertEquals(asList("7F"), App.codes(1));
		App.click(R.id.sdButtonHome);
		sends("08", R.id.homeButtonUSB);
		App.longClick(R.id.usbPrevious);
		// USB rewind works the same way: 56 on the long click, then only 7F on release.
		assertEquals(asList("56"), App.codes(1));
		App.touch(main.findViewById(R.id.usbPrevious), 5, 5, true);
		assertEquals(asList("7F"), App.codes(1));
	}

	@Test
	public void volumePageSendsVolumeWooferBassTrebleAndMute() throws Exception {
		App.click(R.id.homeButtonHome);
		App.click(R.id.statusButtonVolume);
		turnKnobToHalf(R.id.volumeKnob);
		assertEquals(asList("9F"), App.codes(1));
		assertEquals("Volume: 15", text(R.id.volumeText));
		assertEquals(15, App.prefs().getInt("volume", 0));

		// bass at the top folds to 8 (BASS_BASE 192 + 8), treble at the bottom stays 0 (176)
		SeekBar bass = (SeekBar) main.findViewById(R.id.volumeSeekBass);
		App.touch(bass, bass.getWidth() / 2, 0, true);
		assertEquals(asList("C8"), App.codes(1));
		SeekBar treble = (SeekBar) main.findViewById(R.id.volumeSeekTreble);
		App.touch(treble, treble.getWidth() / 2, treble.getHeight(), true);
		assertEquals(asList("B0"), App.codes(1));
		assertEquals("Bass: 7", text(R.id.bassText));
		assertEquals("Treble: -7", text(R.id.trebleText));
		// Preferences keep the progress, 0 to 14, and the labels show it less 7: 14 shows 7 and 0
		// shows -7.
		assertEquals(14, App.prefs().getInt("bass", 0));
		assertEquals(0, App.prefs().getInt("treble", 7));

		((ToggleButton) main.findViewById(R.id.wooferToggle)).setChecked(false);
		// Unchecking the woofer toggle swaps the panels, and the same knob then drives the woofer,
		// sending 7C for 15.
		assertEquals(View.VISIBLE, main.findViewById(R.id.volumePanelWoofer).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.volumePanel).getVisibility());
		turnKnobToHalf(R.id.volumeKnob);
		assertEquals(asList("7C"), App.codes(1));
		assertEquals("Woofer: 15", text(R.id.wooferText));
		sends("8C", R.id.wooferUP);
		sends("8D", R.id.wooferDOWN);
		sends("83", R.id.volumeButtonMute);
		assertTrue(App.prefs().getBoolean("mute", false));

		// reopened from the source page that Back gives, the page shows the saved levels; a tap on the
		// bass thumb where it sits sends its level
		App.back();
		App.click(R.id.phoneavButtonVolume);
		((ToggleButton) main.findViewById(R.id.wooferToggle)).setChecked(false);
		assertEquals("Woofer: 15", text(R.id.wooferText));
		assertEquals("Bass: 7", text(R.id.bassText));
		bass = (SeekBar) main.findViewById(R.id.volumeSeekBass);
		// Bass is already at its highest, so tapping the top sends C8 again and the label stays at
		// 7.
		App.touch(bass, bass.getWidth() / 2, 0, true);
		assertEquals(asList("C8"), App.codes(1));
		assertEquals("Bass: 7", text(R.id.bassText));
	}

	@Test
	public void carSettingBalancePadClockAndLight() throws Exception {
		App.click(R.id.homeButtonHome);
		App.click(R.id.statusButtonSettings);
		View pad = main.findViewById(R.id.carAudioSetting);
		App.draw(pad);
		// Three quarters across and a quarter down is right of centre and towards the front.
		App.touch(pad, pad.getWidth() * 0.75f, pad.getHeight() * 0.25f, true);
		// right of centre: 16 - 12 + 208; towards the front: 16 - 4 + 224
		assertEquals(asList("D4", "EC"), App.codes(2));
		assertEquals("4", App.prefs().getString("BalLR", ""));
		assertEquals("4", App.prefs().getString("BalFR", ""));
		// The saved x is written as the float's text followed by an f.
		assertEquals(pad.getWidth() * 0.75f + "f", App.prefs().getString("carBalanceX", ""));
		// a finger that slides off the right edge is held there, and lifting it still sends
		float y = pad.getHeight() * 0.25f;
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pad.getWidth() * 0.75f, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, pad.getWidth() * 1.5f, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, pad.getWidth() * 1.5f, y, 0));
		App.idle();
		// D0 is 16 - 16 + 208, the far right end, while front/back stays at EC.
		assertEquals(asList("D0", "EC"), App.codes(2));
		assertEquals("8", App.prefs().getString("BalLR", ""));
		sends("02", R.id.volumeButtonClock);
		sends("8B", R.id.volumeButtonLight);
	}

	@Test
	public void statusScreenShowsTheSourceAndItsSettings() throws Exception {
		App.click(R.id.homeButtonRadio);
		App.click(R.id.radioButtonStation);
		App.click(R.id.radioFM1);
		App.click(R.id.radioStationM2);
		App.back();
		App.click(R.id.radioButtonHome);
		App.click(R.id.homeButtonHome);
		assertEquals("Band: FM1\nStation: 2", text(R.id.statusInfoText));
		assertEquals("radio_animationicon", main.findViewById(R.id.nowPlaying).getTag());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.statusShuffling).getVisibility());
		// Drains the codes these radio clicks sent, so the next codes call starts after them.
		App.codes(4);

		App.click(R.id.statusButtonHome);
		sends("07", R.id.homeButtonSD);
		App.click(R.id.sdButtonSetup);
		PageSDUSBSetup setup = App.started(main, PageSDUSBSetup.class);
		App.tap(setup, setup.findViewById(R.id.setupShuffle));
		assertEquals(asList("5A"), App.codes(1));
		setup.finish();
		// The status screen reads volume, loud and EQ from these preferences, as the next asserts
		// show.
		App.prefs().edit().putInt("volume", 9).putString("loud", "On").putString("EQ", "Rock").commit();
		App.click(R.id.sdButtonHome);
		App.click(R.id.homeButtonHome);
		assertEquals("Volume: 9\nLoud: On\nEQ: Rock", text(R.id.statusVolumeInfoText));
		// An SD source has no band or station, so the info text is empty; shuffle on shows its
		// marker while looping stays hidden.
		assertEquals("", text(R.id.statusInfoText));
		assertEquals(View.VISIBLE, main.findViewById(R.id.statusShufflingSelect).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.statusLoopingSelect).getVisibility());

		// The now-playing icon opens the current source again, sending SD's 07.
		sends("07", R.id.nowPlaying);
		assertNotNull(main.findViewById(R.id.sd_layout));
	}
}
