/*
 * Stand-in for the Parse backend SDK, a service that can't be had here: the app's start calls it,
 * and it keeps nothing.
 */
package com.parse;

import android.content.Context;

public final class Parse {

	public static void initialize(Context context, String applicationId, String clientKey) {
	}
}
