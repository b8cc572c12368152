/*
 * Runs as a sticky foreground service. It listens for headset, Bluetooth link, phone-state and its
 * own broadcasts. It also owns a MediaPlayer-backed player whose track list comes from the
 * device's MediaStore music. On a broadcast it rechecks whether wired or A2DP audio is on and
 * updates the shared connected flags. While a call rings it switches Main to the phone page and
 * goes back to the earlier source page when the call goes idle. The player is driven by
 * "com.zenritia.caraudio.MusicPlayer" broadcasts carrying an "Action" extra, and it answers with
 * ".Info" broadcasts about the current track. State kept in static fields survives from one
 * service instance to the next within the process.
 */
package com.zenritia.caraudio;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenritia.caraudio.settantasei.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CarAudioService extends Service {
	/**
	 * Created in onCreate and set to null in onDestroy, so it is null outside that span.
	 */
	static MusicPlayer mPlayer;
	static int RING_VOLUME;
	/**
	 * Makes checkPlugged send the POWER_ON DTMF only on the first connected check in the process.
	 */
	static boolean firstStart = true;
	/**
	 * Makes the not-connected alert appear at most once per process.
	 */
	static boolean firstStartAlert = true;
	/**
	 * Result of the last checkPlugged. speakerOn and speakerOff do nothing while it is false. The
	 * connect and disconnect toasts show only when it changes.
	 */
	static boolean connected = false;
	static int currVolume;
	/** The source page shown when the phone rang, to go back to once the call is over. */
	static Main.Page pageBeforeCall = Main.Page.NONE;
	
	final String TAG = "CarAudioService";
    IBinder mBinder = new LocalBinder();
    private static BroadcastReceiver mReceiver;
	
	@Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
     
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// START_STICKY asks the system to recreate the service if it is killed.
    	return START_STICKY;
    }
     
    @Override
    public void onCreate() {
    	Log.d(TAG, "service");
    	
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	try {
	            	// If the intent has no extras, getExtras() returns null and the exception
	            	// skips checkPlugged. The string read here is discarded. Exceptions thrown by
	            	// checkPlugged are swallowed as well.
	            	intent.getExtras().getString("Action");
	            	checkPlugged();
            	} catch (Exception e) {}
            	// Only phone-state intents carry EXTRA_STATE. For every other action this is null,
            	// so none of the three checks below match.
            	String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            	String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            	
            	if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
            		ringBT();
            		// Read before clicking the phone button so the IDLE branch knows which page to
            		// go back to.
            		pageBeforeCall = Main.page;
            		Main.me.onClick(R.id.homeButtonPhone);
            		
            		Log.d(TAG, "Its Ringing [" + phoneNumber + "]");
            	}
            	if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
            		// Only the SD, USB, RADIO and AV pages are restored. Any other saved page,
            		// NONE included, leaves the display as it is.
            		switch (pageBeforeCall) {
	            		case SD:
	            			Main.me.onClick(R.id.homeButtonSD);
	            			break;
	            		case USB:
	            			Main.me.onClick(R.id.homeButtonUSB);
	            			break;
	            		case RADIO:
	            			Main.me.onClick(R.id.homeButtonRadio);
	            			break;
	            		case AV:
	            			Main.me.onClick(R.id.homeButtonAV);
	            			break;
	            		default:
	            			break;
            		}
            		Log.d(TAG, "Its Idle");
            	}
            	if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
            		Log.d(TAG, "Its OffHook");
            	}
            }
        };
        // Sets the connected flags and may show the alert at start, before any broadcast arrives.
        checkPlugged();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Other components can request a connection recheck by broadcasting this action with an
        // extras bundle.
        filter.addAction("com.zenritia.caraudio.CarAudioService");
        registerReceiver(mReceiver, filter);
        
        // Build the notification and its always-on behavior
        Notification note = new Notification(R.drawable.icon, "Music Playing", System.currentTimeMillis());
        note.flags |= Notification.FLAG_ONGOING_EVENT;
        note.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // Create the pending intent to go to the main screen
        Intent notificationIntent = new Intent(this, Main.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // Get title and message for the notification from the string resources
        CharSequence from = getText(R.string.app_name);
        CharSequence message = getText(R.string.notification_message);
        note.setLatestEventInfo(this, from, message, pendingIntent);
        // Run in the foreground with the notification
        startForeground(1337, note);
        
        // init restores the saved track and leaves the player stopped on it. It also builds
        // mPlayer.mReceiver, which is null until then and is registered on the next line.
        mPlayer = new MusicPlayer();
        mPlayer.init(this);
        registerReceiver(mPlayer.mReceiver, new IntentFilter("com.zenritia.caraudio.MusicPlayer"));
    }
    
    @Override
    public void onDestroy() {
    	Intent i = new Intent("com.zenritia.caraudio.MusicPlayer");
		i.putExtra("Action", "Quit");
		sendBroadcast(i);
		// The player is quit here, as the broadcast can't reach its receiver once it is
		// unregistered; DTMFSender then finds no player until the next start.
		try
		{
			// An exception in any of these steps skips the ones after it. mPlayer is cleared in
			// every case.
			unregisterReceiver(mReceiver);
			unregisterReceiver(mPlayer.mReceiver);
			mPlayer.quit();
		} 
		catch(Exception e)
		{
		}
		mPlayer = null;
    }
    
    /**
     * Lets a client bound in the same process get this service instance directly.
     */
    public class LocalBinder extends Binder {
    	CarAudioService getService() {
            return CarAudioService.this;
        }
    }
    
    /**
     * Works only while connected. It switches the audio mode to in-call and turns the speakerphone
     * on if it is off. Failures are only logged.
     */
    public void speakerOn()
	{
		if(!connected)
			return;
		try 
		{
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			if(!audioManager.isSpeakerphoneOn())
				audioManager.setSpeakerphoneOn(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    
    private void ringBT()
	{
	}
    
    /**
     * Turns the speakerphone off but leaves the audio mode as speakerOn set it.
     */
    public void speakerOff()
	{
		if(!connected)
			return;
		try 
		{
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if(audioManager != null)
				if(audioManager.isSpeakerphoneOn())
					audioManager.setSpeakerphoneOn(false);
				
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Plays MediaStore songs selected by the list index position, wrapping at both ends. Track,
     * loop and shuffle settings are restored from the "CarAudio" preferences in init.
     */
    public class MusicPlayer {
    	final String TAG = "MusicPlayer";
    	
		/**
		 * noSong is set when the music query finds no rows, and most methods then return early.
		 * manualStop is set by stop(); completion and Unpause clear it, and the completion
		 * listener replays the current track while it is set.
		 */
		boolean looping, shuffling, playing, noSong, manualStop;
		// Set by mute() when it paused a song that was playing, so unmute() resumes that one only.
		boolean muted;
		List<Song> songs = new ArrayList<Song>();
		List<String> songNames = new ArrayList<String>();
		Context context;
		int position;
		MediaPlayer player = new MediaPlayer();
		BroadcastReceiver mReceiver;
		
		public MusicPlayer() {
		}

		public void init(Context context) {
			this.context = context;
			
			SharedPreferences settings = context.getSharedPreferences("CarAudio", 0);
			position = settings.getInt("playerTrack", 0);
			shuffling = settings.getBoolean("avShuffle", false);
			looping = settings.getBoolean("avLoop", false);
			
			getPlayList();
			// A saved track that is gone from the list starts over at the first.
			if (position >= songs.size())
				position = 0;
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Playing and then stopping leaves the saved track loaded in the stopped state. When
			// no songs exist, stop's catch absorbs the out-of-range lookup.
			play(position);
			stop();
			
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					// Example: with 3 songs at position 2, completion wraps to 0. Shuffle then
					// replaces that with a random index from 0 to 2, which may repeat the track.
					// Looping keeps the position.
					if (!manualStop && !looping) {
						if (++position == songs.size())
							position = 0;
						if (shuffling)
							position = (int) (Math.random()*songs.size());
					}
					manualStop = false;
					play(position);
				}
			});
			
			IntentFilter filter = new IntentFilter();
	        filter.addAction("com.zenritia.caraudio.MusicPlayer");
	        mReceiver = new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	            	// When no music was found, every action is ignored, Quit included.
	            	if (noSong)
	                	return;
	            	
	            	try {
		            	String action = intent.getExtras().getString("Action");
		            	Log.d(TAG, "Gotcha broadcast: " + action);
		            	
		            	if ("Play".equals(action))
		            		play(intent.getExtras().getInt("Position"));
		            	else if ("Pause".equals(action))
		            		pause();
		            	else if ("Playing".equals(action)) {
		            		playing = true;
		            		unpause();
		            	}
		            	else if ("Unpause".equals(action)) {
		            		// A stopped player has to be prepared again: Play after Stop replays the track,
		            		// which then moves on at its end as after a completion.
		            		if (playing) unpause();
		            		else {
		            			manualStop = false;
		            			play(position);
		            		}
		            	}
		            	else if ("Stop".equals(action)) {
		            		stop();
		            		// Stop and Quit return before sendSongInfo. Refresh only re-sends the
		            		// current info, and unknown actions send nothing.
		            		return;
		            	}
		            	else if ("Next".equals(action))
		            		next();
		            	else if ("Previous".equals(action))
		            		previous();
		            	else if ("Loop".equals(action))
		            		loop(intent.getExtras().getBoolean("Loop"));
		            	else if ("Shuffle".equals(action))
		            		shuffle(intent.getExtras().getBoolean("Shuffle"));
		            	else if ("SeekTo".equals(action))
		            		seekTo(intent.getExtras().getInt("SeekTo"));
		            	else if ("Refresh".equals(action)) {
		            	}
		            	else if ("Mute".equals(action))
		            		mute();
		            	else if ("Unmute".equals(action))
		            		unmute();
		            	else if ("Quit".equals(action)) {
		            		quit();
		            		return;
		            	}
		            	else
		            		return;
		            	
		            	sendSongInfo();
	            	} catch (Exception e) {}
	            }
	        };
	        // Broadcasts the restored track once at the end of init.
	        sendSongInfo();
		}

		/**
		 * Queries external MediaStore audio marked as music. Each row adds a Song and an "artist -
		 * title" name at the same index, so the two lists stay parallel. A null or empty cursor
		 * sets noSong.
		 */
		void getPlayList() {
			String[] projection = new String[] {
					"_id", "artist", "title", "_data", "_display_name", "duration"
			};
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
					"is_music != 0", null, null);

			if (cursor != null && cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					songs.add(new Song(cursor.getString(0), cursor
							.getString(1), cursor.getString(2), cursor
							.getString(3), cursor.getString(4), cursor
							.getString(5)));
					songNames.add(cursor.getString(1) + " - "
							+ cursor.getString(2));
				}
			} else {
				noSong = true;
			}
			if (cursor != null)
				cursor.close();
		}
		
		void play(int location) {
			if (noSong)
				return;
			
    		try {
    			player.reset();
    			// position is assigned before setDataSource, so it takes the new index even when
    			// prepare fails. An out-of-range location throws IndexOutOfBoundsException, which
    			// this catch does not handle.
    			player.setDataSource(songs.get(position = location).data);
    			player.prepare();
        		player.start();
        		playing = true;
        		sendSongInfo();
    		} catch (IOException e) {
    			Log.e(TAG, "Something wrong in play()", e);
    		}
    		// The index is stored even if playback failed, but it is committed only while
    		// Main.connected is true.
    		SharedPreferences.Editor editor = context.getSharedPreferences("CarAudio", 0).edit();
			editor.putInt("playerTrack", location);
			if (Main.connected)
				editor.commit();
			
    		Log.d(TAG, "Plays Track "+position+": "+songs.get(position).data);
		}

		void pause() {
			try {
				// Pauses only when both the MediaPlayer and the flag report playing. The flag
				// stays true afterwards, which lets unpause() resume; only stop() clears it.
				if (player.isPlaying() && playing) {
					player.pause();
					playing = true;
					Log.d(TAG, "Pause Track "+position+": "+songs.get(position).data);
				}
			} catch (IllegalStateException e) {}
			sendSongInfo();
		}

		void unpause() {
			try {
				// Resumes only a loaded track that is not currently playing. An
				// IllegalStateException from the player is swallowed.
				if (!player.isPlaying() && playing) {
					player.start();
					Log.d(TAG, "Unpause Track "+position+": "+songs.get(position).data);
				}
			} catch (IllegalStateException e) {}
			sendSongInfo();
		}

		void mute() {
			player.setVolume(0, 0);
			// Records whether a song was actually playing, so unmute() resumes only a song that
			// mute() paused.
			muted = player.isPlaying();
			pause();
		}

		void unmute() {
			player.setVolume(1, 1);
			if (muted) unpause();
			muted = false;
		}

		void stop() {
			try {
				// Calling stop on an unprepared player throws IllegalStateException, and the flags
				// are then left unchanged.
				player.stop();
				manualStop = true;
				playing = false;
				Log.d(TAG, "Stops at Track "+position+": "+songs.get(position).data);
			} catch (IllegalStateException e) {
			} catch (NullPointerException e) {
			} catch (IndexOutOfBoundsException e) {}
		}

		void next() {
			// Example: with 5 songs at position 4 the index wraps to 0. With shuffle on, a random
			// index replaces the stepped one.
			if (++position == songs.size())
				position = 0;
			if (shuffling)
				position = (int) (Math.random()*songs.size());
			play(position);
		}

		void previous() {
			// Moving back from 0 wraps to the last song. Shuffle is ignored here.
			if (--position < 0)
				position = songs.size() - 1;
			play(position);
		}

		void loop(boolean looping) {
			this.looping = looping;
		}

		void shuffle(boolean shuffling) {
			this.shuffling = shuffling;
		}

		void seekTo(int msec) {
			// A paused or stopped track is first restarted from the beginning with play(), then
			// moved to msec.
			if (!player.isPlaying())
				play(position);
			player.seekTo(msec);
		}

		int progress() {
			// Returns 0 while paused, not the paused position.
			return player.isPlaying()?player.getCurrentPosition():0;
		}

		boolean isPlaying() {
			return player.isPlaying();
		}

		void quit() {
			// After this the player field is null, and sendSongInfo then reports isPlaying as
			// false.
			player.stop();
			player.release();
			player = null;
		}

		int getMsec() {
			// The MediaStore duration column is kept as text and parsed to milliseconds here.
			return Integer.parseInt(songs.get(position).msec);
		}
		String getTitle() {
			return songs.get(position).title;
		}
		String getArtist() {
			return songs.get(position).artist;
		}
		String getFilePath() {
			return songs.get(position).data;
		}
		
		void sendSongInfo() {
			if (noSong)
				return;
			
			Intent i = new Intent("com.zenritia.caraudio.MusicPlayer.Info");
			// Carries the playing state, file path, artist, title, duration in ms and list index
			// of the current song.
			i.putExtra("isPlaying", player!=null?player.isPlaying():false);
			i.putExtra("filePath", getFilePath());
			i.putExtra("artist", getArtist());
			i.putExtra("title", getTitle());
			i.putExtra("msec", getMsec());
			i.putExtra("position", position);
			context.sendBroadcast(i);
		}

		class Song {
			/**
			 * One MediaStore row, with every column kept as a string in the order of the query
			 * projection.
			 */
			String id, artist, title, data, display_name, msec;

			Song(String id, String artist, String title, String data,
					String display_name, String msec) {
				this.id = id;
				this.artist = artist;
				this.title = title;
				this.data = data;
				this.display_name = display_name;
				this.msec = msec;
			}
		}
	}
    
    void checkPlugged() {
    	AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
    	// Either a wired headset or A2DP output counts as connected.
    	if ((am.isWiredHeadsetOn()) || (am.isBluetoothA2dpOn())) {
    		if (!connected)
    			Toast.makeText(this, R.string.connect_yes, Toast.LENGTH_SHORT).show();
    		connected = true;
    		Main.connected = true;
    		if (firstStart) {
    			DTMFSender.sendDTMF("POWER_ON");
    			firstStart = false;
    		}
    		// Sets the DTMF and music streams to their maximum volume on every connected check,
    		// not only the first.
    		am.setStreamVolume(AudioManager.STREAM_DTMF, am.getStreamMaxVolume(AudioManager.STREAM_DTMF), 0);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    	}
    	else {
    		if (connected)
    			Toast.makeText(this, R.string.connect_no, Toast.LENGTH_SHORT).show();
			connected = false;
			Main.connected = false;
    		if (firstStartAlert) {
				AlertDialog alert = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.connect_title)
						.setMessage(R.string.connect_msg)
					    .setPositiveButton(R.string.connect_bt, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        	Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
					        	// An activity started from a service context needs
					        	// FLAG_ACTIVITY_NEW_TASK.
					        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        	startActivity(intent);
					        }
					    })
					    .setNegativeButton(R.string.connect_ignore, null)
					    .create();
				// The dialog is built from a service context, which has no activity window, so it
				// is given the system-alert window type.
				alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				alert.show();
				
				firstStartAlert = false;
			}
    	}
    }
}
