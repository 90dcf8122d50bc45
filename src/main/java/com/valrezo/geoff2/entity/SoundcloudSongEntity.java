/*
 * A track from the JSON search that carries genre, favorite count, download count and duration
 * beside the common SongEntity fields. The search constructor fixes the source type to
 * TYPE_SOUNDCLOUD, and the extra info is filled in afterwards by setInfo.
 */
package com.valrezo.geoff2.entity;

import android.database.Cursor;

/**
 * A SoundCloud-style track. The duration is in ms.
 */
public final class SoundcloudSongEntity extends SongEntity {
	private static final long serialVersionUID = 1L;

	private String genre;
	private int loveCount;
	private int downloadCount;
	private int duration;

	public SoundcloudSongEntity(String title, String artist, String url, String streamUrl,
			String artwork) {
		super(TYPE_SOUNDCLOUD, title, artist, url, streamUrl, artwork);
	}

	/**
	 * Fills only the SongEntity columns, so genre, counts and duration stay at zero or null.
	 */
	public SoundcloudSongEntity(Cursor cursor) {
		super(cursor);
	}

	public final void setInfo(String genre, int loveCount, int downloadCount, int duration) {
		this.genre = genre;
		this.loveCount = loveCount;
		this.downloadCount = downloadCount;
		this.duration = duration;
	}

	public final String getGenre() {
		return genre;
	}

	public final int getLoveCount() {
		return loveCount;
	}

	public final int getDownloadCount() {
		return downloadCount;
	}

	public final int getDuration() {
		return duration;
	}
}
