/*
 * Sets up a screen whose buttons are wired to a PromoManager, and turns the back key into a
 * one-time promotion prompt before leaving. onCreate builds the manager with the promotion URL and
 * this app's own store link, schedules a notification, and hands the rate and promote buttons to
 * the manager. onBackPressed later asks that same manager for its promotion item, so it relies on
 * onCreate having run first, which the activity lifecycle ensures.
 */
package com.valvilor.downloadsimple;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.valvilor.downloadsimple.ResourceIds.LayoutIds;
import com.valvilor.downloadsimple.ResourceIds.MenuIds;
import com.valvilor.downloadsimple.ResourceIds.ViewIds;
import com.valvilor.downloadsimple.log.PromoLog;
import com.valvilor.downloadsimple.promote.PromoDialog;
import com.valvilor.downloadsimple.promote.PromoManager;
import com.startapp.android.publish.StartAppAd;

import java.io.File;

public class MainActivity extends Activity {
	
	public static String promoteUrl = "http://s3.amazonaws.com/com.example.app/com.example.promo/com.example.promo.promote";
	public static String marketUriPrefix = "market://details?id=";
    public static String rateAppId = "YOUR_DEVELOPER_ID";
    public static String promoteAppId = "YOUR_APP_ID";
	PromoManager promoter;
	
	/**
	 * Bound to this activity; exitWithAd reports the back press to it before the activity
	 * finishes.
	 */
	StartAppAd startAppAd = new StartAppAd(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mainLayout);
        
        promoter = new PromoManager(this, promoteUrl, marketUriPrefix + getPackageName());
		PromoManager.scheduleNotificationOnce(this);
        Button rateButton = (Button) findViewById(ViewIds.rateButton);
        promoter.attachRateOrShare(rateButton);
        
        Button promoteButton = (Button) findViewById(ViewIds.promoteButton);
        promoter.attachBanner(promoteButton);
        
        Button more = (Button) findViewById(ViewIds.moreAdsButton);
        // Only logs the manager's ad count and its two enabled flags; no ad is shown from here.
        more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PromoLog.log("is show more ads " + promoter.getShowAdsCount());
				PromoLog.log("is show more ads " + promoter.isStartAppEnabled());
				PromoLog.log("is show more ads " + promoter.isAppnextEnabled());
			}
		});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.mainMenu, menu);
        return true;
    }
    
    @Override
	public void onBackPressed() {
		// Null when the manager has no promotion, in which case the back key simply exits through
		// exitWithAd.
		final PromoDialog promoItem = promoter.getPromoteItem();
		if (promoItem != null) {
			// The dialog appears only while the promoted package is not installed and its stored
			// flag is still false, as decided in PromoDialog.isAcknowledged.
			if (!promoItem.isAcknowledged()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(promoItem.getTitle());
				Resources res = getResources();
				// The icon is read from a file in the app's private files directory rather than
				// from the app's resources.
				BitmapDrawable icon = new BitmapDrawable(res, getFilesDir().getPath() + File.separator + "invisible.png");
				builder.setIcon(icon);
				builder.setMessage(promoItem.getMessage());
				builder.setPositiveButton("Ok. Get it!", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.cancel();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promoItem.getLink()));
						// The item is marked shown before the resolvability check, so it is marked
						// even when no app can open the link.
						promoter.markPromoteShown();
						// Guards startActivity, which throws ActivityNotFoundException when
						// nothing handles the intent; this button never calls exitWithAd, so the
						// activity stays open.
						if (PromoManager.isIntentResolvable(getApplicationContext(), intent)) {
							startActivity(intent);
						}
					}
				});
				// Exits without marking the item, so the promotion can be offered again on a later
				// back press.
				builder.setNeutralButton("Remind Later", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.cancel();
						exitWithAd();						
					}
				});
				// Marks the item shown, then exits the same way as the neutral button.
				builder.setNegativeButton("No!", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.cancel();
						promoter.markPromoteShown();
						exitWithAd();	
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
			} else {			
				exitWithAd();
			}
		} else {
			exitWithAd();
		}
	}
    
    /**
     * Runs the ad's back hook first, because super.onBackPressed then finishes the activity.
     */
    final void exitWithAd(){
    	startAppAd.onBackPressed();
        super.onBackPressed();
    }
    
}
