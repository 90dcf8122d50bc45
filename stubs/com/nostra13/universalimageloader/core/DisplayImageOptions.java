/*
 * Stand-in for the image loader library's display options, under the obfuscated names this build
 * calls; this loader has no use for the options they switch on.
 */
package com.nostra13.universalimageloader.core;

public final class DisplayImageOptions {

	public static class Builder {

		public Builder a() {
			return this;
		}

		public Builder b() {
			return this;
		}

		public Builder c() {
			return this;
		}

		public Builder d() {
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions();
		}
	}
}
