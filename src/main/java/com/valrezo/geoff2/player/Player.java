/*
 * A playback control view that binds to MusicService when constructed, takes the service's
 * MediaPlayer once connected, and registers itself for that player's prepared, buffering,
 * completion and error callbacks. play() picks a source from the song's kind, then resets and
 * prepares the player asynchronously. onPrepared starts playback and begins a once-per-second
 * progress loop driven by a Handler, while seek-bar touches map back to playback positions.
 * bindViews() must run after inflation and before any callback arrives, since those callbacks use
 * the views. release() stops the loop, detaches the listeners and unbinds.
 */
package com.valrezo.geoff2.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.valrezo.geoff2.MusicService;
import com.valrezo.geoff2.R;
import com.valrezo.geoff2.cache.CacheHub;
import com.valrezo.geoff2.cache.PlaylistCache;
import com.valrezo.geoff2.entity.SongEntity;
import com.valrezo.geoff2.util.AppLog;
import com.valrezo.geoff2.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class Player extends RelativeLayout implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener,
		View.OnClickListener, View.OnTouchListener {

	public Player(Context context) {

		super(context);
		initService(context);
	}

	public Player(Context context, AttributeSet attrs) {

		super(context, attrs);
		initService(context);
	}

	public Player(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		initService(context);
	}

	/**
	 * Every constructor comes here, and BIND_AUTO_CREATE starts the service if it is not running.
	 * mediaPlayer stays null until onServiceConnected runs, so play() calls made before then are
	 * logged and dropped.
	 */
	private void initService(Context context) {
		
		this.context = context;
		session = CacheHub.getPlaylistCache();
		
		progressHandler = new Handler();

        context.bindService(new Intent(context, MusicService.class), connection, Context.BIND_AUTO_CREATE);
		
	}

	/**
	 * Both controls start disabled and are enabled only when a song is prepared or the service
	 * reports one already playing. onTouch divides by the max of 99 set here.
	 */
	public final void bindViews() {

		progressBar = (SeekBar) findViewById(R.id.progressBar);
		playButton = (ImageButton) findViewById(R.id.playButton);
		infoText = (TextView) findViewById(R.id.playerInfo);
		
		playButton.setEnabled(false);
		progressBar.setEnabled(false);

		progressBar.setMax(99);
		progressBar.setOnTouchListener(this);
		playButton.setOnClickListener(this);
	}
	
	/**
	 * Listeners are detached and progress updates stopped before unbinding, so player callbacks
	 * stop reaching this view. Any exception is only logged.
	 */
	public final void release() {
		
		try {

			// A null token removes every pending updateProgress runnable, which ends the progress
			// loop.
			progressHandler.removeCallbacksAndMessages(null);

			if (mediaPlayer != null) {

				mediaPlayer.setOnPreparedListener(null);

				mediaPlayer.setOnBufferingUpdateListener(null);

				mediaPlayer.setOnCompletionListener(null);
				
				mediaPlayer.setOnErrorListener(null);
			}

			if (playbackService != null) {

				// The playback notification is requested before unbinding, while the service
				// reference is still held.
				playbackService.showPlaybackNotification();
			}

			context.unbindService(connection);
			
		} catch (Exception e) {

			AppLog.logException("", e);
		}
	}

	/**
	 * Kind 0 uses the song's stream URL. When that URL is absent, it is resolved in the background
	 * and play is called again. Kind 1 uses the song's path, and any other kind is only logged.
	 */
	public final void play(final SongEntity song) {
		
		if (mediaPlayer == null) {
			
			AppLog.logMessage("mMediaPlayer is null");
			return;
		}
		
		// The service's current song is set before the source is resolved, so onError and
		// showSongInfo read this song even while a lookup is pending.
		playbackService.setCurrentSong(song);

		String streamUrl;
		switch (song.getKind()) {
		case 0: {

			if (song.hasStreamUrl()) {

				streamUrl = song.getStreamUrl();

			} else {

				// The task returns session.canHandle(song) as a Boolean. If it is true, play runs
				// again with the same song on the UI thread; otherwise the error text is shown.
				AppUtils.executeTask(new AsyncTask() {
					
					@Override
					protected Object doInBackground(Object... params) {

						// try get the stream url first
						return session.canHandle(song);
					}
					
					@Override
					protected void onPostExecute(Object result) {

						if ((Boolean)result) {

							play(song);

						} else {

							AppLog.logMessage("get stream url failed");
							
							infoText.setText(R.string.error_play_song);
						}
					}
				});

				return;
			}

			break;
		}
		case 1:
		{
			streamUrl = song.getPath();
			break;
		}
		default:

			AppLog.logMessage("Unknown song type: " + song.getKind());
			return;
		}
		
        try {

            // Reset puts the shared player back to idle, so a new data source can be set even
            // while an earlier song is playing or preparing.
            mediaPlayer.reset();

            infoText.setText(R.string.streaming);

            playButton.setEnabled(false);
            progressBar.setEnabled(false);

            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);

            // The static header map sends a browser User-Agent with each stream request.
            mediaPlayer.setDataSource(context, Uri.parse(streamUrl),
                                        requestHeaders);

            // Preparation finishes asynchronously, and onPrepared or onError carries on from here.
            mediaPlayer.prepareAsync();

        } catch (Exception e) {

            AppLog.logException("", e);

            infoText.setText(R.string.error_play_song);
        }
	}
	
	/**
	 * The method reschedules itself every 1000 ms only while the player is playing, so a pause or
	 * completion ends the loop. onClick, onPrepared and onServiceConnected restart it.
	 */
	private void updateProgress() {
		
		if (mediaPlayer.isPlaying()) {

			int progress = 0;
			if(mediaPlayer.getDuration()>0){
				// Progress is the percent played: 45000 ms into 180000 ms gives 45000*100/180000 =
				// 25. A duration of 0 or less leaves the progress at 0.
				progress = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration();
			}
			if(progress<0)   progress=0;

			progressBar.setProgress(progress);

			progressHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					updateProgress();
				}
			}, 1000);
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.playButton: {

			// This toggles between pause and start. Starting calls updateProgress again because
			// the loop stopped when playback paused.
			if (mediaPlayer.isPlaying()) {

				mediaPlayer.pause();

				playButton.setImageResource(R.drawable.ic_media_play);

			} else {

				mediaPlayer.start();

				updateProgress();

				playButton.setImageResource(R.drawable.ic_media_pause);
			}
			break;
		}
		default:
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {

		// Only the icon is reset here; the progress loop stops by itself because the player is no
		// longer playing.
		playButton.setImageResource(R.drawable.ic_media_play);
	}


	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {

		// The buffered percent is shown as the bar's secondary progress.
		progressBar.setSecondaryProgress(percent);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// When the finger lifts, the thumb position becomes a time. For example, a 200000 ms song
		// with progress 50 of max 99 gives 200000*50/99 = 101010 ms.
		if (event.getAction() == MotionEvent.ACTION_UP) {

			int playPos = (mediaPlayer.getDuration() * progressBar.getProgress())
					/ progressBar.getMax();
			mediaPlayer.seekTo(playPos);

			// Resume if not played yet
			if (!mediaPlayer.isPlaying()) {

				mediaPlayer.start();
				playButton.setImageResource(R.drawable.ic_media_pause);
			}
		}
		// Returning false leaves the touch unconsumed, so the SeekBar still handles it and moves
		// its thumb.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer player) {

		// The controls are enabled only now that the player has a prepared source to pause, resume
		// or seek.
		mediaPlayer.start();
		playButton.setEnabled(true);
		playButton.setImageResource(R.drawable.ic_media_pause);
		this.progressBar.setEnabled(true);

		showSongInfo();

		updateProgress();
	}

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {

        // A Flurry "error" event is logged only when the service, its current song and that song's
        // URL all exist. The event joins the query, title and URL with "___". The error text is
        // shown in every case.
        if (playbackService != null) {

            SongEntity currentSong = playbackService.getCurrentSong();
            if (currentSong != null) {

                String url = currentSong.getUrl();
                if (url != null) {

                    // put flurry log
                    String query     = CacheHub.getPlaylistCache().getQuery();
                    String action    = "stream";
                    String title     = currentSong.getTitle();

                    if (query     == null) query     = "";
                    if (action    == null) action    = "";
                    if (title     == null) title     = "";

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", action);
                    params.put("data", query + "___" + title + "___" + url);

                    FlurryAgent.logEvent("error", params);
                }
            }
        }

        infoText.setText(R.string.error_play_song);
        // Returning false makes MediaPlayer also call onCompletion, which resets the play icon.
        return false;
    }

	private Context context;
	private MusicService playbackService;
    private Handler progressHandler;
	
	/**
	 * This map is static, so every Player instance sends the same headers.
	 */
	private static Map<String, String> requestHeaders = new HashMap<String, String>();
	static {

		requestHeaders.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.137 Safari/537.36");
	}

	private MediaPlayer mediaPlayer;
	private SeekBar progressBar;
	private ImageButton playButton;
	TextView infoText;

	PlaylistCache session;
	
	/**
	 * The player's four listeners point at this view and are cleared again in release().
	 */
	private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            playbackService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            playbackService = ((MusicService.LocalBinder)service).getService();

            mediaPlayer = playbackService.getPlayer();
            mediaPlayer.setOnPreparedListener(Player.this);
            mediaPlayer.setOnBufferingUpdateListener(Player.this);
            mediaPlayer.setOnCompletionListener(Player.this);
            mediaPlayer.setOnErrorListener(Player.this);

            // If the service is already playing, the controls are restored to the playing state
            // without preparing again.
            if (mediaPlayer.isPlaying()) {

                showSongInfo();

                updateProgress();
                progressBar.setEnabled(true);

                playButton.setEnabled(true);
                playButton.setImageResource(R.drawable.ic_media_pause);
            }
        }

    };
	
	/**
	 * This needs the service to hold a current song. It runs after preparation or when the service
	 * is found already playing.
	 */
	private void showSongInfo() {

		SongEntity song = playbackService.getCurrentSong();
		infoText.setText(song.getTitle());
	}
}
