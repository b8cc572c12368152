/*
 * Controls three mutually exclusive playback modes, shuffle, repeat and intro, each held in a
 * field and in a preference key of the same name. onCreate loads the keys and sets each button's
 * toggle state. A tap calls setButton with false for the two other modes and with true for the
 * tapped one. setButton sends the DTMF command, updates the field, the button and the preference,
 * and commits only while Main.connected is true. After any tap at most one mode is on.
 */
package com.zenritia.caraudio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.zenritia.caraudio.settantasei.R;

public class PageSDUSBSetup extends Activity {
	boolean shuffle;
	boolean repeat;
	boolean intro;
	/**
	 * Root view inflated in onCreate and passed to BitmapManager.initImages.
	 */
	View currentView;

	static final String TAG = "PageSDUSBSetup";
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
    	
        super.onCreate(savedInstanceState);
        
        LayoutInflater inflater = getLayoutInflater();
        
        currentView = inflater.inflate(R.layout.sd_setup, null);
        
        setContentView(currentView);

		BitmapManager.initImages(currentView);

		SharedPreferences settings = getSharedPreferences("CarAudio", 0);
		
		// Missing keys default to false, so on a first run every mode starts off.
		shuffle = settings.getBoolean("shuffle", false);
		repeat = settings.getBoolean("repeat", false);
		intro = settings.getBoolean("intro", false);
		
		ImageButtonDimmable btn;
		
		btn = (ImageButtonDimmable) findViewById(R.id.setupShuffle);
		btn.setToggle(shuffle);
		btn = (ImageButtonDimmable) findViewById(R.id.setupRepeat);
		btn.setToggle(repeat);
		btn = (ImageButtonDimmable) findViewById(R.id.setupIntro);
		btn.setToggle(intro);

		
		Log.d(TAG, "Main.connected: " + Main.connected );
		Log.d(TAG, "shuffle: " + shuffle );
		Log.d(TAG, "repeat: " + repeat );
		Log.d(TAG, "intro: " + intro );
    }
	
    public void onClick(View view){

        switch(view.getId()){
        // The other two modes are cleared before the tapped one is handled, which keeps the modes
        // exclusive. For example, with repeat on, tapping shuffle clears repeat and sends
        // "SHUFFLE_ON".
        case R.id.setupRepeat:
        	setButton(R.id.setupIntro, false);
        	setButton(R.id.setupShuffle, false);
        	setButton(R.id.setupRepeat, true);
        	break;
        case R.id.setupShuffle:
        	setButton(R.id.setupIntro, false);
        	setButton(R.id.setupRepeat, false);
        	setButton(R.id.setupShuffle, true);
        	break;
        case R.id.setupIntro:
        
        	setButton(R.id.setupRepeat, false);
        	setButton(R.id.setupShuffle, false);
        	setButton(R.id.setupIntro, true);
        	break;
        }

		Log.d(TAG, "shuffle: " + shuffle );
		Log.d(TAG, "repeat: " + repeat );
		Log.d(TAG, "intro: " + intro );
    }
    
    /**
     * With value true the mode toggles: if it is off, the _ON command is sent and it turns on; if
     * it is on, the _OFF command is sent and it turns off. With value false the flag is cleared
     * and no command is sent, so clearing a mode from another button sends no _OFF.
     */
    private void setButton(int which, boolean value){
    	// Each call gets its own editor and commits on its own, so a tap while connected commits
    	// three times, once per mode.
    	SharedPreferences settings = getSharedPreferences("CarAudio", 0);

    	SharedPreferences.Editor editor = settings.edit();
        
        switch(which){
        case R.id.setupRepeat:
        	if(value){
        		if(!repeat)
        			DTMFSender.sendDTMF("REPEAT_ON");
        		else {
        			DTMFSender.sendDTMF("REPEAT_OFF");
        			value = false;
        		}
        			
        	}
        	// The field, the preference and the button are updated even when nothing was sent,
        	// which is how the false path turns a button off.
        	repeat = value;
		    editor.putBoolean("repeat", repeat);

    		((ImageButtonDimmable) findViewById(which)).setToggle(repeat);
        	break;
        case R.id.setupShuffle:
        	if(value){
        		if(!shuffle)
        			DTMFSender.sendDTMF("SHUFFLE_ON");
        		else {
        			DTMFSender.sendDTMF("SHUFFLE_OFF");
        			value = false;
        		}
        			
        	}
        	shuffle = value;
		    editor.putBoolean("shuffle", shuffle);

    		((ImageButtonDimmable) findViewById(which)).setToggle(shuffle);
        	break;
        case R.id.setupIntro:
        	if(value){
        		if(!intro)
        			DTMFSender.sendDTMF("INTRO_ON");
        		else {
        			DTMFSender.sendDTMF("INTRO_OFF");
        			value = false;
        		}
        			
        	}
        	intro = value;
		    editor.putBoolean("intro", intro);

    		((ImageButtonDimmable) findViewById(which)).setToggle(intro);
        	break;
        }
        
        // Without a connection the field and the button still change, but the key keeps its old
        // value, and onCreate reads that value next time.
        if(Main.connected)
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
	        
	        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
	        result = true;
	        break;
	        
	    default:
	        result = super.onKeyDown(keyCode, event);
	        break;
	    }
	    return result;
	}
}
