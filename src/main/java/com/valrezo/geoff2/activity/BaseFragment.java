package com.valrezo.geoff2.activity;

import android.content.Context;
import android.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrezo.geoff2.cache.CacheHub;
import com.valrezo.geoff2.cache.DownloadManager;
import com.valrezo.geoff2.cache.PlaylistCache;
import com.valrezo.geoff2.util.DispatchListener;
import com.valrezo.geoff2.util.EventSource;

import java.util.ArrayList;

/**
 * Subscribes to its recorded event sources in onResume() and unsubscribes from them in onPause().
 */
public abstract class BaseFragment extends Fragment implements DispatchListener {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * These run at construction, so CacheHub must be ready before any fragment is created.
	 */
	protected PlaylistCache repository = CacheHub.getPlaylistCache();
	protected DownloadManager songStore = CacheHub.getDownloadCache();
	protected ArrayList<EventSource> listeners = new ArrayList<EventSource>();
	
	@Override
	public void onResume() {
		super.onResume();
		
		for (EventSource listener : listeners) {
			listener.addListener(this);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();

		for (EventSource listener : listeners) {
			listener.removeListener(this);
		}
	}
	
	/**
	 * Only records the source; the subscription happens on the next onResume() call.
	 */
	protected final void addListener(EventSource listener) {
		listeners.add(listener);
	}

	public abstract String getTitle(Context context);
}
