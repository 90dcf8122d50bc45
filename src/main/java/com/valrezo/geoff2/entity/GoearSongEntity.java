package com.valrezo.geoff2.entity;

import android.database.Cursor;

/**
 * A result of the HTML search. Its id is the song's audio link, so it is both the url and the
 * stream URL. The details are read back through the names SongListAdapter and SongDatabase call:
 * nextTypeId() the bitrate, getSampleRate() the play count, getFileSize() the duration in ms.
 */
public class GoearSongEntity extends SongEntity {
	private static final long serialVersionUID = 1L;

	private int bitrate;
	private int playCount;
	private int duration;

	public GoearSongEntity(String title, String artist, String id, String imgPath, int bitrate,
			int duration) {
		this(TYPE_3, title, artist, id, imgPath, bitrate, duration);
	}

	GoearSongEntity(int sourceType, String title, String artist, String id, String imgPath,
			int bitrate, int duration) {
		super(sourceType, title, artist, id, id, imgPath);
		setInfo(bitrate, 0, duration);
	}

	public GoearSongEntity(Cursor cursor) {
		super(cursor);
	}

	public final void setInfo(int bitrate, int playCount, int duration) {
		this.bitrate = bitrate;
		this.playCount = playCount;
		this.duration = duration;
	}

	public final int nextTypeId() {
		return bitrate;
	}

	public final int getSampleRate() {
		return playCount;
	}

	public final int getFileSize() {
		return duration;
	}
}
