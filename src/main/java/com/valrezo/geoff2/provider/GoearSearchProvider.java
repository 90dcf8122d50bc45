/*
 * Scrapes Goear's HTML search pages one page at a time. A background task downloads the page and
 * stores the raw HTML as the result data. handleResponse then reads the total track count from the
 * sounds tab to work out pageCount, advances currentPage, cuts the results list out of the page
 * with regular expressions, and parses each item into a song before posting RECEIVED_SONG_LIST.
 * hasMore compares currentPage with pageCount, so reset must come before the first loadNextPage.
 */
package com.valrezo.geoff2.provider;

import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;

import com.valrezo.geoff2.common.Command;
import com.valrezo.geoff2.entity.GoearSongEntity;
import com.valrezo.geoff2.entity.SongEntity;
import com.valrezo.geoff2.util.AppLog;
import com.valrezo.geoff2.util.AppUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.json.JSONException;

public final class GoearSearchProvider extends BaseSongProvider
{
	private String query;

	/**
	 * starts at -1 after reset
	 */
	private int currentPage, pageCount;

	public GoearSearchProvider(HttpClient client)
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
		// Without this, currentPage would start at 0 and the first request would ask for page 1.
		currentPage = -1;
		pageCount = 0;

		loading = true;
	}

	@Override
	public final void loadNextPage()
	{
		loading = false;

		if (currentPage == -1)
			fetchPage(0);
		else
			fetchPage(currentPage + 1);
	}

	@Override
	public final boolean hasMore()
	{
		// With 45 tracks pageCount is 2, so pages 0, 1 and 2 are fetched, and after page 2
		// currentPage equals 2 and this returns false.
		return currentPage < pageCount;
	}
	
	@Override
	public final boolean accepts(SongEntity song)
	{
		return song instanceof GoearSongEntity;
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
				GoearSearchProvider.this.handleResponse(result);
			}

			private ProviderResult fetchResult()
			{
				ProviderResult result = new ProviderResult();

				try
				{
					// The URL has the form search/<query>/<page>, for example .../search/abc/0 for
					// the first page.
					String searchPath = URLEncoder.encode(query) + "/" + page;
					String url = "http://www.goear.com/search/" + searchPath;

					String content = download(url);

					// The raw HTML is stored here directly, and parseResponse is not called on
					// this path.
					result.setData(content);
				}
				catch (Exception e)
				{
					AppLog.logException("", e);
					notifyError(result);
				}

				return result;
			}
		});
	}

	@Override
	protected final void parseResponse(ProviderResult result, String data)
					throws JSONException
	{
		result.setData(data);
	}

	@Override
	protected final void handleResponse(ProviderResult result)
	{
		if (checkError(result))
			return;

		ArrayList<SongEntity> songs = new ArrayList<SongEntity>();

		String content = (String) result.getData();

		// update page count
		int totalCount = parsePageCount(content);
		// Advances on every successful response, even one that yields no songs, and moves from -1
		// to 0 on the first.
		currentPage++;
		// When the total cannot be read, paging stops.
		if (totalCount < 0) // failed to parse, reset page count
			pageCount = 0;
		else
		{
			// Integer division by 20, the page size: 45 tracks gives 2 and 19 gives 0.
			pageCount = totalCount / 20;
		}

		String list = AppUtils.extractBetween(content,
						"<ol class=\"board_list results_list\">", "</ol>",
						Pattern.DOTALL);

		// TextUtils.isEmpty is true for null as well as an empty string, so a page without the
		// list posts an empty song list.
		if (!TextUtils.isEmpty(list))
		{
			// Non-greedy and DOTALL: each match runs from one sound_item list item to its first
			// closing div, across line breaks.
			Pattern p = Pattern.compile(
							"<li class=\".*?sound_item.*?\">(.*?)</div>",
							Pattern.DOTALL);

			Matcher m = p.matcher(list);
			while (m.find())
			{
				// group() is the whole match, including the opening li tag, so parseSong can see
				// the class attributes inside it.
				String entry = m.group();
				GoearSongEntity song = parseSong(entry);

				if (song != null)
					songs.add(song);
			}
		}

		post(Command.RECEIVED_SONG_LIST, songs);
	}

	/**
	 * Takes the first run of digits in the sounds tab label. Returns -1 if the page has no such
	 * tab, none is found or it does not fit an int.
	 */
	private static int parsePageCount(String content)
	{
		String manyTracksTab = AppUtils.extractBetween(content,
						"id=\"sounds_tab\"[^>]*>", "</a>");
		if (manyTracksTab == null)
			return -1;
		Pattern p = Pattern.compile("\\d+");
		Matcher m = p.matcher(manyTracksTab);

		if (m.find())
		{
			String numString = m.group().trim();
			try
			{
				return Integer.parseInt(numString);
			}
			catch (Exception e)
			{
				AppLog.logException("", e);
			}
		}

		return -1;
	}

	/**
	 * Any exception, such as a bitrate or time part that is not a number, makes this return null,
	 * and the entry is skipped.
	 */
	private static GoearSongEntity parseSong(String entry)
	{
		GoearSongEntity goearSong = null;

		try
		{
			// use h4 to filter out the other 'a' tag
			String detail = AppUtils.extractBetween(entry, "<h4>", "</h4");
			String title = AppUtils.extractBetween(detail, "<a[^>]*>", "</a>");
			// The link target inside the h4 is used as the song id.
			String id = AppUtils.extractBetween(detail, "href=\"", "\"");

			String artist = AppUtils.extractBetween(entry,
							"<li class=\"band\"><a[^>]*>", "</a>");

			String imgPath = AppUtils.extractBetween(entry,
							"class=\"cover\" src=\"", "\"");

			String bitrateText = AppUtils.extractBetween(entry,
							"class=\"[^\"]*kbps[^\"]*\"[^>]*>", "<");

			int bitrate = Integer.parseInt(bitrateText.trim());

			String durationText = AppUtils.extractBetween(entry,
							"class=\"[^\"]*length\"[^>]*>", "</li>");

			String[] time = durationText.split(":");

			// convert time to seconds
			int duration = 0;
			// Same conversion as the JSON provider: "4:05" gives 5 + 4*60 = 245 seconds, stored as
			// 245000 ms.
			for (int i = time.length - 1; i >= 0; i--)
			{
				double mult = Math.pow(60, time.length - 1 - i);
				duration = (int) (Integer.parseInt(time[i].trim()) * mult + duration);
			}

			title = Html.fromHtml(title).toString();
			artist = Html.fromHtml(artist).toString();

			goearSong = new GoearSongEntity(title, artist, id, imgPath,
							bitrate, duration * 1000);
		}
		catch (Exception e)
		{
			AppLog.logException("", e);
		}

		return goearSong;
	}

}
