/*
 * Stand-in for the image loader library's configuration, under the obfuscated names this build
 * calls (e, built by e.a_2). Of its options only the memory cache is used here.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.a.b.a.b;

public final class e {
	final b memoryCache;

	e(b memoryCache) {
		this.memoryCache = memoryCache;
	}

	public static class a_2 {
		private b memoryCache;

		public a_2(Context context) {
		}

		public a_2 a() {
			return this;
		}

		public a_2 b() {
			return this;
		}

		public a_2 a(b memoryCache) {
			this.memoryCache = memoryCache;
			return this;
		}

		public a_2 c() {
			return this;
		}

		public e d() {
			return new e(memoryCache);
		}
	}
}
