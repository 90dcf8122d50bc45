/*
 * Sets up app-wide services once per process start, before any activity runs. It initializes Parse
 * and the image loader, then the util and preference helpers, starts MusicService, then the
 * provider registry and caches, and last the StartApp ad SDK. The image loader setup reads
 * AppConfig's debug flag.
 */
package com.valrezo.geoff2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valrezo.geoff2.cache.CacheHub;
import com.valrezo.geoff2.core.CacheManager;
import com.valrezo.geoff2.provider.ProviderRegistry;
import com.valrezo.geoff2.util.AppConfig;
import com.valrezo.geoff2.util.AppUtils;
import com.valrezo.geoff2.util.PrefsHelper;
import com.parse.Parse;
import com.parse.be;
import com.parse.bz;
import com.startapp.android.publish.StartAppSDK;

public class Mp3DownloaderApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		int maxSize;
		Context context;

		context = getApplicationContext();

		be.a(this);
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");

		bz.c().z();

		// create ImageLoader configuration
		maxSize = (int) Runtime.getRuntime().maxMemory() / 8;

		// The memory cache gets an eighth of the heap limit. For example, a 64 MB maxMemory gives
		// an 8 MB LRU cache. Denying multiple sizes keeps one decoded copy per image in memory.
		ImageLoaderConfiguration.Builder imageConfigBuilder =
				new ImageLoaderConfiguration.Builder(this.getApplicationContext())
				.denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(maxSize));

		if (AppConfig.getInstance().isDebug()) {
			imageConfigBuilder.writeDebugLogs();
		}

		// The ImageLoader singleton keeps this configuration for the life of the process, so
		// display calls elsewhere depend on this init having run.
		ImageLoader.getInstance().init(imageConfigBuilder.build());

		// initialize AppUtils
		AppUtils.init(context);

		// iniatilize prefs
		PrefsHelper.init(context);
		// Starting MusicService, not only binding it, keeps the service running independently of
		// the activities that bind to it, so its MediaPlayer outlives them.
		startService(new Intent(this, MusicService.class));

		ProviderRegistry.init();
		CacheManager.init();
		CacheHub.init(context);

		// Load startapp....
		StartAppSDK.init(this, AppConfig.startAppDeveloperId,
				 AppConfig.startAppId, true);

	}
}
