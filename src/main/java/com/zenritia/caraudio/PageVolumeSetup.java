/*
 * Lets the user pick one of four equalizer presets, or none, and turn loudness on or off. The
 * preset is stored as one "EQ" string and loudness as a "loud" string of "On" or "Off" in the
 * "CarAudio" preferences. onCreate turns these into five boolean fields and button toggles.
 * onClick calls setEQ on all four preset buttons, true only for the tapped one, or calls setLoud
 * for the loudness buttons. Both send DTMF commands, update fields and buttons, and commit only
 * while Main.connected is true.
 */
package com.zenritia.caraudio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zenritia.caraudio.settantasei.R;

public class PageVolumeSetup extends Activity {
	
    /**
     * Fields map to buttons by the code, not by name: rock is soundRock, pop is soundPop, user is
     * soundJazz and classic is soundRnB.
     */
    boolean rock;
    boolean pop;
    boolean user;
    boolean classic;
    boolean loud;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onCreate(savedInstanceState);

		View view =getLayoutInflater().inflate(R.layout.volume_setup, null);

		setContentView(view);

		BitmapManager.initImages(view);

		SharedPreferences settings = getSharedPreferences("CarAudio", 0);

		// Only one string is stored, so at most one preset flag becomes true. A missing key or an
		// unknown value leaves all four false.
		String eq = settings.getString("EQ", "Off");

		if (eq.equals("Rock"))
			rock = true;

		if (eq.equals("Pop"))
			pop = true;

		if (eq.equals("User"))
			user = true;

		if (eq.equals("Classic"))
			classic = true;

		// Any value other than "On" counts as off, and the LoudOff button always shows the
		// opposite of LoudOn.
		String loudness = settings.getString("loud", "Off");
		if (loudness.equals("On"))
			loud = true;

		((ImageButtonDimmable) findViewById(R.id.soundPop)).setToggle(pop);
		((ImageButtonDimmable) findViewById(R.id.soundRock)).setToggle(rock);
		((ImageButtonDimmable) findViewById(R.id.soundJazz)).setToggle(user);
		((ImageButtonDimmable) findViewById(R.id.soundRnB)).setToggle(classic);
		((ImageButtonDimmable) findViewById(R.id.soundLoudOn)).setToggle(loud);
		((ImageButtonDimmable) findViewById(R.id.soundLoudOff)).setToggle(!loud);
		    
	}

	public void onClick(View view) {

		switch (view.getId()) {
		// The three other presets are cleared without sending anything, and the tapped one
		// toggles. Tapping the active preset sends "EQ_OFF" and leaves no preset on. Each call
		// recomputes "EQ" from all four fields, so the last call saves the final state whatever
		// the order.
		case R.id.soundPop:
			setEQ(R.id.soundRnB, false);
			setEQ(R.id.soundRock, false);
			setEQ(R.id.soundPop, true);
			setEQ(R.id.soundJazz, false);

			break;
		case R.id.soundRnB:
			setEQ(R.id.soundRnB, true);
			setEQ(R.id.soundRock, false);
			setEQ(R.id.soundPop, false);
			setEQ(R.id.soundJazz, false);
			break;
		case R.id.soundRock:
			setEQ(R.id.soundRnB, false);
			setEQ(R.id.soundRock, true);
			setEQ(R.id.soundPop, false);
			setEQ(R.id.soundJazz, false);

			break;

		case R.id.soundJazz:
			setEQ(R.id.soundRnB, false);
			setEQ(R.id.soundRock, false);
			setEQ(R.id.soundPop, false);
			setEQ(R.id.soundJazz, true);
			break;

		case R.id.soundLoudOn:
			setLoud(true);
			break;

		case R.id.soundLoudOff:
			setLoud(false);
			break;
		// A click from any other view closes the page.
		default:
			finish();
			break;
		}

	}

	/**
	 * Pressing LoudOn while already on sends "LOUD_OFF" and turns loudness off; LoudOff sends
	 * "LOUD_OFF" and turns it off.
	 */
	private void setLoud(boolean value) {
		SharedPreferences settings = getSharedPreferences("CarAudio", 0);

		SharedPreferences.Editor editor = settings.edit();

		if (value) {
			if (!loud) {
				DTMFSender.sendDTMF("LOUD_ON");
				editor.putString("loud", "On");
			} else {
				DTMFSender.sendDTMF("LOUD_OFF");
				editor.putString("loud", "Off");
				value = false;
			}

		} else {
			DTMFSender.sendDTMF("LOUD_OFF");
			editor.putString("loud", "Off");
		}

		// value was forced to false in the already-on branch, so loud and both buttons end in the
		// state that was just sent.
		loud = value;

		((ImageButtonDimmable) findViewById(R.id.soundLoudOn)).setToggle(loud);
		((ImageButtonDimmable) findViewById(R.id.soundLoudOff))
				.setToggle(!loud);

		if (Main.connected)
			editor.commit();
	}

	/**
	 * With value true the preset toggles: if it is off, its command is sent; if it is on, "EQ_OFF"
	 * is sent. With value false the flag and the button are cleared and no command is sent.
	 */
	private void setEQ(int id, boolean value) {

		SharedPreferences settings = getSharedPreferences("CarAudio", 0);

		SharedPreferences.Editor editor = settings.edit();

		switch (id) {
		case R.id.soundPop:
			if (value) {
				if (!pop)
					DTMFSender.sendDTMF("EQ_POP");
				else {
					DTMFSender.sendDTMF("EQ_OFF");
					value = false;
				}

			}
			((ImageButtonDimmable) findViewById(id)).setToggle(value);
			pop = value;
			break;
		case R.id.soundRnB:
			if (value) {
				if (!classic)
					DTMFSender.sendDTMF("EQ_CLASSIC");
				else {
					DTMFSender.sendDTMF("EQ_OFF");
					value = false;
				}
			}


			((ImageButtonDimmable) findViewById(id)).setToggle(value);
			classic = value;
			break;
		case R.id.soundRock:
			if (value) {
				if (!rock)
					DTMFSender.sendDTMF("EQ_ROCK");
				else {
					DTMFSender.sendDTMF("EQ_OFF");
					value = false;
				}
			}

			((ImageButtonDimmable) findViewById(id)).setToggle(value);
			rock = value;
			break;

		case R.id.soundJazz:
			if (value) {
				if (!user)
					DTMFSender.sendDTMF("EQ_USER");
				else {
					DTMFSender.sendDTMF("EQ_OFF");
					value = false;
				}
			}

			((ImageButtonDimmable) findViewById(id)).setToggle(value);
			user = value;
			break;
		}

		// The preset that is on is saved, or "Off" when none is. Without a connection nothing is
		// saved, so the next onCreate reloads the previous selection.
		editor.putString("EQ", pop ? "Pop" : classic ? "Classic" : rock ? "Rock" : user ? "User" : "Off");
		if (Main.connected)
			editor.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {

		// Back finishes the page with a slide animation and returns true so the default handling
		// does not also run.
		case KeyEvent.KEYCODE_BACK:
			finish();

			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.fade_out);
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

}
