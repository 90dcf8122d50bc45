/*
 * Carries the same data and acknowledgement check as PromoDialog, plus acknowledge(), which sets
 * the stored flag so that isAcknowledged returns true afterwards.
 */
package com.valvilor.downloadsimple.promote;

import android.content.Context;

public final class PromoNotice {
    Context context;
	String prefsName;
	String title;
	String message;
	String link;
	
	public PromoNotice(Context context, String prefsName, String title, String message, String link) {
		super();
		this.context = context;
		this.prefsName = prefsName;
		this.title = title;
		this.message = message;
		this.link = link;		
	}
	
	public String getTitle(){
		return title;
	}
	public String getMessage(){
		return message;
	}
	public String getLink(){
		return link;
	}	

	public boolean isAcknowledged() {
		try{
			String packageName = link.split("=")[1];
			if(PromoManager.isPackageInstalled(packageName, context)){
				return true;
			}
		}
		catch(Exception e) {}
		// The flag lives in a private preferences file whose name is also the key, and it defaults
		// to false.
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(prefsName, false);		
	}
	
	public void acknowledge(){
		// commit writes synchronously, so a check made right after this call sees the flag.
		context
		.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
		.edit()
		.putBoolean(prefsName, true)
		.commit();
	}
	
}
