/*
 * Turns a received broadcast into a start of NotificationOfferService, which does the network work
 * that onReceive itself does not.
 */
package com.valvilor.downloadsimple.promote.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvilor.downloadsimple.log.PromoLog;

public class NotificationOfferReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        PromoLog.log("Notification offer Broast cast received");

		context.startService(new Intent(context, NotificationOfferService.class));
	}
}
