/*
 * Turns named actions, raw two-character codes and digit strings into pairs of short recorded tone
 * clips, played one after the other. A broadcast mutes music before each pair and unmutes it
 * after. Every entry point ends in send on the shared instance, which starts a worker thread only
 * while Main.connected is true. That worker claims the static sending flag under the class lock,
 * and playToneMusic then schedules both clips on a Timer and blocks until the timer clears the
 * flag. The sending and pending flags let one pair play at a time with at most one request
 * waiting, and Main.me serves as the context for broadcasts and players.
 */
package com.zenritia.caraudio;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.util.Log;

import com.zenritia.caraudio.settantasei.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DTMFSender {

	private static final String TAG = "DTMFSender";

	/**
	 * Each clip is stopped this many ms after it starts; the next clip starts 272 ms after the
	 * previous one, so a silent gap follows each clip.
	 */
	private static final int BEEP_DURATION = 111; // ms
	/**
	 * Poll period for every wait on the sending flag; the waits are timed and nothing notifies, so
	 * a waiter sees the flag cleared up to this many ms late. Doubled, it is the start delay used
	 * when music is playing.
	 */
	private static final int BEEP_INTERVAL = 50; // ms

	/**
	 * Selects which inner map of Action supplies codes and base values.
	 */
	private static final String CODE_SET = "New";

	private static int pendTone1, pendTone2;

	/**
	 * True from the moment a worker claims the sender until the timer task in playToneMusic has
	 * finished the second clip.
	 */
	private static volatile boolean sending = false;
	/**
	 * Set while one request waits for the sender; a further request arriving then is dropped
	 * rather than queued.
	 */
	private static volatile boolean pending = false;
	/** The thread of the newest send, joined by sendTrackNumber. */
	private static volatile Thread last;

	private static int STREAM_ROUTE = AudioManager.STREAM_DTMF;

	/**
	 * Left and right volume given to every clip; 1.0 is full volume.
	 */
	private static float vol = 1.0f;

	private static ToneGenerator toneGen = new ToneGenerator(STREAM_ROUTE,
			ToneGenerator.MAX_VOLUME);
	
	/**
	 * Shared instance behind the static methods; playToneMusic waits on its monitor.
	 */
	private static DTMFSender ds = new DTMFSender();

	/**
	 * Looks up the action in the selected code set and plays its two characters as tones. A name
	 * missing from the set, or a value shorter than two characters, throws inside the try and is
	 * ignored, so nothing is sent; for example "CD" is absent from New. Example: "PLAY" gives
	 * "51", tones 5 then 1.
	 */
	public static void sendDTMF(String action) {
		try {
			ds.send(charToDTMFCode(Action.get(CODE_SET).get(action).charAt(0)), charToDTMFCode(Action
					.get(CODE_SET).get(action).charAt(1)));
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Send given pair of tone code chars, where tone code char is 0-9, A-F
	 */
	public static void sendDTMFByCode(String s) {
		// Any other length is ignored. Characters outside 0-9 and A-F map to tone 0. Example: "d8"
		// plays tones 15 and 8.
		if (s.length() != 2)
			return;
		Log.d(TAG, "Sending tone " + s);
		ds.send(charToDTMFCode(s.charAt(0)), charToDTMFCode(s.charAt(1)));
	}

	/**
	 * Sends one digit action per character, then NUM_ENTER: the loop runs one step past the end,
	 * where num stays -1 and falls to default. Example: "12" sends NUM1, NUM2, NUM_ENTER, which in
	 * New are "5F", "60", "6A". Each character must be a decimal digit, or parseInt throws
	 * NumberFormatException out of this method.
	 */
	public static void sendTrackNumber(String text) {
		for (int i = 0; i <= text.length(); i++) {
			final String s;
			int num = -1;
			if (i < text.length())
				num = Integer.parseInt(text.charAt(i) + "");

			switch (num) {
			case 0:
				s = "NUM0";
				break;
			case 1:
				s = "NUM1";
				break;
			case 2:
				s = "NUM2";
				break;
			case 3:
				s = "NUM3";
				break;
			case 4:
				s = "NUM4";
				break;
			case 5:
				s = "NUM5";
				break;
			case 6:
				s = "NUM6";
				break;
			case 7:
				s = "NUM7";
				break;
			case 8:
				s = "NUM8";
				break;
			case 9:
				s = "NUM9";
				break;
			default:
				s = "NUM_ENTER";
			}

			Log.d(TAG, "num: " + s);

			// run() is called directly rather than start(), so the wait and send happen on the
			// calling thread, one digit after another; each digit's send is joined, so it has
			// played before the next one starts.
			Thread tt = new Thread(new Runnable() {
				public void run() {
					// Waits on the Runnable's own monitor purely as a timed sleep, until any pair
					// in progress has finished.
					while (sending) {
						try {
							synchronized (this) {
								this.wait(BEEP_INTERVAL);
							}
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					sendDTMF(s);
					try {
						// When not connected, send starts no thread, so last still holds an
						// earlier worker or null.
						if (last != null)
							last.join();
					} catch (InterruptedException e) {
					}
				}
			});
			tt.run();
		}
	}

	/**
	 * Does nothing unless Main.connected is true. The worker is stored in last before it starts,
	 * so sendTrackNumber can join it as soon as sendDTMF returns.
	 */
	private void send(final int tone1, final int tone2) {
		Log.d(TAG, "Sending tone " + tone1 + tone2);

		if (Main.connected) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					// The check and the claim below are one step under the class lock, which the
					// wait gives up, so two requests can't both find the sender free.
					synchronized (DTMFSender.class) {
						// The timed wait releases the class lock, letting a later request enter;
						// that one sees pending set and returns, so only the first waiter
						// survives. Waiting ends when the timer clears sending, noticed on the
						// next 50 ms timeout.
						while (sending) {
							pendTone1 = tone1;
							pendTone2 = tone2;
							if (pending)
								return;
							pending = true;
							try {
								DTMFSender.class.wait(BEEP_INTERVAL);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							pending = false;
						}

						// Claimed before the lock is left, so the next worker through it has to
						// wait.
						sending = true;
					}
					Intent muteIntent = new Intent("com.zenritia.caraudio.MusicPlayer");
					muteIntent.putExtra("Action", "Mute");
					// playToneMusic blocks between this broadcast and the unmute, so music stays
					// muted until the second clip has ended.
					Main.me.sendBroadcast(muteIntent);

					playToneMusic(tone1, tone2);

					Intent unmuteIntent = new Intent("com.zenritia.caraudio.MusicPlayer");
					unmuteIntent.putExtra("Action", "Unmute");
					Main.me.sendBroadcast(unmuteIntent);
				}
			});

			last = t;
			t.start();

		}

	}

	/**
	 * Maps a hex character of either case to the clip index used by playToneMusic: digits to 0-9,
	 * A-D to 12-15, E to 10 and F to 11, so each letter ends at the clip of the same name, e.g.
	 * 'A' to 12 to R.raw.a. Any other character gives 0.
	 */
	private static int charToDTMFCode(Character c) {
		int code = 0;

		switch (c) {
		case '0':
			code = 0;
			break;
		case '1':
			code = 1;
			break;
		case '2':
			code = 2;
			break;
		case '3':
			code = 3;
			break;
		case '4':
			code = 4;
			break;
		case '5':
			code = 5;
			break;
		case '6':
			code = 6;
			break;
		case '7':
			code = 7;
			break;
		case '8':
			code = 8;
			break;
		case '9':
			code = 9;
			break;
		case 'a':
		case 'A':
			code = 12;
			break;
		case 'b':
		case 'B':
			code = 13;
			break;
		case 'c':
		case 'C':
			code = 14;
			break;
		case 'd':
		case 'D':
			code = 15;
			break;
		case 'e':
		case 'E':
			code = 10;
			break;
		case 'f':
		case 'F':
			code = 11;
			break;
		}

		return code;
	}

	private void playToneMusic(final int tone1, final int tone2) {
		final Timer timer = new Timer();

		sending = true;

		int delay = 0;
		// With music playing, the first clip starts 100 ms later.
		if (CarAudioService.mPlayer != null && CarAudioService.mPlayer.isPlaying())
			delay = BEEP_INTERVAL * 2;

		// Fixed-delay repeat every 272 ms after delay: run 0 plays tone1, run 1 plays tone2, run 2
		// tears down. With delay 0, clips start at 0 and 272 ms, stop at 111 and 383 ms, and
		// sending clears at 544 ms. All tasks share the Timer's single thread, so they never
		// overlap.
		timer.schedule(new TimerTask() {
			int count = 0;
			int tone;
			// Placeholder so the first run has a player to release; the clip players replace it.
			MediaPlayer mp = new MediaPlayer();

			@Override
			public void run() {
				switch (count) {
				case 0:
					tone = tone1;
					break;
				case 1:
					tone = tone2;
					break;
				default:
					if (mp != null)
						mp.release();
					mp = null;
					cancel();
					timer.cancel();
					// Clearing this ends the wait loop below and releases the waiters in send and
					// sendTrackNumber.
					sending = false;
					return;
				}

				// The player before this tone's, already stopped, is released.
				if (mp != null)
					mp.release();

				// tone comes from charToDTMFCode, always 0-15, so one case matches.
				// MediaPlayer.create returns null if the clip can't be prepared; then nothing
				// plays for this tone and no stop is scheduled.
				switch (tone) {
				case 0:
					mp = MediaPlayer.create(Main.me, R.raw.zero);
					break;
				case 1:
					mp = MediaPlayer.create(Main.me, R.raw.one);
					break;
				case 2:
					mp = MediaPlayer.create(Main.me, R.raw.two);
					break;
				case 3:
					mp = MediaPlayer.create(Main.me, R.raw.three);
					break;
				case 4:
					mp = MediaPlayer.create(Main.me, R.raw.four);
					break;
				case 5:
					mp = MediaPlayer.create(Main.me, R.raw.five);
					break;
				case 6:
					mp = MediaPlayer.create(Main.me, R.raw.six);
					break;
				case 7:
					mp = MediaPlayer.create(Main.me, R.raw.seven);
					break;
				case 8:
					mp = MediaPlayer.create(Main.me, R.raw.eight);
					break;
				case 9:
					mp = MediaPlayer.create(Main.me, R.raw.nine);
					break;
				case 10:
					mp = MediaPlayer.create(Main.me, R.raw.e);
					break;
				case 11:
					mp = MediaPlayer.create(Main.me, R.raw.f);
					break;
				case 12:
					mp = MediaPlayer.create(Main.me, R.raw.a);
					break;
				case 13:
					mp = MediaPlayer.create(Main.me, R.raw.b);
					break;
				case 14:
					mp = MediaPlayer.create(Main.me, R.raw.c);
					break;
				case 15:
					mp = MediaPlayer.create(Main.me, R.raw.d);
					break;
				}

				if (mp != null) {
					mp.setVolume(vol, vol);
					mp.start();

					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							// Reads mp when it fires, 111 ms after the start and before the next
							// run replaces it at 272 ms, so it stops this clip. Errors while
							// stopping are ignored.
							try {
								if (mp != null)
									mp.stop();
							} catch (Exception e) {
							}
						}

					}, BEEP_DURATION);
				}

				count++;
			}
		}, delay, 272L);

		// Blocks the worker until run 2 clears sending, checking every 50 ms, so send broadcasts
		// unmute only after both clips.
		while (sending) {
			try {
				synchronized (this) {
					this.wait(BEEP_INTERVAL);
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Reads a decimal base from the selected set; a missing name makes parseInt throw
	 * NumberFormatException. DragPanel adds a band step and sends the sum in hex: centre band 8
	 * gives 16 - 8 + 208 = 216, sent as "d8".
	 */
	public static int getActionBase(String name) {
		return Integer.parseInt(Action.get(CODE_SET).get(name));
	}

	/**
	 * Two code sets keyed by name and chosen by CODE_SET. Each action value is two hex characters
	 * played as two tones, except the *_BASE values, which are decimal numbers read by
	 * getActionBase. Some actions share a code, and some Old values are empty, which sendDTMF
	 * skips through its catch.
	 */
	private static final HashMap<String, HashMap<String, String>> Action = new HashMap<String, HashMap<String, String>>() {
		// Hashmap with in hashmap;
		{
			HashMap<String, String> Old = new HashMap<String, String>() {
				{
					put("POWER_ON", "00");
					put("POWER_OFF", "00");
					put("MUTE_ON", "01");
					put("MUTE_OFF", "01");
					put("CLOCK", "02");
					put("LED", "90");
					put("VOLUME_UP", "04");
					put("VOLUME_DOWN", "03");
					put("CD", "");
					put("SD", "05");
					put("USB", "06");
					put("BT", "07");
					put("AUX", "08");
					put("RADIO", "09");
					put("RADIO_ASEEKUP", "21");
					put("RADIO_ASEEKDOWN", "20");
					put("RADIO_MSEEKUP", "23");
					put("RADIO_MSEEKDOWN", "22");
					put("RADIO_FM1", "A0");
					put("RADIO_FM2", "A1");
					put("RADIO_FM3", "A2");
					put("RADIO_AM1", "A3");
					put("RADIO_AM2", "A4");
					put("RADIO_AMS", "25");
					put("RADIO_CH1", "26");
					put("RADIO_CH2", "27");
					put("RADIO_CH3", "28");
					put("RADIO_CH4", "29");
					put("RADIO_CH5", "2A");
					put("RADIO_CH6", "2B");
					put("LOUD_ON", "F0");
					put("LOUD_OFF", "F1");
					put("EQ_OFF", "F5");
					put("EQ_JAZZ", "F2");
					put("EQ_ROCK", "F3");
					put("EQ_CLASSIC", "F4");
					put("EQ_POP", "F5");
					put("PTY_ON", "30");
					put("PTY_OFF", "30");
					put("TA_ON", "31");
					put("TA_OFF", "31");
					put("AF_ON", "32");
					put("AF_OFF", "32");
					put("TA_SK", "33");
					put("TA_ALM", "33");
					put("STEREO", "34");
					put("MONO", "34");
					put("RETUNE_L", "35");
					put("RETUNE_S", "35");
					put("MSK_DP", "36");
					put("MSK_ALL", "36");
					put("EON_DX", "37");
					put("EON_LOC", "37");
					put("CT_ON", "38");
					put("CT_OFF", "38");
					put("CD_EJECT", "");
					put("PLAY", "40");
					put("PAUSE", "40");
					put("NEXT", "42");
					put("PREVIOUS", "41");
					put("FASTFORWARD", "43");
					put("REWIND", "44");
					put("REWIND2", "");
					put("SHUFFLE_ON", "47");
					put("SHUFFLE_OFF", "47");
					put("REPEAT_ON", "46");
					put("REPEAT_OFF", "46");
					put("INTRO_ON", "45");
					put("INTRO_OFF", "45");
					put("FOLDER_NEXT", "48");
					put("FOLDER_PREVIOUS", "49");
					put("NUM1", "4A");
					put("NUM2", "4B");
					put("NUM3", "4C");
					put("NUM4", "4D");
					put("NUM5", "4E");
					put("NUM6", "4F");
					put("NUM7", "50");
					put("NUM8", "51");
					put("NUM9", "52");
					put("NUM0", "53");
					put("NUM_BACK", "54");
					put("NUM_ENTER", "55");
					put("ID3_ON", "56");
					put("ID3_OFF", "56");
					put("BT_OFF", "60");
					put("BT_ON", "60");
					put("VOLUME_BASE", "128");
					put("TREBLE_BASE", "176");
					put("BASS_BASE", "192");
					put("BALANCE_LR_BASE", "208");
					put("BALANCE_FB_BASE", "224");
					put("NUM_BASE", "73");
					put("RESUME", "7F");
				}
			};

			HashMap<String, String> New = new HashMap<String, String>() {
				{
					put("POWER_ON", "81");
					put("POWER_OFF", "80");
					put("MUTE_ON", "83");
					put("MUTE_OFF", "82");
					put("CLOCK", "02");
					put("LED", "8B");
					put("VOLUME_UP", "05");
					put("VOLUME_DOWN", "04");
					put("SD", "07");
					put("USB", "08");
					put("BT", "09");
					put("AUX", "0A");
					put("RADIO", "0B");
					put("RADIO_ASEEKUP", "0D");
					put("RADIO_ASEEKDOWN", "0C");
					put("RADIO_MSEEKUP", "0F");
					put("RADIO_MSEEKDOWN", "0E");
					put("RADIO_FM1", "10");
					put("RADIO_FM2", "11");
					put("RADIO_FM3", "12");
					put("RADIO_AM1", "13");
					put("RADIO_AM2", "14");
					put("RADIO_AMS", "15");
					put("RADIO_CH1", "16");
					put("RADIO_CH2", "17");
					put("RADIO_CH3", "18");
					put("RADIO_CH4", "19");
					put("RADIO_CH5", "1A");
					put("RADIO_CH6", "1B");
					put("RADIO_STORE_CH1", "1C");
					put("RADIO_STORE_CH2", "1D");
					put("RADIO_STORE_CH3", "1E");
					put("RADIO_STORE_CH4", "1F");
					put("RADIO_STORE_CH5", "20");
					put("RADIO_STORE_CH6", "21");
					put("PTY_ON", "23");
					put("PTY_OFF", "22");
					put("TA_ON", "41");
					put("TA_OFF", "42");
					put("AF_ON", "43");
					put("AF_OFF", "44");
					put("TA_SK", "45");
					put("TA_ALM", "46");
					put("LOUD_ON", "84");
					put("LOUD_OFF", "85");
					put("EQ_OFF", "86");
					put("EQ_JAZZ", "87");
					put("EQ_USER", "87");
					put("EQ_ROCK", "88");
					put("EQ_CLASSIC", "89");
					put("EQ_POP", "8A");
					put("STEREO", "47");
					put("MONO", "48");
					put("RETUNE_L", "49");
					put("RETUNE_S", "4A");
					put("MSK_DP", "4B");
					put("MSK_ALL", "4C");
					put("EON_DX", "4D");
					put("EON_LOC", "4E");
					put("CT_ON", "4F");
					put("CT_OFF", "50");
					put("CD_EJECT", "FE");
					put("PLAY", "51");
					put("PAUSE", "52");
					put("NEXT", "53");
					put("PREVIOUS", "54");
					put("FASTFORWARD", "55");
					put("REWIND", "56");
					put("RESUME", "7F");
					put("SHUFFLE_ON", "5A");
					put("SHUFFLE_OFF", "57");
					put("REPEAT_ON", "5B");
					put("REPEAT_OFF", "58");
					put("INTRO_ON", "5C");
					put("INTRO_OFF", "59");
					put("FOLDER_NEXT", "5E");
					put("FOLDER_PREVIOUS", "5D");

					put("NUM1", "5F");
					put("NUM2", "60");
					put("NUM3", "61");
					put("NUM4", "62");
					put("NUM5", "63");
					put("NUM6", "64");
					put("NUM7", "65");
					put("NUM8", "66");
					put("NUM9", "67");
					put("NUM0", "68");
					put("NUM_BACK", "69");
					put("NUM_ENTER", "6A");
					put("ID3_ON", "6C");
					put("ID3_OFF", "6B");
					put("BT_OFF", "6E");
					put("BT_ON", "6D");
					put("WOOFER_UP", "8C");
					put("WOOFER_DOWN", "8D");
					put("TREBLE_UP", "AF");
					put("TREBLE_DOWN", "BF");
					put("BASS_UP", "CF");
					put("BASS_DOWN", "DF");
					// base values are decimal, read by getActionBase
					put("VOLUME_BASE", "144");
					put("TREBLE_BASE", "176");
					put("BASS_BASE", "192");
					put("BALANCE_LR_BASE", "208");
					put("BALANCE_FB_BASE", "224");
					put("WOOFER_BASE", "109");
					put("NUM_BASE", "94");
				}
			};
			put("Old", Old);
			put("New", New);
		};
	};

}
