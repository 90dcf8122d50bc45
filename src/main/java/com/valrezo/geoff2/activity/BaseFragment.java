package com.valrezo.geoff2.activity;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.d_2;
import com.valrezo.geoff2.cache.CacheHub;
import com.valrezo.geoff2.cache.DownloadManager;
import com.valrezo.geoff2.cache.PlaylistCache;
import com.valrezo.geoff2.util.DispatchListener;
import com.valrezo.geoff2.util.EventSource;

import java.util.ArrayList;

/**
 * Subscribes to its recorded event sources in q() and unsubscribes from them in r().
 */
public abstract class BaseFragment extends Fragment implements DispatchListener {
	protected d_2 imageLoader = d_2.a();
	/**
	 * These run at construction, so CacheHub must be ready before any fragment is created.
	 */
	protected PlaylistCache repository = CacheHub.getPlaylistCache();
	protected DownloadManager songStore = CacheHub.getDownloadCache();
	protected ArrayList<EventSource> listeners = new ArrayList<EventSource>();
	
	@Override
	public void q() {
		super.q();
		
		for (EventSource listener : listeners) {
			listener.addListener(this);
		}
	}
	
	@Override
	public void r() {
		super.r();

		for (EventSource listener : listeners) {
			listener.removeListener(this);
		}
	}
	
	/**
	 * Only records the source; the subscription happens on the next q() call.
	 */
	protected final void addListener(EventSource listener) {
		listeners.add(listener);
	}

	public abstract String getTitle(Context context);
}
