/*
 * Stand-in for the MyID3 library, which no package registry serves: only the members that the app
 * calls. The tags are read by mp3agic (com.mpatric:mp3agic).
 */
package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import org.cmc.music.metadata.MusicMetadataSet;

import java.io.File;
import java.io.IOException;

public class MyID3 {

	/**
	 * The file's tags, ID3v2 before ID3v1; an empty set, every field null, for an MP3 without a
	 * tag; null when the file is no MP3.
	 */
	public MusicMetadataSet read(File file) throws IOException {
		Mp3File mp3;
		try {
			mp3 = new Mp3File(file);
		} catch (InvalidDataException e) {
			return null;
		} catch (UnsupportedTagException e) {
			return null;
		}
		ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.hasId3v1Tag() ? mp3.getId3v1Tag() : null;
		return new MusicMetadataSet(tag);
	}
}
