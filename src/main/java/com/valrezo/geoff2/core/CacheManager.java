/*
 * Holds one shared SongCache: init() creates it and subscribes it to each registered provider, and
 * get() returns null until init() has run.
 */
package com.valrezo.geoff2.core;

import com.valrezo.geoff2.provider.BaseSongProvider;
import com.valrezo.geoff2.provider.ProviderRegistry;

public final class CacheManager {
	private static SongCache instance;
	
	public static void init() {
		instance = new SongCache();
		
		for (BaseSongProvider provider : ProviderRegistry.getProviders()) {
			provider.addListener(instance);
		}
	}
	
	public static SongCache get() {
		return instance;
	}
}
