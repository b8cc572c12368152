package com.zenritia.caraudio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zenritia.caraudio.settantasei.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as Android does under Robolectric and listens to what the head unit gets: the
 * tones played from res/raw, two to a code.
 */
class App {
	/**
	 * Guarded by its own lock: the media info provider appends while codes() polls from the test
	 * thread.
	 */
	static final List<Character> tones = new ArrayList<Character>();
	static final Map<DataSource, Character> toneOf = new HashMap<DataSource, Character>();

	static Main main;
	static ActivityController<Main> controller;
	static CarAudioService service;

	/** The headset (or Bluetooth) is plugged, so the head unit hears the phone. */
	static void plugHeadset(boolean plugged) {
		AudioManager am = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
		am.setWiredHeadsetOn(plugged);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Every raw tone resource plays, and is heard as its hex character. */
	static void listen() throws Exception {
		synchronized (tones) {
			tones.clear();
		}
		// Reset with the tones, so codes() counts from this launch.
		taken = 0;
		String names = "zero one two three four five six seven eight nine";
		for (Field f : R.raw.class.getFields()) {
			int digit = java.util.Arrays.asList(names.split(" ")).indexOf(f.getName());
			// A resource named zero to nine is heard as that digit; any other name as its first
			// letter in upper case, e.g. a name starting with b gives B.
			char c = digit >= 0 ? (char) ('0' + digit) : f.getName().toUpperCase().charAt(0);
			// The key must equal the data source the app's player is given: the resource URI built
			// from package and id.
			toneOf.put(DataSource.toDataSource("android.resource://" + context().getPackageName()
					+ "/" + f.getInt(null)), c);
		}
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			Character c = toneOf.get(ds);
			if (c != null)
				synchronized (tones) {
					tones.add(c);
				}
			// Durations in ms: a tone lasts 150 ms, so the next one can follow.
			return new ShadowMediaPlayer.MediaInfo(c != null ? 150 : 200000, 0);
		});
	}

	private static int taken;

	/** The codes heard since the last call, waiting up to 5 s for the given count. */
	static List<String> codes(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// Waits up to 5 s for count new codes.
		while (codesNow().size() < taken + count && System.currentTimeMillis() < end)
			Thread.sleep(20);
		// A further 300 ms, so codes just behind the awaited ones are caught too. The list may
		// hold more or fewer than count.
		Thread.sleep(300);
		List<String> all = codesNow();
		// min keeps subList valid if fewer codes are heard than were taken before.
		List<String> next = new ArrayList<String>(all.subList(Math.min(taken, all.size()), all.size()));
		taken = all.size();
		return next;
	}

	static List<String> codesNow() {
		List<String> codes = new ArrayList<String>();
		synchronized (tones) {
			// Two tones make one code, e.g. 8 then 1 gives "81"; an odd last tone waits for its
			// partner.
			for (int i = 0; i + 1 < tones.size(); i += 2)
				codes.add("" + tones.get(i) + tones.get(i + 1));
		}
		return codes;
	}

	/**
	 * Android's launcher starts Main, the splash it asks for runs its 5 s and returns its result,
	 * and the service Main then asks for starts.
	 */
	static Main launch() throws Exception {
		// Pauses the Main of an earlier launch so its timers can't send into this one.
		close();
		// a fresh process: the app's own statics start over
		CarAudioService.firstStart = true;
		CarAudioService.firstStartAlert = true;
		CarAudioService.connected = false;
		Main.connected = true;
		Main.paused = true;
		Main.page = Main.Page.NONE;
		// Listening starts before setup so the codes sent on startup are heard.
		listen();
		controller = Robolectric.buildActivity(Main.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		main = controller.get();

		// Main asks for the splash with startActivityForResult; the test runs it and hands its
		// result back.
		Intent splashIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
				splashIntent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Activity s = splash.get();
		shadowOf(main).receiveResult(splashIntent, shadowOf(s).getResultCode(),
				shadowOf(s).getResultIntent());

		Intent serviceIntent = shadowOf(main).getNextStartedService();
		// Built only if Main asked for the service; flags 0, start id 1.
		if (serviceIntent != null)
			service = Robolectric.buildService(CarAudioService.class, serviceIntent).create()
					.startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Launches with the headset plugged, past the POWER_ON that the start sends. */
	static Main start() throws Exception {
		plugHeadset(true);
		launch();
		// The POWER_ON code is taken, so tests count only their own codes.
		codes(1);
		return main;
	}

	/** Leaves Main, so its timers stop, once the head unit has heard the last code. */
	static void close() {
		try {
			// Waits until no new tone arrives within 700 ms.
			for (int heard = -1; heard != tones.size();) {
				heard = tones.size();
				Thread.sleep(700);
			}
		} catch (InterruptedException e) {
		}
		if (controller != null)
			try {
				controller.pause();
			} catch (Exception e) {
			}
		controller = null;
	}

	/** Android's broadcast when a headset is plugged in or out. */
	static void headsetBroadcast(boolean plugged) {
		plugHeadset(plugged);
		context().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0)
				.putExtra("name", "Headset").putExtra("microphone", 0));
		idle();
	}

	/** A finger taps the view on Main's screen. */
	static void click(int id) {
		tap(main, main.findViewById(id));
	}

	static void tap(Activity a, View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// The centre of the view in window coordinates, since the activity routes the touch by
		// position.
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up 50 ms after down: a tap, not a long press.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Clicks, and gives the code that the head unit then hears. */
	static List<String> press(int id) throws InterruptedException {
		click(id);
		return codes(1);
	}

	/** The Back key on Main. */
	static void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static void longClick(int id) {
		main.findViewById(id).performLongClick();
		idle();
	}

	/** A finger at (x, y) on the view: down, or down and up. */
	static void touch(View v, float x, float y, boolean up) {
		// Coordinates are the view's own, since the touch goes to the view directly.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		if (up)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Draws the view once, as the screen does, so it knows its size. */
	static void draw(View v) {
		// The view must already have a size: createBitmap throws for a width or height of 0.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE.
		return context().getSharedPreferences("CarAudio", 0);
	}

	/** The activity that the given one started last, started as Android does. */
	static <T extends Activity> T started(Activity from, Class<T> type) {
		// Each call takes the next started intent, so two calls return two different starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		T page = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return page;
	}

	static boolean toggled(Activity a, int id) {
		return ((ImageButtonDimmable) a.findViewById(id)).toggled;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
