/*
 * Opens the main activity, searches for "love", and waits until rows appear and the playlist stops
 * loading before dumping the screen. A second activity from another package is then opened and
 * dumped the same way. Each dump prints the text of every shown TextView, depth first, and writes
 * a PNG of the window under target.
 */
package com.valrezo.geoff2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrezo.geoff2.activity.MainActivity;
import com.valrezo.geoff2.cache.CacheHub;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric: the Application, then each launcher activity, with the
 * stand-in server running. Prints each screen's visible texts and writes target/<screen>.png.
 * Run it with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		// This has to run first, because it starts StandInServer and binds the music service
		// before the activity is built.
		Device.start();

		final MainActivity mp3 = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText search = (EditText) mp3.findViewById(R.id.searchField);
		search.setText("love");
		// Fires the field's editor action, which MainActivity handles by starting the search.
		search.onEditorAction(0);
		Device.waitUntil(() -> ((ListView) mp3.findViewById(R.id.musicListView)).getChildCount() > 0
				&& !CacheHub.getPlaylistCache().isLoading());
		Thread.sleep(500);
		show("mp3", mp3);

		show("promotion", Robolectric.buildActivity(com.valvilor.downloadsimple.MainActivity.class)
				.setup().get());
	}

	private static void show(String name, Activity activity) throws Exception {
		// The condition is always true, so this just runs the main looper once to finish pending
		// work before drawing.
		Device.waitUntil(() -> true);
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " ==");
		printTexts(root);

		// The window must already be laid out, because Bitmap.createBitmap rejects a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream output = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		}
		System.out.println("-> " + file);
	}

	private static void printTexts(View view) {
		// Skips hidden views together with their whole subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
