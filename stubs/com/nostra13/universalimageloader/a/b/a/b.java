/*
 * Stand-in for the image loader library's memory cache, under the obfuscated name this build
 * calls: the decoded bitmaps, least recently used first out, up to a size in bytes.
 */
package com.nostra13.universalimageloader.a.b.a;

import android.graphics.Bitmap;
import android.util.LruCache;

public class b extends LruCache<String, Bitmap> {

	public b(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String uri, Bitmap bitmap) {
		return bitmap.getByteCount();
	}
}
