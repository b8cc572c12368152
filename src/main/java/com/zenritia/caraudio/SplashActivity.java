/*
 * Shows a splash screen in which a logo and then a model image fade in. It closes after five
 * seconds, on a touch, on Back, or at once when the "isSplashEnabled" preference is off. Every way
 * out goes through `quit`, which sets RESULT_OK with a "Splash" extra, finishes and fades out.
 */
package com.zenritia.caraudio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.zenritia.caraudio.settantasei.R;

public class SplashActivity extends Activity {

    /**
     * Milliseconds before the splash closes itself.
     */
    private final int SPLASH_DISPLAY_LENGTH = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Landscape is only forced below Gingerbread.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD){ 
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
        }
    	super.onCreate(savedInstanceState);
        
        LayoutInflater inflater = getLayoutInflater();
        
        View v = inflater.inflate(R.layout.splash, null);
        setContentView(v);
           
        BitmapManager.initImages(v);

        // The logo fades in from 1 s to 2 s and the model from 2 s to 3 s, both slowing toward the
        // end.
        Animation alphaAnimLogo = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimLogo.setInterpolator(new DecelerateInterpolator());
        alphaAnimLogo.setStartOffset(1000);
        alphaAnimLogo.setDuration(1000);
        Animation alphaAnimModel = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimModel.setInterpolator(new DecelerateInterpolator());
        alphaAnimModel.setStartOffset(2000);
        alphaAnimModel.setDuration(1000);
        

        findViewById(R.id.splashImageLogo).startAnimation(alphaAnimLogo);
        findViewById(R.id.splashImageModel).startAnimation(alphaAnimModel);
        
        
        // A touch anywhere on the root view closes the splash; returning false leaves the event
        // unconsumed.
        findViewById(R.id.splash).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				quit();
				return false;
			}
        });
 
    }

    @Override
    protected void onResume() {
        super.onResume();
        
	    // The preference defaults to true; when it is off, every resume closes the screen at once.
	    boolean isSplashEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isSplashEnabled", true);
	    
	    if(isSplashEnabled) {
	        // The Handler is created on the main thread, so `quit` runs there after 5000 ms; a new
	        // delay is posted on each resume.
	        new Handler().postDelayed(new Runnable(){
	            @Override
	            public void run() {
	            quit();
	            }
	        }, SPLASH_DISPLAY_LENGTH);
	    }
	    else {
	    	quit();
	    }
       
    }
       
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        boolean retval = false;
        
        // Back goes through `quit` so that the result is still set, and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	quit();
        	retval = true;
        } else {
        	retval = super.onKeyDown(keyCode, event);
        }
        
        return retval;
    }
    
    /**
     * The fade transition is applied after `finish`, replacing the default exit animation.
     */
    void quit() {
    	
		Intent mIntent = new Intent();
		Bundle b = new Bundle();
		b.putInt("Splash", 0);
		mIntent.putExtras(b);
		
		setResult(RESULT_OK, mIntent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
