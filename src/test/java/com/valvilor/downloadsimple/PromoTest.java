/*
 * Exercises the promotion MainActivity, its PromoManager and the offer service under Robolectric,
 * with StandInServer supplying the promo file. The file is fetched into app storage, reused while
 * under a day old and parsed for the promote item, the ad count and flags, banners, a moved-app
 * entry and offers. Acknowledgements live in shared preferences files named after each item. The
 * tests cover the rate and share flow, the dialog on back, the banner button, the logged ad values
 * and the daily alarm that leads to an offer notification and its tap.
 */
package com.valvilor.downloadsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.widget.Button;

import com.valrezo.geoff2.Device;
import com.valvilor.downloadsimple.promote.PromoManager;
import com.valvilor.downloadsimple.promote.notification.NotificationOfferService;
import com.valvilor.downloadsimple.promote.notification.PromoteActivity;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** The promotion screen, its promo file, dialogs, banner, ads and offer notification. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
	private Application app;

	@Before
	public void start() throws Exception {
		Device.start();
		app = RuntimeEnvironment.getApplication();
		// The device has a store app that opens market links.
		ComponentName store = new ComponentName("com.example.store", "com.example.store.Store");
		IntentFilter marketLinks = new IntentFilter(Intent.ACTION_VIEW);
		marketLinks.addCategory(Intent.CATEGORY_DEFAULT);
		marketLinks.addDataScheme("market");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, marketLinks);
	}

	/** Opens the promotion screen and waits for its promo file to be read. */
	private MainActivity launch() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 10 is the ad count before the promo file is read, as the non-JSON test shows, so a
		// change means parsing has finished.
		Device.waitUntil(() -> activity.promoter.getShowAdsCount() != 10);
		return activity;
	}

	private static void writePromoFile(String text, long age) throws Exception {
		File file = RuntimeEnvironment.getApplication().getFileStreamPath("promote_file");
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
		// The age in ms is taken off the modified time, so the file looks fresh at 0 and stale at
		// 25 hours.
		file.setLastModified(System.currentTimeMillis() - age);
	}

	private static String nextOpenedLink() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : String.valueOf(intent.getData());
	}

	private boolean acknowledged(String name) {
		// An item counts as acknowledged when its own preferences file holds true under its own
		// name.
		return app.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(name, false);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		// Idling lets work that the click posts to the main looper run before the test checks it.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void screenHasItsButtonsAndMenu() throws Exception {
		MainActivity activity = launch();

		assertEquals("Rate now", ((Button) activity.findViewById(ResourceIds.ViewIds.rateButton)).getText().toString());
		assertEquals("More Ads", ((Button) activity.findViewById(ResourceIds.ViewIds.moreAdsButton)).getText().toString());
		assertNotNull(activity.findViewById(ResourceIds.ViewIds.promoteButton));
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
	}

	@Test
	public void promoFileIsFetchedKeptForADayAndParsed() throws Exception {
		MainActivity activity = launch();
		assertEquals("Try our music player", activity.promoter.getPromoteItem().getTitle());
		assertEquals("market://details?id=com.example.player", activity.promoter.getPromoteItem().getLink());
		// These values come from the file fetched from the server; the files written next hold
		// only ShowAds.
		assertEquals(3, activity.promoter.getShowAdsCount());
		assertFalse(activity.promoter.isStartAppEnabled());
		assertTrue(activity.promoter.isAppnextEnabled());
		assertTrue(new String(java.nio.file.Files.readAllBytes(app.getFileStreamPath("promote_file").toPath()))
				.contains("\"ShowAds\""));

		writePromoFile("{\"ShowAds\": [{\"show\": \"7\"}]}", 0);
		assertEquals(7, launch().promoter.getShowAdsCount());

		writePromoFile("{\"ShowAds\": [{\"show\": \"7\"}]}", 25 * 3600 * 1000L);
		// 25 hours is past a day, so the file is fetched again and the count returns to 3, while
		// the fresh file above gave 7.
		assertEquals(3, launch().promoter.getShowAdsCount());
	}

	@Test
	public void promoFileThatIsNotJsonLeavesTheDefaults() throws Exception {
		writePromoFile("<html>not json</html>", 0);
		// launch() cannot be used because the count stays at 10, so the test waits for the logged
		// line ending in crash.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.waitUntil(() -> ShadowLog.getLogsForTag("SOTA_PROMOTION").stream().anyMatch(log -> log.msg.endsWith("crash")));

		assertNull(activity.promoter.getPromoteItem());
		assertEquals(10, activity.promoter.getShowAdsCount());
		assertEquals("Promote", ((Button) activity.findViewById(ResourceIds.ViewIds.promoteButton)).getText().toString());
	}

	@Test
	public void ratePromptFromTheSecondLaunchThenRateThenShare() throws Exception {
		launch();
		assertNull(dialog());

		MainActivity second = launch();
		assertTrue(dialog().isShowing());
		assertEquals("Do you like this app? Please rate it.", shadowOf(dialog()).getMessage().toString());

		Button rate = (Button) second.findViewById(ResourceIds.ViewIds.rateButton);
		rate.performClick();
		assertEquals("market://details?id=com.valrezo.geoff2", nextOpenedLink());
		// The first tap opens this app's store page and records RATE_CLICKED; the second tap
		// starts a share chooser.
		assertEquals("RATE_CLICKED", PromoManager.loadPreference("RATE_PREF", app));
		rate.performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

		// Reset so that a null dialog below means the third launch showed none.
		ShadowAlertDialog.reset();
		MainActivity third = launch();
		assertNull(dialog());
		assertEquals("Share!", ((Button) third.findViewById(ResourceIds.ViewIds.rateButton)).getText().toString());
	}

	@Test
	public void bannerButtonOpensTheFirstUnreadBannerAndMarksIt() throws Exception {
		Button banner = (Button) launch().findViewById(ResourceIds.ViewIds.promoteButton);
		// banner_radio is not yet acknowledged, so its title is shown; the tap marks it, and the
		// next launch shows the following banner.
		assertEquals("Free radio", banner.getText().toString());

		banner.performClick();
		assertEquals("market://details?id=com.example.radio", nextOpenedLink());
		assertTrue(acknowledged("banner_radio"));

		Button next = (Button) launch().findViewById(ResourceIds.ViewIds.promoteButton);
		assertEquals("Ringtone maker", next.getText().toString());
	}

	@Test
	public void backShowsThePromoDialogUntilItIsAnswered() throws Exception {
		MainActivity activity = launch();
		// promote_player is not yet acknowledged, so back shows its dialog instead of closing the
		// screen.
		activity.onBackPressed();
		assertEquals("Try our music player", shadowOf(dialog()).getTitle().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.example.player", nextOpenedLink());
		assertTrue(acknowledged("promote_player"));
		assertFalse(activity.isFinishing());

		app.getSharedPreferences("promote_player", Context.MODE_PRIVATE).edit().clear().commit();
		activity = launch();
		activity.onBackPressed();
		// The neutral button closes the screen but leaves the item unacknowledged; the negative
		// button below closes it and marks the item.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
		assertFalse(acknowledged("promote_player"));

		activity = launch();
		activity.onBackPressed();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertTrue(acknowledged("promote_player"));

		activity = launch();
		AlertDialog ratePrompt = dialog();
		// With the item answered, back closes the screen and shows no new dialog; the rate prompt
		// stays the latest one.
		activity.onBackPressed();
		assertSame(ratePrompt, dialog());
		assertTrue(activity.isFinishing());
		// Checked after three visits that ended with the screen finishing.
		assertEquals(3, ShadowLog.getLogsForTag("StartAppAd").size());
	}

	@Test
	public void appMovedEntryOfAMissingPackageShowsItsDialog() throws Exception {
		// ShowAds 1 differs from 10, so launch() returns once this file is read.
		writePromoFile("{\"AppMoved\": [{\"URL\": \"market://details?id=com.example.newhome\"}], \"ShowAds\": [{\"show\": \"1\"}]}", 0);
		launch();

		// The moved-app entry's package is not installed here, so its dialog is shown.
		assertEquals("This app has moved. Install the new one?", shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.example.newhome", nextOpenedLink());
	}

	@Test
	public void moreAdsButtonLogsTheShowAdsValues() throws Exception {
		launch().findViewById(ResourceIds.ViewIds.moreAdsButton).performClick();

		String logged = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SOTA_PROMOTION")) {
			logged += item.msg + "\n";
		}
		// 3, false and true match the ad count and the two ad flags that the fetched file gives in
		// the test above.
		assertTrue(logged, logged.endsWith("is show more ads 3\n----- is show more ads false\n----- is show more ads true\n"));
	}

	@Test
	public void dailyAlarmStartsTheServiceThatPostsTheFirstNewOffer() throws Exception {
		launch();
		launch();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Two launches still leave a single alarm, repeating once a day.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().interval);

		alarms.getScheduledAlarms().clear();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Device.waitUntil(() -> alarms.getScheduledAlarms().size() == 1);

		shadowOf(app).clearStartedServices();
		// Firing the alarm's pending intent starts NotificationOfferService; that intent is then
		// used to create the service by hand with start id 1.
		alarms.peekNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationOfferService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(NotificationOfferService.class, started).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Device.waitUntil(() -> shadowOf(manager).getNotification(0) != null);
		Notification offer = shadowOf(manager).getNotification(0);
		assertEquals("New music player", shadowOf(offer).getContentTitle().toString());
		assertEquals(ResourceIds.DrawableIds.icon, offer.getSmallIcon().getResId());
		assertTrue(acknowledged("notice_player"));

		Intent tap = shadowOf(offer.contentIntent).getSavedIntent();
		PromoteActivity promote = Robolectric.buildActivity(PromoteActivity.class, tap).setup().get();
		// The tapped activity opens the offer's link within 1.3 s and finishes.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertEquals("market://details?id=com.example.player", nextOpenedLink());
		assertTrue(promote.isFinishing());

		// A later offer's tap opens its own link.
		writePromoFile("{\"Notification\": [{\"name\": \"notice_player\", \"URL\": \"market://details?id=com.example.player\"},"
				+ " {\"name\": \"notice_radio\", \"description\": \"Free radio\", \"URL\": \"market://details?id=com.example.radio\"}]}", 0);
		// notice_player is already acknowledged, so the service posts notice_radio, the first
		// unacknowledged offer, under the same id 0; the file was written fresh, so it is read
		// rather than fetched.
		Robolectric.buildService(NotificationOfferService.class, started).create().startCommand(0, 2);
		Device.waitUntil(() -> acknowledged("notice_radio"));
		assertEquals("market://details?id=com.example.radio", shadowOf(shadowOf(manager).getNotification(0).contentIntent)
				.getSavedIntent().getStringExtra(PromoteActivity.EXTRA_URL_TO_OPEN));
	}
}
