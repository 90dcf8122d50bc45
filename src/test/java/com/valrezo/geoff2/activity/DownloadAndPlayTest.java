/*
 * Drives MainActivity end to end against StandInServer. A search fills the list, long presses
 * start downloads, and the labels switch between the search, downloads and library screens.
 * Playback is checked through Robolectric's MediaPlayer shadows. Each test starts from
 * Device.start and a freshly set-up activity. Assertions poll the download cache's statuses and
 * list counts through Device.waitUntil, so they wait on background work instead of fixed delays.
 * Status 2 means done and 4 means failed.
 */
package com.valrezo.geoff2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrezo.geoff2.Device;
import com.valrezo.geoff2.MusicService;
import com.valrezo.geoff2.R;
import com.valrezo.geoff2.cache.CacheHub;
import com.valrezo.geoff2.entity.SongEntity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/** Download, the downloads and library screens, the player, its notification, artwork. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAndPlayTest {
	/**
	 * The tests expect downloaded files here and check their names and sizes.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), "Download/mp3");
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private MediaPlayer mediaPlayer;

	@Before
	public void start() throws Exception {
		MusicService service = Device.start();
		// Playback state is read from the service's MediaPlayer.
		mediaPlayer = service.getPlayer();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.musicListView);
	}

	private View button(int row, int id) {
		// Looks rows up by child index, which assumes the row is on screen.
		return list().getChildAt(row).findViewById(id);
	}

	private void showScreen(int label) throws Exception {
		((LinearLayout) activity.findViewById(R.id.labels)).getChildAt(label).performClick();
		Device.waitUntil(() -> true);
	}

	private void search(String query, int results) throws Exception {
		EditText field = (EditText) activity.findViewById(R.id.searchField);
		field.setText(query);
		field.onEditorAction(0);
		// Waits for exactly this many rows, so any other count times out after 10 s.
		Device.waitUntil(() -> list().getCount() == results);
	}

	private void longPress(int row) {
		// Calls the listener directly rather than simulating a touch.
		list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(row), row, 0);
	}

	/** The download statuses of the stored songs, newest first. */
	private List<Integer> statuses() {
		List<Integer> statuses = new ArrayList<Integer>();
		// Reads at most 50 songs starting from offset 0.
		for (SongEntity song : CacheHub.getDownloadCache().getDownloads(0, 50)) {
			statuses.add(song.getStatus());
		}
		return statuses;
	}

	private void waitForStatuses(String expected) throws Exception {
		// Compares the list's text form, so one done and one failed download give "[2, 4]".
		Device.waitUntil(() -> statuses().toString().equals(expected));
	}

	private int playIcon() {
		ImageView button = (ImageView) activity.findViewById(R.id.playButton);
		// Tells which drawable resource the play button currently shows.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	private String playerInfo() {
		return ((TextView) activity.findViewById(R.id.playerInfo)).getText().toString();
	}

	/** Streams the first "love me tender" result, with the media info the device gives it. */
	private void playFirstResult(ShadowMediaPlayer.MediaInfo info) throws Exception {
		search("love me tender", 2);
		// Registers media info for the first result's stream URL, so the shadow player can prepare
		// and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.soundcloud.com/audio/tone1.mp3"), info);
		list().performItemClick(list().getChildAt(0), 0, 0);
		Device.waitUntil(() -> mediaPlayer.isPlaying());
	}

	@Test
	public void longPressDownloadsToTheFolderWithProgressAndIntoTheLibrary() throws Exception {
		search("love me tender", 2);
		longPress(0);
		longPress(1);
		showScreen(1);
		waitForStatuses("[2, 2]");

		// A second song with the same title gets the 0 suffix instead of overwriting the first
		// file.
		assertEquals(16300, new File(folder, "Love_Me_Tender.mp3").length());
		assertEquals(24242, new File(folder, "Love_Me_Tender0.mp3").length());
		// Row 0 is finished, so its bar reads 100 and its ok button is shown.
		assertEquals(100, ((ProgressBar) button(0, R.id.progressBar)).getProgress());
		assertEquals(View.VISIBLE, button(0, R.id.okButton).getVisibility());

		showScreen(2);
		Device.waitUntil(() -> list().getCount() == 2);
	}

	@Test
	public void deadLinkFailsWithRetryAndAnEvent() throws Exception {
		// The single "vanished" result cannot be downloaded, so its status ends at 4.
		search("vanished", 1);
		longPress(0);
		showScreen(1);
		waitForStatuses("[4]");

		Device.waitUntil(() -> button(0, R.id.retryButton).getVisibility() == View.VISIBLE);
		assertEquals("Download failed", ((TextView) button(0, R.id.statusTextView)).getText().toString());
		// The failure is logged as an event that names the action and the query___title___link of
		// the song.
		String event = ShadowLog.getLogsForTag("FlurryAgent").get(0).msg;
		assertTrue(event, event.contains("download") && event.contains("vanished___Vanished Tune___http://"));
	}

	@Test
	public void downloadsScreenRetriesKeepsAndDeletes() throws Exception {
		search("love me tender", 2);
		// With the server stopped, the first download fails. The finally block restarts the server
		// so the later steps can reach it.
		StandInServer.stop();
		try {
			longPress(0);
			waitForStatuses("[4]");
		} finally {
			StandInServer.start();
		}
		longPress(1);
		showScreen(1);
		waitForStatuses("[2, 4]");

		// Retrying row 1, the failed one, brings both downloads to done, with two files in the
		// folder.
		button(1, R.id.retryButton).performClick();
		waitForStatuses("[2, 2]");
		assertEquals(2, folder.list().length);

		// The ok button takes the row off the downloads list. The later checks show that its file
		// and library entry remain.
		button(0, R.id.okButton).performClick();
		waitForStatuses("[2]");
		Device.waitUntil(() -> list().getCount() == 1);

		// Delete removes the other download along with its file, leaving one file and one library
		// song.
		button(0, R.id.deleteButton).performClick();
		waitForStatuses("[]");
		assertEquals(1, folder.list().length);
		assertEquals(1, CacheHub.getDownloadCache().countLibrary());
	}

	@Test
	public void libraryPlaysTheFileDeletesOneAndClearsAll() throws Exception {
		search("love me tender", 2);
		longPress(0);
		waitForStatuses("[2]");
		showScreen(2);
		Device.waitUntil(() -> list().getCount() == 1);

		File first = new File(folder, "Love_Me_Tender.mp3");
		// Gives the downloaded file's path a 6000 ms duration, so the library row plays the file
		// rather than the stream.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(6000, 0));
		list().performItemClick(list().getChildAt(0), 0, 0);
		Device.waitUntil(() -> mediaPlayer.isPlaying());
		assertEquals("Love Me Tender", playerInfo());

		// The menu deletes the row it was opened on, though a finished download moves it down.
		assertTrue(list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(0), 0, 0));
		CacheHub.getDownloadCache().startDownload(CacheHub.getPlaylistCache().getSongs().get(1));
		Device.waitUntil(() -> list().getCount() == 2);
		// Menu item 0 deletes a single song.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Device.waitUntil(() -> list().getCount() == 1);
		assertFalse(first.exists());
		assertTrue(new File(folder, "Love_Me_Tender0.mp3").exists());

		list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(0), 0, 0);
		// Menu item 1 clears the whole library.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Device.waitUntil(() -> list().getCount() == 0);
		assertEquals(0, CacheHub.getDownloadCache().countLibrary());
	}

	@Test
	public void playerStreamsPausesSeeksAndShowsProgress() throws Exception {
		playFirstResult(new ShadowMediaPlayer.MediaInfo(4000, 0));
		assertEquals("Love Me Tender", playerInfo());
		assertEquals(R.drawable.ic_media_pause, playIcon());

		View playButton = activity.findViewById(R.id.playButton);
		playButton.performClick();
		assertFalse(mediaPlayer.isPlaying());
		assertEquals(R.drawable.ic_media_play, playIcon());
		playButton.performClick();
		assertTrue(mediaPlayer.isPlaying());

		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.progressBar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second into a 4000 ms track, the bar reads 25.
		assertEquals(25, seekBar.getProgress());

		seekBar.setProgress(50);
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// A seek maps progress 50 on a scale ending at 99, so 4000 * 50 / 99 gives position 2020
		// ms.
		assertEquals(4000 * 50 / 99, mediaPlayer.getCurrentPosition());
	}

	@Test
	public void playErrorIsShownAndLogged() throws Exception {
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(4000, 0);
		// The error is due 500 ms into playback, which falls within the idle second below.
		info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		playFirstResult(info);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// The player text becomes the error message, and the logged event names the stream action
		// and query___title.
		assertEquals("Cannot play this song", playerInfo());
		String event = ShadowLog.getLogsForTag("FlurryAgent").get(0).msg;
		assertTrue(event, event.contains("stream") && event.contains("love me tender___Love Me Tender___"));
	}

	@Test
	public void leavingWhilePlayingPostsTheNotificationThatOpensTheApp() throws Exception {
		playFirstResult(new ShadowMediaPlayer.MediaInfo(4000, 0));
		// Tearing the activity down while it plays leaves ongoing notification 1, whose intent
		// opens MainActivity.
		controller.pause().stop().destroy();

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(1);
		assertNotNull(notification);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// The released view's progress is no longer updated.
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.progressBar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, seekBar.getProgress());
	}

	@Test
	public void rowsShowArtworkFromTheServer() throws Exception {
		search("love me tender", 2);
		ImageView icon = (ImageView) list().getChildAt(1).findViewById(R.id.icon);
		// Artwork loads in the background, so this waits until a real bitmap is set.
		Device.waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
		assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
	}
}
