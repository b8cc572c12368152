/*
 * Stand-in for the MyID3 library's simplified tag view (see org.cmc.music.myid3.MyID3).
 */
package org.cmc.music.metadata;

public interface IMusicMetadata {
	String getArtist();

	String getAlbum();

	String getSongTitle();

	String getGenre();
}
