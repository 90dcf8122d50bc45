/*
 * Builds the search result list from the active providers, with the songs kept in the shared
 * SongCache. switchSource stores the query, resets every active provider with it, clears the list,
 * sends CLEAR_LIST and loads the first page. advance then pulls the next page from the provider at
 * cursor, rotating past providers with nothing left. loading is set by switchSource and cleared
 * when an UPDATE_SONG_LIST event arrives, and every received event is forwarded to this cache's
 * listeners.
 */
package com.valrezo.geoff2.cache;

import android.content.Context;

import com.valrezo.geoff2.common.Command;
import com.valrezo.geoff2.common.CommandMessage;
import com.valrezo.geoff2.core.CacheManager;
import com.valrezo.geoff2.core.SongCache;
import com.valrezo.geoff2.entity.SongEntity;
import com.valrezo.geoff2.provider.BaseSongProvider;
import com.valrezo.geoff2.provider.ProviderRegistry;
import com.valrezo.geoff2.util.AppLog;
import com.valrezo.geoff2.util.EventSource;

import java.util.ArrayList;

/**
 * Handle playlist
 * 
 */
public final class PlaylistCache extends BaseCache {

	private SongCache songCache;
	private int cursor;
	private boolean loading;
	private String query;

    public PlaylistCache(Context context) {
    	super(context);
    	
    	this.songCache = CacheManager.get();
    }
    
	public final ArrayList<SongEntity> getSongs() {
		// Returns a new list, so callers can change it without altering the cached songs.
		return new ArrayList<SongEntity>(this.songCache.getSongs());
	}
	
	/**
	 * Unlike switchSource, this keeps the current query and the loading flag and starts no load.
	 */
	public final void clearAll() {
		this.songCache.clearSongs();
		for (BaseSongProvider provider : ProviderRegistry.getActiveProviders()) {
			provider.reset();
		}

		send(Command.CLEAR_LIST, null);
	}
	
	public final void switchSource(String query) {
		this.loading = true;
		this.query = query;
		
		this.songCache.clearSongs();
		for (BaseSongProvider provider : ProviderRegistry.getActiveProviders()) {
			provider.reset();
			provider.setQuery(query);
		}

		send(Command.CLEAR_LIST, null);
    	advance();
	}
	
	public final void advance() {
    	// This guard guarantees the loop below meets a provider that is loading or has more pages;
    	// otherwise it would cycle forever.
    	if (hasActiveSource()) {
    		ArrayList<BaseSongProvider> active = ProviderRegistry.getActiveProviders();
    		BaseSongProvider provider = null;
    		
    		// stay on the current provider while it is loading or has more pages
    		while (true) {
    			provider = active.get(this.cursor);
    			if (provider.isLoading() || provider.hasMore()) {
    				break;
    			}
    			// Wraps around the list: with providers [A done, B has more] and cursor 0, the
    			// cursor moves to 1 and B loads.
    			this.cursor = (this.cursor + 1) % active.size();
    		}

   			provider.loadNextPage();
    	}
	}
    
	/**
	 * False when no provider is active or every active one is idle with no more pages.
	 */
	public static boolean hasActiveSource() {
		for (BaseSongProvider provider : ProviderRegistry.getActiveProviders()) {
			if (provider.isLoading() || provider.hasMore()) {
				return true;
			}
		}
		return false;
	}

	public static boolean canHandle(SongEntity entity) {
		// TYPE_SOUNDCLOUD, TYPE_2, TYPE_GOEAR and TYPE_GOEAR_JSON return true, TYPE_GROOVESHARK when an
		// active provider accepts it.
		// Every other type returns false, and unknown types are also logged.
		if (entity.getSourceType() == SongEntity.TYPE_SOUNDCLOUD ||
				entity.getSourceType() == SongEntity.TYPE_2 ||
				entity.getSourceType() == SongEntity.TYPE_GOEAR ||
				entity.getSourceType() == SongEntity.TYPE_GOEAR_JSON) {
			return true;
		} else if (entity.getSourceType() == SongEntity.TYPE_GROOVESHARK) {
			for (BaseSongProvider provider : ProviderRegistry.getActiveProviders()) {
				if (provider.accepts(entity))
					return true;
			}
		} else {
    		AppLog.logMessage("unknown source: " + entity.getSourceType());
    	}
		
		return false;
	}

	public final boolean isLoading() {
		return this.loading;
	}
	
	public final String getQuery() {
		return this.query;
	}

	@Override
	public final void onEvent(EventSource source, CommandMessage message) {
		// Only UPDATE_SONG_LIST changes state here; every command is relayed afterwards.
		switch (message.getCommand()) {
            case UPDATE_SONG_LIST:
            	this.loading = false;
            	break;
            default:
            	break;
		}
		
		super.onEvent(source, message);
	}

}
