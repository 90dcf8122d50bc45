/*
 * Shows the repository's songs as search results and reacts to its events. The adapter indexes the
 * songs field, and that field is replaced on list updates and clears, so after
 * notifyDataSetChanged the rows follow the newest list. Reaching the last row asks the repository
 * for one more page. The waiting flag, the repository's loading state and the active-source check
 * keep that to a single request until an update or error event clears the flag.
 */
package com.valrezo.geoff2.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valrezo.geoff2.R;
import com.valrezo.geoff2.cache.CacheHub;
import com.valrezo.geoff2.cache.PlaylistCache;
import com.valrezo.geoff2.common.CommandMessage;
import com.valrezo.geoff2.entity.SongEntity;
import com.valrezo.geoff2.util.EventSource;

import java.util.ArrayList;

/**
 * Search results. A tap plays a song, a long press downloads it, and reaching the end of the list
 * asks the playlist for the next page.
 */
public class SearchFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
	/**
	 * This list is replaced, not changed in place, by onEvent. ResultAdapter reads this field on
	 * each call, so it sees the replacement.
	 */
	private ArrayList<SongEntity> songs;
	private ResultAdapter adapter;
	/**
	 * Set while a page asked for by advance() has not arrived.
	 */
	private boolean waiting;

	final class ResultAdapter extends SongListAdapter {
		public ResultAdapter() {
			super(getActivity());
		}

		@Override
		public final int getCount() {
			return songs.size();
		}

		@Override
		public final int getItemViewType(int position) {
			// The source type doubles as the view type, so a recycled row keeps the source layout
			// it was inflated with. This relies on the types staying within
			// SongEntity.typeCount().
			return songs.get(position).getSourceType();
		}

		@Override
		public final Object getItem(int position) {
			return songs.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;

			if (itemView == null) {
				// Source info is inflated only for a new row. A recycled convertView already has
				// it, because recycling stays within one view type.
				itemView = inflater.inflate(R.layout.search_item, null);
				inflateSourceInfo(itemView, getItemViewType(position));
			}

			bindSongInfo(songs.get(position), itemView);
			return itemView;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the library layout, so that layout's root has to be a ListView.
		ListView listView = (ListView) inflater.inflate(R.layout.fragment_library, null);

		songs = repository.getSongs();
		adapter = new ResultAdapter();

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);

		// Subscribes to repository events, which arrive in onEvent.
		addListener(repository.getEventSource());

		return listView;
	}

	@Override
	public final String getTitle(Context context) {
		return context.getString(R.string.title_search);
	}

	@Override
	public final void onEvent(EventSource source, CommandMessage message) {
		switch (message.getCommand()) {
		case CLEAR_LIST:
		case UPDATE_SONG_LIST:
			// Clearing waiting lets the next scroll to the end ask for another page.
			waiting = false;
			songs = repository.getSongs();
			adapter.notifyDataSetChanged();
			break;
		case REQUEST_ERROR:
			// An error also clears waiting, so scrolling to the end again retries the page.
			waiting = false;
			Toast.makeText(getActivity(), (String) message.getPayload(), Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CacheHub.getPlayer().play(songs.get(position));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		songStore.startDownload(songs.get(position));
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// This is true once the last row is visible. For example, rows 10 to 19 shown out of 20
		// gives 10 + 10 >= 20. onScroll fires repeatedly, which is why the other guards are
		// needed.
		if (firstVisibleItem + visibleItemCount >= totalItemCount && !waiting
				&& !repository.isLoading() && PlaylistCache.hasActiveSource()) {
			waiting = true;
			repository.advance();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
