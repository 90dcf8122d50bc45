/*
 * Holds the app-wide PlaylistCache, DownloadManager and Player in static fields, so each getter
 * returns null until init or setPlayer has run.
 */
package com.valrezo.geoff2.cache;

import android.content.Context;

import com.valrezo.geoff2.core.CacheManager;
import com.valrezo.geoff2.player.Player;

public final class CacheHub {
	private static DownloadManager downloadCache;
	private static PlaylistCache playlistCache;
	
	private static Player player;
	
	public static void init(Context context) {
		// The PlaylistCache is created first because the DownloadManager constructor reads it
		// through getPlaylistCache; the reverse order would leave that field null.
		playlistCache = new PlaylistCache(context);
		CacheManager.get().addListener(playlistCache);
		
		downloadCache = new DownloadManager(context);
	}
	
	public static PlaylistCache getPlaylistCache() {
		return playlistCache;
	}
	
	public static DownloadManager getDownloadCache() {
		return downloadCache;
	}
	
	public static Player getPlayer() {
		return player;
	}
	
	public static void setPlayer(Player thePlayer) {
		player = thePlayer;
	}
}
