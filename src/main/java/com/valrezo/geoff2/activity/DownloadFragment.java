/*
 * Shows the download queue in a paged list whose rows have a progress bar and buttons to keep,
 * cancel or retry a song. The inner paging adapter appends 20-item pages to the songs field, the
 * song adapter draws rows from that field, and refreshList() swaps in a fresh copy from the
 * download store. Once resumed, the fragment gets the store's events: a list update reloads the
 * list, and a progress update goes straight to the bar tracked for that song in progressBars
 * without redrawing the row.
 */
package com.valrezo.geoff2.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrezo.geoff2.R;
import com.valrezo.geoff2.common.CommandMessage;
import com.valrezo.geoff2.entity.SongEntity;
import com.valrezo.geoff2.util.EventSource;
import com.paging.list.adapter.PagingAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadFragment extends BaseFragment {
	/**
	 * Maps each song to the progress bar of the row now showing it, while each bar's tag holds
	 * that song, so the two stay paired as rows are recycled.
	 */
	private Map<SongEntity, ProgressBar> progressBars;
	private ArrayList<SongEntity> songs;
	private ListView listView;
	private DownloadLoadingAdapter adapter;
	
	public DownloadFragment() {
		super();
	}
	
	final class DownloadLoadingAdapter extends PagingAdapter {
		ArrayList<SongEntity> pending;
		
		public DownloadLoadingAdapter(ListAdapter adapter) {
			super(adapter);
		}
		
		@Override
		protected final boolean loadNextPage() throws Exception {
			// Fetches the 20 items after those already held; e.g. with 20 held and 45 in the store
			// it loads items 20 to 39 and returns true (40 < 45), and the next call loads 5 and
			// returns false.
			pending = songStore.getDownloads(songs.size(), 20);

			 /* return true while there are items still to load */
			return songs.size() + pending.size() < songStore.countDownloads();
		}
		
		@Override
		protected final void appendPending() {
			songs.addAll(pending);
		}
		
		@Override
		protected final View createLoadingView(ViewGroup parent) {
			return getActivity().getLayoutInflater().inflate(R.layout.loading_item, null);
		}
	}
	
	final class DownloadAdapter extends SongListAdapter {
		public DownloadAdapter() {
			super(getActivity());
		}
		
        @Override
        public final int getCount() {
            return songs.size();
        }

        @Override
        public final int getItemViewType(int position) {
        	SongEntity item = songs.get(position);
        	return item.getSourceType();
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
			ViewHolder holder;
			
			// Source-specific parts are set up only when a row is first inflated; a recycled row
			// keeps the ones it was built with.
			if (itemView == null) {
				itemView = inflater.inflate(R.layout.download_item, null);
				
				int type = getItemViewType(position);
				inflateSourceInfo(itemView, type);
			}
			
			final SongEntity entity = songs.get(position);

			bindSongInfo(entity, itemView);
			
			holder = new ViewHolder();
			holder.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
			holder.statusText = (TextView) itemView.findViewById(R.id.statusTextView);
			holder.retryButton = (ImageButton) itemView.findViewById(R.id.retryButton);
			holder.deleteButton = (ImageButton) itemView.findViewById(R.id.deleteButton);
			holder.okButton = (ImageButton) itemView.findViewById(R.id.okButton);
			
			// A recycled bar still carries the song it showed before, and dropping that mapping
			// stops progress for the old song from moving this bar.
			Object prev = holder.progressBar.getTag();

			if (prev != null) {
				progressBars.remove(prev);
			}
			
			// If the song is still mapped to another bar, that bar's tag is cleared so that when
			// it is bound again it does not remove the mapping made below.
			ProgressBar notifyingBar = progressBars.get(entity);
			
			if (notifyingBar != null) {
				notifyingBar.setTag(null);
			}
			
			holder.progressBar.setTag(entity);
			progressBars.put(entity, holder.progressBar);
			
			switch (entity.getStatus()) {
			case -1:
			case 4:
				holder.progressBar.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.retryButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.okButton.setVisibility(View.GONE);
				holder.statusText.setText(R.string.error_download_song);
				break;
			case 1: // downloading
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.statusText.setVisibility(View.GONE);
				holder.retryButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.okButton.setVisibility(View.GONE);
				holder.progressBar.setProgress(entity.getPosition());
				break;
			case 2: // downloaded
				holder.progressBar.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.GONE);
				holder.retryButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
				holder.okButton.setVisibility(View.VISIBLE);
				break;
			}

			holder.okButton.setFocusable(false);
			holder.deleteButton.setFocusable(false);
			holder.retryButton.setFocusable(false);
			
			// Listeners are replaced on every bind and capture this row's song, so a recycled row
			// acts on the song it now shows.
			holder.okButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						songStore.moveToLibrary(entity);
					}
				}
			);
			
			holder.deleteButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						songStore.cancelDownload(entity);
					}
				}
			);
			
			holder.retryButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						songStore.retryDownload(entity);
					}
				}
			);

			return itemView;
		}
	}
	
    private final class ViewHolder {
    	public TextView statusText;
    	public ProgressBar progressBar;
    	public ImageButton okButton, deleteButton, retryButton;
    }
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_download, null);

		progressBars = new HashMap<SongEntity, ProgressBar>();		
		songs = new ArrayList<SongEntity>();
		adapter = new DownloadLoadingAdapter(new DownloadAdapter());

		listView = (ListView) rootView.findViewById(R.id.musicListView);
		listView.setAdapter(adapter);

		refreshList();
		
		// Only recorded here; BaseFragment subscribes in onResume(), which runs after
		// onCreateView().
		addListener(songStore.getEventSource());
		
		return rootView;
	}
	
	@Override
	public final void onResume() {	
		super.onResume();

		// The fragment is unsubscribed while paused, so changes made in the meantime are picked up
		// by reloading here.
		refreshList();
	}
	
	@Override
	public final String getTitle(Context context) {
		return context.getString(R.string.title_download);
	}
	
	@Override
	public final void onEvent(EventSource provider, CommandMessage message) {
		switch (message.getCommand()) {
		case UPDATE_DOWNLOAD_LIST:
			refreshList();
			adapter.restartLoading();
			break;
		case UPDATE_DOWNLOAD_PROGRESS:
			SongEntity entity = (SongEntity) message.getPayload();
			// Null when no drawn row shows this song; its progress is then set from the song the
			// next time its row is bound.
			ProgressBar bar = progressBars.get(entity);
			
			if (bar != null) {
				bar.setProgress(entity.getPosition());
			}
			
			break;
		}
	}
	
	private void refreshList() {
		// Reloads from offset 0 as many rows as are already paged in, at least 20; e.g. with 47
		// loaded it fetches 47, so the list keeps its length. The list object is replaced, and the
		// adapters read the field on each call.
		int targetSize = Math.max(songs.size(), 20);
		songs = songStore.getDownloads(0, targetSize);
		adapter.notifyDataSetChanged();
	}
}
