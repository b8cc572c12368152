/*
 * Runs a voice-command screen: it broadcasts a mute to the music player, launches the platform
 * speech recognizer, broadcasts an unmute on return and matches each recognized phrase against the
 * regular expressions of Action. A match is spoken through text-to-speech and counted down on the
 * action button by a second timer that posts to a static handler. After COUNTDOWN seconds doAction
 * sends DTMF codes or stores a tone level where the command calls for it, then returns a button id
 * to the calling activity and finishes. When nothing matches, the delayed doAction restarts
 * recognition instead. The static fields action and voiceActionButton are shared by the main
 * thread, both timer threads and the handler.
 */
package com.zenritia.caraudio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zenritia.caraudio.settantasei.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the TTS init callback so that it can be the listener passed when talker is built; the
 * callback itself does nothing.
 */
public class VoiceCommand extends Activity implements TextToSpeech.OnInitListener {
	private static final String TAG = "VoiceCommand";

	/**
	 * Identifies the recognizer's reply in onActivityResult; any other request code only triggers
	 * the unmute broadcast there.
	 */
	private static final int REQUEST_CODE = 1234;

	/**
	 * Static so the static countdownHandler can reach it; each onCreate replaces it with the newly
	 * inflated button.
	 */
	private static Button voiceActionButton;
	/**
	 * The last matched command, shared by processWordList, the countdown task on its timer thread,
	 * countdownHandler and doAction; NONE means no match.
	 */
	private static Action action;

	/**
	 * Seconds between a match and doAction, and also the first number the countdown shows, which
	 * then steps 3, 2, 1, 0 one second apart.
	 */
	private static final int COUNTDOWN = 3;
	private TextToSpeech talker;

	/**
	 * Created up front so the cancel calls in onClick, onKeyDown and onDestroy always have a
	 * timer, even before actionTimer has run; a cancelled Timer accepts no new tasks, so
	 * actionTimer replaces it.
	 */
	private Timer timer=new Timer();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Below API level 9 the screen is locked to landscape; from that level on no orientation
		// is requested here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);

		// The activity is its own init listener; the engine starts asynchronously, so the first
		// speak call in processWordList can come before onInit.
		talker = new TextToSpeech(this, this);

		setContentView(R.layout.voice_command);
		voiceActionButton = (Button) findViewById(R.id.voiceButtonAction);

		// Reset so a new screen never starts with a command left in the static field by an earlier
		// instance.
		action = Action.NONE;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the speech engine; talker is then nulled, so nothing may use it after this
		// point.
		talker.shutdown();
		talker = null;
		// A pending action can't run on a closed screen.
		timer.cancel();

		super.onDestroy();
	}

	/**
	 * The init status is ignored; speech requests go out whether or not the engine reported
	 * success.
	 */
	public void onInit(int status) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//Back key stops speech and the pending action, then closes this screen
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			talker.stop();
			timer.cancel();
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
			// Returning true marks the back key as handled, so the default back handling does not
			// also run.
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dispatches a tap on the action button or the voice button by view id; any other view only
	 * reaches the stop and cancel below.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voiceButtonAction:
			doAction();
			break;
		case R.id.voiceButtonVoice:
			startVoiceRecognitionActivity();
			break;
		}
		// Runs after either branch: stopping speech and cancelling the delayed doAction keeps the
		// timer from running the command again after a tap has already run it or started a new
		// recognition.
		talker.stop();
		timer.cancel();
	}

	private void startVoiceRecognitionActivity() {
		//Mute media player while voice recognitioning
		Intent intent = new Intent("com.zenritia.caraudio.MusicPlayer");
		//Pass name/value pair to MusicPlayer intent to perform mute
		intent.putExtra("Action", "Mute");
		// The broadcast goes out before the recognizer starts; onActivityResult sends the matching
		// Unmute whatever the result.
		sendBroadcast(intent);

		Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// Free-form model, so the recognizer returns plain phrases that the Action patterns are
		// matched against.
		voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getText(R.string.voice_recog_prompt));
		try {
			// The reply arrives in onActivityResult under REQUEST_CODE.
			startActivityForResult(voiceIntent, REQUEST_CODE);
		} catch (Exception e) {
			// Reached when starting the recognizer throws, for example when no activity handles
			// the intent; the toast is shown and this screen closes.
			Toast.makeText(this, "Your Device does not support voice command!",
					Toast.LENGTH_SHORT).show();
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//Unmute media player after voice recognitioning
		Intent mIntent = new Intent("com.zenritia.caraudio.MusicPlayer");
		//Pass name/value pair to MusicPlayer intent to perform unmute
		mIntent.putExtra("Action", "Unmute");
		// Sent for every result, including a cancelled recognition and other request codes, so the
		// player is unmuted even when nothing was recognized.
		sendBroadcast(mIntent);

		if (requestCode == REQUEST_CODE) {
			// On cancel or error nothing is matched and no timer starts, so the screen waits for a
			// tap or the back key.
			if (resultCode == RESULT_OK) {
				// Match the strings the recognizer thought it heard
				// against the known actions
				ArrayList<String> matches = data
				.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				// EXTRA_RESULTS holds the recognizer's candidate phrases; processWordList leaves
				// the chosen command in the static action.
				processWordList(matches);

				// For a match this text lasts only until the first countdown message is handled on
				// this thread, which replaces it with the name plus " in 3"; for NONE it stays.
				voiceActionButton.setText(action.name);
				// Started even for NONE, so an unrecognized phrase makes doAction restart
				// recognition after COUNTDOWN seconds.
				actionTimer();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Every candidate is tested against every pattern with String.matches, which needs the whole
	 * phrase to match, and each hit overwrites the previous choice. So the last matching candidate
	 * wins, and within it the constant declared last: "treble 7" fits both TREBLE_14 and TREBLE_15
	 * and ends as TREBLE_15. wordList must not be null.
	 */
	void processWordList(ArrayList<String> wordList) {
		// Reset first so a list with no match ends as NONE instead of keeping the previous
		// command.
		action = Action.NONE;
		for ( String word : wordList) {
			Log.d(TAG, "String is "+word);
			for (Action a : Action.values()) {
				// An empty candidate matches only NONE's empty pattern, which sets the choice back
				// to NONE until a later candidate matches.
				if (word.matches(a.action)) {
					action = a;
				}
			}
		}
		// The countdown runs on its own Timer, separate from the timer field, so the cancels in
		// onClick, onKeyDown and onDestroy do not stop it; it stops itself.
		if (!action.equals(Action.NONE)) {
			final Timer countdown = new Timer();
			// First run at once, then every 1000 ms, posting 3, 2, 1 and 0: on the run where t is
			// 0 it cancels its timer but still posts 0, since cancel does not stop the run in
			// progress.
			countdown.schedule(new TimerTask() {
				int t=COUNTDOWN;
				@Override
				public void run() {
					// A reset of action to NONE, as by a later processWordList with no match, also
					// ends this countdown on its next run, after that run's message is posted.
					if (t == 0 || action.equals(Action.NONE))
						countdown.cancel();
					Bundle time = new Bundle();
					time.putInt("time", t--);

					// The value travels in a Message because the button may only be changed on the
					// handler's looper thread, not on this timer thread.
					Message msg = new Message();
					msg.setData(time);
					countdownHandler.sendMessage(msg);
				}
			}, 0, 1000);
		}
		// Speaks the label of the result, including NONE's label; QUEUE_FLUSH drops anything still
		// being spoken.
		talker.speak(action.name, TextToSpeech.QUEUE_FLUSH, null);
	}

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that initializes the class; it builds text such as "Mute in 2" from the static action and
	 * the received count.
	 */
	static Handler countdownHandler = new Handler() {
		public void handleMessage(Message myMessage) {
			Bundle received = myMessage.getData();
			voiceActionButton.setText(action.name + " in " + received.getInt("time"));
		}
	};

	/**
	 * Runs the current action. It is called from the timer thread via actionTimer or from the
	 * action button. DTMF and set* cases leave actionID at 0, as do CD and UNMUTE while not muted.
	 * Page-dependent cases also leave it at 0 when Main.page matches none of their branches. The
	 * caller still receives RESULT_OK with "Action" = 0 in those cases.
	 */
	void doAction() {
		int actionID = 0;
		switch (action) {
		case POWER_ON:
			DTMFSender.sendDTMF("POWER_ON");
			break;
		case POWER_OFF:
			DTMFSender.sendDTMF("POWER_OFF");
			break;
		case VOLUME_UP:
			DTMFSender.sendDTMF("VOLUME_UP");
            DTMFSender.sendDTMF("VOLUME_UP");
			break;
		case VOLUME_DOWN:
			DTMFSender.sendDTMF("VOLUME_DOWN");
            DTMFSender.sendDTMF("VOLUME_DOWN");
			break;
		case TREBLE_UP:
			DTMFSender.sendDTMF("TREBLE_UP");
            DTMFSender.sendDTMF("TREBLE_UP");
			break;
		case TREBLE_DOWN:
			DTMFSender.sendDTMF("TREBLE_DOWN");
            DTMFSender.sendDTMF("TREBLE_DOWN");
			break;
		case BASS_UP:
			DTMFSender.sendDTMF("BASS_UP");
            DTMFSender.sendDTMF("BASS_UP");
			break;
		case BASS_DOWN:
			DTMFSender.sendDTMF("BASS_DOWN");
            DTMFSender.sendDTMF("BASS_DOWN");
			break;

		//Home Status
		case MUTE:
			actionID = R.id.volumeButtonMute;
			break;
		case UNMUTE:
			// The mute button toggles, so it is pressed only while muted.
			if (Main.me.mute)
				actionID = R.id.volumeButtonMute;
			break;
		case STATUS:
			actionID = R.id.homeButtonHome;
			break;
		case RADIO:
			actionID = R.id.homeButtonRadio;
			break;
		case PHONE:
			actionID = R.id.homeButtonPhone;
			break;
		case SD:
			actionID = R.id.homeButtonSD;
			break;
		case USB:
			actionID = R.id.homeButtonUSB;
			break;
		case MEDIA:
			actionID = R.id.homeButtonAV;
			break;
		case AUX:
			actionID = R.id.homeButtonAux;
			break;

		//SD USB AUX Media
		case PLAY:
			// The page held in Main.page picks among three button sets; any other page matches no
			// branch here.
			switch (Main.page) {
			case SD:
				actionID = R.id.sdPlay;
				break;
			case USB:
				actionID = R.id.usbPlay;
				break;
			case AV:
				actionID = R.id.phoneavPlay;
				break;
			}
			break;
		case PAUSE:
			switch (Main.page) {
			case SD:
				actionID = R.id.sdPause;
				break;
			case USB:
				actionID = R.id.usbPause;
				break;
			// On the AV page PAUSE returns the same id as PLAY.
			case AV:
				actionID = R.id.phoneavPlay;
				break;
			}
			break;
		case NEXT:
			switch (Main.page) {
			case SD:
				actionID = R.id.sdNext;
				break;
			case USB:
				actionID = R.id.usbNext;
				break;
			case AV:
				actionID = R.id.phoneavNext;
				break;
			}
			break;
		case PREVIOUS:
			switch (Main.page) {
			case SD:
				actionID = R.id.sdPrevious;
				break;
			case USB:
				actionID = R.id.usbPrevious;
				break;
			case AV:
				actionID = R.id.phoneavPrevious;
				break;
			}
			break;

		//Various Settings
		case SETUP:
			switch (Main.page) {
			case RADIO:
				actionID = R.id.radioButtonSetup;
				break;
			case SD:
				actionID = R.id.sdButtonSetup;
				break;
			case USB:
				actionID = R.id.usbButtonSetup;
				break;
			// Unlike the other page switches this one has a default, so every page not listed gets
			// the settings button.
			default:
				actionID = R.id.statusButtonSettings;
				break;
			}
			break;
		case RANDOM_ON:
			switch (Main.page) {
			case SD:
				// SD and USB share one set of setup ids, so both pages return the same button
				// here, as they do for the repeat commands below.
				actionID = R.id.setupShuffleOn;
				break;
			case USB:
				actionID = R.id.setupShuffleOn;
				break;
			case AV:
				actionID = R.id.phoneavShuffleOn;
				break;
			}
			break;
		case RANDOM_OFF:
			switch (Main.page) {
			case SD:
				actionID = R.id.setupShuffleOff;
				break;
			case USB:
				actionID = R.id.setupShuffleOff;
				break;
			case AV:
				actionID = R.id.phoneavShuffleOff;
				break;
			}
			break;
		case REPEAT_ON:
			switch (Main.page) {
			case SD:
				actionID = R.id.setupRepeatOn;
				break;
			case USB:
				actionID = R.id.setupRepeatOn;
				break;
			case AV:
				actionID = R.id.phoneavRepeatOn;
				break;
			}
			break;
		case REPEAT_OFF:
			switch (Main.page) {
			case SD:
				actionID = R.id.setupRepeatOff;
				break;
			case USB:
				actionID = R.id.setupRepeatOff;
				break;
			case AV:
				actionID = R.id.phoneavRepeatOff;
				break;
			}
			break;
		case INTRO_ON:
			actionID = R.id.setupIntroOn;
			break;
		case INTRO_OFF:
			actionID = R.id.setupIntroOff;
			break;

		//Radio (AND Aux)
		case STATION:
			actionID = R.id.radioButtonStation;
			break;
		case AMS:
			actionID = R.id.radioAMS;
			break;
		case SEEK_UP:
			actionID = R.id.radioAplus;
			break;
		case SEEK_DOWN:
			actionID = R.id.radioAminus;
			break;
		case TUNE_UP:
			actionID = R.id.radioMplus;
			break;
		case TUNE_DOWN:
			actionID = R.id.radioMminus;
			break;
		case FM1:
			actionID = R.id.radioFM1;
			break;
		case FM2:
			actionID = R.id.radioFM2;
			break;
		case FM3:
			actionID = R.id.radioFM3;
			break;
		case AM1:
			actionID = R.id.radioAM1;
			break;
		case AM2:
			actionID = R.id.radioAM2;
			break;
		case PRESET_1:
			actionID = R.id.radioStationM1;
			break;
		case PRESET_2:
			actionID = R.id.radioStationM2;
			break;
		case PRESET_3:
			actionID = R.id.radioStationM3;
			break;
		case PRESET_4:
			actionID = R.id.radioStationM4;
			break;
		case PRESET_5:
			actionID = R.id.radioStationM5;
			break;
		case PRESET_6:
			actionID = R.id.radioStationM6;
			break;

		//Volume Setting
		case VOLUME:
			actionID = R.id.statusButtonVolume;
			break;
		// Returns the same id as the default branch of SETUP.
		case VOLUME_SETUP:
			actionID = R.id.statusButtonSettings;
			break;
		case LIGHT:
			actionID = R.id.volumeButtonLight;
			break;
		case CLOCK:
			actionID = R.id.volumeButtonClock;
			break;
		case SOUND_EQ:
			actionID = R.id.volumeButtonSound;
			break;
		case LOUD_ON:
			actionID = R.id.soundLoudOn;
			break;
		case LOUD_OFF:
			actionID = R.id.soundLoudOff;
			break;
		case EQ_OFF:
			actionID = R.id.soundEqOff;
			break;
		case EQ_USER:
			actionID = R.id.soundJazz;
			break;
		case EQ_ROCK:
			actionID = R.id.soundRock;
			break;
		case EQ_CLASSIC:
			actionID = R.id.soundRnB;
			break;
		case EQ_POP:
			actionID = R.id.soundPop;
			break;

		//Directly Volume Adjusting
		case VOLUME_0:
			setVolume(0);
			break;
		case VOLUME_1:
			setVolume(1);
			break;
		case VOLUME_2:
			setVolume(2);
			break;
		case VOLUME_3:
			setVolume(3);
			break;
		case VOLUME_4:
			setVolume(4);
			break;
		case VOLUME_5:
			setVolume(5);
			break;
		case VOLUME_6:
			setVolume(6);
			break;
		case VOLUME_7:
			setVolume(7);
			break;
		case VOLUME_8:
			setVolume(8);
			break;
		case VOLUME_9:
			setVolume(9);
			break;
		case VOLUME_10:
			setVolume(10);
			break;
		case VOLUME_11:
			setVolume(11);
			break;
		case VOLUME_12:
			setVolume(12);
			break;
		case VOLUME_13:
			setVolume(13);
			break;
		case VOLUME_14:
			setVolume(14);
			break;
		case VOLUME_15:
			setVolume(15);
			break;
		case VOLUME_16:
			setVolume(16);
			break;
		case VOLUME_17:
			setVolume(17);
			break;
		case VOLUME_18:
			setVolume(18);
			break;
		case VOLUME_19:
			setVolume(19);
			break;
		case VOLUME_20:
			setVolume(20);
			break;
		case VOLUME_21:
			setVolume(21);
			break;
		case VOLUME_22:
			setVolume(22);
			break;
		case VOLUME_23:
			setVolume(23);
			break;
		case VOLUME_24:
			setVolume(24);
			break;
		case VOLUME_25:
			setVolume(25);
			break;
		case VOLUME_26:
			setVolume(26);
			break;
		case VOLUME_27:
			setVolume(27);
			break;
		case VOLUME_28:
			setVolume(28);
			break;
		case VOLUME_29:
			setVolume(29);
			break;

		//Directly Treble Adjusting
		case TREBLE_0:
			setTreble(0);
			break;
		case TREBLE_1:
			setTreble(1);
			break;
		case TREBLE_2:
			setTreble(2);
			break;
		case TREBLE_3:
			setTreble(3);
			break;
		case TREBLE_4:
			setTreble(4);
			break;
		case TREBLE_5:
			setTreble(5);
			break;
		case TREBLE_6:
			setTreble(6);
			break;
		case TREBLE_7:
			setTreble(7);
			break;
		case TREBLE_8:
			setTreble(8);
			break;
		case TREBLE_9:
			setTreble(9);
			break;
		case TREBLE_10:
			setTreble(10);
			break;
		case TREBLE_11:
			setTreble(11);
			break;
		case TREBLE_12:
			setTreble(12);
			break;
		case TREBLE_13:
			setTreble(13);
			break;
		case TREBLE_14:
			setTreble(14);
			break;
		case TREBLE_15:
			setTreble(15);
			break;

		//Directly Bass Adjusting
		case BASS_0:
			setBass(0);
			break;
		case BASS_1:
			setBass(1);
			break;
		case BASS_2:
			setBass(2);
			break;
		case BASS_3:
			setBass(3);
			break;
		case BASS_4:
			setBass(4);
			break;
		case BASS_5:
			setBass(5);
			break;
		case BASS_6:
			setBass(6);
			break;
		case BASS_7:
			setBass(7);
			break;
		case BASS_8:
			setBass(8);
			break;
		case BASS_9:
			setBass(9);
			break;
		case BASS_10:
			setBass(10);
			break;
		case BASS_11:
			setBass(11);
			break;
		case BASS_12:
			setBass(12);
			break;
		case BASS_13:
			setBass(13);
			break;
		case BASS_14:
			setBass(14);
			break;
		case BASS_15:
			setBass(15);
			break;

		// Returns before setResult, so the screen stays open for a new recognition; after a
		// no-match this is how the delayed timer prompts again.
		case NONE:
			startVoiceRecognitionActivity();
			return;
		}

		if (action != Action.NONE) {
			// setResult comes before finish so the caller's onActivityResult receives the Action
			// extra.
			Intent resultIntent = new Intent();  
			Bundle idPackage = new Bundle();
			idPackage.putInt("Action",actionID);
			resultIntent.putExtras(idPackage);
			setResult(RESULT_OK, resultIntent);
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * Sends VOLUME_BASE plus the level as one hexadecimal code in capitals, so a sum of 26 goes
	 * out as "1A", then stores the level under "volume".
	 */
	void setVolume(int v) {
		DTMFSender.sendDTMFByCode(Integer.toHexString(DTMFSender.getActionBase("VOLUME_BASE") + v).toUpperCase());

		// Mode 0 is private. The edit is committed only while Main.connected is true; otherwise
		// the editor is dropped and the stored level stays as it was.
		SharedPreferences settings = getSharedPreferences("CarAudio", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("volume", v);
		if (Main.connected) editor.commit();
	}

	/**
	 * Same steps as setVolume with TREBLE_BASE and key "treble", but the code keeps the lowercase
	 * digits of toHexString, so a sum of 26 goes out as "1a".
	 */
	void setTreble(int v) {
		DTMFSender.sendDTMFByCode(Integer.toHexString(DTMFSender.getActionBase("TREBLE_BASE") + v));

		SharedPreferences settings = getSharedPreferences("CarAudio", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("treble", v);
		if (Main.connected) editor.commit();
	}

	/**
	 * Same steps with BASS_BASE and key "bass", also in lowercase hex.
	 */
	void setBass(int v) {
		DTMFSender.sendDTMFByCode(Integer.toHexString(DTMFSender.getActionBase("BASS_BASE") + v));

		SharedPreferences settings = getSharedPreferences("CarAudio", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("bass", v);
		if (Main.connected) editor.commit();
	}

	/**
	 * Schedules one doAction after COUNTDOWN*1000 = 3000 ms on a fresh Timer, since a cancelled
	 * Timer rejects new tasks; doAction then runs on that timer's thread, not the main thread.
	 */
	void actionTimer() {
		//Timer Scheduler start
		timer = new Timer();
		timer.schedule(
				new TimerTask() {
					//Timer task: doAction after specific schedule 
					@Override
					public void run() {
						doAction();
					}
				}, 
				COUNTDOWN*1000);
	}

	/**
	 * Each constant pairs the label shown and spoken (name) with a regular expression (action)
	 * that must match a whole candidate phrase; declaration order settles ties, because
	 * processWordList keeps the last constant that matches.
	 */
	enum Action {
		//Home Status
		POWER_ON("Power On",".*\\b[Pp]ower [Oo]n\\b.*"),
		POWER_OFF("Power Off",".*\\b[Pp]ower [Oo]ff\\b.*"),
		VOLUME_UP("Volume Up",".*\\b[Vv]olume [Uu]p\\b.*"),
		VOLUME_DOWN("Volume Down",".*\\b[Vv]olume [Dd]own\\b.*"),
		/**
		 * "travel" is accepted as well as "treble" here and in every treble pattern.
		 */
		TREBLE_UP("Treble Up",".*\\b[Tt]r(eble|avel) [Uu]p\\b.*"),
		TREBLE_DOWN("Treble Down",".*\\b[Tt]r(eble|avel) [Dd]own\\b.*"),
		BASS_UP("Bass Up",".*\\b[Bb]ass [Uu]p\\b.*"),
		BASS_DOWN("Bass Down",".*\\b[Bb]ass [Dd]own\\b.*"),
		MUTE("Mute","\\b[Mm]ute\\b"),
		UNMUTE("Unmute","\\b[Uu]nmute\\b"),
		STATUS("Status","\\b[Ss]tatus\\b(.*\\b[Pp]age\\b)?"),
		/**
		 * Optional "play" before and "mode" after, so "disc", "play disc" and "play disc mode" all
		 * match.
		 */
		CD("Play Disc","(\\b[Pp]lay\\b.*)?\\b[Dd]isc\\b(.*\\b[Mm]ode\\b)?"),
		RADIO("Play Radio","(\\b[Pp]lay\\b.*)?\\b[Rr]adio\\b(.*\\b[Mm]ode\\b)?"),
		PHONE("Use Phone","\\b[Pp]hone\\b(.*\\b[Mm]ode\\b)?"),
		SD("Play SD","(\\b[Pp]lay\\b.*)?\\bSD\\b(.*\\b[Cc]ard\\b)?(.*\\b[Mm]ode\\b)?"),
		USB("Play USB","(\\b[Pp]lay\\b.*)?\\bUSB\\b(.*\\b[Mm]ode\\b)?"),
		/**
		 * Matches "audio", or "media" or "music" with an optional "phone" before it; "play music"
		 * lands here and not on PLAY, whose pattern allows only the single word.
		 */
		MEDIA("Play Phone Audio","(\\b[Pp]lay\\b.*)?(((\\b[Pp]hone\\b)?(.*\\b[Mm](edia|usic)\\b))|\\b[Aa]udio\\b)(.*\\b[Mm]ode\\b)?"),
		AUX("Play Aux","(\\b[Pp]lay\\b.*)?\\b([Oo]x|[Aa][Uu][Xx]|[Ll]ine)\\b( \\b[Ii]n\\b)?(.*\\b[Mm]ode\\b)?"),

		//SD USB AUX Media
		PLAY("Play","\\b[Pp]lay\\b"),
		PAUSE("Pause","\\b[Pp]ause\\b"),
		NEXT("Next Track","(\\b[Nn]ext\\b)(.*\\b[Tt]rack\\b)?"),
		PREVIOUS("Previous Track","(\\b[Pp]revious|[Ll]ast\\b)(.*\\b[Tt]rack\\b)?"),

		//Various Settings
		SETUP("Setup","\\b[Ss]et(ting(s)?|( )?[Uu]p)\\b"),
		RANDOM_ON("Random On","\\b([Rr]andom|[Ss]huffle) [Oo]n\\b"),
		RANDOM_OFF("Random Off","\\b([Rr]andom|[Ss]huffle) [Oo]ff\\b"),
		REPEAT_ON("Repeat On","\\b[Rr]epeat [Oo]n\\b"),
		REPEAT_OFF("Repeat Off","\\b[Rr]epeat [Oo]ff\\b"),
		INTRO_ON("Intro On","\\b[Ii]ntro [Oo]n\\b"),
		INTRO_OFF("Intro Off","\\b[Ii]ntro [Oo]ff\\b"),

		//Radio (AND Aux)
		STATION("Radio Station","(\\b[Rr]adio\\b.*)?\\b[Ss]tation\\b"),
		/**
		 * "hey MS" is accepted as a second form.
		 */
		AMS("AMS","\\b(AMS|hey MS)\\b"),
		SEEK_UP("Radio Seek Up","(\\b[Rr]adio\\b.*)?\\b[Ss]eek [Uu]p\\b"),
		SEEK_DOWN("Radio Seek Down","(\\b[Rr]adio\\b.*)?\\b[Ss]eek [dD]own\\b"),
		TUNE_UP("Radio Tune Up","(\\b[Rr]adio\\b.*)?\\b[Tt]une [Uu]p\\b"),
		TUNE_DOWN("Radio Tune Down","(\\b[Rr]adio\\b.*)?\\b[Tt]une [dD]own\\b"),
		FM1("Radio FM1","(\\b[Rr]adio\\b.*)?\\bFM 1\\b"),
		FM2("Radio FM2","(\\b[Rr]adio\\b.*)?\\bFM 2\\b"),
		FM3("Radio FM3","(\\b[Rr]adio\\b.*)?\\bFM 3\\b"),
		AM1("Radio AM1","(\\b[Rr]adio\\b.*)?\\bAM 1\\b"),
		AM2("Radio AM2","(\\b[Rr]adio\\b.*)?\\bAM 2\\b"),
		PRESET_1("Radio Preset 1","(\\b[Rr]adio\\b.*)?\\b[Pp]reset 1\\b"),
		PRESET_2("Radio Preset 2","(\\b[Rr]adio\\b.*)?\\b[pP]reset 2\\b"),
		PRESET_3("Radio Preset 3","(\\b[Rr]adio\\b.*)?\\b[pP]reset 3\\b"),
		PRESET_4("Radio Preset 4","(\\b[Rr]adio\\b.*)?\\b[Pp]reset 4\\b"),
		PRESET_5("Radio Preset 5","(\\b[Rr]adio\\b.*)?\\b[pP]reset 5\\b"),
		PRESET_6("Radio Preset 6","(\\b[Rr]adio\\b.*)?\\b[Pp]reset 6\\b"),

		//Volume Setting
		VOLUME("Volume", "\\b[Vv]olume\\b"),
		/**
		 * Because the whole phrase must match, "volume setup" reaches this constant and neither
		 * SETUP nor VOLUME.
		 */
		VOLUME_SETUP("Volume Setup","\\b[Vv]olume [Ss]et(ting(s)?|( )?[Uu]p)\\b"),
		LIGHT("Light","\\b[Ll]ight\\b"),
		CLOCK("Clock","\\b[Cc]lock\\b"),
		SOUND_EQ("Sound Effect","\\b[Ss]ound\\b.*\\b[Ee]ffect\\b"),
		LOUD_ON("Loud On","\\b[Ll]oud [Oo]n\\b"),
		LOUD_OFF("Loud Off","\\b[Ll]oud [Oo]ff\\b"),
		EQ_OFF("EQ Off","\\bEQ [Oo]ff\\b"),
		EQ_USER("EQ User","\\bEQ [Uu]ser\\b"),
		EQ_ROCK("EQ Rock","\\bEQ [Rr]ock\\b"),
		EQ_CLASSIC("EQ Classic","\\bEQ [cC]lassic\\b"),
		EQ_POP("EQ Pop","\\bEQ [pP]op\\b"),

		//Directly Volume Adjusting
		VOLUME_0("Volume 0","\\b[Vv]olume 0\\b"),
		VOLUME_1("Volume 1","\\b[Vv]olume 1\\b"),
		VOLUME_2("Volume 2","\\b[Vv]olume 2\\b"),
		VOLUME_3("Volume 3","\\b[Vv]olume 3\\b"),
		VOLUME_4("Volume 4","\\b[Vv]olume 4\\b"),
		VOLUME_5("Volume 5","\\b[Vv]olume 5\\b"),
		VOLUME_6("Volume 6","\\b[Vv]olume 6\\b"),
		VOLUME_7("Volume 7","\\b[Vv]olume 7\\b"),
		VOLUME_8("Volume 8","\\b[Vv]olume 8\\b"),
		VOLUME_9("Volume 9","\\b[Vv]olume 9\\b"),
		VOLUME_10("Volume 10","\\b[Vv]olume 10\\b"),
		VOLUME_11("Volume 11","\\b[Vv]olume 11\\b"),
		VOLUME_12("Volume 12","\\b[Vv]olume 12\\b"),
		VOLUME_13("Volume 13","\\b[Vv]olume 13\\b"),
		VOLUME_14("Volume 14","\\b[Vv]olume 14\\b"),
		VOLUME_15("Volume 15","\\b[Vv]olume 15\\b"),
		VOLUME_16("Volume 16","\\b[Vv]olume 16\\b"),
		VOLUME_17("Volume 17","\\b[Vv]olume 17\\b"),
		VOLUME_18("Volume 18","\\b[Vv]olume 18\\b"),
		VOLUME_19("Volume 19","\\b[Vv]olume 19\\b"),
		VOLUME_20("Volume 20","\\b[Vv]olume 20\\b"),
		VOLUME_21("Volume 21","\\b[Vv]olume 21\\b"),
		VOLUME_22("Volume 22","\\b[Vv]olume 22\\b"),
		VOLUME_23("Volume 23","\\b[Vv]olume 23\\b"),
		VOLUME_24("Volume 24","\\b[Vv]olume 24\\b"),
		VOLUME_25("Volume 25","\\b[Vv]olume 25\\b"),
		VOLUME_26("Volume 26","\\b[Vv]olume 26\\b"),
		VOLUME_27("Volume 27","\\b[Vv]olume 27\\b"),
		VOLUME_28("Volume 28","\\b[Vv]olume 28\\b"),
		VOLUME_29("Volume 29","\\b[Vv]olume 29\\b"),

		//Directly TREBLE Adjusting
		TREBLE_0("Treble -7","\\b[Tt]r(eble|avel) ([Mm]inus|[Nn]egative) 7\\b"),
		TREBLE_1("Treble -6","\\b[Tt]r(eble|avel) ([Mm]inus|[Nn]egative) 6\\b"),
		TREBLE_2("Treble -5","\\b[Tt]r(eble|avel) ([Mm]inus|[Nn]egative) 5\\b"),
		TREBLE_3("Treble -4","\\b[Tt]r(eble|avel) ([Mm]inus|[Nn]egative) 4\\b"),
		TREBLE_4("Treble -3","\\b[Tt]r(eble|avel) ([Mm]inus|[Nn]egative) 3\\b"),
		TREBLE_5("Treble -2","\\b[Tt]r(eble|avel) ([Mm]inus|[Nn]egative) 2\\b"),
		TREBLE_6("Treble -1","\\b[Tt]r(eble|avel) ([Mm]inus|[Nn]egative) 1\\b"),
		TREBLE_7("Treble 0","\\b[Tt]r(eble|avel) 0\\b"),
		TREBLE_8("Treble 1","\\b[Tt]r(eble|avel) 1\\b"),
		TREBLE_9("Treble 2","\\b[Tt]r(eble|avel) 2\\b"),
		TREBLE_10("Treble 3","\\b[Tt]r(eble|avel) 3\\b"),
		TREBLE_11("Treble 4","\\b[Tt]r(eble|avel) 4\\b"),
		TREBLE_12("Treble 5","\\b[Tt]r(eble|avel) 5\\b"),
		TREBLE_13("Treble 6","\\b[Tt]r(eble|avel) 6\\b"),
		TREBLE_14("Treble 7","\\b[Tt]r(eble|avel) 7\\b"),
		TREBLE_15("Treble 7","\\b[Tt]r(eble|avel) 7\\b"),

		//Directly BASS Adjusting
		BASS_0("Bass -7","\\b[Bb]ass ([Mm]inus|[Nn]egative) 7\\b"),
		BASS_1("Bass -6","\\b[Bb]ass ([Mm]inus|[Nn]egative) 6\\b"),
		BASS_2("Bass -5","\\b[Bb]ass ([Mm]inus|[Nn]egative) 5\\b"),
		BASS_3("Bass -4","\\b[Bb]ass ([Mm]inus|[Nn]egative) 4\\b"),
		BASS_4("Bass -3","\\b[Bb]ass ([Mm]inus|[Nn]egative) 3\\b"),
		BASS_5("Bass -2","\\b[Bb]ass ([Mm]inus|[Nn]egative) 2\\b"),
		BASS_6("Bass -1","\\b[Bb]ass ([Mm]inus|[Nn]egative) 1\\b"),
		BASS_7("Bass 0","\\b[Bb]ass 0\\b"),
		BASS_8("Bass 1","\\b[Bb]ass 1\\b"),
		BASS_9("Bass 2","\\b[Bb]ass 2\\b"),
		BASS_10("Bass 3","\\b[Bb]ass 3\\b"),
		BASS_11("Bass 4","\\b[Bb]ass 4\\b"),
		BASS_12("Bass 5","\\b[Bb]ass 5\\b"),
		BASS_13("Bass 6","\\b[Bb]ass 6\\b"),
		BASS_14("Bass 7","\\b[Bb]ass 7\\b"),
		BASS_15("Bass 7","\\b[Bb]ass 7\\b"),

		//No match
		NONE(R.string.voice_recog_cannot_read,"");

		/**
		 * Label for the action button, the countdown text and speech.
		 */
		String name;
		/**
		 * Regular expression tested with String.matches against each candidate phrase.
		 */
		String action;

		Action(String _name, String _action) {
			name = _name;
			action = _action;
		}

		Action(int idName, String _action) {
			name=(String) Main.res.getText(idName);
			action = _action;
		}
	};

}
