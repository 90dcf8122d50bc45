/*
 * Holds string key names and URL settings as mutable statics, plus one shared set of image-loader
 * display options. The static blocks and field initializers run in textual order, so
 * imageLoaderOptions is built first and the three URL fields are set when the second block runs.
 * The fields are not final, so reassigning one changes it for every reader in the process.
 */
package com.valrezo.geoff2.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public final class JsonKeys {

	static {

		// Views are reset before each load and images are cached in memory and on disk. Every
		// display that uses these options shares this one instance.
		imageLoaderOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheInMemory()
		.cacheOnDisc()
		.build();
	}

	public static String statusCodeKey = "status_code";
	public static String statusTextKey = "status_text";

	public static String resultsKey = "results";
	public static String startKey = "start";
	public static String totalKey = "total";
	public static String songsKey = "songs";
	public static String urlKey = "url";

	public static String titleKey = "title";
	public static String artistKey = "artist";
	public static String albumKey = "album";
	public static String imageKey = "image";
	public static String mediumKey = "medium";

	public static String streamUrlKey   = "stream_url";
	public static String downloadUrlKey = "download_url";
	
	
	/**
	 * These repeat the values of titleKey, artistKey and albumKey under separate names.
	 */
	public static String songTitleKey     = "title";
	public static String songArtistKey    = "artist";
	public static String songAlbumKey     = "album";
	public static String artworkUrlKey    = "artwork_url";
	public static String genreKey         = "genre";
	public static String favoritingsCountKey = "favoritings_count";
	public static String downloadCountKey    = "download_count";
	public static String durationKey         = "duration";


	public static String faultKey = "fault";
	public static String codeKey  = "code";

	/**
	 * JSON keys are case-sensitive, so capitalised keys such as "Songs" and "SongID" differ from
	 * the lower-case keys above.
	 */
	public static String songsListKey   = "Songs";
	public static String resultKey      = "result";
	public static String songIdKey      = "SongID";
	public static String songNameKey    = "SongName";
	public static String artistNameKey  = "ArtistName";
	public static String albumNameKey   = "AlbumName";
	public static String coverArtFilenameKey = "CoverArtFilename";
	public static String ipKey        = "ip";
	public static String streamKeyKey = "streamKey";

	public static String s3BaseUrl;
	public static String s3PromoteUrl;
	public static String marketUrlPrefix;
	
	static {
		s3BaseUrl     = "http://storage.example/app/";
		s3PromoteUrl  = "http://storage.example/app/com.smmi.smmi/com.smmi.smmi.promote";
		marketUrlPrefix = "market://details?id=";
	}
	
	public static int errorStatusCode = 1;

	/**
	 * Because this field is final, the first static block must assign it exactly once.
	 */
	public final static DisplayImageOptions imageLoaderOptions;
}
