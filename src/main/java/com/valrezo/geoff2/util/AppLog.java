/*
 * Static logging helpers that write at error level under the configured tag with a fixed prefix,
 * and only when the shared AppConfig reports debug mode.
 */
package com.valrezo.geoff2.util;

import android.util.Log;

public final class AppLog {

	public static void logError(String msg) {

		if(appConfig.isDebug()){
			
			Log.e(appConfig.getLogTag(), logPrefix + msg);
		}
	}

	/**
	 * Plain messages go out at error level too, the same as logError.
	 */
	public static void logMessage(String msg) {

		if(appConfig.isDebug()){
			
			Log.e(appConfig.getLogTag(), logPrefix + msg);
		}
	}

	public static void logException(String message, Throwable throwable) {

		if(appConfig.isDebug()){
			
			Log.e(appConfig.getLogTag(), logPrefix + message, throwable);
		}
	}

	private static String     logPrefix = "----- ";
	
	private static AppConfig appConfig  = AppConfig.getInstance();
	
}
