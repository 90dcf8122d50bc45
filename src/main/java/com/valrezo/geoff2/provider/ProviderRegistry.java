/*
 * Static registry that init fills with one shared HttpClient and three providers in a fixed order.
 * selectProvider puts exactly one of them, chosen by the saved server index, into the active list.
 * init must run before any other method here, or the lists and providers are still null.
 */
package com.valrezo.geoff2.provider;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import com.valrezo.geoff2.util.PrefsHelper;

public final class ProviderRegistry
{
	private static HttpClient httpClient;

	private static ArrayList<BaseSongProvider> providers;
	private static ArrayList<BaseSongProvider> activeProviders;

	private static SoundcloudSearch soundcloudProvider;
	private static GoearSearchProvider goearSearchProvider;
	private static GoearJsonProvider goearJsonProvider;
	
	private static PrefsHelper settings = PrefsHelper.getInstance();

	public static void init()
	{
		BasicHttpParams httpParameters = new BasicHttpParams();
		// 10 s to connect and 30 s to wait for data on the socket.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);

		httpClient = new DefaultHttpClient(httpParameters);

		httpClient.getParams().setParameter("http.useragent",
						"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.137 Safari/537.36");

		providers = new ArrayList<BaseSongProvider>();
		activeProviders = new ArrayList<BaseSongProvider>();

		soundcloudProvider = new SoundcloudSearch(httpClient);
		goearSearchProvider = new GoearSearchProvider(httpClient);
		goearJsonProvider = new GoearJsonProvider(httpClient);
		
		// The order of these calls fixes the meaning of the saved index: 0 SoundCloud, 1 Goear
		// JSON, 2 Goear search.
		providers.add(soundcloudProvider);
		providers.add(goearJsonProvider);
		providers.add(goearSearchProvider);
		
		selectProvider();
	}

	public static int getProviderCount()
	{
		return providers.size();
	}

	public static void selectProvider()
	{
		int id = PrefsHelper.getInstance().getServerIndex();

		// An index past the end falls back to the first provider; for example, 3 with three
		// providers gives 0.
		if (id >= providers.size())
		{
			id = 0;
		}

		// The same list object is emptied and refilled, so callers already holding it see the new
		// choice.
		activeProviders.clear();
		activeProviders.add(providers.get(id));
	}

	public static ArrayList<BaseSongProvider> getProviders()
	{
		// Returns the live list, not a copy.
		return providers;
	}

	public static ArrayList<BaseSongProvider> getActiveProviders()
	{
		return activeProviders;
	}

	public static SoundcloudSearch getSoundcloudProvider()
	{
		return soundcloudProvider;
	}
}
