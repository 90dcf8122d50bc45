/*
 * Stand-in for the Flurry analytics SDK, a service that can't be had here: each event goes to the
 * log under the tag FlurryAgent instead.
 */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i("FlurryAgent", eventId + " " + parameters);
	}
}
