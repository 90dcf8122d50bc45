/*
 * Stand-in for the StartApp ad SDK's exit ad, an ad service that can't be had here: it shows no
 * ad, and only logs that the back press reached it.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void onBackPressed() {
		Log.i("StartAppAd", "back pressed: no ad here");
	}
}
