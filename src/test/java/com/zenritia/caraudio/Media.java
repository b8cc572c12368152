/*
 * Builds the data the app reads through Android providers. Each song() call writes a small MP3
 * file and records a MediaStore row for it in the shared songs list. Provider serves those rows,
 * and one contact, to queries. install() must register Provider before the app starts. The static
 * list outlives a test, so callers clear it.
 */
package com.zenritia.caraudio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The phone's own data as Android's providers give it: songs in MediaStore (small MP3 files with
 * ID3 tags) and one contact with a number.
 */
class Media {
	/**
	 * Each row holds id, artist, title, path, file name and duration in milliseconds as text, in
	 * that order; the id is one more than the row's index.
	 */
	static final List<Object[]> songs = new ArrayList<Object[]>();
	static final String CONTACT_NUMBER = "+39 055 1234567";

	/** A song: MediaStore's artist, title and duration; tags (title, artist, album, genre), or none. */
	static void song(String artist, String title, int msec, String... tags) throws Exception {
		File dir = new File("target/songs");
		dir.mkdirs();
		File raw = new File(dir, "raw.mp3");
		FileOutputStream out = new FileOutputStream(raw);
		byte[] frame = new byte[417]; // MPEG-1 layer III, 128 kbit/s, 44.1 kHz
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		for (int i = 0; i < 20; i++)
			out.write(frame);
		out.close();
		// The file is named by the count before adding, so the first song is 0.mp3 with id 1;
		// raw.mp3 is rewritten on every call.
		File file = new File(dir, songs.size() + ".mp3").getAbsoluteFile();
		if (tags.length == 0) {
			raw.renameTo(file);
		} else {
			Mp3File mp3 = new Mp3File(raw.getPath());
			ID3v24Tag tag = new ID3v24Tag();
			tag.setTitle(tags[0]);
			// When more than one tag is given, all four must be given, since indexes 1 to 3 are
			// read.
			if (tags.length > 1) {
				tag.setArtist(tags[1]);
				tag.setAlbum(tags[2]);
				tag.setGenreDescription(tags[3]);
			}
			mp3.setId3v2Tag(tag);
			mp3.save(file.getPath());
		}
		songs.add(new Object[] { songs.size() + 1, artist, title, file.getPath(),
				file.getName(), "" + msec });
	}

	/** MediaStore and Contacts answer from here; called before the app starts. */
	static void install() {
		Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
	}

	public static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String order) {
			if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
				// addRow needs each row to have as many values as the projection has columns, so
				// the caller's projection must name six columns in the songs' row order.
				MatrixCursor c = new MatrixCursor(projection);
				for (Object[] song : songs)
					c.addRow(song);
				return c;
			}
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(
						new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				if ("7".equals(args[0]))
					c.addRow(new Object[] { CONTACT_NUMBER });
				return c;
			}
			// Any other URI answers with its last path segment as _ID. A picked contact URI ending
			// in 7 therefore yields _ID 7, which the phone query above matches to CONTACT_NUMBER.
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID });
			c.addRow(new Object[] { uri.getLastPathSegment() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
