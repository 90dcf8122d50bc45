/*
 * Opens an offer's link with whatever app handles it, from an untitled activity. The activity
 * sends the view intent after one second and finishes itself 200 ms later.
 */
package com.valvilor.downloadsimple.promote.notification;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

/**
 * Used to notify about promotions
 *
 */
public class PromoteActivity extends Activity {

    public static String EXTRA_URL_TO_OPEN = "URLTOOPEN";
    public static String EXTRA_DOWNLOAD_VERSION = "downloadVersion";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before any content is set, which is required for it to
        // take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        String url = getIntent().getStringExtra(EXTRA_URL_TO_OPEN);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Both runnables are posted to the main thread. The 200 ms gap lets the view intent start
        // before this activity finishes.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            startActivity(intent);
          }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            finish();
          }
        }, 1200);

    }
}
