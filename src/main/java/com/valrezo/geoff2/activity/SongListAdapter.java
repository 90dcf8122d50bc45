/*
 * Provides an abstract list adapter base that fills song rows with artwork, a title and
 * source-specific details. inflateSourceInfo adds the info sub-layout that matches a song's source
 * type into a row's songInfo container. bindSongInfo then looks up the ids that sub-layout
 * contains, so a row must be inflated for a source before it is bound. getViewTypeCount reports
 * SongEntity.typeCount() so the list can keep rows of each type apart for recycling; any
 * getItemViewType a subclass supplies must return values below that count.
 */
package com.valrezo.geoff2.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrezo.geoff2.R;
import com.valrezo.geoff2.entity.GoearSongEntity;
import com.valrezo.geoff2.entity.SongEntity;
import com.valrezo.geoff2.entity.SoundcloudSongEntity;
import com.valrezo.geoff2.util.AppLog;
import com.valrezo.geoff2.util.AppUtils;
import com.valrezo.geoff2.util.JsonKeys;

public abstract class SongListAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	protected ImageLoader imageLoader;
	
	public SongListAdapter(Context context) {
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// ImageLoader.getInstance returns the library's shared loader, which must have been
		// configured with init before displayImage is used.
		this.imageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getViewTypeCount() {
		return SongEntity.typeCount();
	}
	
	/**
	 * Call once per newly created row: each call appends another child to songInfo, so binding a
	 * recycled row again would stack duplicate info views.
	 */
	protected final void inflateSourceInfo(View layout, int source) {
		LinearLayout infoLayout = (LinearLayout)layout.findViewById(R.id.songInfo);
        View child = null;
		
		if (source == SongEntity.TYPE_SOUNDCLOUD) {
			// Inflating with a null parent drops the root's layout_ attributes, so addView gives
			// the child default layout parameters.
			child = inflater.inflate(R.layout.song_info_soundcloud, null);
        } else if (source == SongEntity.TYPE_GOEAR) {
			// TYPE_GOEAR and TYPE_GOEAR_JSON share the same info layout and binder.
			child = inflater.inflate(R.layout.song_info_goear, null);
        } else if (source == SongEntity.TYPE_GOEAR_JSON) {
			child = inflater.inflate(R.layout.song_info_goear, null);
        } else if (source == SongEntity.TYPE_GROOVESHARK) {
			child = inflater.inflate(R.layout.song_info_grooveshark, null);
        } else {
    		// An unknown source leaves child null, so the songInfo container stays empty and no
    		// exception is raised.
    		AppLog.logMessage("unknown source: " + source);
        }
		
		if (child != null) {
			infoLayout.addView(child);
		}
	}
	
	protected final void bindSongInfo(SongEntity song, View layout) {
		final ImageView artwork = (ImageView)layout.findViewById(R.id.icon);
		final TextView title = (TextView)layout.findViewById(R.id.songTitle);
		
		// The artwork loads asynchronously into the ImageView with the shared options from
		// JsonKeys, while the title is set at once.
		imageLoader.displayImage(song.getArtwork(), artwork, JsonKeys.imageLoaderOptions);
		title.setText(song.getTitle());
		
		// The cast needs a TYPE_SOUNDCLOUD song to be a SoundcloudSongEntity, and the row to carry
		// the soundcloud sub-layout's ids, or a ClassCastException or NullPointerException
		// follows.
		if (song.getSourceType() == SongEntity.TYPE_SOUNDCLOUD) {
	        SoundcloudSongEntity scSong = (SoundcloudSongEntity)song;
	        
	        final TextView artist = (TextView)layout.findViewById(R.id.songArtist);
			final TextView loveCount = (TextView)layout.findViewById(R.id.loveCount);
			final TextView downloadCount = (TextView)layout.findViewById(R.id.downloadCount);
			final TextView duration = (TextView)layout.findViewById(R.id.duration);
			final TextView genre = (TextView)layout.findViewById(R.id.genre);

			artist.setText(scSong.getArtist());
			loveCount.setText(String.valueOf(scSong.getLoveCount()));
			downloadCount.setText(String.valueOf(scSong.getDownloadCount()));
			duration.setText(AppUtils.formatDuration(scSong.getDuration()));
			genre.setText(scSong.getGenre());
        } else if (song.getSourceType() == SongEntity.TYPE_GOEAR) {
        	bindGoearInfo((GoearSongEntity)song, layout);
        } else if (song.getSourceType() == SongEntity.TYPE_GOEAR_JSON) {
        	bindGoearInfo((GoearSongEntity)song, layout);
        }
	}

	/**
	 * The row must contain all four ids, which the shared layout for TYPE_GOEAR and TYPE_GOEAR_JSON
	 * inflates.
	 * Otherwise findViewById returns null and setText throws.
	 */
	private static void bindGoearInfo(GoearSongEntity song, View layout) {
		final TextView artist = (TextView)layout.findViewById(R.id.songArtist);
		final TextView bitrate = (TextView)layout.findViewById(R.id.bitrate);
		final TextView downloadCount = (TextView)layout.findViewById(R.id.downloadCount);
		final TextView duration = (TextView)layout.findViewById(R.id.duration);
		
		artist.setText(song.getArtist());
		bitrate.setText(String.valueOf(song.getBitrate()));
		// The downloadCount view shows the play count for these sources.
		downloadCount.setText(String.valueOf(song.getPlayCount()));
		duration.setText(AppUtils.formatDuration(song.getDuration()));
	}

}
