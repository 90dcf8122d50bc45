/*
 * Drives MainActivity under Robolectric against StandInServer, which Device.start brings up before
 * each test. The tests check that the three labels switch fragments, that a search fills the list
 * and pages in more at the end, that a failed connection shows a toast, and how the downloads and
 * library lists page through rows put straight into SongDatabase. Every wait runs the main looper,
 * so background results reach the list's adapter.
 */
package com.valrezo.geoff2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.paging.list.adapter.PagingAdapter;
import com.valrezo.geoff2.Device;
import com.valrezo.geoff2.R;
import com.valrezo.geoff2.database.SongDatabase;
import com.valrezo.geoff2.entity.GoearSongEntity;
import com.valrezo.geoff2.entity.SongEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The MP3 screens: search field, labels, player, and the three lists. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		Device.start();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.musicListView);
	}

	/**
	 * The fragment change runs on the main looper; a condition that is true at once idles it a
	 * single time.
	 */
	private void showScreen(int label) throws Exception {
		((LinearLayout) activity.findViewById(R.id.labels)).getChildAt(label).performClick();
		Device.waitUntil(() -> true);
	}

	private void search(String query) throws Exception {
		EditText field = (EditText) activity.findViewById(R.id.searchField);
		field.setText(query);
		field.onEditorAction(0);
	}

	/** Scrolls to the last row until the list stops growing; returns the counts seen. */
	private String pageToEnd() throws Exception {
		StringBuilder counts = new StringBuilder();
		int last = -1;
		while (list().getCount() != last) {
			last = list().getCount();
			counts.append(last).append(' ');
			// Selecting the last row makes the list build it; when that row is PagingAdapter's
			// loading row, building it starts the next page load.
			list().setSelection(last - 1);
			final int before = last;
			// Each round waits at most 2 s for the count to change and returns rather than fails,
			// so an unchanged count ends the loop; with 21 rows growing to 40 and no more after
			// that, the result is "21 40".
			long until = System.currentTimeMillis() + 2000;
			Device.waitUntil(() -> list().getCount() != before || System.currentTimeMillis() > until);
		}
		return counts.toString().trim();
	}

	@Test
	public void launcherShowsSearchFieldLabelsAndPlayer() throws Exception {
		LinearLayout labels = (LinearLayout) activity.findViewById(R.id.labels);
		assertEquals("Search", ((TextView) labels.getChildAt(0)).getText().toString());
		assertEquals("Downloads", ((TextView) labels.getChildAt(1)).getText().toString());
		assertEquals("Library", ((TextView) labels.getChildAt(2)).getText().toString());
		assertNotNull(activity.findViewById(R.id.searchField));
		assertNotNull(activity.findViewById(R.id.playButton));

		showScreen(1);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof DownloadFragment);
		assertTrue(list().getAdapter() instanceof PagingAdapter);
		showScreen(2);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof LibraryFragment);
		showScreen(0);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof SearchFragment);
	}

	@Test
	public void searchFieldFillsTheResultsAndTheEndOfTheListBringsMore() throws Exception {
		search("love");
		Device.waitUntil(() -> list().getCount() == 20);
		TextView title = (TextView) list().getChildAt(0).findViewById(R.id.songTitle);
		assertEquals("Love Me Tender", title.getText().toString());

		assertEquals("20 25", pageToEnd());
	}

	@Test
	public void searchErrorIsShown() throws Exception {
		// With the server down the search cannot connect; the finally block restarts it even if
		// the wait times out.
		StandInServer.stop();
		try {
			search("love");
			Device.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			StandInServer.start();
		}
		assertEquals("Cannot connect to server!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadsAndLibraryPageIn20Rows() throws Exception {
		SongDatabase database = SongDatabase.getInstance(activity);
		for (int i = 0; i < 45; i++) {
			SongEntity song = new GoearSongEntity("Song " + i, "Artist", "http://x/" + i, "", 128, 1000);
			// 40 songs get status 2 and 5 get status 3, kept in the library only, so downloads
			// should list 40 and the library 45.
			song.setStatus(i < 40 ? 2 : 3);
			database.addSong(song);
		}

		showScreen(1);
		// 21 is a page of 20 plus the loading row; once a load reports no more rows the loading
		// row goes, leaving 40, while the library needs a third load to reach 45.
		assertEquals("21 40", pageToEnd());
		showScreen(2);
		assertEquals("21 41 45", pageToEnd());
	}
}
