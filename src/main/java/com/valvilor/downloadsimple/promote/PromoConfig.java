package com.valvilor.downloadsimple.promote;

import android.content.Context;

/**
 * Only holds a context, a preferences file name and texts.
 */
public final class PromoConfig {
	Context context;
	String prefsName;
	String title;
	String message;
	
	public PromoConfig(Context context, String prefsName, String title, String message) {
		super();
		this.context = context;
		this.prefsName = prefsName;
		this.title = title;
		this.message = message;
	}
	
}
