/*
 * Fetches a JSON list of promotional offers and shows a notification for the first offer not yet
 * acknowledged. onStartCommand reads the feed URL from the promote_url preference and runs
 * PromoteFetchTask. The background step reads the cached promote_file if it is fresh; otherwise it
 * downloads the URL and rewrites that cache. onPostExecute parses the Notification array into
 * PromoNotice objects, notifies about one offer, marks it acknowledged and stops the service.
 * Tapping the notification opens PromoteActivity with the offer's link.
 */
package com.valvilor.downloadsimple.promote.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.valvilor.downloadsimple.ResourceIds;
import com.valvilor.downloadsimple.log.PromoLog;
import com.valvilor.downloadsimple.promote.PromoManager;
import com.valvilor.downloadsimple.promote.PromoNotice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationOfferService extends Service {

	private static String PLAY_STORE_URL_PREFIX = "https://play.google.com/store/apps/details?id="; 
	private static String WHATSAPP_URL="http://www.whatsapp.com/android/"; 
	public static String EXTRA_NOTIFICATION_OBJECT = "notification_object"; 

	String promoteJson= "";
	ArrayList<PromoNotice> offers = new ArrayList<PromoNotice>();
	/**
	 * This is set to the first offer shown. While it is non-null, later offers are skipped, so
	 * this instance posts at most one notification.
	 */
	PromoNotice pendingOffer;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PromoLog.log("Start servive promotion");
		String promoteUrl = PromoManager.loadPreference("promote_url",this);
		new PromoteFetchTask().execute(new String[]{promoteUrl});
        // With START_NOT_STICKY, a killed process doesn't recreate the service; it runs again only
        // when a new broadcast starts it.
        return START_NOT_STICKY;
    }

	private final class PromoteFetchTask extends AsyncTask<Object, Integer, Void> {
		private final HttpClient httpClient = new DefaultHttpClient();

		/**
		 * This is filled by either the cache read or the download, and stays empty if both fail.
		 */
		private String responseText = "";
		/**
		 * This is non-null after a failed read or download, and onPostExecute then only logs and
		 * skips parsing.
		 */
		private String errorMessage = null;
		
		private Void fetchPromote(String... urls) {
			File promoFile = getFileStreamPath("promote_file");
			BufferedReader reader = null;
			boolean readFromFile = false;
			if(promoFile.exists()){
				long lastModtime = promoFile.lastModified();
				
				 Date nowTime = new Date();
				 long millisecs = nowTime.getTime() -  lastModtime;
				 // the cached file is used for one day
				 if(millisecs< DateUtils.DAY_IN_MILLIS){
					 readFromFile = true;
				 }
			}
			
			if(readFromFile){
				try{
					PromoLog.log("read promote from file");
					reader = new BufferedReader(new FileReader(promoFile));
					String line;
					StringBuilder responseText = new StringBuilder();
					line = reader.readLine();
					while (line != null) {
						// Lines are rejoined with a newline because readLine strips line
						// terminators; the JSON parser ignores the added whitespace.
						responseText.append(line + "\n");
						line = reader.readLine();
					}
					this.responseText = responseText.toString();
				}catch(Exception e){
					errorMessage = "error";
					PromoLog.log("read file exception");
				}finally {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The network is used when the cache was missing, stale, empty or failed to read. A
			// successful fresh cache read skips the download entirely.
			if(responseText.isEmpty() || errorMessage!=null){
			
			try {

				PromoLog.log("read promote from URLLLL");

				// Only the first URL is used; it is the promote_url value passed in by
				// onStartCommand.
				URL url = new URL(urls[0]);

				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();

				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.connect();

				reader = new BufferedReader(new InputStreamReader(
						httpURLConnection.getInputStream()));

				String line;

				StringBuilder responseText = new StringBuilder();

				line = reader.readLine();

				while (line != null) {
					responseText.append(line + "\n");
					line = reader.readLine();
				}

				this.responseText = responseText.toString();
				// A failed cache read is outdone by this download.
				errorMessage = null;
				
				// write downloaded json file to the files direectory
				FileOutputStream fos = openFileOutput("promote_file", MODE_PRIVATE);
				PromoLog.log("Writing from buffer to the new file..promote_file");
				 
				// Rewriting promote_file in private mode also updates its modification time, which
				// restarts the one-day freshness window for later runs.
				PrintStream ps = new PrintStream(fos);
				ps.print(this.responseText);
				ps.flush(); ps.close();
				

			} catch (Exception e) {
				// Any download failure sets the message, so onPostExecute logs the error and shows
				// nothing.
				this.errorMessage = e.getMessage();
			} finally {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}

			return null;
		}

		@Override
		protected Void doInBackground(Object... params) {
			// execute received a String[], so the varargs array really is a String[] and this cast
			// holds.
			return fetchPromote((String[]) params);
		}

		// Once response received, parse it and notify about the first new offer
		@Override
		protected void onPostExecute(Void result) {
			PromoLog.log(responseText);

			if (errorMessage != null) {
				
				PromoLog.log("Error occur");
			} else {
				PromoLog.log("Success");

				if (responseText != null) {
					try {
							// Each entry of the Notification array supplies name, description,
							// description2 and URL. description becomes the notification title and
							// description2 its text.
							JSONObject obj = new JSONObject(responseText);
							JSONArray arr = obj.optJSONArray("Notification");
							int size = arr.length();
							PromoLog.log(size+"");
							String tempDescriptionStr = "";
							for (int i = 0; i < size; i++) {
								PromoLog.log(i+"");
								JSONObject promote = arr.getJSONObject(i);
								String name = promote.optString("name");
								String title = promote.optString("description");
								String message = promote.optString("description2");
								String link = promote.optString("URL");
								// This builds a readable dump of every entry parsed so far, used
								// only for the log line below.
								tempDescriptionStr += (" Name \t\t    : "
										+ name + " \n" + " Number \t\t: "
										+ title + " \n" + " Time \t\t\t\t: "
										+ message + " \n" + " Time \t\t\t\t: "
										+ link + " \n" + " --------------------------------------------------"
										+  "\n");
								PromoLog.log(tempDescriptionStr);
								// The acknowledged state of the notice is set after notifying
								// below, and it keeps an offer that was already shown from being
								// chosen again.
								PromoNotice offer = new PromoNotice(NotificationOfferService.this,name, title,message, link);

								// show notification
								if (pendingOffer == null && !offer.isAcknowledged()) { // no pending notifications
									pendingOffer = offer;
									PromoLog.log("notify now ");
									// Notify only once an offer. The pending intent is updated,
									// so a tap opens this offer's link and not an earlier one's.
									Intent intent = new Intent(NotificationOfferService.this, PromoteActivity.class);

									intent.putExtra(PromoteActivity.EXTRA_URL_TO_OPEN, pendingOffer.getLink());

									PendingIntent pintent =  PendingIntent.getActivity(
											NotificationOfferService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


									Notification.Builder builder = new Notification.Builder(
											NotificationOfferService.this)
											.setSmallIcon(ResourceIds.DrawableIds.icon)
											.setContentTitle(pendingOffer.getTitle())
											.setContentText(pendingOffer.getMessage())
											.setContentIntent(pintent);
				
									NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

									Notification notification = builder.build();
									// Vibration is added only when the 24-hour hour is 9 through
									// 21. For example, h = 9 vibrates, while h = 8 or h = 22 stays
									// silent. The pattern waits one second, then alternates one
									// second of vibration and one second of pause.
									int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
									if(h> 8 && h < 22){
										notification.vibrate  = new long[] {1000, 1000, 1000, 1000, 1000} ;
									}
									notification.ledARGB = 0xff0000ff;  
				            		// Plain assignment sets FLAG_SHOW_LIGHTS as the only flag, and
				            		// FLAG_AUTO_CANCEL is added afterwards so a tap dismisses the
				            		// notification. The blue LED blinks 100 ms on and 100 ms off.
				            		notification.flags = Notification.FLAG_SHOW_LIGHTS;  
				            		notification.ledOnMS = 100;  
				            		notification.ledOffMS = 100;  
									notification.flags |= Notification.FLAG_AUTO_CANCEL;
									// Using id 0 makes each run replace the previous promotional
									// notification instead of adding another.
									mNotificationManager.notify(0, notification);
									
									pendingOffer.acknowledge(); 
									// The loop still runs to the end, but it shows nothing more
									// because pendingOffer is now set.
									NotificationOfferService.this.stopSelf();
								}

							}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}
}
