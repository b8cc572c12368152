/*
 * Shows eight two-state radio options, each backed by a boolean field and by a "radioSetupN" key
 * in the private "CarAudio" preferences. onResume reads every flag and marks the buttons of
 * enabled options with the FIT_START scale type. onClick is reached with the tapped view. It
 * passes one of two command names to DTMFSender.sendDTMF, chosen by the flag's current value, then
 * inverts the flag and flips the button's scale type. The flag is saved only while Main.connected
 * is true, and the back key closes the page with a slide animation.
 */
package com.zenritia.caraudio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenritia.caraudio.settantasei.R;

public class PageRadioSetup extends Activity {
		
	/**
	 * Cached copy of the stored "radioSetup1" flag. onClick reads it to choose the command, so
	 * onResume must load it before any tap.
	 */
	boolean radioSetup1;
	boolean radioSetup2;
	boolean radioSetup3;
	boolean radioSetup4;
	boolean radioSetup5;
	boolean radioSetup6;
	boolean radioSetup7;
	boolean radioSetup8;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	// Before Gingerbread the page is locked to landscape; on later versions no orientation is
    	// requested here.
    	if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
    	
        super.onCreate(savedInstanceState);

        setContentView(R.layout.radio_setup);

    }
    
    @Override
	public void onResume(){
		// Reading the flags in onResume rather than onCreate refreshes the fields each time the
		// page comes back to the front.
		super.onResume();
		
		// Mode 0 is Context.MODE_PRIVATE. All four pages here read and write this same "CarAudio"
		// file, so their keys share one namespace.
		SharedPreferences settings = getSharedPreferences("CarAudio", 0);

		// A missing key reads as false, so on a first run no button is marked and the first tap
		// sends the "on" style command, "TA_ON" here.
		radioSetup1 = settings.getBoolean("radioSetup1", false);
        // Only a true flag changes the scale type; a false flag leaves the scale type the layout
        // gave the button.
        if(radioSetup1) {
        	ImageButtonDimmable b = (ImageButtonDimmable) findViewById(R.id.radioSetup1);		
            b.setScaleType(ImageView.ScaleType.FIT_START);
        }
        
        radioSetup2 = settings.getBoolean("radioSetup2", false);
        if(radioSetup2) {
        	ImageButtonDimmable b = (ImageButtonDimmable) findViewById(R.id.radioSetup2);		
            b.setScaleType(ImageView.ScaleType.FIT_START);
        }
        
        radioSetup3 = settings.getBoolean("radioSetup3", false);
        if(radioSetup3) {
        	ImageButtonDimmable b = (ImageButtonDimmable) findViewById(R.id.radioSetup3);		
            b.setScaleType(ImageView.ScaleType.FIT_START);
        }
        
        radioSetup4 = settings.getBoolean("radioSetup4", false);
        if(radioSetup4) {
        	ImageButtonDimmable b = (ImageButtonDimmable) findViewById(R.id.radioSetup4);		
            b.setScaleType(ImageView.ScaleType.FIT_START);
        }
		
        radioSetup5 = settings.getBoolean("radioSetup5", false);
        if(radioSetup5) {
        	ImageButtonDimmable b = (ImageButtonDimmable) findViewById(R.id.radioSetup5);		
            b.setScaleType(ImageView.ScaleType.FIT_START);
        }
		
        radioSetup6 = settings.getBoolean("radioSetup6", false);
        if(radioSetup6) {
        	ImageButtonDimmable b = (ImageButtonDimmable) findViewById(R.id.radioSetup6);		
            b.setScaleType(ImageView.ScaleType.FIT_START);
        }
		
        radioSetup7 = settings.getBoolean("radioSetup7", false);
        if(radioSetup7) {
        	ImageButtonDimmable b = (ImageButtonDimmable) findViewById(R.id.radioSetup7);		
            b.setScaleType(ImageView.ScaleType.FIT_START);
        }
		
        radioSetup8 = settings.getBoolean("radioSetup8", false);
        if(radioSetup8) {
        	ImageButtonDimmable b = (ImageButtonDimmable) findViewById(R.id.radioSetup8);		
            b.setScaleType(ImageView.ScaleType.FIT_START);
        }
		
    	// The flags are joined with no separator, so "truefalsefalse..." means option 1 on and
    	// options 2 and 3 off.
    	Log.d("radioSetup", radioSetup1 + ""+radioSetup2 + ""+radioSetup3 + ""+ radioSetup4 + ""+ radioSetup5 + "" + radioSetup6);

	}
    

	
    public void onClick(View view){

    	Intent intent = new Intent();
    	
        boolean newPage = false;
        

        SharedPreferences settings = getSharedPreferences("CarAudio", 0);

        // One editor collects this tap's single putBoolean, and only the commit further down
        // writes it.
        SharedPreferences.Editor editor = settings.edit();
        
        switch(view.getId()){
        case R.id.radioSetup1:
        	
        	// The command depends on the state before the flip. With radioSetup1 true the option
        	// is being turned off, so "TA_OFF" goes out and the flag becomes false.
        	if(radioSetup1)
        		DTMFSender.sendDTMF("TA_OFF");
        	else
        		DTMFSender.sendDTMF("TA_ON");
        	
        	radioSetup1 = !radioSetup1;
        	
        	editor.putBoolean("radioSetup1", radioSetup1);
        	
        	
        	break;
		case R.id.radioSetup2:
			if(radioSetup2)
        		DTMFSender.sendDTMF("TA_ALM");
        	else
        		DTMFSender.sendDTMF("TA_SK");
        	
        	radioSetup2 = !radioSetup2;
        	
        	editor.putBoolean("radioSetup2", radioSetup2);
			
			break;
		case R.id.radioSetup3:
			if(radioSetup3)
        		DTMFSender.sendDTMF("AF_OFF");
        	else
        		DTMFSender.sendDTMF("AF_ON");
        	
        	radioSetup3 = !radioSetup3;
        	
        	editor.putBoolean("radioSetup3", radioSetup3);
			
			break;
		case R.id.radioSetup4:
			if(radioSetup4)
        		DTMFSender.sendDTMF("RETUNE_S");
        	else
        		DTMFSender.sendDTMF("RETUNE_L");
        	
        	radioSetup4 = !radioSetup4;
        	
        	editor.putBoolean("radioSetup4", radioSetup4);
			
			
			break;
		case R.id.radioSetup5:
			if(radioSetup5)
        		DTMFSender.sendDTMF("EON_LOC");
        	else
        		DTMFSender.sendDTMF("EON_DX");
        	
        	radioSetup5 = !radioSetup5;
        	
        	editor.putBoolean("radioSetup5", radioSetup5);
			
			break;
		case R.id.radioSetup6:
			if(radioSetup6)
        		DTMFSender.sendDTMF("CT_OFF");
        	else
        		DTMFSender.sendDTMF("CT_ON");
        	
        	radioSetup6 = !radioSetup6;
        	
        	editor.putBoolean("radioSetup6", radioSetup6);
				
			break;
		case R.id.radioSetup7:
			if(radioSetup7)
        		DTMFSender.sendDTMF("MSK_ALL");
        	else
        		DTMFSender.sendDTMF("MSK_DP");
        	
        	radioSetup7 = !radioSetup7;
        	
        	editor.putBoolean("radioSetup7", radioSetup7);
			
			break;
		case R.id.radioSetup8:
			if(radioSetup8)
        		DTMFSender.sendDTMF("MONO");
        	else
        		DTMFSender.sendDTMF("STEREO");
        	
        	radioSetup8 = !radioSetup8;
        	
        	editor.putBoolean("radioSetup8", radioSetup8);
			
			
			break;
        }
		
		// The cast requires every view routed here to be an ImageButtonDimmable. onResume uses
		// FIT_START to mark an enabled option, so flipping the scale type mirrors the flag
		// inversion above.
		ImageButtonDimmable b = (ImageButtonDimmable) view;		
        
        if(b.getScaleType() == ImageView.ScaleType.FIT_START){
            b.setScaleType(ImageView.ScaleType.FIT_END);
        } else {
            b.setScaleType(ImageView.ScaleType.FIT_START);
        }
        
		// When Main.connected is false the command has still gone to DTMFSender and the field is
		// inverted, but the preference is not written. The next onResume then restores the
		// previous value.
		if(Main.connected)
        	editor.commit();
        
        if(newPage){
	        startActivity(intent);
	        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
        
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result;
	    switch (keyCode) {
	    	 
	    // Back is consumed: the page finishes, and returning true stops the default handling.
	    // Every other key goes to the superclass.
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
