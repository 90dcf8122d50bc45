/*
 * Holds one back-key promotion and decides whether it is still due.
 */
package com.valvilor.downloadsimple.promote;

import android.content.Context;

public final class PromoDialog {
	Context context;
	String prefsName;
	String title;
	String message;
	String link;
	
	public PromoDialog(Context context, String prefsName, String title, String message, String link) {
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
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(prefsName, false);
	}
	
}
