/*
 * Static helpers. init must get a context before getStringRes is used, and it also records the
 * package name. The other helpers format durations, run AsyncTasks on a thread pool where the API
 * allows, and pull text from between two regex matches.
 */
package com.valrezo.geoff2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppUtils {

	public static String packageName;
	
	public static void init(Context context) {
		
		appContext = context;
		packageName = context.getApplicationInfo().packageName;
	}
	
	public static String getStringRes(int resId) {
		
		return appContext.getString(resId);
	}
	
	private static Random random = new Random(System.currentTimeMillis());

	/**
	 * The duration is in milliseconds. For example, 125000 gives "2m 05s", while 120000 gives "2m
	 * " because zero seconds are left out.
	 */
	public static String formatDuration(int duration) {

		int seconds = duration / 1000 % 60;
		int minutes = duration / (1000 * 60);

		String durationStr = "";
		durationStr += minutes + "m ";

		if (seconds > 0) {

			durationStr += (seconds < 10 ? "0" : "") + seconds + "s";
		}

		return durationStr;
	}

	@SuppressLint("NewApi")
	public static <T> void executeTask(
			AsyncTask<Object, Object, T> asyncTask) {

		// From API 11, execute() runs tasks one at a time, so the thread-pool executor is passed
		// explicitly to let tasks run in parallel.
		if (Build.VERSION.SDK_INT >= 11)
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			asyncTask.execute();
	}

	public static String extractBetween(String source, String prefixRegex,
			String suffixRegex, int flags) {

		// The lazy group takes the shortest text between the first prefix match and the next
		// suffix. That text is trimmed, and no match returns null.
		String regex = prefixRegex + "(.*?)" + suffixRegex;

		Matcher matcher = Pattern.compile(regex, flags).matcher(source);

		String extractedContent = null;

		if (matcher.find()) {

			extractedContent = matcher.group(1).trim();
		}

		return extractedContent;
	}
	
	public static String extractBetween(String source, String prefixRegex,
			String suffixRegex) {

		return extractBetween(source, prefixRegex, suffixRegex, 0);
	}
	
	private static Context appContext;
	
}
