/*
 * Builds the main screen from a search field, a row of label buttons and the player view. Each
 * label swaps its fragment into the container. The search screen is shown at start and again on
 * every editor action, which also hands the typed text to the playlist cache as its new source.
 * The player is bound and registered with CacheHub in onCreate and released in onDestroy.
 */
package com.valrezo.geoff2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrezo.geoff2.R;
import com.valrezo.geoff2.cache.CacheHub;
import com.valrezo.geoff2.player.Player;

/**
 * The search field, a label for each screen (search results, downloads, library) with the one
 * chosen below them, and the player.
 */
public class MainActivity extends Activity implements TextView.OnEditorActionListener {
	private BaseFragment[] fragments;
	private Player player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		((EditText) findViewById(R.id.searchField)).setOnEditorActionListener(this);

		// The order matters, because onCreate and onEditorAction both show the search screen as
		// index 0.
		fragments = new BaseFragment[] { new SearchFragment(), new DownloadFragment(),
				new LibraryFragment() };
		LinearLayout labels = (LinearLayout) findViewById(R.id.labels);

		for (final BaseFragment fragment : fragments) {
			Button label = new Button(this);
			label.setText(fragment.getTitle(this));
			// The loop variable is final, so each label's listener captures its own fragment.
			label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					show(fragment);
				}
			});
			labels.addView(label);
		}

		show(fragments[0]);

		player = (Player) findViewById(R.id.player);
		player.bindViews();
		// Registering the player lets fragments reach it, as SearchFragment does through
		// CacheHub.getPlayer().
		CacheHub.setPlayer(player);
	}

	private void show(BaseFragment fragment) {
		getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Any editor action, whatever its actionId, first switches to the results screen and then
		// starts the new query, and returning true consumes the action.
		show(fragments[0]);
		CacheHub.getPlaylistCache().switchSource(view.getText().toString());
		return true;
	}

	@Override
	protected void onDestroy() {
		player.release();
		super.onDestroy();
	}
}
