package com.valrezo.geoff2.entity;

import android.database.Cursor;

/**
 * A result of the HTML search. Its id is the song's audio link, so it is both the url and the
 * stream URL. The duration is in ms.
 */
public class GoearSongEntity extends SongEntity {
	private static final long serialVersionUID = 1L;

	private int bitrate;
	private int playCount;
	private int duration;

	public GoearSongEntity(String title, String artist, String id, String imgPath, int bitrate,
			int duration) {
		this(TYPE_GOEAR, title, artist, id, imgPath, bitrate, duration);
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

	public final int getBitrate() {
		return bitrate;
	}

	public final int getPlayCount() {
		return playCount;
	}

	public final int getDuration() {
		return duration;
	}
}
