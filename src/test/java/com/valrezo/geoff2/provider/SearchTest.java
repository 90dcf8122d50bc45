/*
 * Searches through the playlist cache against StandInServer, on a server chosen by a stored index,
 * and counts the command messages the cache sends to a listener added before each test. searchLove
 * pages until the cache has no active source and checks the totals of 20 and then 25 songs. Each
 * test then checks one song's fields and how many list updates the search took.
 */
package com.valrezo.geoff2.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrezo.geoff2.Device;
import com.valrezo.geoff2.cache.CacheHub;
import com.valrezo.geoff2.cache.PlaylistCache;
import com.valrezo.geoff2.common.CommandMessage;
import com.valrezo.geoff2.entity.GoearJsonSongEntity;
import com.valrezo.geoff2.entity.GoearSongEntity;
import com.valrezo.geoff2.entity.SongEntity;
import com.valrezo.geoff2.entity.SoundcloudSongEntity;
import com.valrezo.geoff2.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search, paging, the choice of server (the error is shown in ScreensTest). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private final List<CommandMessage> messages = new ArrayList<CommandMessage>();
	private PlaylistCache playlist;

	@Before
	public void start() throws Exception {
		Device.start();
		playlist = CacheHub.getPlaylistCache();
		// Every message is kept for the whole test, so later counts include the updates of earlier
		// searches.
		playlist.getEventSource().addListener((source, message) -> messages.add(message));
	}

	private int count(String command) {
		int count = 0;
		for (CommandMessage message : messages) {
			// Commands are matched by their enum name, so callers pass them as plain strings.
			count += message.getCommand().name().equals(command) ? 1 : 0;
		}
		return count;
	}

	/** Searches "love" on one server: 25 matches, a page of 20, then the rest. */
	private List<SongEntity> searchLove(int server) throws Exception {
		// The index is stored before selectProvider, which picks the provider the search then
		// uses.
		PrefsHelper.getInstance().putInt(PrefsHelper.KEY_SERVER_INDEX, server);
		ProviderRegistry.selectProvider();

		playlist.switchSource("love");
		Device.waitUntil(() -> count("UPDATE_SONG_LIST") == 1);
		assertEquals(20, playlist.getSongs().size());

		// Each advance must bring one more list update before the next check; the loop ends when
		// no source is active, at 25 songs.
		while (PlaylistCache.hasActiveSource()) {
			final int updates = count("UPDATE_SONG_LIST");
			playlist.advance();
			Device.waitUntil(() -> count("UPDATE_SONG_LIST") > updates);
		}
		assertEquals(25, playlist.getSongs().size());
		return playlist.getSongs();
	}

	@Test
	public void tracksSearchIsTheDefaultAndPagesToTheEnd() throws Exception {
		SoundcloudSongEntity song = (SoundcloudSongEntity) searchLove(7).get(2);

		assertEquals("Endless Love", song.getTitle());
		assertEquals("Los Rayos", song.getArtist());
		assertEquals("Soul", song.getGenre());
		assertEquals(9000, song.getDuration());
		assertEquals(33, song.getLoveCount());
		assertEquals("http://api.soundcloud.com/audio/tone3.mp3", song.getStreamUrl());
	}

	@Test
	public void jsonSearchPagesUntilAnEmptyPage() throws Exception {
		GoearJsonSongEntity song = (GoearJsonSongEntity) searchLove(1).get(2);

		assertEquals("Endless Love", song.getTitle());
		assertEquals(9000, song.getDuration());
		assertEquals("http://www.goear.com/audio/tone3.mp3", song.getStreamUrl());
		// Three updates: 20 songs, the last 5, then an empty page that ends paging.
		assertEquals(3, count("UPDATE_SONG_LIST"));
		assertTrue(ProviderRegistry.getActiveProviders().get(0).accepts(song));
	}

	@Test
	public void htmlSearchPagesByTheTotal() throws Exception {
		List<SongEntity> songs = searchLove(2);
		GoearSongEntity song = (GoearSongEntity) songs.get(11);

		assertEquals("Love & Rain", song.getTitle());
		assertEquals(320, song.getBitrate());
		assertEquals(9000, song.getDuration());
		assertEquals("http://www.goear.com/audio/tone3.mp3", song.getUrl());
		// Two updates, 20 and the last 5, with no empty page after them.
		assertEquals(2, count("UPDATE_SONG_LIST"));

		// A page without the sounds tab lists nothing and ends paging.
		playlist.switchSource("nothing like it");
		// The third update, counted together with the two from the "love" search.
		Device.waitUntil(() -> count("UPDATE_SONG_LIST") == 3);
		assertEquals(0, playlist.getSongs().size());
		assertFalse(PlaylistCache.hasActiveSource());
	}
}
