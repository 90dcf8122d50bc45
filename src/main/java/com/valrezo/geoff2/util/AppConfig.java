package com.valrezo.geoff2.util;

/**
 * Process-wide settings. URL and id strings are set once in the static block. The single instance
 * exposes the debug flag and log tag.
 */
public final class AppConfig {
	
	static {
		
		appDownloadUrl = "https://files.example/promo/app/com.smmi.smmi";
		mp3BaseUrl     = "https://files.example/promo/app/"; 
		marketUrlPrefix = "marke://details?id=";
		startAppDeveloperId = "APP_ID_A_PLACEHOLDER";
		startAppId = "APP_ID_B_PLACEHOLDER";

	}
	
	public static String appDownloadUrl;
	
	public static String mp3BaseUrl;
	
	public static String marketUrlPrefix;
	
	public static String startAppDeveloperId;
	
	public static String startAppId;
	
	public static AppConfig getInstance() {
		
		return instance;
	}
	
	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	private static AppConfig instance = new AppConfig();

	private AppConfig() {

	}

	public final boolean isDebug() {

		return debugEnabled;
	}

	public final String getLogTag() {

		return logTag;
	}

	private boolean debugEnabled = false;

	private String logTag = "Mp3";

	private String userNote = "";

}
