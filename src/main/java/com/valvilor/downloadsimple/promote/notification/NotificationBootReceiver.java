/*
 * Logs the received broadcast and passes its context to PromoManager.scheduleNotification, which
 * sets the promotional notification schedule up again.
 */
package com.valvilor.downloadsimple.promote.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvilor.downloadsimple.log.PromoLog;
import com.valvilor.downloadsimple.promote.PromoManager;

public class NotificationBootReceiver extends BroadcastReceiver {
    Context context;
    public NotificationBootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PromoLog.log("boot completed notification receiverd");
        this.context=context;
        // The context is taken from this broadcast and used only for this call.
        PromoManager.scheduleNotification(this.context);
    }

}
