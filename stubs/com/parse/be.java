/*
 * Stand-in for a part of the Parse backend SDK, under the obfuscated name this build calls; the
 * app's start calls it, and it does nothing.
 */
package com.parse;

import android.content.Context;

public final class be {

	public static void a(Context context) {
	}
}
