/*
 * Runs a paged search. reset sets the page counter back, and loadNextPage fetches page currentPage
 * + 1 on a background task. The parsed tracks reach handleResponse on the main thread. A non-empty
 * page advances currentPage and sets more, while an empty one leaves the counter and clears more.
 * Either way the list is posted as RECEIVED_SONG_LIST, and failures stop at checkError instead.
 */
package com.valrezo.geoff2.provider;

import android.os.AsyncTask;

import com.valrezo.geoff2.common.Command;
import com.valrezo.geoff2.entity.SongEntity;
import com.valrezo.geoff2.entity.SoundcloudSongEntity;
import com.valrezo.geoff2.util.AppLog;
import com.valrezo.geoff2.util.AppUtils;
import com.valrezo.geoff2.util.JsonKeys;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through a SoundCloud-style JSON track search, 20 tracks a page. Pages start at 0 and an
 * empty page ends paging.
 */
public final class SoundcloudSearch extends BaseSongProvider
{
	private boolean more;
	private int currentPage;
	private String query;

	public SoundcloudSearch(HttpClient client)
	{
		super(client);
	}

	@Override
	public final void setQuery(String query)
	{
		this.query = query;
	}

	@Override
	public final void reset()
	{
		// Starting at -1 makes the first loadNextPage request page 0.
		currentPage = -1;
		more = false;

		// The inherited loading flag is set here and cleared when loadNextPage starts a fetch.
		loading = true;
	}

	@Override
	public final void loadNextPage()
	{
		loading = false;

		fetchPage(currentPage + 1);
	}

	@Override
	public final boolean hasMore()
	{
		return more;
	}

	@Override
	public final boolean accepts(SongEntity song)
	{
		return song instanceof SoundcloudSongEntity;
	}

	private void fetchPage(final int page)
	{
		AppUtils.executeTask(new AsyncTask<Object, Object, ProviderResult>()
		{
			@Override
			protected final ProviderResult doInBackground(Object... params)
			{
				ProviderResult result = new ProviderResult();

				try
				{
					// The offset counts tracks, not pages, so page 2 becomes offset=40&limit=20.
					String url = "http://api.soundcloud.com/tracks.json?q="
									+ URLEncoder.encode(query) + "&offset=" + page * 20 + "&limit=20";

					parseResponse(result, download(url));
				}
				catch (Exception e)
				{
					AppLog.logException("", e);
					// After a failure, the result carries the error and handleResponse stops at
					// checkError.
					notifyError(result);
				}

				return result;
			}

			@Override
			protected final void onPostExecute(ProviderResult result)
			{
				// Runs on the main thread, so more and currentPage change only there.
				SoundcloudSearch.this.handleResponse(result);
			}
		});
	}

	@Override
	protected final void parseResponse(ProviderResult result, String data)
					throws JSONException
	{
		JSONArray tracks = new JSONArray(data);
		ArrayList<SongEntity> songs = new ArrayList<SongEntity>();

		for (int i = 0; i < tracks.length(); i++)
		{
			JSONObject track = tracks.getJSONObject(i);

			// optString and optInt give empty strings and zeros for missing keys. Only a malformed
			// array or item throws.
			SoundcloudSongEntity song = new SoundcloudSongEntity(
							track.optString(JsonKeys.songTitleKey),
							track.optString(JsonKeys.songArtistKey),
							track.optString(JsonKeys.urlKey),
							track.optString(JsonKeys.streamUrlKey),
							track.optString(JsonKeys.artworkUrlKey));
			song.setInfo(track.optString(JsonKeys.genreKey),
							track.optInt(JsonKeys.favoritingsCountKey),
							track.optInt(JsonKeys.downloadCountKey),
							track.optInt(JsonKeys.durationKey));
			songs.add(song);
		}

		result.setData(songs);
	}

	@Override
	protected final void handleResponse(ProviderResult result)
	{
		if (checkError(result))
			return;

		@SuppressWarnings("unchecked")
		ArrayList<SongEntity> songs = (ArrayList<SongEntity>) result.getData();

		// For example, a first page of 20 tracks moves currentPage from -1 to 0. A later empty
		// page leaves the counter where it is and ends paging.
		more = !songs.isEmpty();

		if (more)
			currentPage++;

		post(Command.RECEIVED_SONG_LIST, songs);
	}
}
