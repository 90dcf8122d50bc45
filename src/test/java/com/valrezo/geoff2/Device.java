package com.valrezo.geoff2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.valrezo.geoff2.database.SongDatabase;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * What the device and the outside world give the app under Robolectric: the stand-in server, the
 * bound MusicService, and time for background work to come back to the main thread.
 */
public final class Device {

	/** Starts the stand-in server and hands MusicService's binder to bindService. */
	public static MusicService start() throws Exception {
		StandInServer.start();
		// The database helper is a process-wide singleton; each test is a new process.
		Field instance = SongDatabase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		if (instance.get(null) != null) {
			((SongDatabase) instance.get(null)).close();
		}
		instance.set(null, null);

		MusicService service = Robolectric.setupService(MusicService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class),
				service.onBind(null));
		return service;
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
