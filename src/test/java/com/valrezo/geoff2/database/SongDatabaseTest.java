/*
 * Stores songs of each source type through SongDatabase.addSong and reads them back, checking that
 * the class, the shared fields and each type's own details survive. It also checks that a song
 * added after a delete or after clearLibrary comes back with its own details, not those of a
 * removed row. The database is opened through the application context.
 */
package com.valrezo.geoff2.database;

import static org.junit.Assert.assertEquals;

import com.valrezo.geoff2.entity.GoearJsonSongEntity;
import com.valrezo.geoff2.entity.GoearSongEntity;
import com.valrezo.geoff2.entity.SongEntity;
import com.valrezo.geoff2.entity.SoundcloudSongEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SongDatabaseTest {

	/**
	 * Status 1 is set before storing so the read-back status is known; no path is set, so getKind
	 * must give 0, the streaming kind.
	 */
	private static SongEntity roundTrip(SongEntity song) {
		song.setStatus(1);
		SongEntity back = SongDatabase.getInstance(RuntimeEnvironment.getApplication()).addSong(song);

		assertEquals(song.getClass(), back.getClass());
		assertEquals(song.getSourceType(), back.getSourceType());
		assertEquals(song.getTitle(), back.getTitle());
		assertEquals(song.getArtist(), back.getArtist());
		assertEquals(song.getUrl(), back.getUrl());
		assertEquals(song.getStreamUrl(), back.getStreamUrl());
		assertEquals(song.getArtwork(), back.getArtwork());
		assertEquals(1, back.getStatus());
		assertEquals(0, back.getKind());
		return back;
	}

	@Test
	public void eachSongTypeReadsBackWithItsDetails() {
		SoundcloudSongEntity tracks = new SoundcloudSongEntity("Title", "Artist", "http://h/t/1",
				"http://h/a.mp3", "http://h/a.png");
		tracks.setInfo("Pop", 5, 6, 7000);
		SoundcloudSongEntity tracksBack = (SoundcloudSongEntity) roundTrip(tracks);
		assertEquals("Pop", tracksBack.getGenre());
		assertEquals(5, tracksBack.getLoveCount());
		assertEquals(6, tracksBack.getDownloadCount());
		assertEquals(7000, tracksBack.getDuration());

		GoearSongEntity html = (GoearSongEntity) roundTrip(
				new GoearSongEntity("T2", "A2", "http://h/b.mp3", "http://h/b.png", 192, 8000));
		assertEquals(192, html.getBitrate());
		assertEquals(8000, html.getDuration());

		GoearSongEntity json = (GoearSongEntity) roundTrip(
				new GoearJsonSongEntity("T3", "A3", "http://h/c.mp3", "http://h/c.png", 9000));
		assertEquals(9000, json.getDuration());
		// The JSON song is the third one added in this test and its read-back is expected to carry
		// id 3.
		assertEquals(3, json.getId());
	}

	@Test
	public void aFreedIdTakesTheNewSongsDetails() {
		SongDatabase database = SongDatabase.getInstance(RuntimeEnvironment.getApplication());
		database.addSong(new GoearSongEntity("T1", "A1", "http://h/1.mp3", "", 128, 1000));
		GoearSongEntity newest = (GoearSongEntity) database.addSong(
				new GoearSongEntity("T2", "A2", "http://h/2.mp3", "", 192, 2000));
		// The second song's id is freed here, so the next add must come back with 320, not the
		// deleted song's 192.
		database.deleteSong(newest.getId());
		assertEquals(320, ((GoearSongEntity) database.addSong(
				new GoearSongEntity("T3", "A3", "http://h/3.mp3", "", 320, 3000))).getBitrate());

		SongEntity done = new GoearSongEntity("T4", "A4", "http://h/4.mp3", "", 64, 4000);
		done.setStatus(2);
		database.addSong(done);
		// clearLibrary runs after a song with status 2 is stored; the next add must still return
		// its own bitrate 256, not 64.
		database.clearLibrary();
		assertEquals(256, ((GoearSongEntity) database.addSong(
				new GoearSongEntity("T5", "A5", "http://h/5.mp3", "", 256, 5000))).getBitrate());
	}
}
