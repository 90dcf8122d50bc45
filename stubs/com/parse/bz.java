/*
 * Stand-in for a part of the Parse backend SDK, under the obfuscated names this build calls; the
 * app's start calls c().z(), and it does nothing.
 */
package com.parse;

public final class bz {
	private static final bz instance = new bz();

	public static bz c() {
		return instance;
	}

	public void z() {
	}
}
