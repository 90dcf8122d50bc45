/*
 * Shows the song library in a paged list, plays a song when its row is tapped, and on a long press
 * or the row's more button opens a menu to delete that song or clear everything. The inner paging
 * adapter appends 20-item pages to the songs field, and the row adapter draws from that field.
 * refreshList() replaces the field with a fresh copy sized to what is already loaded. It runs on
 * creation, on resume and on each UPDATE_LIBRARY event from the store.
 */
package com.valrezo.geoff2.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valrezo.geoff2.R;
import com.valrezo.geoff2.cache.CacheHub;
import com.valrezo.geoff2.cache.PlaylistCache;
import com.valrezo.geoff2.common.CommandMessage;
import com.valrezo.geoff2.entity.SongEntity;
import com.valrezo.geoff2.util.EventSource;
import com.paging.list.adapter.PagingAdapter;

import java.util.ArrayList;

public class LibraryFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private ArrayList<SongEntity> songs;
	private ListView listView;
	private LibraryLoadingAdapter adapter;
	
	public LibraryFragment() {
		super();
	}
	
	final class LibraryLoadingAdapter extends PagingAdapter {
		ArrayList<SongEntity> pending;
		
		public LibraryLoadingAdapter(ListAdapter adapter) {
			super(adapter);
		}
		
		@Override
		protected final boolean loadNextPage() throws Exception {
			// Fetches the 20 items after those already held and reports whether the store has
			// more; e.g. with 40 held out of 45 the last page holds 5 and the call returns false.
			pending = songStore.getLibrary(songs.size(), 20);

			 /* return true while there are items still to load */
			return songs.size() + pending.size() < songStore.countLibrary();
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
	
	final class LibraryAdapter extends SongListAdapter {
		public LibraryAdapter() {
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
		public final View getView(final int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			
			if (itemView == null) {
				itemView = inflater.inflate(R.layout.library_item, null);
				
				int type = getItemViewType(position);
				inflateSourceInfo(itemView, type);
			}
			
			SongEntity entity = songs.get(position);

			bindSongInfo(entity, itemView);

		    // The more button sits inside the row's extendLayout, so it is looked up through that
		    // child.
		    ImageButton moreButton = (ImageButton) itemView.findViewById(R.id.extendLayout)
		    		.findViewById(R.id.moreButton);
		    // Kept unfocusable so the row still receives item clicks and long clicks from the
		    // list.
		    moreButton.setFocusable(false);
		    moreButton.setOnClickListener(
		    	new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						// The index is fixed when the row is bound; the dialog reads it in the
						// list shown when it opens.
						showItemMenu(position);
					}
		    	}
		    );

			return itemView;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_library, null);
		
		songs = new ArrayList<SongEntity>();
		adapter = new LibraryLoadingAdapter(new LibraryAdapter());
		
		listView = (ListView) rootView.findViewById(R.id.musicListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// songs is empty here, so the first load fetches 20.
		refreshList();
		
		// The subscription happens in onResume(), which runs after this.
		addListener(songStore.getEventSource());
		
		return rootView;
	}
	
	@Override
	public final void onResume() {	
		super.onResume();

		// Reloads to catch library changes made while the fragment was unsubscribed in onPause().
		refreshList();
	}
	
	@Override
	public final String getTitle(Context context) {
		return context.getString(R.string.title_library);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the end belong to the paging adapter's loading row, which has no
		// song.
		if (position < songs.size()) {
			PlaylistCache playlist = repository;
			
			CacheHub.getPlayer().play(songs.get(position));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showItemMenu(position);
		
		// Consumed, so the row's click does not also play the song.
		return true;
	}
	
	private void showItemMenu(final int position) {
	    // A refresh replaces songs, so the menu keeps the list it was opened on.
	    final ArrayList<SongEntity> shown = songs;
	    // Each label's index is the which value handled below: 0 deletes the chosen song and 1
	    // clears the whole store.
	    String[] items = { getString(R.string.delete), getString(R.string.clear_library) };
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(R.string.app_name)
	           .setItems(items, new DialogInterface.OnClickListener() {
	               @Override
	               public final void onClick(DialogInterface dialog, int which) {
	                   if (which == 0) {
	                	   // the row may be the loading row
	                	   if (position < shown.size()) {
		               	       SongEntity entity = shown.get(position);
		            	       songStore.deleteDownload(entity);
	                	   }
	                   } else if (which == 1) {
	                	   songStore.clearAll();
	                   }
	               }
	    });
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}

	@Override
	public final void onEvent(EventSource provider, CommandMessage message) {
		switch (message.getCommand()) {
		case UPDATE_LIBRARY:
			refreshList();
			// The list is reloaded first, so later pages are fetched from the new list's size.
			adapter.restartLoading();
			break;
		}
	}
	
	private void refreshList() {
		// Reloads from offset 0 as many songs as are already paged in, at least 20, so a refresh
		// keeps the list's length. The list object is replaced, and the adapters read the field on
		// every call.
		int targetSize = Math.max(songs.size(), 20);
		songs = songStore.getLibrary(0, targetSize);
		adapter.notifyDataSetChanged();
	}
}
