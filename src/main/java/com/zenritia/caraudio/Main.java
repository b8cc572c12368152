/*
 * Runs a touch remote for a car audio unit. Each screen is a layout swapped inside one
 * ViewFlipper, and every button id goes through onClick(int). That method passes a command name to
 * DTMFSender or broadcasts an action to the music player, saves the whole state to the "CarAudio"
 * preferences, and then flips to any page that setView added. onCreate restores that state and
 * opens the splash screen, whose OK result starts CarAudioService. A 7-second idle timer, reset by
 * every touch, walks back toward the status page. The AV page listens for track broadcasts and
 * polls playback progress once a second, keeping what it learns in static fields shared with the
 * status page and the usage report.
 */
package com.zenritia.caraudio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VerticalSeekBar;
import android.widget.ViewFlipper;

import com.zenritia.caraudio.lib.DatabaseHandler;
import com.zenritia.caraudio.lib.JSONParser;
import com.zenritia.caraudio.lib.UserFunctions;
import com.zenritia.caraudio.settantasei.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cmc.music.metadata.IMusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

/**
 * SimpleGestureFilter calls onSwipe and onDoubleTap through the listener interface, and
 * dispatchTouchEvent passes it every touch event.
 */
public class Main extends Activity implements SimpleGestureFilter.SimpleGestureListener {
	
	/**
	 * Serves as the log tag and also as the wake-lock tag in onResume.
	 */
	private static final String TAG = "Apps Audio";
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the results apart by these
	 * values.
	 */
	public static final int SPLASH_END = 1230;
	public static final int PICK_CONTACT = 1231;
	public static final int VOICE_RECOG = 1232;
	public static final int AV_SEARCH_CODE = 1263;
	
	// Menu Pages
	public static enum Page {
		
		/**
		 * The ordinal of each constant is saved as "homePage", and onCreate restores it with
		 * Page.values()[ordinal], so reordering or inserting constants changes which page a saved
		 * value brings back. NONE has no layout and no button.
		 */
		NONE(0, 0),
		RADIO(R.layout.radio, R.id.homeButtonRadio),
		SD(R.layout.sd, R.id.homeButtonSD),
		USB(R.layout.usb, R.id.homeButtonUSB),
		PHONE(R.layout.phone, R.id.homeButtonPhone),
		AV(R.layout.phoneav, R.id.homeButtonAV),
		AUX(R.layout.aux_in, R.id.homeButtonAux);
		
		int layoutId = 0;
		/**
		 * back() and the homeButtonAV case use this to map a page to the onClick id that reopens
		 * it.
		 */
		int buttonId = 0;
		private Page(int layoutId, int buttonId) {
	        this.layoutId = layoutId;
	        this.buttonId = buttonId;
	    }
	}
	
	// Static Variables
	public static Resources res;
	/**
	 * onCreate sets this, and the quit dialog uses it.
	 */
	static Main me;
	/**
	 * The source page last chosen, kept across clicks and restarts through "homePage". initStatus,
	 * initSDUSBAux, back() and updateUsage all branch on it.
	 */
	public static Page page = Page.NONE;
	/**
	 * intent is reused and overwritten by every broadcast and link opened here. appService stays
	 * null unless the splash returned RESULT_OK, which onDestroy checks before stopping the
	 * service.
	 */
	static Intent intent, appService;
	/**
	 * initAVSetup replaces this receiver on each AV visit; onDestroy unregisters it.
	 */
	private static BroadcastReceiver mReceiver;
	
	// Instance Variables
	private ViewFlipper vf;
	/**
	 * The page the flipper is showing. back() and pageFlipHandler switch on its root id, so each
	 * layout root needs a distinct id.
	 */
	private View currentView;
	private SimpleGestureFilter detector;
	/**
	 * intro, repeat and shuffle are the SD/USB play modes. isFlipView is set by setView when it
	 * adds a page and is cleared by flip().
	 */
	boolean intro, repeat, shuffle, mute, isFlipView = false;
	/**
	 * selectedRadioBand runs from 1 to 5 (AM1, AM2, FM1, FM2, FM3 in the onClick cases), and
	 * selectedRadioChannel runs from 1 to 6. volume mirrors the last value saved from a rotation
	 * knob.
	 */
	int volume, selectedRadioBand, selectedRadioChannel;
	/**
	 * Each radio setup flag is flipped by its own button. initRadioSetup draws true as FIT_START
	 * and false as FIT_END.
	 */
	boolean radioSetup1, radioSetup2, radioSetup3, radioSetup4;
	boolean radioSetup5, radioSetup6, radioSetup7, radioSetup8;
	/**
	 * The ad timer is scheduled only when this is true. Otherwise onCreate collapses the ad view
	 * to zero height.
	 */
	boolean adEnabled = false;
	Timer adTimer, pageFlipTimer;
	
	/**
	 * Every preference commit in this class is made only while connected is true; otherwise the
	 * edits are built and dropped. paused tracks the AV play toggle.
	 */
	static boolean connected = true, paused = true;
	/**
	 * Order matters: the orientation is requested before super.onCreate, the splash is launched
	 * before the flipper is built, and the saved state is read last so the first onClick can save
	 * it back.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The orientation is locked to landscape only on releases older than Gingerbread.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
        res = getResources();
		me = this;
		
		// Lifts StrictMode's thread checks for the main thread, where this activity does all its
		// work, including the calls made in updateUsage.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// Start Splash Screen
		startActivityForResult(new Intent(this, SplashActivity.class), SPLASH_END);
	    overridePendingTransition(R.anim.fade_in_slow, android.R.anim.fade_out);
		
	    // View Flipper
		vf = (ViewFlipper) findViewById(R.id.viewFipper01);
		vf.setDrawingCacheEnabled(true);
		vf.setDrawingCacheQuality(ViewFlipper.DRAWING_CACHE_QUALITY_HIGH);
		// The home layout becomes the flipper's first child and the first currentView; setView
		// adds each later page after it.
		vf.addView(currentView = getLayoutInflater().inflate(R.layout.home, null));
		// These animations apply to each showNext call made in flip().
		vf.setInAnimation(this, R.anim.slide_above_in);
		vf.setOutAnimation(this, R.anim.slide_below_out);
		
		// Retrieve Settings
		SharedPreferences settings = getSharedPreferences("CarAudio", 0);
		// The default 0 maps to Page.NONE. A stored number outside the enum range would throw
		// here.
		page = Page.values()[settings.getInt("homePage", 0)];
		volume = settings.getInt("volume", 0);
		// A band or channel never saved defaults to 1, meaning AM1 and preset 1.
		selectedRadioBand = settings.getInt("radioBand", 1);
		selectedRadioChannel = settings.getInt("radioStation", 1);
		radioSetup1 = settings.getBoolean("radioSetup1", false);
		radioSetup2 = settings.getBoolean("radioSetup2", false);
		radioSetup3 = settings.getBoolean("radioSetup3", false);
		radioSetup4 = settings.getBoolean("radioSetup4", false);
		radioSetup5 = settings.getBoolean("radioSetup5", false);
		radioSetup6 = settings.getBoolean("radioSetup6", false);
		radioSetup7 = settings.getBoolean("radioSetup7", false);
		radioSetup8 = settings.getBoolean("radioSetup8", false);
		// shuffling and looping are static AV player flags, saved under their own keys apart from
		// the SD/USB shuffle and repeat.
		shuffling = settings.getBoolean("avShuffle", false);
		looping = settings.getBoolean("avLoop", false);
		mute = settings.getBoolean("mute", false);
		intro = settings.getBoolean("intro", false);
		repeat = settings.getBoolean("repeat", false);
		shuffle = settings.getBoolean("shuffle", false);
		EQ = settings.getString("EQ", "Off");
		loud = settings.getString("loud", "Off");
		
		// Ad
		adTimer = new Timer();
		
		// When the timer runs, it fires once after 0 ms on the timer thread and hands off to
		// adViewHandler, so the WebView is touched only on the thread that owns the handler.
		if(adEnabled)
		adTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The message carries a "self" flag in its data; the handler shown here does not
				// read it.
				Log.d(TAG, "Calling Ad Handler");
				Bundle data = new Bundle();
				data.putBoolean("self", false);
				
				Message msg = new Message();
				msg.setData(data);
				
				adViewHandler.sendMessage(msg);
			}},0);
		else
			this.findViewById(R.id.adView).getLayoutParams().height = 0;
		
		// General Gesture Detection
		detector = new SimpleGestureFilter(this,this);
	}
	
	/**
	 * Set up as a field, so the handler is bound to the thread that builds the activity. It turns
	 * off zoom, sends link clicks outside the app, and loads the ad page.
	 */
	private Handler adViewHandler = new Handler() {
	    @Override 
	    public void handleMessage(Message msg) {
	    	Log.d(TAG, "Ad Handler");
	    	String adUrl = "http://ads.example/app/ad/?model=XR-76MW";
	    	WebView adView = (WebView) findViewById(R.id.adView);
	    	WebSettings websettings = adView.getSettings();
	    	websettings.setSupportZoom(false);
	    	websettings.setBuiltInZoomControls(false);
	    	// Open ad links outside the app
	    	adView.setWebViewClient(new WebViewClient() {
	    		@Override
	    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    			Uri uri = Uri.parse(url);
	    			intent = new Intent(Intent.ACTION_VIEW, uri);
	    			startActivity(intent);
	    			return true;
	    		}
	    	});
	    	adView.loadUrl(adUrl);
	    }
	};
	
	/**
	 * Every touch restarts the idle timer and reaches the gesture detector before any view. A
	 * multi-finger touch is turned into ACTION_CANCEL, so child views drop whatever gesture they
	 * were tracking.
	 */
	@Override 
	public boolean dispatchTouchEvent(MotionEvent ev) { 
		timerReset();
		this.detector.onTouchEvent(ev);
		if (detector.isMultiTouch()) {
			// Multiple Finger
			ev.setAction(MotionEvent.ACTION_CANCEL); 
		}
	   return super.dispatchTouchEvent(ev); 
	}
	
	/**
	 * Direction codes come from SimpleGestureFilter. Code 2 opens VoiceCommand for a result, codes
	 * 3 and 4 act like the back key, and the rest are ignored.
	 */
	@Override 
	public void onSwipe(int direction) {
	    switch (direction) {
	        case 2:
	        	startActivityForResult(new Intent(this, VoiceCommand.class), VOICE_RECOG);
	        	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	        	break;
	        case 3: case 4:
	        	back();
	        	break;
	    }
	}
	
	/**
	 * Empty because the listener interface requires it; a double tap does nothing here.
	 */
	@Override 
	public void onDoubleTap() {
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	/**
	 * Only the settings item is handled; any other item goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The account screen, where the user logs in to report usage.
		if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, LoginActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Undoes what onResume set up. pageFlipTimer and mWakeLock are both created there, so this
	 * relies on onResume having run first.
	 */
	@Override
	protected void onPause() {
		pageFlipTimer.cancel();
		mWakeLock.release();
		super.onPause();
	}
	
	/**
	 * Broadcasts "Resume" on the service action, restarts the idle timer, loads the images of the
	 * visible page, and holds a dim screen wake lock while the activity is in front.
	 */
	@Override
	protected void onResume() {
		intent = new Intent("com.zenritia.caraudio.CarAudioService");
		intent.putExtra("Action", "Resume");
		sendBroadcast(intent);
		
		// Timer For Page Flipping	
		timerReset();
		
		// Only Process Visible Item
		BitmapManager.initImages(currentView);
		
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new lock is made on each resume and released in onPause, so the screen stays on,
		// though it may dim, only while this activity is resumed.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
		mWakeLock.acquire();
		super.onResume();
	}
	
	/**
	 * Tells the player to stop, stops the service only if the splash started it, and cancels each
	 * timer that exists. A receiver that was never registered, because the AV page was never
	 * opened, makes unregisterReceiver throw, and that exception is ignored.
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG,"stop service");
		// Stop AV Player
		Intent i = new Intent("com.zenritia.caraudio.MusicPlayer");
		i.putExtra("Action", "Stop");
		sendBroadcast(i);
		
		// Stop All Service & Timer
		// Without the splash's OK the service never started.
		if(appService!=null)
			stopService(appService);
		if(adTimer!=null)
			adTimer.cancel();
		if(AVTimer!=null)
			AVTimer.cancel();
		if(pageFlipTimer!=null)
			pageFlipTimer.cancel();
		try{unregisterReceiver(mReceiver);}catch(Exception e){}
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		Log.d(TAG,"reqCode: " + reqCode);
		Log.d(TAG,"resultCode: " + resultCode);
		
		switch (reqCode) {
	    // The service starts only on a positive splash result; any other result leaves appService
	    // null.
	    case (SPLASH_END) :
	    	if(resultCode == RESULT_OK) {
	    		appService = new Intent(this, CarAudioService.class);
	    		startService(appService);
	    	}
	    	break;
	    // Two queries are made. The first reads the picked contact's _ID, and the second looks up
	    // that contact's phone rows by CONTACT_ID and copies the first number into the dial field.
	    // A contact with no number leaves the field unchanged.
	    case (PICK_CONTACT) :
	    	if (resultCode == Activity.RESULT_OK) {
	    	    Uri contactData = data.getData();
	    	    Cursor c =  getContentResolver().query(contactData, null, null, null, null);
	    	    if (c.moveToFirst()) {
	    	        String id =c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
	    	        // The first cursor is closed before c is reassigned. The close after the block
	    	        // then closes whichever cursor c holds, so each path closes the cursor it
	    	        // opened.
	    	        c.close();
	    	        c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {id}, null);
	    	        if (c.moveToFirst()) {
	    	        	String num = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	    	        	((TextView)findViewById(R.id.phoneTextNumber)).setText(num);
	    	        }
	    	    }
	    	    c.close();
	    	}
	    	break;
	    // The voice result carries a view id under "Action", which runs through the same onClick
	    // dispatch as a tap.
	    case (VOICE_RECOG) :
	    	if(resultCode == RESULT_OK) {
	    		if (data.getExtras()!=null) {
	    			Page pageBefore = page;
	    			
	    			// Perform Action
	    			onClick(data.getExtras().getInt("Action"));
	    			
	    			// Reduce View if any Go_To
	    			if(!pageBefore.equals(page)) {
	    				// When the action moved to another page and the flipper holds three or
	    				// more children, the child just before the last is removed. For example,
	    				// with children [A, B, C], B is dropped.
	    				if(vf.getChildCount()>=3) {
	    					vf.removeViewAt(vf.getChildCount() - 2);
	    				}
	    			}
	    			
	    			// Re-Init
	    			try{initStatus();}catch(Exception e){}
	    			BitmapManager.initImages(currentView);
	    		}
	    	}
	    	break;
	    }
	    super.onActivityResult(reqCode, resultCode, data);
	} 

	/**
	 * The back key is consumed and sent to back(), so it moves between pages instead of finishing
	 * the activity; leaving goes through the quit dialog.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
	
// Animation
	private void timerReset() {
		try{pageFlipTimer.cancel();}catch(Exception e){}
		pageFlipTimer = new Timer();
		pageFlipTimer.schedule(new TimerTask() {public void run() {pageFlipHandler.sendEmptyMessage(0);}}, 7 * 1000, 7 * 1000);
	}
	 
	/**
	 * Runs on the handler's thread rather than the timer thread, because back() changes views. The
	 * home and status pages stay put, and any other page steps back.
	 */
	private Handler pageFlipHandler = new Handler() {
	    @Override 
	    public void handleMessage(Message msg) {
	    	switch(currentView.getId()) {
	    	case R.id.status_layout:break;
	    	case R.id.home_layout:break;
	    	default:back();
	    	}
	    }
	};
	
	/**
	 * Home and every source page go to the status page, which is opened by homeButtonHome. The
	 * status page asks whether to quit. Any other page, such as volume or radio setup, reopens the
	 * current source through its buttonId. With page NONE, the status page opens, and the loop
	 * then also calls onClick(0), which matches no case and only saves the settings again.
	 */
	private void back() {
		switch(currentView.getId()) {
		case R.id.home_layout:case R.id.radio_layout:case R.id.sd_layout:
		case R.id.usb_layout:case R.id.phone_layout:case R.id.phoneav_layout:
    	case R.id.aux_in_layout:
			onClick(R.id.homeButtonHome);
    		break;
    	case R.id.status_layout:
			quit();
    		break;
		default:
			if (page==Page.NONE)
				onClick(R.id.homeButtonHome);
			for (Page p:Page.values()) if (page==p) {onClick(p.buttonId);break;}
			break;
    	}
	}
	
	/**
	 * Yes passes "POWER_OFF" to DTMFSender and then finishes the activity; No just closes the
	 * dialog.
	 */
	private void quit() {
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.quit)
		.setMessage(R.string.really_quit)
		.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DTMFSender.sendDTMF("POWER_OFF");
						Main.this.finish();
						Main.me.onDestroy();
		            }
	})
	.setNegativeButton(R.string.no, null)
   	.show();
	}
	
	/**
	 * Does nothing unless setView added a page during this click. Otherwise it shows the next
	 * child, removes the old page, and points currentView at the page now showing.
	 */
	private void flip() {
		if (isFlipView) {
			vf.showNext();
			vf.removeView(currentView);
			currentView = vf.getCurrentView();
			isFlipView = false;
		}
	}
	
	/**
	 * Inflates a fresh copy of the layout on each call; setView(View) then decides whether to use
	 * it.
	 */
	private void setView(int id) {
		setView(getLayoutInflater().inflate(id, null));
	}
	
	/**
	 * When the new root has the same id as the page shown, nothing is added and isFlipView stays
	 * false, so flip() does nothing. For example, pressing Radio while on the radio page discards
	 * the new inflation, and initRadio wires the views already on screen.
	 */
	private void setView(View v) {
		if (v.getId()!=vf.getCurrentView().getId()) {
			vf.addView(v);
			// Images are loaded while the page is still off screen, before flip() shows it.
			BitmapManager.initImages(v);
			isFlipView = true;
		}
	}
	
// onClick
	String EQ, loud;
	
	/**
	 * Taps delegate by id, so voice results, back() and the nowPlaying case can drive the same
	 * dispatch with a plain int.
	 */
	public void onClick(View view) {onClick(view.getId());}
	
	/**
	 * Steps in order: reload the settings that other screens save, act on the id, stop the AV
	 * player if a non-AV source was chosen, save the full state, refresh the radio setup switches,
	 * and finally flip to the page this click added.
	 */
	public void onClick(int id) {
		
		// Only the non-AV source cases set this; choosing AV leaves the player running.
		boolean turnOffAVPlayer = false;
		// EQ, loud and the SD/USB playback modes are reloaded first, since their setup pages save
		// them, so only the cases below change them before they are saved again.
		EQ = getSharedPreferences("CarAudio", 0).getString("EQ","Off");
		loud = getSharedPreferences("CarAudio", 0).getString("loud","Off");
		// If the key is missing, the current field value is kept.
		intro = getSharedPreferences("CarAudio", 0).getBoolean("intro", intro);
		repeat = getSharedPreferences("CarAudio", 0).getBoolean("repeat", repeat);
		shuffle = getSharedPreferences("CarAudio", 0).getBoolean("shuffle", shuffle);
		switch (id) {
		
		// View
		case R.id.auxButtonVolume:case R.id.phoneavButtonVolume:
		case R.id.statusButtonVolume:
			setView(R.layout.volume); initVolume(); break;
		case R.id.auxButtonSetup:
			setView(R.layout.volume_setting); initVolumeSetting(); break;
		case R.id.auxButtonHome:case R.id.phoneButtonHome:
		case R.id.phoneavButtonHome:case R.id.radioButtonHome:case R.id.sdButtonHome:
		case R.id.statusButtonHome:case R.id.usbButtonHome:
			setView(R.layout.home); break;
		// The home page's Home button opens the status page, not the home layout.
		case R.id.homeButtonHome:
			setView(R.layout.status); initStatus(); break;
		case R.id.homeButtonAux:
			DTMFSender.sendDTMF("AUX");
			turnOffAVPlayer = true;
			// In the Aux, SD and USB cases, page is set before initSDUSBAux, which switches on
			// page to pick the SD or USB buttons. The new views can already be found because
			// setView added them to the flipper.
			setView(R.layout.aux_in); page=Page.AUX; initSDUSBAux(); break;
		case R.id.homeButtonSD:
			DTMFSender.sendDTMF("SD");
			turnOffAVPlayer = true;
			setView(R.layout.sd); page=Page.SD; initSDUSBAux(); break;
		case R.id.homeButtonUSB:
			DTMFSender.sendDTMF("USB");
			turnOffAVPlayer = true;
			setView(R.layout.usb); page=Page.USB; initSDUSBAux(); break;
		case R.id.homeButtonRadio:
			DTMFSender.sendDTMF("RADIO");
			turnOffAVPlayer = true;
			setView(R.layout.radio); page=Page.RADIO; initRadio(); break;
		// page is set before the new page's init, so initStatus and back() treat the station
		// screen as part of the radio source.
		case R.id.radioButtonStation:
			if(page!=Page.RADIO) // Only switch source when not already on radio
				DTMFSender.sendDTMF("RADIO");
			turnOffAVPlayer = true;
			page=Page.RADIO; setView(R.layout.radio_station); initRadioStation(); break;
		case R.id.radioButtonSetup:
			if(page!=Page.RADIO) // Only switch source when not already on radio
				DTMFSender.sendDTMF("RADIO");
			turnOffAVPlayer = true;
			page=Page.RADIO; setView(R.layout.radio_setup); initRadioSetup(); break;
		case R.id.homeButtonPhone:case R.id.statusButtonCall:
			// The phone page sends the same "AUX" command as the Aux button.
			DTMFSender.sendDTMF("AUX");
			turnOffAVPlayer = true;
			setView(R.layout.phone); page=Page.PHONE; initPhone(); break;
		case R.id.homeButtonAV:
			// "BT" is sent only when AV was not already the current page. Reopening AV just
			// re-wires its views.
			if(id!=page.buttonId) // Only switch source when AV is not the current page
				DTMFSender.sendDTMF("BT");
			setView(R.layout.phoneav); page=Page.AV; initAVSetup(); break;
		case R.id.phoneavButtonSearch:
			startActivity(new Intent(this, PageAVSearch.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.sdButtonTrack:
			startActivity(new Intent(this, PageSDUSBTrack.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.usbButtonTrack:
			startActivity(new Intent(this, PageSDUSBTrack.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.sdButtonSetup:
			startActivity(new Intent(this, PageSDUSBSetup.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.usbButtonSetup:
			startActivity(new Intent(this, PageSDUSBSetup.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.volumeButtonSound:
			startActivity(new Intent(this, PageVolumeSetup.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.statusButtonSettings:
			setView(R.layout.volume_setting);
			initVolumeSetting();
			break;
		case R.id.statusButtonVoice:
			startActivityForResult(new Intent(this, VoiceCommand.class), VOICE_RECOG);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
			
		// Car Functions
		case R.id.statusButtonPower:
			// Positive and negative buttons send "POWER_ON" and "POWER_OFF". The dialog itself
			// changes no saved state.
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Power")
			.setPositiveButton("On",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							DTMFSender.sendDTMF("POWER_ON");
						}
			})
			.setNegativeButton("Off",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							DTMFSender.sendDTMF("POWER_OFF");
						}
			})
			.show();
			break;
		case R.id.auxButtonMute:case R.id.volumeButtonMute:
			// Toggles mute, then sends the matching command and swaps the icon. A voice command can
			// come from a page without the button, which then has no icon to swap.
			mute=mute^true;
			if (mute){DTMFSender.sendDTMF("MUTE_ON");try{BitmapManager.setImageView(findViewById(id), "volume_mute");}catch(Exception e){}}
			else {DTMFSender.sendDTMF("MUTE_OFF");try{BitmapManager.setImageView(findViewById(id), "volume_mute_unmute");}catch(Exception e){}}
			break;
		case R.id.volumeButtonClock:
			DTMFSender.sendDTMF("CLOCK");
			break;
		case R.id.volumeButtonLight:
			DTMFSender.sendDTMF("LED");
			break;
		// Each EQ case stores the label of the command it sends, not of its id. For example,
		// soundRnB sends "EQ_CLASSIC" and stores "Classic", which initStatus and updateUsage later
		// show.
		case R.id.soundPop:
			DTMFSender.sendDTMF("EQ_POP");
			EQ = "Pop";
			break;
		case R.id.soundRock:
			DTMFSender.sendDTMF("EQ_ROCK");
			EQ = "Rock";
			break;
		case R.id.soundRnB:
			DTMFSender.sendDTMF("EQ_CLASSIC");
			EQ = "Classic";
			break;
		case R.id.soundJazz:
			DTMFSender.sendDTMF("EQ_USER");
			EQ = "User";
			break;
		case R.id.soundEqOff:
			DTMFSender.sendDTMF("EQ_OFF");
			EQ = "Off";
			break;
		case R.id.soundLoudOff:
    		DTMFSender.sendDTMF("LOUD_OFF");
    		loud = "Off";
			break;
		case R.id.soundLoudOn:
    		DTMFSender.sendDTMF("LOUD_ON");
    		loud = "On";
			break;
		case R.id.phoneavPrevious:
			sendPlayerAction("Previous");
			break;
		case R.id.phoneavNext:
			sendPlayerAction("Next");
			break;
		case R.id.phoneavPlay:
			// The play button's toggle state follows paused after the flip; Stop below clears
			// both.
			paused^=true;
			if (paused) sendPlayerAction("Unpause");
			else sendPlayerAction("Pause");
			((ImageButtonDimmable)findViewById(id)).setToggle(paused);
			break;
		case R.id.phoneavStop:
			sendPlayerAction("Stop");
			paused=false;((ImageButtonDimmable)findViewById(R.id.phoneavPlay)).setToggle(paused);
			break;
		case R.id.phoneavShuffle:
			// Toggle first, then broadcast. sendPlayerAction puts the new value into the intent,
			// and the saved "avShuffle" at the end matches it.
			shuffling^=true;
			sendPlayerAction("Shuffle");
			try{((ImageButtonDimmable)findViewById(id)).setToggle(shuffling);}catch(Exception e){}
			break;
		case R.id.phoneavRepeat:
			looping^=true;
			sendPlayerAction("Loop");
			try{((ImageButtonDimmable)findViewById(id)).setToggle(looping);}catch(Exception e){}
			break;
		// The explicit On and Off variants set the flag rather than flipping it. Their buttons may
		// not be on screen when a voice result sends the id, so the toggle update is guarded.
		case R.id.phoneavRepeatOn:
			looping=true;
			sendPlayerAction("Loop");
			try{((ImageButtonDimmable)findViewById(id)).setToggle(looping);}catch(Exception e){}
			break;
		case R.id.phoneavRepeatOff:
			looping=false;
			sendPlayerAction("Loop");
			try{((ImageButtonDimmable)findViewById(id)).setToggle(looping);}catch(Exception e){}
			break;
		case R.id.phoneavShuffleOn:
			shuffling=true;
			sendPlayerAction("Shuffle");
			try{((ImageButtonDimmable)findViewById(id)).setToggle(shuffling);}catch(Exception e){}
			break;
		case R.id.phoneavShuffleOff:
			shuffling=false;
			sendPlayerAction("Shuffle");
			try{((ImageButtonDimmable)findViewById(id)).setToggle(shuffling);}catch(Exception e){}
			break;
		case R.id.phoneButtonContact:
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.phoneButtonCall:
			// Nothing happens when the field is empty. Otherwise the number is saved as
			// "lastCall", which updateUsage reports, and dialed through an ACTION_CALL tel: URI.
			if(((TextView)findViewById(R.id.phoneTextNumber)).getText().length() != 0) {
				SharedPreferences settings = getSharedPreferences("CarAudio", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("lastCall", (String)((TextView)findViewById(R.id.phoneTextNumber)).getText());
				if(connected) editor.commit(); // flush
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+((TextView)findViewById(R.id.phoneTextNumber)).getText())));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			break;
		case R.id.phoneNum0:setPhoneNumber(0);break;
		case R.id.phoneNum1:setPhoneNumber(1);break;
		case R.id.phoneNum2:setPhoneNumber(2);break;
		case R.id.phoneNum3:setPhoneNumber(3);break;
		case R.id.phoneNum4:setPhoneNumber(4);break;
		case R.id.phoneNum5:setPhoneNumber(5);break;
		case R.id.phoneNum6:setPhoneNumber(6);break;
		case R.id.phoneNum7:setPhoneNumber(7);break;
		case R.id.phoneNum8:setPhoneNumber(8);break;
		case R.id.phoneNum9:setPhoneNumber(9);break;
		// setPhoneNumber codes: 0 to 9 are digits, 10 is "*", 11 is "#", and -1 deletes the last
		// character.
		case R.id.phoneNumS:setPhoneNumber(10);break;
		case R.id.phoneNumP:setPhoneNumber(11);break;
		case R.id.phoneNumBack:setPhoneNumber(-1);break;
		// Each band case clears all band toggles, lights its own, and stores a number from 1 to 5.
		// initRadioStation and initStatus map those same numbers back to the buttons and labels.
		case R.id.radioAM1:
			resetRadioBandButton();
			try{((ImageButtonDimmable)findViewById(id)).setToggle(true);}catch(Exception e){}
			DTMFSender.sendDTMF("RADIO_AM1");selectedRadioBand = 1;
			break;
		case R.id.radioAM2:
			resetRadioBandButton();
			try{((ImageButtonDimmable)findViewById(id)).setToggle(true);}catch(Exception e){}
			DTMFSender.sendDTMF("RADIO_AM2");selectedRadioBand = 2;
			break;
		case R.id.radioFM1:
			resetRadioBandButton();
			try{((ImageButtonDimmable)findViewById(id)).setToggle(true);}catch(Exception e){}
			DTMFSender.sendDTMF("RADIO_FM1");selectedRadioBand = 3;
			break;
		case R.id.radioFM2:
			resetRadioBandButton();
			try{((ImageButtonDimmable)findViewById(id)).setToggle(true);}catch(Exception e){}
			DTMFSender.sendDTMF("RADIO_FM2");selectedRadioBand = 4;
			break;
		case R.id.radioFM3:
			resetRadioBandButton();
			try{((ImageButtonDimmable)findViewById(id)).setToggle(true);}catch(Exception e){}
			DTMFSender.sendDTMF("RADIO_FM3");selectedRadioBand = 5;
			break;
		// Station cases also show the wave mark beside the chosen preset. Both steps are guarded,
		// so a voice command from another page still sends the command and stores the channel.
		case R.id.radioStationM1:
			resetRadioChannelButton();
			try{((ImageButtonDimmable)findViewById(id)).setToggle(true);findViewById(R.id.radioWaveM1).setVisibility(View.VISIBLE);}catch(Exception e){}
			DTMFSender.sendDTMF("RADIO_CH1");selectedRadioChannel = 1;
			break;
		case R.id.radioStationM2:
			resetRadioChannelButton();
			try{((ImageButtonDimmable)findViewById(id)).setToggle(true);findViewById(R.id.radioWaveM2).setVisibility(View.VISIBLE);}catch(Exception e){}
			DTMFSender.sendDTMF("RADIO_CH2");selectedRadioChannel = 2;
			break;
		case R.id.radioStationM3:
			resetRadioChannelButton();
			try{((ImageButtonDimmable)findViewById(id)).setToggle(true);findViewById(R.id.radioWaveM3).setVisibility(View.VISIBLE);}catch(Exception e){}
			DTMFSender.sendDTMF("RADIO_CH3");selectedRadioChannel = 3;
			break;
		case R.id.radioStationM4:
			resetRadioChannelButton();
			try{((ImageButtonDimmable)findViewById(id)).setToggle(true);findViewById(R.id.radioWaveM4).setVisibility(View.VISIBLE);}catch(Exception e){}
			DTMFSender.sendDTMF("RADIO_CH4");selectedRadioChannel = 4;
			break;
		case R.id.radioStationM5:
			resetRadioChannelButton();
			try{((ImageButtonDimmable)findViewById(id)).setToggle(true);findViewById(R.id.radioWaveM5).setVisibility(View.VISIBLE);}catch(Exception e){}
			DTMFSender.sendDTMF("RADIO_CH5");selectedRadioChannel = 5;
			break;
		case R.id.radioStationM6:
			resetRadioChannelButton();
			try{((ImageButtonDimmable)findViewById(id)).setToggle(true);findViewById(R.id.radioWaveM6).setVisibility(View.VISIBLE);}catch(Exception e){}
			DTMFSender.sendDTMF("RADIO_CH6");selectedRadioChannel = 6;
			break;
		case R.id.radioAplus:
			DTMFSender.sendDTMF("RADIO_ASEEKUP");
			break;
		case R.id.radioMplus:
			DTMFSender.sendDTMF("RADIO_MSEEKUP");
			break;
		case R.id.radioAMS:
			DTMFSender.sendDTMF("RADIO_AMS");
			break;
		case R.id.radioAminus:
			DTMFSender.sendDTMF("RADIO_ASEEKDOWN");
			break;
		case R.id.radioMminus:
			DTMFSender.sendDTMF("RADIO_MSEEKDOWN");
			break;
		// Each setup case chooses the command from the flag's old value and then flips it. For
		// example, radioSetup1 false sends "TA_ON" and becomes true, and the initRadioSetup call
		// near the end redraws the switch.
		case R.id.radioSetup1:
			if(radioSetup1)DTMFSender.sendDTMF("TA_OFF");
			else DTMFSender.sendDTMF("TA_ON");
			radioSetup1=radioSetup1^true;
			break;
		case R.id.radioSetup2:
			if(radioSetup2)DTMFSender.sendDTMF("TA_ALM");
			else DTMFSender.sendDTMF("TA_SK");
			radioSetup2=radioSetup2^true;
			break;
		case R.id.radioSetup3:
			if(radioSetup3)DTMFSender.sendDTMF("AF_OFF");
			else DTMFSender.sendDTMF("AF_ON");
			radioSetup3=radioSetup3^true;
			break;
		case R.id.radioSetup4:
			if(radioSetup4)DTMFSender.sendDTMF("RETUNE_S");
			else DTMFSender.sendDTMF("RETUNE_L");
			radioSetup4=radioSetup4^true;
			break;
		case R.id.radioSetup5:
			if(radioSetup5)DTMFSender.sendDTMF("EON_LOC");
			else DTMFSender.sendDTMF("EON_DX");
			radioSetup5=radioSetup5^true;
			break;
		case R.id.radioSetup6:
			if(radioSetup6)DTMFSender.sendDTMF("CT_OFF");
			else DTMFSender.sendDTMF("CT_ON");
			radioSetup6=radioSetup6^true;
			break;
		case R.id.radioSetup7:
			if(radioSetup7)DTMFSender.sendDTMF("MSK_ALL");
			else DTMFSender.sendDTMF("MSK_DP");
			radioSetup7=radioSetup7^true;
			break;
		case R.id.radioSetup8:
			if(radioSetup8)DTMFSender.sendDTMF("MONO");
			else DTMFSender.sendDTMF("STEREO");
			radioSetup8=radioSetup8^true;
			break;
		case R.id.sdFolderN:case R.id.usbFolderN:
			DTMFSender.sendDTMF("FOLDER_NEXT");
			break;
		case R.id.sdFolderP:case R.id.usbFolderP:
			DTMFSender.sendDTMF("FOLDER_PREVIOUS");
			break;
		// Pause reveals the play button; play hides itself again after sending "PLAY".
		case R.id.sdPause:
			DTMFSender.sendDTMF("PAUSE");
			findViewById(R.id.sdPlay).setVisibility(View.VISIBLE);
			break;
		case R.id.usbPause:
			DTMFSender.sendDTMF("PAUSE");
			findViewById(R.id.usbPlay).setVisibility(View.VISIBLE);
			break;
		case R.id.sdPlay:case R.id.usbPlay:
			DTMFSender.sendDTMF("PLAY");
			findViewById(id).setVisibility(View.INVISIBLE);
			break;
		case R.id.sdNext:case R.id.usbNext:
			DTMFSender.sendDTMF("NEXT");
			break;
		case R.id.sdPrevious:case R.id.usbPrevious:
			DTMFSender.sendDTMF("PREVIOUS");
			break;
		// The toggle variants flip the saved flag; the On and Off variants below set it directly.
		case R.id.setupRepeat:
			repeat=repeat^true;
			if (repeat){DTMFSender.sendDTMF("REPEAT_OFF");}
			else {DTMFSender.sendDTMF("REPEAT_ON");}
			break;
		case R.id.setupShuffle:
			shuffle=shuffle^true;
			if (shuffle){DTMFSender.sendDTMF("SHUFFLE_OFF");}
			else {DTMFSender.sendDTMF("SHUFFLE_ON");}
			break;
		case R.id.setupShuffleOn:
			shuffle=true;
			DTMFSender.sendDTMF("SHUFFLE_ON");
			break;
		case R.id.setupShuffleOff:
			shuffle=false;
			DTMFSender.sendDTMF("SHUFFLE_OFF");
			break;
		case R.id.setupIntro:
			intro=intro^true;
			if (intro){DTMFSender.sendDTMF("INTRO_OFF");}
			else {DTMFSender.sendDTMF("INTRO_ON");}
			break;
		case R.id.setupIntroOn:
			intro=true;
			DTMFSender.sendDTMF("INTRO_ON");
			break;
		case R.id.setupIntroOff:
			intro=false;
			DTMFSender.sendDTMF("INTRO_OFF");
			break;
		case R.id.setupRepeatOn:
			repeat=true;
			DTMFSender.sendDTMF("REPEAT_ON");
			break;
		case R.id.setupRepeatOff:
			repeat=false;
			DTMFSender.sendDTMF("REPEAT_OFF");
			break;
		// Reopens the current source's page through its home button and returns, so the save and
		// flip at the end run only in the nested call. With page NONE, nothing is saved.
		case R.id.nowPlaying:
			switch(page) {
			case NONE:return;
			case RADIO:onClick(R.id.homeButtonRadio);return;
			case SD:onClick(R.id.homeButtonSD);return;
			case USB:onClick(R.id.homeButtonUSB);return;
			case PHONE:onClick(R.id.homeButtonPhone);return;
			case AV:onClick(R.id.homeButtonAV);return;
			case AUX:onClick(R.id.homeButtonAux);return;
			}
			break;
		}
		// Sent after the switch, so the player stops only once the other source command has gone
		// out.
		if (turnOffAVPlayer) {
			intent = new Intent("com.zenritia.caraudio.MusicPlayer");
			intent.putExtra("Action", "Stop");
			sendBroadcast(intent);
		}
		
		// The whole state is written on every click, changed or not. With connected false, the
		// editor is filled but never committed.
		SharedPreferences settings = getSharedPreferences("CarAudio", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("homePage", page.ordinal());
		editor.putInt("radioBand", selectedRadioBand);
		editor.putInt("radioStation", selectedRadioChannel);
		editor.putBoolean("radioSetup1", radioSetup1);
		editor.putBoolean("radioSetup2", radioSetup2);
		editor.putBoolean("radioSetup3", radioSetup3);
		editor.putBoolean("radioSetup4", radioSetup4);
		editor.putBoolean("radioSetup5", radioSetup5);
		editor.putBoolean("radioSetup6", radioSetup6);
		editor.putBoolean("radioSetup7", radioSetup7);
		editor.putBoolean("radioSetup8", radioSetup8);
		editor.putBoolean("avShuffle", shuffling);
		editor.putBoolean("avLoop", looping);
		editor.putBoolean("intro", intro);
		editor.putBoolean("repeat", repeat);
		editor.putBoolean("shuffle", shuffle);
		editor.putBoolean("mute", mute);
		editor.putString("loud", loud);
		editor.putString("EQ", EQ);
		// The radio setup buttons exist only on the radio setup page. Elsewhere the cast of a null
		// view throws and is ignored. It runs after the switch, so a toggled setup shows at once.
		try{initRadioSetup();}catch(Exception e){}
		if(connected) editor.commit();
		
		// Flipping comes last, so the new page is fully initialised before it slides in.
		flip();
	}
	
	private void moveDragPanel(int x, int y) {
		((DragPanel) findViewById(R.id.carAudioSetting)).moveCursor(x, y);
	}
	
	/**
	 * Created in each onResume and released in onPause.
	 */
	protected PowerManager.WakeLock mWakeLock;

// Status Updates
	private static String extraText;
	/**
	 * Does nothing unless UserFunctions reports a logged-in user. Otherwise it reads the saved
	 * settings and the stored user details and sends one array in this fixed order: device id,
	 * volume, EQ, loud, left-right balance, front-rear balance, last call, page name, extra text.
	 */
	private void updateUsage() {
		UserFunctions userFunction = new UserFunctions();
		if(userFunction.isUserLoggedIn(getApplicationContext())) {
			SharedPreferences settings = getSharedPreferences("CarAudio", 0);
			int volume = settings.getInt("volume", 0);
			String loud = settings.getString("loud", "Off");
			// The EQ default here is "None", while onClick defaults to "Off", so an EQ never saved
			// is reported as "None".
			String EQ = settings.getString("EQ", "None");
			String balLR = settings.getString("BalLR", "0");
			String balFR = settings.getString("BalFR", "0");
			String lastCall = settings.getString("lastCall", "0");
			
			DatabaseHandler db = new DatabaseHandler(getApplicationContext());
			
			Map<String, String> map = db.getUserDetails();
			if(page.name().equals(Page.AV.name()))
				extraText = JSONParser.getJSONStringFromHashMap(songID3);
			
			String[] device = new String[] {map.get("device_id"), ""+volume, EQ, loud, balLR, balFR, lastCall, page.name(), extraText};
			
			userFunction.updateUsage(map.get("email"), map.get("pwd"), device);
		}
	}
	/**
	 * Hides all shuffle and repeat icons and clears both texts, then shows what suits the current
	 * page. It ends by sending a usage update.
	 */
	private void initStatus() {
		extraText = "None";
		
		SharedPreferences settings = getSharedPreferences("CarAudio", 0);
		int volume = settings.getInt("volume", 0);
		String loud = settings.getString("loud", "Off");
		String EQ = settings.getString("EQ", "None");
		
		TextView infoText = (TextView) findViewById(R.id.statusVolumeInfoText);
		infoText.setText("Volume: "+volume+"\nLoud: "+loud+"\nEQ: "+EQ);
		
		TextView infoText1 = (TextView) findViewById(R.id.statusInfoText);
		TextView avText = (TextView) findViewById(R.id.statusAVText);
		ImageView shuffleIcon = (ImageView) findViewById(R.id.statusShuffling);
		  ImageView shuffleSelectIcon = (ImageView) findViewById(R.id.statusShufflingSelect);
		ImageView repeatIcon = (ImageView) findViewById(R.id.statusLooping); 
		  ImageView repeatSelectIcon = (ImageView) findViewById(R.id.statusLoopingSelect); 
		
		shuffleIcon.setVisibility(View.INVISIBLE);
		shuffleSelectIcon.setVisibility(View.INVISIBLE);
		repeatIcon.setVisibility(View.INVISIBLE);
		repeatSelectIcon.setVisibility(View.INVISIBLE);
		infoText1.setText("");
		avText.setText("");
		
		String nowPlaying;
		
		switch(page) {
		case RADIO:
			String band="";
			nowPlaying = "radio_animationicon";
			// For example, radioBand 4 and radioStation 2 produce "Band: FM2\nStation: 2".
			switch(settings.getInt("radioBand", 1)) {
			case 1: band="AM1"; break;
			case 2: band="AM2"; break;
			case 3: band="FM1"; break;
			case 4: band="FM2"; break;
			case 5: band="FM3"; break;
			}

			infoText1.setText("Band: "+band+"\nStation: "+settings.getInt("radioStation", 1)); 
			// Radio status text is reused as the extra field of the usage report.
			extraText = (String) infoText1.getText();
			break;
		case SD:
			nowPlaying = "sd_animationicon";
			shuffleIcon.setVisibility(View.VISIBLE);
			repeatIcon.setVisibility(View.VISIBLE);
			if(settings.getBoolean("shuffle",false)) shuffleSelectIcon.setVisibility(View.VISIBLE); else shuffleSelectIcon.setVisibility(View.INVISIBLE); 
			if(settings.getBoolean("repeat",false)) repeatSelectIcon.setVisibility(View.VISIBLE); else repeatSelectIcon.setVisibility(View.INVISIBLE);
			break;
		case PHONE:
			nowPlaying = "phone_animationicon";
			break;
		case USB:
			nowPlaying = "usb_animationicon";
			shuffleIcon.setVisibility(View.VISIBLE);
			repeatIcon.setVisibility(View.VISIBLE);
			if(settings.getBoolean("shuffle",false)) shuffleSelectIcon.setVisibility(View.VISIBLE); else shuffleSelectIcon.setVisibility(View.INVISIBLE); 
			if(settings.getBoolean("repeat",false)) repeatSelectIcon.setVisibility(View.VISIBLE); else repeatSelectIcon.setVisibility(View.INVISIBLE);
			break;
		default:
			// No page yet: fall back to AV
			page = Page.AV;
		// Also reached by fall-through from default, so a NONE page is switched to AV and shown as
		// AV, with the artist and title saved by the AV receiver.
		case AV:
			nowPlaying = "phoneav_animationicon";
			shuffleIcon.setVisibility(View.VISIBLE);
			repeatIcon.setVisibility(View.VISIBLE);
			if(settings.getBoolean("avShuffle",false)) shuffleSelectIcon.setVisibility(View.VISIBLE); else shuffleSelectIcon.setVisibility(View.INVISIBLE); 
			if(settings.getBoolean("avLoop",false)) repeatSelectIcon.setVisibility(View.VISIBLE); else repeatSelectIcon.setVisibility(View.INVISIBLE);
			avText.setText(settings.getString("avSongArtist", "")+"\n"+settings.getString("avSongTitle", ""));
			break;
		case AUX:
			nowPlaying = "aux_animationicon";
			break;
		}
		// The tag records the icon name on the view. The call is guarded because the nowPlaying
		// view exists only on the status page.
		try {
			findViewById(R.id.nowPlaying).setTag(nowPlaying);
			BitmapManager.setImageView(findViewById(R.id.nowPlaying), nowPlaying);
		} catch(Exception e) {}
		
		updateUsage();
	}
// Volume
	private void initVolume() {
		// Wires the volume page. The rotation knob saves volume and woofer, the two bars send bass
		// and treble codes, a toggle switches between the volume and woofer panels, and two
		// buttons step the woofer.
		final TextView volumeText = (TextView) findViewById(R.id.volumeText);
		final TextView wooferText = (TextView) findViewById(R.id.wooferText);
		final TextView bassText = (TextView) findViewById(R.id.bassText);
		final TextView trebleText = (TextView) findViewById(R.id.trebleText);
		
		knob = (RotationKnob) findViewById(R.id.volumeKnob);
		
		VerticalSeekBar volumeBass = (VerticalSeekBar) findViewById(R.id.volumeSeekBass);
		VerticalSeekBar volumeTreble = (VerticalSeekBar) findViewById(R.id.volumeSeekTreble);
		
		volumeBass.setProgressDrawable(new ColorDrawable(0));
		volumeTreble.setProgressDrawable(new ColorDrawable(0));
		
		SharedPreferences settings = getSharedPreferences("CarAudio", 0);
		volumeText.setText("Volume: "+settings.getInt("volume", 0));
		wooferText.setText("Woofer: "+settings.getInt("woofer", 0));
		// The labels centre on the bar's midpoint. With a max of 14, the default stored progress
		// of 7 shows "Bass: 0" and a progress of 10 shows "Bass: 3".
		bassText.setText("Bass: "+(settings.getInt("bass", 7)-(volumeBass.getMax()/2)));
		trebleText.setText("Treble: "+(settings.getInt("treble", 7)-(volumeTreble.getMax()/2)));
		
		knob.volume = settings.getInt("volume", 0);
		knob.woofer = settings.getInt("woofer", 0);
		// The knob's angle is volume times 720/30 in integer math. For example, volume 15 gives
		// 360 and volume 1 gives 24.
		knob.value = settings.getInt("volume", 0) * 720 / 30;
		volumeBass.setProgress(settings.getInt("bass", 7));
		volumeTreble.setProgress(settings.getInt("treble", 7));
		
		knob.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				volumeText.setText("Volume: "+knob.volume);
				wooferText.setText("Woofer: "+knob.woofer);
				
				SharedPreferences settings = getSharedPreferences("CarAudio", 0);
				SharedPreferences.Editor editor = settings.edit();
				// Each touch on the knob saves its volume and woofer level and returns false, so
				// the knob still handles the gesture.
				editor.putInt("volume", ((RotationKnob)v).volume);
				editor.putInt("woofer", ((RotationKnob)v).woofer);
				// Kept in the field so the SD/USB/Aux knob starts from the same level.
				volume = ((RotationKnob)v).volume;
				if(connected) editor.commit(); // flush
				return false;
			}
		});
		
		volumeBass.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progress;
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {this.progress = progress;}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Steps above the midpoint are mirrored before the code is built. With max 14,
				// progress 8 becomes 14, 10 becomes 12 and 14 becomes 8, while 7 or below passes
				// unchanged. Only the raw progress is saved.
				progress = seekBar.getProgress();
				
				bassText.setText("Bass: "+(progress-(seekBar.getMax()/2)));
				
				if (progress>seekBar.getMax()/2)
					progress = seekBar.getMax()-(progress-1-(seekBar.getMax()/2));
				
				// The code is the adjusted step plus the base that DTMFSender returns for
				// "BASS_BASE", written in hexadecimal.
				DTMFSender.sendDTMFByCode(Integer.toHexString(progress + DTMFSender.getActionBase("BASS_BASE")));
				
				SharedPreferences settings = getSharedPreferences("CarAudio", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("bass", seekBar.getProgress());
				if(connected) editor.commit(); // flush
			}
		});
		
		volumeTreble.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progress;
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {this.progress = progress;}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Same mirroring as the bass bar, with the base for "TREBLE_BASE".
				progress = seekBar.getProgress();
				
				trebleText.setText("Treble: "+(progress-(seekBar.getMax()/2)));
				
				if (progress>seekBar.getMax()/2)
					progress = seekBar.getMax()-(progress-1-(seekBar.getMax()/2));
				
				DTMFSender.sendDTMFByCode(Integer.toHexString(progress + DTMFSender.getActionBase("TREBLE_BASE")));
				
				SharedPreferences settings = getSharedPreferences("CarAudio", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("treble", seekBar.getProgress());
				if(connected) editor.commit(); // flush
			}
		});
		
		ToggleButton tb = (ToggleButton) findViewById(R.id.wooferToggle);
		tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecked puts the knob in woofer mode and shows the woofer panel and text;
				// checked brings back the volume panel and text.
				knob.setWoofer(!isChecked);
				
				if(!isChecked) {
					wooferText.setVisibility(View.VISIBLE);
					volumeText.setVisibility(View.INVISIBLE);
		
					findViewById(R.id.volumePanelWoofer).setVisibility(View.VISIBLE);
					findViewById(R.id.volumePanel).setVisibility(View.INVISIBLE);
				} else {
					wooferText.setVisibility(View.INVISIBLE);
					volumeText.setVisibility(View.VISIBLE);
					
					findViewById(R.id.volumePanelWoofer).setVisibility(View.INVISIBLE);
					findViewById(R.id.volumePanel).setVisibility(View.VISIBLE);
				}
			}
		});
		
		Button btnWooferUp = (Button) findViewById(R.id.wooferUP);
		btnWooferUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DTMFSender.sendDTMF("WOOFER_UP");
			}
		});
		
		Button btnWooferDown = (Button) findViewById(R.id.wooferDOWN);
		btnWooferDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DTMFSender.sendDTMF("WOOFER_DOWN");
			}
		});
	}
	
	/**
	 * Restores the balance cursor. A missing key reads as "None" and centres the panel. Values are
	 * saved with a trailing "f", which Float.parseFloat accepts.
	 */
	private void initVolumeSetting() {
		SharedPreferences settings = getSharedPreferences("CarAudio", 0);
		
		final DragPanel panel = (DragPanel) findViewById(R.id.carAudioSetting);
		if(settings.getString("carBalanceX", "None").equals("None") || settings.getString("carBalanceY", "None").equals("None"))
			panel.setMiddle();
		else
			panel.setXY(Float.parseFloat(settings.getString("carBalanceX", "0f")), Float.parseFloat(settings.getString("carBalanceY", "0f")));
		
		panel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {

				SharedPreferences settings = getSharedPreferences("CarAudio", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("carBalanceX", panel.valueX+"f");
				editor.putString("carBalanceY", panel.valueY+"f");
				// Position is scaled to the range -8 to 8. For example, valueX at three quarters
				// of the width gives 12 - 8 = 4, and valueY at a quarter of the height gives 8 - 4
				// = 4 toward the front. Left and top edges give -8 and 8.
				editor.putString("BalLR", ""+(((int)((panel.valueX/panel.width)*16))-8));
				editor.putString("BalFR", ""+((int)(8-((panel.valueY/panel.height)*16))));
				if(connected) editor.commit(); // flush
				
				// Returning false leaves the touch to the panel so it can still move its cursor.
				return false;
			}
		});
	}

// Rotation Knob
	RotationKnob knob;
	/**
	 * The Aux, SD and USB pages share the knob id volumeKnob2, which is seeded from the volume
	 * field rather than read from preferences.
	 */
	private void initSDUSBAux() {
		knob = (RotationKnob) findViewById(R.id.volumeKnob2);
		
		knob.volume = volume;
		knob.value = volume * 720 / 30;
	
		knob.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				SharedPreferences settings = getSharedPreferences("CarAudio", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("volume", ((RotationKnob)v).volume);
				volume = ((RotationKnob)v).volume;
				if(connected) editor.commit(); // flush
				return false;
			}
		});
		
		try{
			// A long press sends "FASTFORWARD" or "REWIND" only once. isLongPressed blocks repeats
			// until the release listener clears it.
			View.OnLongClickListener ffOLCL = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(!isLongPressed) {
						isLongPressed = true;
						DTMFSender.sendDTMF("FASTFORWARD");
					}
					
					return true;
				}
			};
			View.OnLongClickListener rwOLCL = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(!isLongPressed) {
						isLongPressed = true;
						DTMFSender.sendDTMF("REWIND");
					}
					
					return true;
				}
			};
			// While a long press is active, every touch on the button is consumed, so the release
			// does not also fire a click. On ACTION_UP it sends "RESUME" and clears the toggle.
			// Without a long press it returns false so normal click and long-click detection go
			// on.
			View.OnTouchListener releaseSDOTL = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(isLongPressed){
						if(event.getAction()==MotionEvent.ACTION_UP){
							Log.d(TAG,"Touch Intercepted, isLongPressed: "+isLongPressed);
							if(isLongPressed){
								isLongPressed = false;
								DTMFSender.sendDTMF("RESUME");
								((ImageButtonDimmable)v).setToggle(false);
							}
						}
						return true;
					}else{
						return false;
					}
				}
			};
			// Same release handling as the SD listener, attached to the USB buttons.
			View.OnTouchListener releaseUSBOTL = new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(isLongPressed){
						if(event.getAction()==MotionEvent.ACTION_UP){
							Log.d(TAG,"Touch Intercepted, isLongPressed: "+isLongPressed);
							if(isLongPressed){
								isLongPressed = false;
								DTMFSender.sendDTMF("RESUME");
								((ImageButtonDimmable)v).setToggle(false);
							}
						}
						return true;
					}else{
						return false;
					}
				}
			};
			// Only the SD and USB pages get fast-forward and rewind; on Aux, page matches no case.
			switch(page) {
			case SD:
				findViewById(R.id.sdNext).setOnLongClickListener(ffOLCL);
				findViewById(R.id.sdPrevious).setOnLongClickListener(rwOLCL);
				findViewById(R.id.sdNext).setOnTouchListener(releaseSDOTL);
				findViewById(R.id.sdPrevious).setOnTouchListener(releaseSDOTL);
				break;
			case USB:
				findViewById(R.id.usbNext).setOnLongClickListener(ffOLCL);
				findViewById(R.id.usbPrevious).setOnLongClickListener(rwOLCL);
				findViewById(R.id.usbNext).setOnTouchListener(releaseUSBOTL);
				findViewById(R.id.usbPrevious).setOnTouchListener(releaseUSBOTL);
				break;
			}
		} catch (Exception e){}
	}
	
	/**
	 * Shared by the next and previous buttons, so only one long press can be active at a time.
	 */
	private boolean isLongPressed = false;
	
	/**
	 * A long press on the back key clears the number. It returns false, so a click may follow on
	 * release, and backspace on empty text does nothing. A long press on 0 enters "+" and returns
	 * true, so no "0" is added.
	 */
	private void initPhone() {
		final TextView phoneNumber = (TextView)findViewById(R.id.phoneTextNumber);
		
		ImageView phoneBackKey = (ImageView) findViewById(R.id.phoneNumBack);
		phoneBackKey.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				phoneNumber.setText("");
				return false;
			}
		});
		
		View.OnLongClickListener plusOLCL = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				setPhoneNumber(12);
				return true;
			}
		};
		findViewById(R.id.phoneNum0).setOnLongClickListener(plusOLCL);
	}
	
	/**
	 * Handles the digit, symbol and delete codes from onClick, and code 12 for "+". The text size
	 * shrinks as the number grows: under 14 characters it is 48, from 14 to 20 it is 36, and from
	 * 21 up it is 24. For example, 15 characters give 36.
	 */
	private void setPhoneNumber(int number) {
		TextView phoneNumberText = (TextView)findViewById(R.id.phoneTextNumber);
		String text = (String) phoneNumberText.getText();
		if (number==-1) {
			int length = text.length()-1;
			// On empty text the length is -1 and nothing is removed.
			if (length>=0) text = text.substring(0, length);
		}
		else if (number==10) {text += "*";}
		else if (number==11) {text += "#";}
		else if (number==12) {text += "+";}
		else {text += number;}
		// Text Size Changes
		if (text.length()<14) 		phoneNumberText.setTextSize(48);
		else if (text.length()<21)	phoneNumberText.setTextSize(36);
		else						phoneNumberText.setTextSize(24);
		phoneNumberText.setText(text);
	}
	
	/**
	 * Unlike initSDUSBAux, the knob is seeded from the saved "volume" rather than the field.
	 */
	private void initRadio() {
		SharedPreferences settings = getSharedPreferences("CarAudio", 0);
		knob = (RotationKnob) findViewById(R.id.volumeKnob2);
		knob.volume = settings.getInt("volume", 0);
		knob.value = settings.getInt("volume", 0) * 720 / 30;
		
		knob.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				SharedPreferences settings = getSharedPreferences("CarAudio", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("volume", ((RotationKnob)v).volume);
				volume = ((RotationKnob)v).volume;
				if(connected) editor.commit(); // flush
				
				return false;
			}
		});
	}
	
	/**
	 * Clears all band and preset toggles, then lights the saved band and preset. A long press
	 * stores the current station into that preset and returns true, so no click selects it.
	 */
	private void initRadioStation() {
		resetRadioBandButton();
		resetRadioChannelButton();
		switch(selectedRadioBand) {
		case 1:((ImageButtonDimmable)findViewById(R.id.radioAM1)).setToggle(true);break;
		case 2:((ImageButtonDimmable)findViewById(R.id.radioAM2)).setToggle(true);break;
		case 3:((ImageButtonDimmable)findViewById(R.id.radioFM1)).setToggle(true);break;
		case 4:((ImageButtonDimmable)findViewById(R.id.radioFM2)).setToggle(true);break;
		case 5:((ImageButtonDimmable)findViewById(R.id.radioFM3)).setToggle(true);break;
		}
		switch(selectedRadioChannel) {
		case 1:((ImageButtonDimmable)findViewById(R.id.radioStationM1)).setToggle(true);findViewById(R.id.radioWaveM1).setVisibility(View.VISIBLE);break;
		case 2:((ImageButtonDimmable)findViewById(R.id.radioStationM2)).setToggle(true);findViewById(R.id.radioWaveM2).setVisibility(View.VISIBLE);break;
		case 3:((ImageButtonDimmable)findViewById(R.id.radioStationM3)).setToggle(true);findViewById(R.id.radioWaveM3).setVisibility(View.VISIBLE);break;
		case 4:((ImageButtonDimmable)findViewById(R.id.radioStationM4)).setToggle(true);findViewById(R.id.radioWaveM4).setVisibility(View.VISIBLE);break;
		case 5:((ImageButtonDimmable)findViewById(R.id.radioStationM5)).setToggle(true);findViewById(R.id.radioWaveM5).setVisibility(View.VISIBLE);break;
		case 6:((ImageButtonDimmable)findViewById(R.id.radioStationM6)).setToggle(true);findViewById(R.id.radioWaveM6).setVisibility(View.VISIBLE);break;
		}
		
		findViewById(R.id.radioStationM1).setLongClickable(true);
		findViewById(R.id.radioStationM1).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				DTMFSender.sendDTMF("RADIO_STORE_CH1");
				return true;
			}
		});
		findViewById(R.id.radioStationM2).setLongClickable(true);
		findViewById(R.id.radioStationM2).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				DTMFSender.sendDTMF("RADIO_STORE_CH2");
				return true;
			}
		});
		findViewById(R.id.radioStationM3).setLongClickable(true);
		findViewById(R.id.radioStationM3).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				DTMFSender.sendDTMF("RADIO_STORE_CH3");
				return true;
			}
		});
		findViewById(R.id.radioStationM4).setLongClickable(true);
		findViewById(R.id.radioStationM4).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				DTMFSender.sendDTMF("RADIO_STORE_CH4");
				return true;
			}
		});
		findViewById(R.id.radioStationM5).setLongClickable(true);
		findViewById(R.id.radioStationM5).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				DTMFSender.sendDTMF("RADIO_STORE_CH5");
				return true;
			}
		});
		findViewById(R.id.radioStationM6).setLongClickable(true);
		findViewById(R.id.radioStationM6).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				DTMFSender.sendDTMF("RADIO_STORE_CH6");
				return true;
			}
		});
	}
	
	/**
	 * Any missing button ends the block at once and the exception is swallowed, so on pages
	 * without these buttons the call does nothing.
	 */
	private void resetRadioBandButton() {
		try {
			((ImageButtonDimmable)findViewById(R.id.radioAM1)).setToggle(false);
			((ImageButtonDimmable)findViewById(R.id.radioAM2)).setToggle(false);
			((ImageButtonDimmable)findViewById(R.id.radioFM1)).setToggle(false);
			((ImageButtonDimmable)findViewById(R.id.radioFM2)).setToggle(false);
			((ImageButtonDimmable)findViewById(R.id.radioFM3)).setToggle(false);}
		catch(Exception e){}
	}
	private void resetRadioChannelButton() {
		try {
			((ImageButtonDimmable)findViewById(R.id.radioStationM1)).setToggle(false);findViewById(R.id.radioWaveM1).setVisibility(View.INVISIBLE);
			((ImageButtonDimmable)findViewById(R.id.radioStationM2)).setToggle(false);findViewById(R.id.radioWaveM2).setVisibility(View.INVISIBLE);
			((ImageButtonDimmable)findViewById(R.id.radioStationM3)).setToggle(false);findViewById(R.id.radioWaveM3).setVisibility(View.INVISIBLE);
			((ImageButtonDimmable)findViewById(R.id.radioStationM4)).setToggle(false);findViewById(R.id.radioWaveM4).setVisibility(View.INVISIBLE);
			((ImageButtonDimmable)findViewById(R.id.radioStationM5)).setToggle(false);findViewById(R.id.radioWaveM5).setVisibility(View.INVISIBLE);
			((ImageButtonDimmable)findViewById(R.id.radioStationM6)).setToggle(false);findViewById(R.id.radioWaveM6).setVisibility(View.INVISIBLE);}
		catch(Exception e){}
	}
	
	/**
	 * Alignment shows each switch state: FIT_START when the flag is true and FIT_END when it is
	 * false. Every button must be on screen; onClick guards its call, while the radioButtonSetup
	 * case calls it on the page that has them.
	 */
	private void initRadioSetup() {
		if(radioSetup1){((ImageButtonDimmable)findViewById(R.id.radioSetup1)).setScaleType(ImageButtonDimmable.ScaleType.FIT_START);}else{((ImageButtonDimmable)findViewById(R.id.radioSetup1)).setScaleType(ImageButtonDimmable.ScaleType.FIT_END);}
		if(radioSetup2){((ImageButtonDimmable)findViewById(R.id.radioSetup2)).setScaleType(ImageButtonDimmable.ScaleType.FIT_START);}else{((ImageButtonDimmable)findViewById(R.id.radioSetup2)).setScaleType(ImageButtonDimmable.ScaleType.FIT_END);}
		if(radioSetup3){((ImageButtonDimmable)findViewById(R.id.radioSetup3)).setScaleType(ImageButtonDimmable.ScaleType.FIT_START);}else{((ImageButtonDimmable)findViewById(R.id.radioSetup3)).setScaleType(ImageButtonDimmable.ScaleType.FIT_END);}
		if(radioSetup4){((ImageButtonDimmable)findViewById(R.id.radioSetup4)).setScaleType(ImageButtonDimmable.ScaleType.FIT_START);}else{((ImageButtonDimmable)findViewById(R.id.radioSetup4)).setScaleType(ImageButtonDimmable.ScaleType.FIT_END);}
		if(radioSetup5){((ImageButtonDimmable)findViewById(R.id.radioSetup5)).setScaleType(ImageButtonDimmable.ScaleType.FIT_START);}else{((ImageButtonDimmable)findViewById(R.id.radioSetup5)).setScaleType(ImageButtonDimmable.ScaleType.FIT_END);}
		if(radioSetup6){((ImageButtonDimmable)findViewById(R.id.radioSetup6)).setScaleType(ImageButtonDimmable.ScaleType.FIT_START);}else{((ImageButtonDimmable)findViewById(R.id.radioSetup6)).setScaleType(ImageButtonDimmable.ScaleType.FIT_END);}
		if(radioSetup7){((ImageButtonDimmable)findViewById(R.id.radioSetup7)).setScaleType(ImageButtonDimmable.ScaleType.FIT_START);}else{((ImageButtonDimmable)findViewById(R.id.radioSetup7)).setScaleType(ImageButtonDimmable.ScaleType.FIT_END);}
		if(radioSetup8){((ImageButtonDimmable)findViewById(R.id.radioSetup8)).setScaleType(ImageButtonDimmable.ScaleType.FIT_START);}else{((ImageButtonDimmable)findViewById(R.id.radioSetup8)).setScaleType(ImageButtonDimmable.ScaleType.FIT_END);}
	}
// AV Player
	static boolean playerPlaying, looping, shuffling;
	static int songDuration, songProgress;
	static String duration, title, album, artist, genre;
	/**
	 * These point at the views of the latest AV page. After that page is flipped away they refer
	 * to detached views until initAVSetup runs again.
	 */
	static TextView avTitleText, avArtistText, avDurationText, avProgressText;
	static SeekBar avSeekBar;
	Timer AVTimer;
	/**
	 * Sets the AV toggles from the saved flags, grabs the label and seek bar views, starts a
	 * one-second progress poll, replaces the track-info receiver, and asks the player to report
	 * what it is playing.
	 */
	private void initAVSetup() {
		((ImageButtonDimmable)findViewById(R.id.phoneavShuffle)).setToggle(shuffling);
		((ImageButtonDimmable)findViewById(R.id.phoneavRepeat)).setToggle(looping);
		avTitleText = (TextView)findViewById(R.id.phoneavTextTitle);
		avArtistText = (TextView)findViewById(R.id.phoneavTextArtist);
		avDurationText = (TextView)findViewById(R.id.phoneavDuration);
		avProgressText = (TextView)findViewById(R.id.phoneavProgress);
		avSeekBar = (SeekBar)findViewById(R.id.phoneavSeekbar);
		
		// Dragging sets progressDragging so updateMsec stops moving the bar. Releasing broadcasts
		// "SeekTo" with the last progress and stores it in songProgress.
		avSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int progress;
				
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				((TextView)findViewById(R.id.phoneavProgress)).setText(msecToDuration(progress));
				this.progress = progress;
			}
		
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				progressDragging = true;
			}
		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				progressDragging = false;
				intent = new Intent("com.zenritia.caraudio.MusicPlayer");
				intent.putExtra("Action", "SeekTo");
				intent.putExtra("SeekTo", songProgress = progress);
				sendBroadcast(intent);
			}
		});
		
		// Cancelling first keeps repeated AV visits from stacking pollers; each tick posts to
		// progressHandler on the main thread.
		if (AVTimer != null) AVTimer.cancel();
		AVTimer = new Timer();
		AVTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				progressHandler.sendEmptyMessage(0);
			}
		}, 1000, 1000);
		
		// Track info from the player. It is replaced on every visit to the AV page: the old one is
		// unregistered here and the new one registered at the end of this method.
		try{unregisterReceiver(mReceiver);}catch(Exception e){}
		mReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
            	// Every info broadcast updates the playing flag and duration, even without a file
            	// path.
            	playerPlaying = intent.getBooleanExtra("isPlaying", false);
            	songDuration = intent.getIntExtra("msec", 0);
            	duration = msecToDuration(songDuration);
            	
            	// Tags, saved fields and labels change only when the broadcast names a file.
            	if(intent.getStringExtra("filePath")!=null) {
            		Log.d(TAG,"filePath extra: "+intent.getStringExtra("filePath"));
            		try {
                		// ID3 tags come first. Missing title and artist fall back to the broadcast
                		// extras, and missing genre and album become "Unknown", as for an MP3 without
                		// a tag. If the file is no MP3, getID3 returns null and the exception is
                		// swallowed, leaving the previous values.
                		songID3 = getID3(intent.getStringExtra("filePath"));
                		if(songID3.get("title")==null) songID3.put("title", intent.getStringExtra("title"));
                			title = songID3.get("title");
                		if(songID3.get("artist")==null) songID3.put("artist", intent.getStringExtra("artist"));
                			artist = songID3.get("artist");
                		if(songID3.get("genre")==null) songID3.put("genre", "Unknown");
                			genre = songID3.get("genre");
                		if(songID3.get("album")==null) songID3.put("album", "Unknown");
                			album = songID3.get("album");
                	} catch(Exception e) {}
                	
                	Log.d("AV","Song Info Received: " + artist + " - " + album + " - " + title + " Genre: " + genre + " " + duration);
                	
					// These saved fields feed the AV text on the status page.
					getSharedPreferences("CarAudio", 0).edit().putString("avSongTitle", title).commit();
					getSharedPreferences("CarAudio", 0).edit().putString("avSongArtist", artist).commit();
					getSharedPreferences("CarAudio", 0).edit().putString("avSongAlbum", album).commit();
					getSharedPreferences("CarAudio", 0).edit().putString("avSongGenre", genre).commit();
					
                	updateLabels();
            	}
            }
        };
		
		intent = new Intent("com.zenritia.caraudio.MusicPlayer");
		// Asks the player to report its current state, which comes back as an "Info" broadcast to
		// the receiver registered below.
		intent.putExtra("Action", "Playing");
        sendBroadcast(intent);
        
        ((ImageButtonDimmable)findViewById(R.id.phoneavPlay)).setToggle(true);
        registerReceiver(mReceiver, new  IntentFilter("com.zenritia.caraudio.MusicPlayer.Info"));
	}
	
	/**
	 * Formats milliseconds as mm:ss with two-digit padding and no hour field. For example, 125000
	 * gives "02:05", exactly 60000 gives "01:00" through the second==60 branch, and 3600000 gives
	 * "60:00".
	 */
	private String msecToDuration(int msec) {
		String duration = "";
		int second, minute = 0;
		second = msec / 1000;
		if (second>60) {
			minute = second / 60;
		}
		second = second - (minute * 60);
		if (second==60) {second = 0; minute++;}
		if (minute<10) duration += "0";
		duration += minute+":";
		if (second<10) duration += "0";
		duration += second;
		return duration;
	}
	
	/**
     * Gets ID3 Info for a media file
     * 
     * @param filePath path of the media file
     * @return the artist, album, title and genre
     */
    public static HashMap<String, String> getID3(String filePath) {
    	// A null path, a read failure or a metadata error each give null. A tag with missing
    	// fields gives a map holding null values, which the receiver fills in.
    	if (filePath == null) return null;
    	File src = new File(filePath);
    	MusicMetadataSet src_set = null;
    	try {src_set = new MyID3().read(src);} catch (IOException e1) {e1.printStackTrace();}
    	if (src_set != null) {
    		try {
	            IMusicMetadata metadata = src_set.getSimplified();
	            String artist = metadata.getArtist(); String album = metadata.getAlbum(); String title = metadata.getSongTitle(); String genre = metadata.getGenre();
	            HashMap<String, String> songInfo = new HashMap<String, String>(); songInfo.put("artist", artist); songInfo.put("album", album); songInfo.put("title", title); songInfo.put("genre", genre);
	            return songInfo;
            } catch(Exception e) {e.printStackTrace();}
        }
    	return null;
    }
    
	/**
	 * Does nothing until a title or artist is known. The status line changes only on the AV page.
	 * If the AV views are not set up, the exception stops and drops the progress timer, and only
	 * initAVSetup starts it again.
	 */
	private void updateLabels() {
		if (title==null&&artist==null) return;
		try
		{if(page==Page.AV)((TextView) findViewById(R.id.statusAVText)).setText(artist+"\n"+title);}
		catch (Exception e) {}
		try
		{avTitleText.setText(title);
		avArtistText.setText(artist);
		avDurationText.setText(duration);
		// The seek bar range is the track length in milliseconds, so its progress is a millisecond
		// position.
		avSeekBar.setMax(songDuration);
		updateUsage();
		updateMsec();}
		catch (Exception e) {
			if (AVTimer != null) AVTimer.cancel();
			AVTimer = null;
		}
	}
	
	/**
	 * Reads the position from CarAudioService's player. When the player is not playing, the method
	 * returns and leaves the last value on screen; when the call fails, the position becomes 0.
	 * The bar is not moved while the user drags it.
	 */
	private void updateMsec() {
		try{if (!CarAudioService.mPlayer.isPlaying()) return;
		songProgress = CarAudioService.mPlayer.progress();}
		catch (Exception e) {songProgress = 0;}
		try
		{avProgressText.setText(msecToDuration(songProgress));
		if (!progressDragging)
			avSeekBar.setProgress(songProgress);}
		catch (Exception e) {
			if (AVTimer != null) AVTimer.cancel();
			AVTimer = null;
		}
	}
	
	private Handler progressHandler = new Handler() {
	    @Override 
	    public void handleMessage(Message msg) {
	    	// The poll updates only while the last info broadcast said the player is playing.
	    	if (playerPlaying) updateMsec();
	    }
	};
	
	/**
	 * Holds the tags of the current track. getID3 replaces it, and updateUsage sends it as JSON
	 * while the page is AV.
	 */
	static HashMap<String, String> songID3 = new HashMap<String, String>();
	static boolean progressDragging;
	/**
	 * "Loop" and "Shuffle" carry the current flag value under the same key; other actions send
	 * only the Action extra.
	 */
	private void sendPlayerAction(String action) {
		intent = new Intent("com.zenritia.caraudio.MusicPlayer");
		intent.putExtra("Action", action);
		if (action.equals("Loop")) intent.putExtra("Loop", looping);
		if (action.equals("Shuffle")) intent.putExtra("Shuffle", shuffling);
		sendBroadcast(intent);
	}
}
