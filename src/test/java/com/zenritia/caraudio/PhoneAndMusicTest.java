/*
 * Tests the phone keypad, contact picking and calling, ringing and idle phone states, and the AV
 * player fed from Media's songs. Each test adds its songs before start(), since the player's song
 * list is already filled when start returns. Setup installs the providers, and teardown empties
 * the shared static song list. text() reads a view of the current Main, and player() reaches the
 * service's static music player.
 */
package com.zenritia.caraudio;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenritia.caraudio.settantasei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The phone page, calls, the AV music player and its song search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PhoneAndMusicTest {
	Main main;

	@Before
	public void songs() throws Exception {
		// Cleared before install so no songs are left from an earlier test.
		Media.songs.clear();
		Media.install();
	}

	@After
	public void close() {
		App.close();
		Media.songs.clear();
	}

	private void start() throws Exception {
		main = App.start();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * The service holds the player in a static field, so this reads whatever player the running
	 * service created.
	 */
	private CarAudioService.MusicPlayer player() {
		return CarAudioService.mPlayer;
	}

	@Test
	public void phonePageDialsAPickedContactAndCalls() throws Exception {
		start();
		assertEquals(asList("0A"), App.press(R.id.homeButtonPhone));
		// Keys 5, *, # and 0 give "5*#0", a long press on 0 adds "+", and Back drops the last
		// character.
		for (int key : new int[] { R.id.phoneNum5, R.id.phoneNumS, R.id.phoneNumP, R.id.phoneNum0 })
			App.click(key);
		App.longClick(R.id.phoneNum0);
		assertEquals("5*#0+", text(R.id.phoneTextNumber));
		App.click(R.id.phoneNumBack);
		assertEquals("5*#0", text(R.id.phoneTextNumber));
		// Ten more 1s make the number 14 characters long, and its text size drops to 36.
		for (int i = 0; i < 10; i++)
			App.click(R.id.phoneNum1);
		assertEquals(36f, ((TextView) main.findViewById(R.id.phoneTextNumber)).getTextSize(), 0.1);
		App.longClick(R.id.phoneNumBack);
		assertEquals("", text(R.id.phoneTextNumber));

		App.click(R.id.phoneButtonContact);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked contact's URI ends in 7, which Media.Provider turns into CONTACT_NUMBER.
		shadowOf(main).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent()
				.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals(Media.CONTACT_NUMBER, text(R.id.phoneTextNumber));

		App.click(R.id.phoneButtonCall);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + Media.CONTACT_NUMBER, call.getData().toString());
		assertEquals(Media.CONTACT_NUMBER, App.prefs().getString("lastCall", ""));
	}

	@Test
	public void ringingOpensThePhonePageAndIdleGoesBack() throws Exception {
		start();
		assertEquals(asList("0B"), App.press(R.id.homeButtonRadio));

		// A ringing phone state switches to the phone page with "0A". An idle state returns to the
		// radio page that was open, sends "0B" again and leaves Main.page at RADIO.
		App.context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		App.idle();
		assertEquals(asList("0A"), App.codes(1));
		assertNotNull(main.findViewById(R.id.phone_layout));

		App.context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		App.idle();
		assertEquals(asList("0B"), App.codes(1));
		assertNotNull(main.findViewById(R.id.radio_layout));
		assertEquals(Main.Page.RADIO, Main.page);
	}

	@Test
	public void avPlayerPlaysThePhonesMusicWithItsTags() throws Exception {
		// The first song is fully tagged, the second tagged with a title only and the third
		// untagged; 60000, 125000 and 59000 ms show as 01:00, 02:05 and 00:59.
		Media.song("Ann", "alpha.mp3", 60000, "Alpha", "Ann A.", "First", "Rock");
		Media.song("Bob", "bravo", 125000, "Bravo");
		Media.song("Cid", "charlie", 59000);
		start();
		// The song list joins MediaStore's artist and title with " - " and ignores the tags.
		assertEquals(asList("Ann - alpha.mp3", "Bob - bravo", "Cid - charlie"), player().songNames);

		assertEquals(asList("09"), App.press(R.id.homeButtonAV));
		assertEquals("Alpha", text(R.id.phoneavTextTitle));
		assertEquals("Ann A.", text(R.id.phoneavTextArtist));
		assertEquals("01:00", text(R.id.phoneavDuration));

		// the second song's tag has a title only: the artist is MediaStore's, album and genre unknown
		App.click(R.id.phoneavNext);
		assertTrue(player().isPlaying());
		assertEquals("Bravo", text(R.id.phoneavTextTitle));
		assertEquals("Bob", text(R.id.phoneavTextArtist));
		assertEquals("02:05", text(R.id.phoneavDuration));
		assertEquals("Unknown", App.prefs().getString("avSongAlbum", ""));
		assertEquals("Unknown", App.prefs().getString("avSongGenre", ""));
		App.click(R.id.phoneavNext);
		assertEquals("00:59", text(R.id.phoneavDuration));
		// Next on the last song, index 2, wraps to the first.
		App.click(R.id.phoneavNext);
		assertEquals("Alpha", text(R.id.phoneavTextTitle));
		assertEquals("Rock", App.prefs().getString("avSongGenre", ""));
		assertEquals("First", App.prefs().getString("avSongAlbum", ""));

		// Next then Previous returns to position 0, and Previous on the first song wraps to the
		// last, index 2.
		App.click(R.id.phoneavNext);
		App.click(R.id.phoneavPrevious);
		assertEquals(0, player().position);
		assertEquals("Alpha", text(R.id.phoneavTextTitle));
		// after the fully tagged first song, the third has no tag at all: MediaStore's title and
		// artist, album and genre unknown
		App.click(R.id.phoneavPrevious);
		assertEquals(2, player().position);
		assertEquals("charlie", text(R.id.phoneavTextTitle));
		assertEquals("Cid", text(R.id.phoneavTextArtist));
		assertEquals("Unknown", App.prefs().getString("avSongAlbum", ""));
		assertEquals("Unknown", App.prefs().getString("avSongGenre", ""));

		// a code sent while the song is paused leaves it paused; one sent while it plays, playing
		App.click(R.id.phoneavPlay);
		assertFalse(player().isPlaying());
		App.click(R.id.phoneavButtonVolume);
		assertEquals(asList("83"), App.press(R.id.volumeButtonMute));
		App.idle();
		assertFalse(player().isPlaying());
		App.back();
		App.click(R.id.phoneavPlay);
		assertTrue(player().isPlaying());
		App.click(R.id.phoneavButtonVolume);
		assertEquals(1, App.press(R.id.volumeButtonMute).size());
		App.idle();
		assertTrue(player().isPlaying());
		App.back();

		// The tap must move the player to the bar's progress, to within one second, and past 20
		// seconds into the song.
		SeekBar seek = (SeekBar) main.findViewById(R.id.phoneavSeekbar);
		App.tap(main, seek);
		assertEquals(seek.getProgress(), player().progress(), 1000);
		assertTrue(seek.getProgress() > 20000);

		// Play after Stop plays the same track again, which moves on to the next at its end
		App.click(R.id.phoneavStop);
		assertFalse(player().isPlaying());
		App.click(R.id.phoneavPlay);
		assertTrue(player().isPlaying());
		assertEquals(2, player().position);
		// Completing the song at index 2, the last, wraps the player to index 0.
		shadowOf(player().player).invokeCompletionListener();
		assertEquals(0, player().position);

		App.click(R.id.phoneavShuffle);
		App.click(R.id.phoneavRepeat);
		assertTrue(player().shuffling);
		assertTrue(player().looping);
		assertTrue(App.prefs().getBoolean("avShuffle", false));
		App.click(R.id.phoneavStop);
		assertFalse(player().isPlaying());
		// each visit to the page replaced its listener for the player's song info
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.zenritia.caraudio.MusicPlayer.Info")).size());
	}

	@Test
	public void shufflePicksAnySongOfTheList() throws Exception {
		Media.song("Ann", "alpha", 60000);
		Media.song("Bob", "bravo", 60000);
		// the saved track is no longer in the list: the player starts at the first
		App.prefs().edit().putInt("playerTrack", 5).commit();
		start();
		assertEquals(0, player().position);
		App.click(R.id.homeButtonAV);
		App.click(R.id.phoneavShuffle);
		// Thirty shuffled Nexts over two songs must land on each index at least once; an index
		// outside 0 or 1 would throw here.
		boolean[] picked = new boolean[2];
		for (int i = 0; i < 30; i++) {
			App.click(R.id.phoneavNext);
			picked[player().position] = true;
		}
		assertTrue(picked[0] && picked[1]);
	}

	@Test
	public void searchJumpsToTheFirstMatchAndPlaysTheTappedSong() throws Exception {
		Media.song("Ann", "alpha", 60000, "Alpha");
		Media.song("Bob", "bravo", 60000, "Bravo");
		Media.song("Cid", "charlie", 60000, "Charlie");
		start();
		App.click(R.id.homeButtonAV);
		App.click(R.id.phoneavButtonSearch);
		PageAVSearch search = App.started(main, PageAVSearch.class);
		ListView list = search.getListView();
		assertEquals(3, list.getCount());

		((EditText) search.findViewById(R.id.avSearchBox)).setText("CHAR");
		// The search ignores case and selects the first matching row: "CHAR" selects Charlie at 2,
		// and "b" selects Bravo at 1.
		App.idle();
		assertEquals(2, list.getSelectedItemPosition());
		((EditText) search.findViewById(R.id.avSearchBox)).setText("b");
		App.idle();
		assertEquals(1, list.getSelectedItemPosition());

		// Tapping a row closes the search page and plays that song on Main's player page.
		shadowOf(list).performItemClick(1);
		App.idle();
		assertTrue(search.isFinishing());
		assertEquals(1, player().position);
		assertTrue(player().isPlaying());
		assertEquals("Bravo", text(R.id.phoneavTextTitle));
	}
}
