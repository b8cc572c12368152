/*
 * Stand-in for the MyID3 library's tag set (see org.cmc.music.myid3.MyID3).
 */
package org.cmc.music.metadata;

import com.mpatric.mp3agic.ID3v1;

public class MusicMetadataSet {

	private final IMusicMetadata simplified;

	/** A null tag, from an MP3 without one, gives null for every field. */
	public MusicMetadataSet(final ID3v1 tag) {
		simplified = new IMusicMetadata() {
			public String getArtist() {
				return tag == null ? null : tag.getArtist();
			}

			public String getAlbum() {
				return tag == null ? null : tag.getAlbum();
			}

			public String getSongTitle() {
				return tag == null ? null : tag.getTitle();
			}

			public String getGenre() {
				return tag == null ? null : tag.getGenreDescription();
			}
		};
	}

	public IMusicMetadata getSimplified() {
		return simplified;
	}
}
