/*
 * Enumerates image URI schemes, each keeping its bare name and that name followed by "://" as a
 * prefix.
 */
package com.valrezo.geoff2.imageloader;

public enum ThumbnailScheme {

	THUMBNAIL("thumbnail"),
	UNKNOWN("");

	private ThumbnailScheme(String scheme) {

		this.scheme = scheme;
		this.schemePrefix = scheme + "://";
	}

	private String scheme;
	private String schemePrefix;
}
