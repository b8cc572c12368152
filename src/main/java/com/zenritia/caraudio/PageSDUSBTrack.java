/*
 * Collects a track number of up to three digits from an on-screen keypad and passes it to
 * DTMFSender.sendTrackNumber. The digits build up in toSend, and every click copies it into the
 * trackNumber text view. The back image removes one digit on a tap and all of them on a long
 * press. Enter sends the string and closes the page.
 */
package com.zenritia.caraudio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenritia.caraudio.settantasei.R;

public class PageSDUSBTrack extends Activity {
	TextView trackNumber;
	ImageView trackNumBack;
	/**
	 * Digits typed so far, never more than three; the string starts empty.
	 */
	String toSend = "";
	
	View currentView;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
    	
        super.onCreate(savedInstanceState);
        
        LayoutInflater inflater = getLayoutInflater();
        
        currentView = inflater.inflate(R.layout.sd_track, null);
        
        setContentView(currentView);

		BitmapManager.initImages(currentView);

        trackNumber = (TextView) findViewById(R.id.sdTrackNumber);
        trackNumBack = (ImageView) findViewById(R.id.sdTrackNumBack);
        // The long-press listener is set in code while taps arrive through onClick, so one view
        // serves both as backspace and as clear.
        trackNumBack.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View view) {
				toSend = "";
				trackNumber.setText(toSend);
				// Returning false leaves the long press unconsumed.
				return false;

			}
        });
        
    }
    
    public void onClick(View view){

    	Intent intent = new Intent();
       
        boolean newPage = false;
        
        
        switch(view.getId()){
        case R.id.sdTrackNumBack:
        	// For an empty string length becomes -1 and the check skips the substring; "47"
        	// becomes "4".
        	int length = toSend.length()-1;
        	if(length >=0)
        		toSend = toSend.substring(0, length);
        	
        	break;
		case R.id.sdKey1:
			// A digit is appended only while fewer than three are held: "12" plus 3 gives "123",
			// and a further 4 leaves "123".
			if(toSend.length() < 3)
				toSend += "1";
			break;
		case R.id.sdKey2:
			if(toSend.length() < 3)
				toSend += "2";
			break;
		case R.id.sdKey3:
			if(toSend.length() < 3)
				toSend += "3";
			break;
		case R.id.sdKey4:
			if(toSend.length() < 3)
				toSend += "4";
			break;
		case R.id.sdKey5:
			if(toSend.length() < 3)
				toSend += "5";
			break;
		case R.id.sdKey6:
			if(toSend.length() < 3)
				toSend += "6";
			break;
		case R.id.sdKey7:
			if(toSend.length() < 3)
				toSend += "7";
			break;
		case R.id.sdKey8:
			if(toSend.length() < 3)
				toSend += "8";
			break;
		case R.id.sdKey9:
			if(toSend.length() < 3)
				toSend += "9";
			break;
		case R.id.sdKey0:
			if(toSend.length() < 3)
				toSend += "0";
			break;
		case R.id.sdKeyEnter:
			// The string is sent exactly as typed, which can be empty or have a leading zero such
			// as "07".
			DTMFSender.sendTrackNumber(toSend);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);

			break;
        }
        
        // This runs for every click, including after finish from Enter.
        trackNumber.setText(toSend);
        
        if(newPage){
	        startActivity(intent);
	        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
        
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result;
	    switch (keyCode) {
	    	 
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
