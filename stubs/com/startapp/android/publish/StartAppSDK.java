/*
 * Stand-in for the StartApp ad SDK, an ad service that can't be had here: the app's start calls
 * init, and it keeps nothing.
 */
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {

	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
