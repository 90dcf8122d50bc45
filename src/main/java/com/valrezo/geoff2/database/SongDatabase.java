/*
 * Keeps saved songs in SQLite through a single shared helper: one main song table plus detail
 * tables for SoundCloud and Goear songs that reuse the main row's id as their key. addSong writes
 * the main row, then the detail row for the song's source, and reads the stored song back.
 * readSong picks the entity class from the source column and fills its details with a second query
 * on the matching detail table. The download and library lists page through the main table by
 * status, newest id first, and each has a count method using the same condition.
 */
package com.valrezo.geoff2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valrezo.geoff2.entity.GoearJsonSongEntity;
import com.valrezo.geoff2.entity.GoearSongEntity;
import com.valrezo.geoff2.entity.SongEntity;
import com.valrezo.geoff2.entity.SoundcloudSongEntity;
import com.valrezo.geoff2.util.AppLog;
import com.valrezo.geoff2.util.EventSource;

import java.util.ArrayList;

public final class SongDatabase extends SQLiteOpenHelper
{
	/**
	 * Raising this number makes onUpgrade drop and recreate all three tables, so every stored song
	 * is lost.
	 */
	private final static int INTERNAL_VERSION = 2;
	private final static String TABLE_SONG = "song";
	private final static String TABLE_SC_SONG = "sc_song";
	private final static String TABLE_GOEAR_SONG = "goear_song";

	/**
	 * Built from the application context in getInstance, so the helper does not hold on to an
	 * activity.
	 */
	private static SongDatabase instance;

	EventSource converter;
	Context context;

	private final String[] songColumns = { // must sync this with read method!!
	"id", "title", "artist", "album", "remote_id", "stream_url", "thumbnail",
			"path", "status", "source" };

	/**
	 * readSong reads these by position (1 genre, 2 love_count, 3 download_count, 4 duration), so
	 * the order here must match the setInfo arguments.
	 */
	private final String[] scColumns = { // must sync this with sc read method
	"id", "genre", "love_count", "download_count", "duration" };

	/**
	 * readGoearDetails reads these by position (1 bitrate, 2 play_count, 3 duration).
	 */
	private final String[] goearColumns = { // must sync this with goear read method
	"id", "bitrate", "play_count", "duration" };

	private SongDatabase(Context context)
	{
		super(context, "mp3downloader", null, INTERNAL_VERSION);
		converter = new EventSource();
		this.context = context;
	}

	public static SongDatabase getInstance(Context context)
	{
		if (instance == null)
			instance = new SongDatabase(context.getApplicationContext());

		return instance;
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		// Because id is an integer primary key, it is the SQLite rowid, so insert returns it and
		// the detail tables can reuse it as their key.
		db.execSQL("create table " + TABLE_SONG + "("
				+ "id integer primary key , " + "title text, "
				+ "artist text, " + "album text, " + "remote_id text, "
				+ "stream_url text, " + "thumbnail text, " + "path text, "
				+ "status integer, " + "source integer" + ")");

		db.execSQL("create table " + TABLE_SC_SONG + "("
				+ "id integer primary key , " + "genre text, "
				+ "love_count integer, " + "download_count integer, "
				+ "duration integer" + ")");

		db.execSQL("create table " + TABLE_GOEAR_SONG + "("
				+ "id integer primary key , " + "bitrate integer, "
				+ "play_count integer, " + "duration integer" + ")");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Drops the tables whatever the old and new versions are, then rebuilds the current
		// schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SONG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SC_SONG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GOEAR_SONG);

		onCreate(db);
	}

	/**
	 * Expects the cursor on a row from the song table; returns null for a source value it does not
	 * know, and querySongs would then add that null to its list.
	 */
	private SongEntity readSong(Cursor cursor)
	{
		SongEntity entity = null;
		int source = cursor.getInt(cursor.getColumnIndex("source"));

		if (source == SongEntity.TYPE_SOUNDCLOUD)
		{
			SoundcloudSongEntity scSong = new SoundcloudSongEntity(cursor);

			SQLiteDatabase db = getReadableDatabase();
			// The id is a primary key, so the limit of 1 only makes the single-row intent
			// explicit.
			Cursor details = db.query(TABLE_SC_SONG, scColumns, "id=?",
					new String[] { String.valueOf(scSong.getId()) }, null,
					null, null, "1");

			// A missing detail row is only logged; the song is still returned, without its
			// details.
			if (details.moveToFirst())
			{
				scSong.setInfo(details.getString(1), details.getInt(2),
						details.getInt(3), details.getInt(4));
			}
			else
				AppLog.logMessage("soundcloud does not exits: " + scSong.getId());

			details.close();
			entity = scSong;
		}
		else if (source == SongEntity.TYPE_GOEAR)
		{
			GoearSongEntity goear = new GoearSongEntity(cursor);
			entity = goear;

			readGoearDetails(goear);
		}
		else if (source == SongEntity.TYPE_GOEAR_JSON)
		{
			// The JSON variant is stored and read exactly like a plain Goear song, using the same
			// detail table.
			GoearSongEntity goear = new GoearJsonSongEntity(cursor);
			entity = goear;

			readGoearDetails(goear);
		}
		else
			AppLog.logMessage("Unknown song source: " + source);

		return entity;
	}

	private void readGoearDetails(GoearSongEntity goear)
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor details = db.query(TABLE_GOEAR_SONG, goearColumns, "id=?",
				new String[] { String.valueOf(goear.getId()) }, null, null,
				null, "1");

		if (details.moveToFirst())
		{
			goear.setInfo(details.getInt(1), details.getInt(2),
					details.getInt(3));
		}
		else
			AppLog.logMessage("goear does not exits: " + goear.getId());

		details.close();
	}

	/**
	 * Only the fields listed below are written; path is not set here, and updateSong fills it in
	 * later. Returns null on a failed main insert or an unknown source, and in the second case the
	 * main row inserted above stays in the table.
	 */
	public final SongEntity addSong(SongEntity newSong)
	{
		SongEntity song = null;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("title", newSong.getTitle());
		cv.put("artist", newSong.getArtist());
		cv.put("album", newSong.getAlbum());
		// The song's url is stored in the remote_id column.
		cv.put("remote_id", newSong.getUrl());
		cv.put("stream_url", newSong.getStreamUrl());
		cv.put("thumbnail", newSong.getArtwork());
		cv.put("status", newSong.getStatus());
		cv.put("source", newSong.getSourceType());

		// insert returns -1 on failure, which the check below catches.
		long id = db.insert(TABLE_SONG, null, cv);

		if (id < 0)
		{
			AppLog.logMessage("DataHandler::addNewSong insert failed.");
			return null;
		}

		ContentValues cv2;

		int source = newSong.getSourceType();

		if (source == SongEntity.TYPE_SOUNDCLOUD)
		{
			// The cast depends on the source type matching the object's class.
			SoundcloudSongEntity scSong = (SoundcloudSongEntity) newSong;
			cv2 = new ContentValues();

			cv2.put("id", id);
			cv2.put("genre", scSong.getGenre());
			cv2.put("love_count", scSong.getLoveCount());
			cv2.put("download_count", scSong.getDownloadCount());
			cv2.put("duration", scSong.getDuration());

			db.insert(TABLE_SC_SONG, null, cv2);
		}
		else if (source == SongEntity.TYPE_2)
		{
			// no extra table for this source
		}
		else if (source == SongEntity.TYPE_GOEAR || source == SongEntity.TYPE_GOEAR_JSON)
		{
			GoearSongEntity goearSong = (GoearSongEntity) newSong;

			insertGoearSong(goearSong, id);
		}
		else if (source == SongEntity.TYPE_GROOVESHARK)
		{
			// no extra table for this source
		}
		else
		{
			AppLog.logMessage("Unknown song source: " + newSong.getSourceType());
			return null;
		}

		// Reads the row back so the caller gets an entity carrying the database id and the stored
		// values, not the object that was passed in.
		SQLiteDatabase newdb = getReadableDatabase();
		Cursor cursor = newdb
				.query(TABLE_SONG, songColumns, "id=?",
						new String[] { String.valueOf(id) }, null, null, null,
						"1");

		if (cursor.moveToFirst())
		{
			song = readSong(cursor);
		}

		cursor.close();
		return song;
	}

	private void insertGoearSong(GoearSongEntity goearSong, long id)
	{
		SQLiteDatabase db2 = getWritableDatabase();
		ContentValues cv2 = new ContentValues();

		cv2.put("id", id);
		cv2.put("bitrate", goearSong.getBitrate());
		cv2.put("play_count", goearSong.getPlayCount());
		cv2.put("duration", goearSong.getDuration());

		db2.insert(TABLE_GOEAR_SONG, null, cv2);
	}

	/**
	 * Changes only path and status; every other column keeps its inserted value.
	 */
	public final void updateSong(int id, SongEntity song)
	{
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();

		cv.put("path", song.getPath());
		cv.put("status", song.getStatus());

		db.update(TABLE_SONG, cv, "id=?", new String[] { String.valueOf(id) });
	}

	public final void deleteSong(int id)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_SONG, "id=?", new String[] { String.valueOf(id) });
		// The detail row goes too, since a later song may be given the same id.
		db.delete(TABLE_SC_SONG, "id=?", new String[] { String.valueOf(id) });
		db.delete(TABLE_GOEAR_SONG, "id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * Downloads list: every row whose status is not 3.
	 */
	public final ArrayList<SongEntity> loadDownloads(int startPosition,
			int requestedCount)
	{
		String query = "status<>3";
		return querySongs(startPosition, requestedCount, query);
	}
	
	/**
	 * Uses the same condition as loadDownloads, so the count matches the rows that list can page
	 * through.
	 */
	public final int countDownloads()
	{
		String condition = "status<>3";
		return countRows(TABLE_SONG, condition);
	}

	/**
	 * Library: rows with status 2 or 3, so this overlaps loadDownloads on status 2.
	 */
	public final ArrayList<SongEntity> loadLibrary(int startPosition,
			int requestedCount)
	{
		String query = "status=2 OR status=3";
		return querySongs(startPosition, requestedCount, query);
	}
	
	/**
	 * Same condition as loadLibrary.
	 */
	public final int countLibrary()
	{
		String condition = "status=2 OR status=3";
		return countRows(TABLE_SONG, condition);
	}

	/**
	 * Uses the same condition as loadLibrary, so it removes exactly what that list shows, then
	 * the detail rows left without a song.
	 */
	public final void clearLibrary()
	{
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_SONG, "status=2 OR status=3", null);
		// Removes every detail row whose id no longer has a song row, including rows left over
		// from earlier deletes.
		db.delete(TABLE_SC_SONG, "id NOT IN (SELECT id FROM " + TABLE_SONG + ")", null);
		db.delete(TABLE_GOEAR_SONG, "id NOT IN (SELECT id FROM " + TABLE_SONG + ")", null);
	}

	/**
	 * The limit string is "offset,count" in SQLite, so startPosition 20 with requestedCount 20
	 * returns the 21st to 40th rows, ordered by highest id first.
	 */
	private ArrayList<SongEntity> querySongs(int startPosition,
			int requestedCount, String query)
	{
		ArrayList<SongEntity> songs = new ArrayList<SongEntity>();

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_SONG, songColumns, query, null, null,
				null, "id DESC", startPosition + "," + requestedCount);

		if (cursor.moveToFirst())
		{
			do
			{
				// Each row costs one more query inside readSong to fetch its detail row.
				songs.add(readSong(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();
		return songs;
	}

	/**
	 * The condition is pasted into the SQL text as it is; count(*) always yields one row, so
	 * moveToFirst always has a row to land on.
	 */
	private int countRows(String table, String condition)
	{
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT count(*) FROM " + table + " WHERE " + condition;
		
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		
		int count = cursor.getInt(0);
		cursor.close();
		
		return count;
	}
}
