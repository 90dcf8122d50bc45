/*
 * Writes promotion messages at error level under a fixed tag, with a prefix.
 */
package com.valvilor.downloadsimple.log;

import android.util.Log;

public final class PromoLog {

	private static String prefix = "----- ";

	public static void log(String message) {
		Log.e("SOTA_PROMOTION", prefix + message);
	}
}
