package com.valrezo.geoff2.entity;

import android.database.Cursor;

/**
 * A result of the JSON search; its id is the mp3path. The JSON gives no bitrate.
 */
public final class GoearJsonSongEntity extends GoearSongEntity {
	private static final long serialVersionUID = 1L;

	public GoearJsonSongEntity(String title, String artist, String id, String imgPath,
			int duration) {
		super(TYPE_GOEAR_JSON, title, artist, id, imgPath, 0, duration);
	}

	public GoearJsonSongEntity(Cursor cursor) {
		super(cursor);
	}
}
