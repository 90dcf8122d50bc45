/*
 * Stand-in for the image loader library's loader: displayImage fetches the image off the main
 * thread, decodes it, keeps it in the configured memory cache and sets it on the view, unless the
 * view has been given another image meanwhile.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader extends d_2 {
	private static final ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}

	public void displayImage(final String uri, final ImageView view, DisplayImageOptions options) {
		Bitmap cached = uri == null ? null : configuration.memoryCache.get(uri);
		view.setTag(uri);
		view.setImageBitmap(cached);

		if (cached != null || uri == null) {
			return;
		}

		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream input = new URL(uri).openStream();
					try {
						return BitmapFactory.decodeStream(input);
					} finally {
						input.close();
					}
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					configuration.memoryCache.put(uri, bitmap);

					if (uri.equals(view.getTag())) {
						view.setImageBitmap(bitmap);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
