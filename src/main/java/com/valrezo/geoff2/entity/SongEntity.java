package com.valrezo.geoff2.entity;

import android.database.Cursor;
import android.text.TextUtils;

import com.valrezo.geoff2.dto.BaseDto;

/**
 * One song, as a search result or as a row of the song table. Equal songs have the same database
 * id. The download status is 1 downloading, 2 done, 3 kept in the library only, 4 and -1
 * failed.
 */
public abstract class SongEntity extends BaseDto {
	private static final long serialVersionUID = 1L;

	/**
	 * Source types, used as list view types, so they run from 0 to typeCount() - 1.
	 */
	public static final int TYPE_SOUNDCLOUD = 0;
	public static final int TYPE_2 = 1;
	public static final int TYPE_GOEAR = 2;
	public static final int TYPE_GROOVESHARK = 3;
	public static final int TYPE_GOEAR_JSON = 4;

	private int id;
	private String title;
	private String artist;
	private String album;
	private String url;
	private String streamUrl;
	private String artwork;
	private String path;
	private int status;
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
		path = cursor.getString(cursor.getColumnIndex("path"));
		status = cursor.getInt(cursor.getColumnIndex("status"));
		sourceType = cursor.getInt(cursor.getColumnIndex("source"));
	}

	public static int typeCount() {
		return TYPE_GOEAR_JSON + 1;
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

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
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
	 * 1 plays the downloaded file at getPath(), 0 streams getStreamUrl().
	 */
	public final int getKind() {
		return TextUtils.isEmpty(path) ? 0 : 1;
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
