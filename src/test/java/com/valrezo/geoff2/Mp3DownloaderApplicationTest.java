/*
 * Checks what the Application's startup leaves behind under Robolectric. The music service was
 * started and the package name recorded. The server index defaults to 0, three providers are
 * registered with a SoundcloudSearch first among the active ones, and the cache manager and both
 * caches exist.
 */
package com.valrezo.geoff2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valrezo.geoff2.cache.CacheHub;
import com.valrezo.geoff2.core.CacheManager;
import com.valrezo.geoff2.provider.ProviderRegistry;
import com.valrezo.geoff2.provider.SoundcloudSearch;
import com.valrezo.geoff2.util.AppUtils;
import com.valrezo.geoff2.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application's start sets every part going. */
@RunWith(RobolectricTestRunner.class)
public class Mp3DownloaderApplicationTest {

	@Test
	public void startInitialisesEveryPart() {
		// getNextStartedService takes the start request Robolectric recorded while the Application
		// was created.
		assertEquals(MusicService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
		assertEquals("com.valrezo.geoff2", AppUtils.packageName);
		assertEquals(0, PrefsHelper.getInstance().getServerIndex());
		assertEquals(3, ProviderRegistry.getProviderCount());
		assertTrue(ProviderRegistry.getActiveProviders().get(0) instanceof SoundcloudSearch);
		assertNotNull(CacheManager.get());
		assertNotNull(CacheHub.getPlaylistCache());
		assertNotNull(CacheHub.getDownloadCache());
	}
}
