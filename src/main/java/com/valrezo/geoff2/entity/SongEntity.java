package com.valrezo.geoff2.entity;

import android.database.Cursor;
import android.text.TextUtils;

import com.valrezo.geoff2.dto.BaseDto;

/**
 * One song, as a search result or as a row of the song table. Equal songs have the same database
 * id. The download status is kept in duration: 1 downloading, 2 done, 3 kept in the library only,
 * 4 and -1 failed.
 */
public abstract class SongEntity extends BaseDto {
	private static final long serialVersionUID = 1L;

	/**
	 * Source types, used as list view types, so they run from 0 to lastTypeId() - 1.
	 */
	public static final int TYPE_1 = 0;
	public static final int TYPE_2 = 1;
	public static final int TYPE_3 = 2;
	public static final int TYPE_4 = 3;
	public static final int TYPE_5 = 4;

	private int id;
	private String title;
	private String artist;
	private String album;
	private String url;
	private String streamUrl;
	private String artwork;
	private String tag;
	private int duration;
	private int position;
	private int sourceType;

	protected SongEntity(int sourceType, String title, String artist, String url,
			String streamUrl, String artwork) {
		this.sourceType = sourceType;
		this.title = title;
		this.artist = artist;
		this.url = url;
		this.streamUrl = streamUrl;
		this.artwork = artwork;
	}

	/**
	 * Reads the columns of SongDatabase's song table.
	 */
	protected SongEntity(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("id"));
		title = cursor.getString(cursor.getColumnIndex("title"));
		artist = cursor.getString(cursor.getColumnIndex("artist"));
		album = cursor.getString(cursor.getColumnIndex("album"));
		url = cursor.getString(cursor.getColumnIndex("remote_id"));
		streamUrl = cursor.getString(cursor.getColumnIndex("stream_url"));
		artwork = cursor.getString(cursor.getColumnIndex("thumbnail"));
		tag = cursor.getString(cursor.getColumnIndex("path"));
		duration = cursor.getInt(cursor.getColumnIndex("status"));
		sourceType = cursor.getInt(cursor.getColumnIndex("source"));
	}

	public static int lastTypeId() {
		return TYPE_5 + 1;
	}

	public final int getId() {
		return id;
	}

	public final String getTitle() {
		return title;
	}

	public final String getArtist() {
		return artist;
	}

	public final String getAlbum() {
		return album;
	}

	public final String getUrl() {
		return url;
	}

	public final String getStreamUrl() {
		return streamUrl;
	}

	public final boolean hasStreamUrl() {
		return !TextUtils.isEmpty(streamUrl);
	}

	public final String getArtwork() {
		return artwork;
	}

	public final String getTag() {
		return tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final int getDuration() {
		return duration;
	}

	public final void setDuration(int duration) {
		this.duration = duration;
	}

	public final int getPosition() {
		return position;
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	public final int getSourceType() {
		return sourceType;
	}

	/**
	 * 1 plays the downloaded file at getTag(), 0 streams getStreamUrl().
	 */
	public final int getKind() {
		return TextUtils.isEmpty(tag) ? 0 : 1;
	}

	@Override
	public final int compareTo(BaseDto other) {
		return Integer.compare(id, ((SongEntity) other).id);
	}

	@Override
	public final boolean equals(Object other) {
		return other instanceof SongEntity && ((SongEntity) other).id == id;
	}

	@Override
	public final int hashCode() {
		return id;
	}
}
