/*
 * Loads a JSON promotion document on a background task and turns its "Promote", "Banner",
 * "Notification", "AppMoved" and "ShowAds" arrays into the fields that the getters and button
 * handlers read. The document comes from a private cached file if that file is under a day old,
 * and otherwise from the URL given to the constructor, which also starts the fetch and sets a
 * fallback banner pointing at the rate link. From the second launch on, the constructor shows a
 * rate prompt until RATE_PREF is stored in the default shared preferences. A button given to
 * attachBanner before parsing finishes is kept in pendingButton and relabelled once banners
 * arrive. Static helpers schedule a repeating broadcast to NotificationOfferReceiver that first
 * fires at a random moment within the next day.
 */
package com.valvilor.downloadsimple.promote;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.valvilor.downloadsimple.R;
import com.valvilor.downloadsimple.log.PromoLog;
import com.valvilor.downloadsimple.promote.notification.NotificationOfferReceiver;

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
import java.util.List;
import java.util.Random;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PromoManager {

    //Fields

    public static String notifQuery = "?action=notif";
    public static String bannerQuery = "?action=banner";

    /**
     * promoteUrl keeps the promotion JSON address. rateUrl is the store link used by the rate
     * prompt, by the rate button and in the share text.
     */
    String promoteUrl = "";
    String rateUrl = "";
    /**
     * Must be an Activity whenever a dialog is shown, because the constructor and
     * showAppMovedDialog cast it to Activity before showing.
     */
    Context context;
    /**
     * Holds the first unacknowledged "Promote" item. It stays null until onPostExecute runs, and
     * later items never replace it once it is set.
     */
    PromoDialog promoteItem;
    /**
     * Holds the first unacknowledged "Notification" item, chosen by the same first-wins rule as
     * promoteItem.
     */
    PromoNotice notification;
    /**
     * Starts as the default "Rate Us!" banner and is swapped by showBanner. The banner button
     * opens this banner's link and marks it acknowledged.
     */
    PromoBanner currentBanner;
    /**
     * Filled in JSON order by onPostExecute. showBanner depends on that order to pick which banner
     * to show.
     */
    ArrayList<PromoBanner> banners = new ArrayList<PromoBanner>();
    ArrayList<PromoDialog> promotes = new ArrayList<PromoDialog>();
    ArrayList<PromoNotice> notifications = new ArrayList<PromoNotice>();
    /**
     * Holds the URL of the most recent "AppMoved" entry. showAppMovedDialog takes the package name
     * from the text after its '='.
     */
    private String appMovedUrl;
    /**
     * Kept so that showAppMovedDialog can dismiss the rate prompt before it shows its own dialog.
     */
    AlertDialog rateDialog;

    /**
     * Defaults to 10. It is overwritten by a parsable "show" value and reset to 10 when parsing
     * fails.
     */
    int showAdsCount = 10;
    /**
     * Preference key under which the raw "show" string is saved in the default preferences.
     */
    static String showOtherAdsKey = "show_other_ads";
    boolean startAppEnabled = true;
    boolean appnextEnabled = true;
    /**
     * Button handed to attachBanner before any banners were loaded; onPostExecute relabels it once
     * the "Banner" array has been parsed.
     */
    Button pendingButton;

    /**
     * The fetch only finishes later, in onPostExecute on the main thread, so promoteItem, banners
     * and the ad settings still hold their defaults when this constructor returns.
     */
    public PromoManager(Context con, String promoUrlFile, String rateLink) {

        context = con;
        promoteUrl = promoUrlFile;
        rateUrl = rateLink;

        // AsyncTask.execute has to be called on the main thread. params[0] in doInBackground is
        // this URL.
        new PromoFetchTask().execute(promoUrlFile);
        // Gives getCurrentBanner a non-null value pointing at the rate link, even if no "Banner"
        // array ever arrives.
        currentBanner = new PromoBanner(context, "default", "Rate Us!", rateLink);
        savePreference("promote_url", promoUrlFile, context);
        SharedPreferences prefs = context.getSharedPreferences("APP_PREFERENCE", Context.MODE_PRIVATE);
        // The launch flag lives in the separate "APP_PREFERENCE" file. On the first construction
        // the flag is only set, so the prompt first appears on the next construction, and only
        // while RATE_PREF is still unset.
        if (!prefs.getBoolean("IS_SECOND_LAUNCHED", false)) {
            prefs.edit().putBoolean("IS_SECOND_LAUNCHED", true).commit();
        } else {

            // RATE_PREF is set by "rate now" here, by the first tap of the rate/share button, and
            // by "install" in the app-moved dialog; any of these ends the prompt for good.
            if (loadPreference("RATE_PREF", context) == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.rate_message))
                        .setCancelable(true)
                        .setPositiveButton(context.getString(R.string.rate_now), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl));
                                // Starts the activity only if some activity can handle the link,
                                // and the try block catches any failure that still happens at
                                // launch.
                                if (isIntentResolvable(context, intent)) {
                                    try {
                                        context.startActivity(intent);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // Stored even when no activity could open the link, so a single
                                // tap stops the prompt from coming back.
                                savePreference("RATE_PREF", "RATE_CLICKED", context);
                            }
                        }).setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling leaves RATE_PREF unset, so the prompt shows again on the next
                        // launch.
                        dialog.cancel();
                    }
                });
                rateDialog = builder.create();
                // Does not show the dialog when the activity is already finishing, because a
                // dialog can't be attached to a closing window.
                if (context != null && !((Activity) context).isFinishing()) {
                    rateDialog.show();
                }

            }
        }

    }

    /**
     * If banners are already loaded the button is labelled at once; otherwise it waits in
     * pendingButton. The click handler reads getCurrentBanner at click time, so it follows any
     * later choice made by showBanner. Before banners load, a click opens the default rate banner.
     */
    public void attachBanner(Button btn) {
        if (banners.size() > 0) {
            showBanner(btn);
        } else {
            pendingButton = btn;
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getCurrentBanner().link));
                if (isIntentResolvable(context, intent)) {
                    try {
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Marks the banner as acknowledged even when no activity could open its link, so
                // the next showBanner call moves on to the next unacknowledged banner.
                markBannerShown();
            }
        });
    }

    /**
     * The label is decided once, when the button is attached, but every click checks RATE_PREF
     * again. So the first click rates and stores RATE_PREF, and later clicks share, even though
     * the text changes only when the button is attached again.
     */
    public void attachRateOrShare(Button btn) {
        if (loadPreference("RATE_PREF", context) != null) {
            // Only the share case changes the text; otherwise the button keeps the label it
            // already had.
            btn.setText("Share!");
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadPreference("RATE_PREF", context) == null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            rateUrl));
                    if (isIntentResolvable(context, intent)) {
                        try {
                            context.startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    savePreference("RATE_PREF", "RATE_CLICKED", context);
                } else {
                    try {
                        // The shared text is the share_message resource, a space, then rateUrl.
                        // Failures to start the chooser are swallowed.
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = context.getString(R.string.share_message);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + rateUrl);
                        context.startActivity(Intent.createChooser(sharingIntent, "Share"));
                    } catch (Exception e) {

                    }


                }


            }
        });

    }

    /**
     * Picks the first banner, in list order, whose flag is false. The flag is read from a
     * preferences file named by prefsName, under a key of the same name. Example: with banners A,
     * B and C where only A is acknowledged, B is shown. attachBanner calls this only when banners
     * is non-empty.
     */
    private void showBanner(Button button) {
        boolean hasUnreadBanner = false;
        for (PromoBanner banner : banners) {
            // This is the same file and key that markBannerShown writes true to.
            boolean isAcknowledged = banner.context.getSharedPreferences(banner.prefsName, Context.MODE_PRIVATE).getBoolean(banner.prefsName, false);
            if (!isAcknowledged) {
                PromoLog.log("set banner for button" + banner.title);
                button.setText(banner.title);
                currentBanner = banner;
                hasUnreadBanner = true;
                break;
            }

        }
        if (!hasUnreadBanner) {
            // When every banner is acknowledged, the last one is shown and opened.
            currentBanner = banners.get(banners.size() - 1);
            button.setText(currentBanner.title);
        }
    }


    // utility to check web activity
    public static boolean isIntentResolvable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the result to activities in the default category, which are
        // the ones an implicit startActivity can reach.
        boolean isIntentSafe = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;

        return isIntentSafe;
    }

    //Utility to save preferences
    public static void savePreference(String key, String value, Context context) {
        // The default preferences hold RATE_PREF, promote_url and show_other_ads, and are separate
        // from the "APP_PREFERENCE" file and from the per-item files.
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferenceManager.edit();
        editor.putString(key, value);
        // commit writes synchronously, so a loadPreference call right afterwards sees the new
        // value.
        editor.commit();
    }

    public static String loadPreference(String key, Context context) {
        SharedPreferences preferenceManager;
        preferenceManager = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Returns null for a missing key, which is the "never set" signal that callers test for.
        return preferenceManager.getString(key, null);
    }

    //AsyncTask that reads the cached promote_file / downloads the promote file
    private final class PromoFetchTask extends AsyncTask<String, Void, Void> {
        private final HttpClient httpClient = new DefaultHttpClient();
        private String response = "";
        /**
         * Null means success. A failed cache read sets "error", and a failed download sets the
         * exception's message.
         */
        private String errorMessage = null;

        protected Void doInBackground(String... params) {
            PromoLog.log("start promotion service");
            BufferedReader reader = null;
            // Resolves the same private file that openFileOutput writes below.
            File promoFile = context.getFileStreamPath("promote_file");
            if (promoFile.exists()) {
                long modifiedAt = promoFile.lastModified();
                Date date = new Date();
                long now = date.getTime();
                // 24 hours is 86,400,000 ms. Example: a file changed 20 hours ago has 4 hours left
                // and is read from disk, while one changed 25 hours ago gives a negative value and
                // is downloaded again.
                long expirationTime = 24 * 60 * 60 * 1000;
                long timeSinceModified = now - modifiedAt;
                long timeLeftToExpire = expirationTime - timeSinceModified;
                if (timeLeftToExpire > 0) {

                    //promote file is still valid
                    try {
                        PromoLog.log("read promote from file");
                        reader = new BufferedReader(new FileReader(promoFile));
                        StringBuilder sb = new StringBuilder();
                        String line = reader.readLine();
                        while (line != null) {
                            // Lines are joined again with "\n". Line breaks between JSON tokens do
                            // not affect parsing.
                            sb.append(line + "\n");
                            line = reader.readLine();
                        }

                        response = sb.toString();
                    } catch (Exception ex) {
                        errorMessage = "error";
                        PromoLog.log("read file exception");
                    } finally {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }


            // Downloads when the cache is missing, stale, empty or unreadable, since response
            // starts as "" and only a successful cache read changes it.
            if (response.isEmpty() || errorMessage != null) {
                try {
                    PromoLog.log("read promote from URLLLL");
                    HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
                    connection.setRequestMethod("GET");
                    // For HTTP error statuses, getInputStream throws, so the catch records the
                    // error and no file is written.
                    connection.connect();
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = reader.readLine();
                    while (line != null) {
                        sb.append(line + "\n");
                        line = reader.readLine();
                    }
                    response = sb.toString();
                    // A failed cache read is outdone by this download.
                    errorMessage = null;
                    // MODE_PRIVATE replaces the whole file, and the new modification time starts a
                    // fresh 24-hour window.
                    FileOutputStream newOut = context.openFileOutput("promote_file", Context.MODE_PRIVATE);
                    PromoLog.log("Writing from buffer to the new file..promote_file");

                    PrintStream ps = new PrintStream(newOut);
                    ps.print(response);
                    ps.flush();
                    ps.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorMessage = ex.getMessage();

                } finally {
                    try {
                        reader.close();
                    } catch (Exception ex) {

                    }
                }
            }
            return null;
        }

        protected void onPostExecute(Void v) {
            if (errorMessage == null && response != null) {

                PromoLog.log("Success");

                // Collects a text dump of the parsed items; its only use is the PromoLog output.
                String data = "";
                JSONObject jsonObject;
                try {
                    // The whole response must be a JSON object; otherwise the outer catch logs
                    // "crash" and no field changes. Each section below has its own try, so a bad
                    // section does not stop the ones after it.
                    jsonObject = new JSONObject(response);

                    //handle promote dialog items
                    try {
                        // optJSONArray returns null when the key is missing or is not an array,
                        // and then the section is skipped. optString returns "" for a missing
                        // field.
                        JSONArray items = jsonObject.optJSONArray("Promote");
                        if (items != null) {
                            int lengthJsonArr = items.length();
                            PromoLog.log(String.valueOf(lengthJsonArr));

                            for (int i = 0; i < lengthJsonArr; i++) {
                                PromoLog.log(String.valueOf(i));

                                JSONObject jsonObjectItem = items.getJSONObject(i);

                                String name = jsonObjectItem.optString("name");
                                // Field mapping: "description" becomes the title, "description2"
                                // the message and "URL" the link.
                                String title = jsonObjectItem.optString("description");
                                String message = jsonObjectItem.optString("description2");
                                String link = jsonObjectItem.optString("URL");

                                data += " Name \t\t    : " + name + " \n " + "Number \t\t: " + title + " \n " + "Time \t\t\t\t: " + message + " \n " + "Time \t\t\t\t: " + link + " \n " + "--------------------------------------------------\n";

                                PromoDialog promoteItem = new PromoDialog(context, name, title, message, link);
                                // Keeps only the first unacknowledged item. Example: for items [X
                                // acknowledged, Y, Z] the result is Y, and if every item is
                                // acknowledged promoteItem stays null.
                                if (PromoManager.this.promoteItem == null) {
                                    if (!promoteItem.isAcknowledged()) {
                                        PromoManager.this.promoteItem = promoteItem;
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        PromoLog.log(ex.getLocalizedMessage());
                    }

                    //handle banner items
                    try {
                        JSONArray items = jsonObject.optJSONArray("Banner");
                        if (items != null) {
                            int lengthJsonArr = items.length();
                            PromoLog.log(String.valueOf(lengthJsonArr));

                            for (int i = 0; i < lengthJsonArr; i++) {
                                PromoLog.log(String.valueOf(i));

                                JSONObject jsonObjectItem = items.getJSONObject(i);

                                String name = jsonObjectItem.optString("name");
                                String title = jsonObjectItem.optString("description");
                                String message = jsonObjectItem.optString("description2");
                                String link = jsonObjectItem.optString("URL");

                                data += " Name \t\t    : " + name + " \n " + "Number \t\t: " + title + " \n " + "Time \t\t\t\t: " + message + " \n " + "Time \t\t\t\t: " + link + " \n " + "--------------------------------------------------\n";


                                PromoBanner item = new PromoBanner(context, name, title, link);
                                // Every banner is added, acknowledged or not; showBanner decides
                                // which one is displayed.
                                banners.add(item);
                            }
                            PromoLog.log(data);
                            // Relabels a button that was attached before the data arrived; its
                            // click handler was already installed by attachBanner.
                            if (pendingButton != null) {
                                showBanner(pendingButton);
                            }
                        }
                    } catch (Exception ex) {
                        PromoLog.log(ex.getLocalizedMessage());
                    }


                    //handle notification items
                    try {
                        JSONArray items = jsonObject.optJSONArray("Notification");
                        if (items != null) {
                            int lengthJsonArr = items.length();
                            PromoLog.log(String.valueOf(lengthJsonArr));

                            for (int i = 0; i < lengthJsonArr; i++) {
                                PromoLog.log(String.valueOf(i));

                                JSONObject jsonObjectItem = items.getJSONObject(i);

                                String name = jsonObjectItem.optString("name");
                                String title = jsonObjectItem.optString("description");
                                String message = jsonObjectItem.optString("description2");
                                String link = jsonObjectItem.optString("URL");

                                data += " Name \t\t    : " + name + " \n " + "Number \t\t: " + title + " \n " + "Time \t\t\t\t: " + message + " \n " + "Time \t\t\t\t: " + link + " \n " + "--------------------------------------------------\n";

                                PromoNotice promoteNotice = new PromoNotice(context, name, title, message, link);
                                // Uses the same first-unacknowledged rule as the promote items.
                                if (notification == null) {
                                    if (!promoteNotice.isAcknowledged()) {
                                        notification = promoteNotice;
                                    }
                                }

                            }
                        }
                    } catch (Exception ex) {
                        PromoLog.log(ex.getLocalizedMessage());
                    }

                    //handle store url items
                    try {
                        JSONArray items = jsonObject.optJSONArray("AppMoved");
                        if (items != null) {
                            int lengthJsonArr = items.length();
                            PromoLog.log(String.valueOf(lengthJsonArr));

                            for (int i = 0; i < lengthJsonArr; i++) {
                                PromoLog.log(String.valueOf(i));

                                JSONObject jsonObjectItem = items.getJSONObject(i);
                                String link = jsonObjectItem.optString("URL");


                                // Each entry overwrites appMovedUrl and calls showAppMovedDialog
                                // straight away, so the last entry is the one left in the field.
                                appMovedUrl = link;
                                data += appMovedUrl + " \n app moved url--------------------------------------------------\n";

                                PromoLog.log(data);
                                // optString never yields null, so an entry without a URL passes ""
                                // on; splitting "" on '=' leaves no second part, and
                                // showAppMovedDialog's catch ends without a dialog.
                                if (appMovedUrl != null) {
                                    showAppMovedDialog();
                                }

                            }
                        }
                    } catch (Exception ex) {
                        PromoLog.log(ex.getLocalizedMessage());
                    }

                    //handle show ads items

                    try {
                        JSONArray items = jsonObject.optJSONArray("ShowAds");
                        if (items != null) {
                            int lengthJsonArr = items.length();
                            PromoLog.log(String.valueOf(lengthJsonArr));

                            for (int i = 0; i < lengthJsonArr; i++) {
                                PromoLog.log(String.valueOf(i));

                                JSONObject jsonObjectItem = items.getJSONObject(i);
                                String showOtherAds = jsonObjectItem.optString("show");

                                PromoLog.log("show value" + showOtherAds);


                                if (showOtherAds != null) {
                                    try {
                                        // Example: "5" sets showAdsCount to 5 and saves "5" under
                                        // show_other_ads. "five" throws, the count falls back to
                                        // 10, nothing is saved and both enable flags stay as they
                                        // were.
                                        int showValue = Integer.parseInt(showOtherAds);
                                        showAdsCount = showValue;
                                        savePreference(showOtherAdsKey, showOtherAds, context);

                                        String startApp = jsonObjectItem.optString("startapp");
                                        String appnext = jsonObjectItem.optString("appnext");
                                        PromoLog.log("startpp value" + startApp);
                                        // A case-sensitive substring test: "no" or "none" turns
                                        // the flag off, but "No" does not. Nothing here sets
                                        // either flag back to true.
                                        if (startApp.contains("no")) {
                                            startAppEnabled = false;
                                        }

                                        PromoLog.log("startpp value" + appnext);
                                        if (appnext.contains("no")) {
                                            appnextEnabled = false;
                                        }

                                    } catch (Exception ex) {
                                        PromoLog.log(ex.getLocalizedMessage());
                                        showAdsCount = 10;
                                        PromoLog.log("exception get show more ads value");
                                    }


                                }


                            }
                        }
                    } catch (Exception ex) {
                        PromoLog.log(ex.getLocalizedMessage());
                    }
                } catch (Exception ex) {
                    PromoLog.log("crash");
                }


            } else {
                PromoLog.log("Error occur post execute");
            }

        }


    }

    public void showAppMovedDialog() {

        // Dismisses the rate prompt first, so the two dialogs never stack.
        if (rateDialog != null) {
            rateDialog.dismiss();
        }

        try {
            // The package name is the text after the first '='. Example: for text ending in
            // "?id=a.b.c" the split gives two parts, and index 1 is "a.b.c".
            String[] splitArray = appMovedUrl.split("=");
            boolean isAppInstalled = isPackageInstalled(splitArray[1], context);

            // Shows the dialog only when that package is not installed.
            if (!isAppInstalled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.app_moved_message))
                        .setCancelable(true)
                        .setPositiveButton(context.getString(R.string.app_moved_install), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appMovedUrl));
                                if (isIntentResolvable(context, intent)) {
                                    try {
                                        context.startActivity(intent);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // Tapping install also stores RATE_PREF, so the rate prompt stops
                                // appearing on later launches.
                                savePreference("RATE_PREF", "RATE_CLICKED", context);
                            }
                        }).setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                if (context != null && !((Activity) context).isFinishing()) {
                    alert.show();
                }

            }
        } catch (Exception ex) {

        }


    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        try {
            List<ApplicationInfo> packages;
            PackageManager pm;
            pm = context.getPackageManager();
            // Scans the full installed-application list linearly. Any exception during the scan
            // counts as not installed.
            packages = pm.getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals(packagename))
                    return true;
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }
//public getters

    public void markPromoteShown(){
        // Does nothing if called before parsing has chosen an item. It sets the item's flag in a
        // file named by prefsName, under a key of the same name, which is the same pattern
        // showBanner reads for banners.
        if(promoteItem!=null)
        {
            Context context = promoteItem.context;
            context.getSharedPreferences(promoteItem.prefsName, Context.MODE_PRIVATE).edit().putBoolean(promoteItem.prefsName, true).commit();
        }
    }
    public void markBannerShown(){
        // currentBanner is set from the constructor on, so before banners load this marks the
        // default rate banner.
        if(currentBanner!=null)
        {
            Context context = currentBanner.context;
            context.getSharedPreferences(currentBanner.prefsName, Context.MODE_PRIVATE).edit().putBoolean(currentBanner.prefsName, true).commit();
        }

    }
    public PromoBanner getCurrentBanner(){
        return currentBanner;
    }

    public PromoDialog getPromoteItem() {
        return promoteItem;
    }

    /**
     * These getters return the defaults (10, true, true, or null for getPromoteItem) until
     * onPostExecute has run.
     */
    public int getShowAdsCount() {
        return showAdsCount;
    }

    public boolean isStartAppEnabled() {
        return startAppEnabled;
    }

    public boolean isAppnextEnabled() {
        return appnextEnabled;
    }


    //utils
    public static void scheduleNotificationOnce(Context context) {
        // IS_NOTIFICATION_CREATED in "APP_PREFERENCE" is set after the alarm is scheduled, so
        // every later call, even after a restart, does nothing.
        SharedPreferences prefs = context.getSharedPreferences("APP_PREFERENCE", Context.MODE_PRIVATE);
        boolean isNotificationCreated = prefs.getBoolean("IS_NOTIFICATION_CREATED", false);
        if(!isNotificationCreated)
        {
            // time in between 1 day
            Calendar cal = Calendar.getInstance();
            long now = cal.getTimeInMillis();
            int day = 1000*60*60*24;
            // A day is 86,400,000 ms, which fits in an int. nextInt gives 0 to 86,399,999, so the
            // first trigger falls within the next 24 hours; for example, rand 3,600,000 fires one
            // hour from now.
            int rand = new Random().nextInt(day);

            long triggerTime = now+rand;
            PromoLog.log("setup notification "+new Date(triggerTime));


            Intent alarmIntent = new Intent(context, NotificationOfferReceiver.class);
            // Request code 1001 and the same target class match scheduleNotification's
            // PendingIntent, so the cancel here also clears an alarm set there.
            PendingIntent pi = PendingIntent.getBroadcast(context, 1001, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);

            // RTC fires at a wall-clock time without waking the device, then repeats about once
            // every INTERVAL_DAY.
            am.setRepeating(AlarmManager.RTC, triggerTime, AlarmManager.INTERVAL_DAY, pi);

            prefs.edit().putBoolean("IS_NOTIFICATION_CREATED",true).commit();
        }

    }
    /**
     * Same as scheduleNotificationOnce but with no guard, so each call cancels the current alarm
     * and reschedules it with a new random offset.
     */
    public static void scheduleNotification(Context context) {

        // time in between 1 day
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        int day = 1000*60*60*24;
        int rand = new Random().nextInt(day);

        long triggerTime = now+rand;
        PromoLog.log("setup notification "+new Date(triggerTime));


        Intent alarmIntent = new Intent(context, NotificationOfferReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 1001, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);

        am.setRepeating(AlarmManager.RTC, triggerTime, AlarmManager.INTERVAL_DAY, pi);
    }
}
