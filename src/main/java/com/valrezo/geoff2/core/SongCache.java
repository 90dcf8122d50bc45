/*
 * Collects songs from providers and relays their messages. A received list is appended to the
 * earlier songs rather than replacing them, and UPDATE_SONG_LIST goes out before the base class
 * forwards the received message itself. A clear command empties the list and is forwarded without
 * a separate update.
 */
package com.valrezo.geoff2.core;

import com.valrezo.geoff2.common.Command;
import com.valrezo.geoff2.common.CommandMessage;
import com.valrezo.geoff2.entity.SongEntity;
import com.valrezo.geoff2.util.EventSource;

import java.util.ArrayList;

public final class SongCache extends BaseController {
	private ArrayList<SongEntity> songs;

	public SongCache() {
		songs = new ArrayList<SongEntity>();
	}

	public final ArrayList<SongEntity> getSongs() {
		// Returns the live list, so callers see later appends and clears.
		return songs;
	}
	
	@Override
	public final void onEvent(EventSource provider, CommandMessage message) {
		switch (message.getCommand()) {
		case RECEIVED_SONG_LIST:
			@SuppressWarnings("unchecked")
			ArrayList<SongEntity> tracks = (ArrayList<SongEntity>) message.getPayload();
			
			songs.addAll(tracks);

			dispatch(Command.UPDATE_SONG_LIST);
			break;
		case CLEAR_MUSIC_CACHE:
			clearSongs();
			break;
		}
		
		super.onEvent(provider, message);
	}
	
	public final void clearSongs() {
		songs.clear();
	}
}
