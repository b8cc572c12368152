/*
 * Lists the player's song names and scrolls to the current song. Each change to the search text
 * scrolls to the first title that contains it, ignoring case. Tapping a row broadcasts a Play
 * action with that row's position to "com.zenritia.caraudio.MusicPlayer" and closes the screen;
 * Back closes it with the same animation.
 */
package com.zenritia.caraudio;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zenritia.caraudio.settantasei.R;

public class PageAVSearch extends ListActivity {

	@Override
	public void onCreate(Bundle icicle) {
		// On releases before GINGERBREAD the screen is locked to landscape, and this is requested
		// before super.onCreate.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(icicle);
		setContentView(R.layout.phoneavsearch);

		getPlayList();

		EditText searchBox = (EditText) findViewById(R.id.avSearchBox);

		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				Log.d("AV", "Search text is " + s.toString());
				search(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});

	}

	void getPlayList() {
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
				CarAudioService.mPlayer.songNames);
		setListAdapter(aa);

		int pos = CarAudioService.mPlayer.position;
		// Starts with the current song in view.
		getListView().setSelection(pos);
	}

	/**
	 * For example, with songs ["Alpha", "Beta"] and text "ET", "beta".indexOf("et") is 1, so
	 * position 1 is selected. No match falls back to position 0, and empty text matches the first
	 * song.
	 */
	void search(String str) {
		int pos = 0;
		boolean found = false;
		for (String s : CarAudioService.mPlayer.songNames) {
			int i = s.toLowerCase().indexOf(str.toLowerCase());
			if (i >= 0) {
				Log.d("AV", "Search text " + str + " Matches " + s
						+ ", position: " + pos);
				found = true;
				break;
			}
			pos++;
		}
		if (!found)
			pos = 0;
		getListView().setSelection(pos);
	}
	
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	Intent intent = new Intent("com.zenritia.caraudio.MusicPlayer");
		intent.putExtra("Action", "Play");
		// The adapter is unfiltered, so the row position is also the index into songNames.
		intent.putExtra("Position", position);
		sendBroadcast(intent);
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
	}	

	public void onClick(View v) {

		v.getId();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean rv = false;
		// Only BACK is handled here; every other key goes to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
			rv = true;
			break;
		}
		if (!rv)
			rv = super.onKeyDown(keyCode, event);

		return rv;
	}

}
