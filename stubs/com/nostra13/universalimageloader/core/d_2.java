/*
 * Stand-in for the image loader library, under the obfuscated name this build calls: a() is the
 * one loader (ImageLoader), a(e) hands it its configuration.
 */
package com.nostra13.universalimageloader.core;

public class d_2 {
	e configuration;

	public static d_2 a() {
		return ImageLoader.getInstance();
	}

	public void a(e configuration) {
		this.configuration = configuration;
	}
}
