package com.valvilor.downloadsimple.promote;

import android.content.Context;

/**
 * A banner: the name of its preferences file, which is also its acknowledgement key, its title
 * and the link it opens.
 */
public final class PromoBanner {
	Context context;
	String prefsName;
	String title;
	String link;
	
	public PromoBanner(Context context, String prefsName, String title, String link) {
		super();
		this.context = context;
		this.prefsName = prefsName;
		this.title = title;
		this.link = link;
	}
	
}
