package com.valrezo.geoff2.entity;

import android.database.Cursor;

/**
 * A SoundCloud-style track. The details are read back through the names SongListAdapter and
 * SongDatabase call: nextTypeId() the genre, getBitrate() the love count, getSampleRate() the
 * download count, getChannels() the duration in ms.
 */
public final class SoundcloudSongEntity extends SongEntity {
	private static final long serialVersionUID = 1L;

	private String genre;
	private int loveCount;
	private int downloadCount;
	private int duration;

	public SoundcloudSongEntity(String title, String artist, String url, String streamUrl,
			String artwork) {
		super(TYPE_1, title, artist, url, streamUrl, artwork);
	}

	public SoundcloudSongEntity(Cursor cursor) {
		super(cursor);
	}

	public final void setInfo(String genre, int loveCount, int downloadCount, int duration) {
		this.genre = genre;
		this.loveCount = loveCount;
		this.downloadCount = downloadCount;
		this.duration = duration;
	}

	public final String nextTypeId() {
		return genre;
	}

	public final int getBitrate() {
		return loveCount;
	}

	public final int getSampleRate() {
		return downloadCount;
	}

	public final int getChannels() {
		return duration;
	}
}
