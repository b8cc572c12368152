package com.zenritia.caraudio;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.widget.Button;

import com.zenritia.caraudio.settantasei.R;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Voice commands: the recognizer's phrases pick an action, which Main then carries out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class VoiceCommandTest {
	Main main;
	Intent opened;
	VoiceCommand voice;

	@Before
	public void start() throws Exception {
		main = App.start();
	}

	@After
	public void close() {
		App.close();
	}

	/** Main opened VoiceCommand; it starts as Android starts it. */
	private void openVoice() {
		opened = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(VoiceCommand.class.getName(), opened.getComponent().getClassName());
		voice = Robolectric.buildActivity(VoiceCommand.class, opened).setup().get();
	}

	/** The voice button asks Android's recognizer, which hears these phrases. */
	private String hear(String... phrases) {
		App.tap(voice, voice.findViewById(R.id.voiceButtonVoice));
		Intent recognize = shadowOf(voice).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());
		shadowOf(voice).receiveResult(recognize, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(asList(phrases))));
		App.idle();
		return ((Button) voice.findViewById(R.id.voiceButtonAction)).getText().toString();
	}

	/** The action button returns the action to Main. */
	private void act() {
		App.tap(voice, voice.findViewById(R.id.voiceButtonAction));
		assertTrue(voice.isFinishing());
		shadowOf(main).receiveResult(opened, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
		App.idle();
	}

	@Test
	public void spokenCommandOpensThePageAndSendsItsCode() throws Exception {
		App.click(R.id.homeButtonHome);
		App.click(R.id.statusButtonVoice);
		openVoice();
		assertTrue(hear("play radio").startsWith("Play Radio"));
		assertEquals("Play Radio", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		act();
		assertEquals(asList("0B"), App.codes(1));
		assertNotNull(main.findViewById(R.id.radio_layout));

		// a swipe down opens it too
		swipeDown();
		assertTrue(hear("volume 12").startsWith("Volume 12"));
		act();
		assertEquals(asList("9C"), App.codes(1));
		assertEquals(12, App.prefs().getInt("volume", 0));

		// "mute" on a page without the mute button, then "unmute" on the volume page
		swipeDown();
		assertTrue(hear("mute").startsWith("Mute"));
		act();
		assertEquals(asList("83"), App.codes(1));
		App.click(R.id.radioButtonHome);
		App.click(R.id.homeButtonHome);
		App.click(R.id.statusButtonVolume);
		swipeDown();
		assertTrue(hear("Unmute").startsWith("Unmute"));
		act();
		assertEquals(asList("82"), App.codes(1));
		assertFalse(App.prefs().getBoolean("mute", true));
	}

	private void swipeDown() {
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 60, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 400, 200, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 400, 340, 0));
		App.idle();
		openVoice();
	}

	@Test
	public void phrasesPickTheLastMatchOrListenAgain() throws Exception {
		App.click(R.id.homeButtonHome);
		App.click(R.id.statusButtonVoice);
		openVoice();
		// each candidate is tried and the last one that matches wins
		assertTrue(hear("play radio", "next track", "mumble").startsWith("Next Track"));
		// "volume settings" matches only the whole phrase of VOLUME_SETUP, not VOLUME or SETUP
		assertTrue(hear("volume settings").startsWith("Volume Setup"));

		assertEquals(App.context().getString(R.string.voice_recog_cannot_read), hear("hello there"));
		App.tap(voice, voice.findViewById(R.id.voiceButtonAction));
		assertFalse(voice.isFinishing());
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH,
				shadowOf(voice).getNextStartedActivityForResult().intent.getAction());
	}
}
