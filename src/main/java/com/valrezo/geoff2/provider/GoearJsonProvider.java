/*
 * Pages through the Goear JSON search endpoint. reset puts the provider before page 0, and each
 * loadNextPage starts a background task that downloads the page and parses it into a JSONArray. On
 * the UI thread, handleResponse either reports an error or turns each array element into a song,
 * advances currentPage only when the page was non-empty, and posts RECEIVED_SONG_LIST, which can
 * carry an empty list.
 */
package com.valrezo.geoff2.provider;

import android.os.AsyncTask;
import android.text.Html;

import com.valrezo.geoff2.common.Command;
import com.valrezo.geoff2.entity.GoearJsonSongEntity;
import com.valrezo.geoff2.entity.SongEntity;
import com.valrezo.geoff2.util.AppLog;
import com.valrezo.geoff2.util.AppUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GoearJsonProvider extends BaseSongProvider
{
	/**
	 * True after a non-empty page and false after an empty one; hasMore returns it.
	 */
	private boolean more;
	private int currentPage, pageSize;
	private String query;

	public GoearJsonProvider(HttpClient client)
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
		// Must run before the first loadNextPage; without it currentPage stays at its default of 0
		// and the first request asks for page 1.
		currentPage = -1;
		pageSize = 20;
		more = false;

		loading = true;
	}

	@Override
	public final void loadNextPage()
	{
		loading = false;

		// currentPage only moves forward in handleResponse, so two calls made before a reply
		// arrives both request the same page.
		if (currentPage == -1)
			fetchPage(0);
		else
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
		return song instanceof GoearJsonSongEntity;
	}

	private void fetchPage(final int page)
	{
		AppUtils.executeTask(new AsyncTask<Object, Object, ProviderResult>()
		{
			@Override
			protected final ProviderResult doInBackground(Object... params)
			{
				return fetchResult();
			}

			@Override
			protected final void onPostExecute(ProviderResult result)
			{
				// onPostExecute runs on the UI thread, so listeners receive the posted list there.
				GoearJsonProvider.this.handleResponse(result);
			}

			private ProviderResult fetchResult()
			{
				ProviderResult result = new ProviderResult();

				try
				{
					/*
					 * http://www.goear.com/apps/android/search_songs_json.php?
					 * q=photographs&p=0&order=default
					 */
					String query = URLEncoder.encode(GoearJsonProvider.this.query);
					String url = "http://www.goear.com/apps/android/search_songs_json.php?q=" + query
									+ "&p=" + page + "&order=default";

					String response = download(url);

					parseResponse(result, response);
				}
				catch (Exception e)
				{
					// Network, HTTP and JSON failures all end here and become an error status,
					// which handleResponse reports as REQUEST_ERROR.
					AppLog.logException("", e);
					notifyError(result);
				}

				return result;
			}
		});
	}

	/**
	 * Same request as the base method but with a different User-Agent header.
	 */
	@Override
	public final String download(String url) throws ClientProtocolException,
					IOException
	{
		HttpGet request = new HttpGet(url);
		request.setHeader("User-Agent",
						"Apache-HttpClient/UNAVAILABLE (java 1.4)");
		HttpResponse response = client.execute(request);

		String result = EntityUtils.toString(response.getEntity(), "utf-8");

		return result;
	}

	@Override
	protected final void parseResponse(ProviderResult result, String data)
					throws JSONException
	{
		// The body must be a top-level JSON array; anything else throws, and fetchResult turns
		// that into an error.
		JSONArray array = new JSONArray(data);
		result.setData(array);
	}

	@Override
	protected final void handleResponse(ProviderResult result)
	{
		if (checkError(result))
			return;

		ArrayList<SongEntity> songs = new ArrayList<SongEntity>();

		JSONArray array = (JSONArray) result.getData();
		// An empty or missing array ends paging: more becomes false, currentPage stays the same,
		// and an empty list is still posted.
		if (array != null && array.length() > 0)
		{
			int length = array.length();

			more = true;

			// The first non-empty page moves currentPage from -1 to 0.
			if (currentPage < 0)
				currentPage = 0;
			else
				currentPage++;

			for (int i = 0; i < length; i++)
			{
				// A non-object element gives null, which makes parseSong throw inside its try
				// block, so that element is skipped.
				JSONObject jSong = array.optJSONObject(i);

				GoearJsonSongEntity song = parseSong(jSong);

				if (song != null)
					songs.add(song);
			}
		}
		else
			more = false;

		post(Command.RECEIVED_SONG_LIST, songs);
	}

	/**
	 * Returns null on any failure, and the caller drops the entry.
	 */
	private static GoearJsonSongEntity parseSong(JSONObject jSong)
	{
		GoearJsonSongEntity goearSong = null;

		try
		{
			// The mp3path value serves as the song's id.
			String id 		= jSong.optString("mp3path");
			String title 	= jSong.optString("title");
			String artist 	= jSong.optString("artist");
			String imgPath 	= jSong.optString("imgpath");
			String[] time 	= jSong.optString("songtime").split(":");

			// convert time to seconds
			int duration = 0;
			// Walks from the last part: for "3:25", 25*1 plus 3*60 gives 205 seconds, stored as
			// 205000 ms. A missing songtime splits into one empty string, which fails to parse and
			// drops the song.
			for (int i = time.length - 1; i >= 0; i--)
			{
				double mult = Math.pow(60, time.length - 1 - i);
				duration = (int) (duration + Integer.parseInt(time[i].trim()) * mult);
			}

			// Html.fromHtml decodes HTML entities and tags in the text into plain text.
			title = Html.fromHtml(title).toString();
			artist = Html.fromHtml(artist).toString();

			goearSong = new GoearJsonSongEntity(title, artist, id, imgPath,
							duration * 1000);
		}
		catch (Exception e)
		{
			AppLog.logException("", e);
		}

		return goearSong;
	}
}
