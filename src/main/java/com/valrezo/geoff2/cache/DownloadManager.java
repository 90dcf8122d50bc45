/*
 * Downloads songs to external storage on AsyncTasks, recording each one in SongDatabase with a
 * status code and announcing list changes through send. pendingUrls blocks a second download of
 * the same URL, and activeTasks maps songs to their running task. startDownload stores the row and
 * starts a task, whose download streams the file and publishes percentages. onPostExecute then
 * writes the final status, drops the task and refreshes the lists. getDownloads substitutes each
 * running task's live entity for its row so progress shows.
 */
package com.valrezo.geoff2.cache;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.valrezo.geoff2.common.Command;
import com.valrezo.geoff2.entity.SongEntity;
import com.valrezo.geoff2.util.AppLog;
import com.valrezo.geoff2.util.PrefsHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handle downloads
 * 
 */
public final class DownloadManager extends BaseCache {

	/**
	 * Keyed by the entity the database returned, so lookups with another instance depend on
	 * SongEntity's equals and hashCode.
	 */
	private Map<SongEntity, DownloadTask> activeTasks;
	/**
	 * Used as a set of URLs, with key and value equal. Failure, deleteDownload and clearAll remove
	 * entries, while a finished download keeps its URL blocked until it is deleted.
	 */
	private Map<String, String> pendingUrls;
    private PrefsHelper settings;
    private PlaylistCache playlistCache;

    public DownloadManager(Context context) {
    	super(context);
    	
    	this.settings = PrefsHelper.getInstance();
    	this.playlistCache = CacheHub.getPlaylistCache();

    	activeTasks = new HashMap<SongEntity, DownloadTask>();
    	pendingUrls = new HashMap<String, String>();
    }
    
    public final void retryDownload(SongEntity song) {
    	// Removes any existing row first, so the song is stored again as a fresh download. A song
    	// still pending keeps its row, since startDownload would refuse it.
    	if (this.pendingUrls.containsKey(song.getUrl())) {
    		return;
    	}
    	this.database.deleteSong(song.getId());
    	startDownload(song);
    }
    
    public final boolean startDownload(SongEntity song) {
    	String cacheKey = song.getUrl();
    	
    	if (this.pendingUrls.containsKey(cacheKey)) {
    		return false;
    	}
    	this.pendingUrls.put(cacheKey, cacheKey);
    	
    	// status: downloading
    	song.setStatus(1);
    	
    	// The task gets the entity the database returned, not the argument, and every later status
    	// or path update goes through it.
    	SongEntity added = this.database.addSong(song);
    	
    	DownloadTask task = new DownloadTask();
    	task.setEntity(added);
    	
    	this.activeTasks.put(added, task);
    	// execute starts the task on AsyncTask's executor and must be called from the main thread.
    	task.execute();
    	
    	send(Command.UPDATE_DOWNLOAD_LIST, null);

    	return true;
    }
    
    public final void cancelDownload(SongEntity song) {
    	DownloadTask task = this.activeTasks.get(song);
    	if (task != null) {
    		// cancel(true) interrupts the worker thread, and the copy loop stops at its next read. The
    		// file and row are removed afterwards either way.
    		if (task.getStatus().equals(AsyncTask.Status.RUNNING)) {
    			task.cancel(true);
    		}
    		// A cancelled task gets no onPostExecute, which would remove it.
    		this.activeTasks.remove(song);
    	}
    	// Runs whether or not a task existed, so a finished or failed song is removed the same
    	// way.
    	deleteDownload(song);
    }

    public final void deleteDownload(SongEntity song) {
    	String songFile = song.getPath();
    	if (!TextUtils.isEmpty(songFile)) {
    		File file = new File(songFile);

    		file.delete();
    	}
    	
    	// Frees the URL so the same song can be started again.
    	this.pendingUrls.remove(song.getUrl());

    	this.database.deleteSong(song.getId());

    	send(Command.UPDATE_LIBRARY, null);
    	send(Command.UPDATE_DOWNLOAD_LIST, null);
    }
    
    public final void moveToLibrary(SongEntity song) {
    	// status: in the library only
    	song.setStatus(3);
    	
    	this.database.updateSong(song.getId(), song);
    	
    	send(Command.UPDATE_DOWNLOAD_LIST, null);
    }
    
    public final void clearAll() {
    	this.pendingUrls.clear();
    	this.database.clearLibrary();
    	
    	send(Command.UPDATE_LIBRARY, null);
    	send(Command.UPDATE_DOWNLOAD_LIST, null);
    }
    
    public final ArrayList<SongEntity> getDownloads(int offset, int limit) {
    	ArrayList<SongEntity> songs = this.database.loadDownloads(offset, limit);
    	int size = songs.size();
    	
    	for (int i = 0; i < size; i++) {
    		SongEntity song = songs.get(i);
    		DownloadTask task = this.activeTasks.get(song);
    		if (task != null) {
    			// The task's entity carries the live progress position set by onProgressUpdate.
    			songs.set(i, task.getEntity());
    		} else if (song.getStatus() == 1) {
    			// marked as downloading but no task is running: mark as failed
    			song.setStatus(4);
    			
    			// A row still at status 1 with no task in activeTasks is rewritten as failed, so
    			// it no longer shows as downloading.
    			this.database.updateSong(song.getId(), song);
    		}
    	}
    	
    	return songs;
	}
 
    public final int countDownloads() {
    	return this.database.countDownloads();
    }
    
    public final ArrayList<SongEntity> getLibrary(int offset, int limit) {
    	return this.database.loadLibrary(offset, limit);
	}
    
    public final int countLibrary() {
    	return this.database.countLibrary();
    }
    
    /**
     * A raw AsyncTask: parameters and progress are Object varargs, and the result is a Boolean.
     */
    final class DownloadTask extends AsyncTask {
    	private SongEntity entity;
		
		@Override
		protected final Boolean doInBackground(Object... params) {
			return download();
		}

		@Override
		protected final void onProgressUpdate(Object... params) {
			// The cast holds because download passes publishProgress an Integer[], which arrives
			// as the varargs array itself.
			Integer[] values = (Integer[])params;
   			entity.setPosition(values[0]);
   			
    		DownloadManager.this.send(Command.UPDATE_DOWNLOAD_PROGRESS, entity);
		}
		
		@Override
		protected final void onPostExecute(Object result) {
			// doInBackground returns a non-null Boolean on both paths, so unboxing here cannot hit
			// null.
			Boolean downloadStatus = (Boolean)result;
			if (!downloadStatus) {
		    	pendingUrls.remove(this.entity.getUrl());
			} else {
				String[] paths = new String[1];
				paths[0] = this.entity.getPath();
				// Registers the new file with the media scanner; the single null MIME entry lets
				// the scanner infer the type from the file extension.
				MediaScannerConnection.scanFile(
						DownloadManager.this.context, paths,
						new String[1], null);
			}

			// status: 2 = finished, 4 = failed
			this.entity.setStatus(downloadStatus ? 2 : 4);
	    	database.updateSong(this.entity.getId(), this.entity);
	    	
	    	activeTasks.remove(this.entity);

			send(Command.UPDATE_DOWNLOAD_LIST, null);
			if (downloadStatus) {
				send(Command.UPDATE_LIBRARY, null);
			}
		}
		
		private final Boolean download() {
			Boolean ok = Boolean.FALSE;
			
			try  {
				if (!this.entity.hasStreamUrl()) {
					PlaylistCache.canHandle(this.entity);
				}
				
			    URL url = new URL(this.entity.getStreamUrl());
			    URLConnection connection = url.openConnection();
				
			    connection.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Windows NT 6.1; WOW64) " +
					"AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.137 Safari/537.36");
			    connection.connect();

			    // getContentLength returns -1 when the server sends no length, and no progress is
			    // published then.
			    int contentLength = connection.getContentLength();
			    // The input is buffered in 81920 bytes (8192 * 10).
			    InputStream input = new BufferedInputStream(connection.getInputStream(), 8192 * 10);
			    
		    	// download the file
			    File baseFolder = Environment.getExternalStorageDirectory();
			    // The folder is the "download_folder" setting relative to external storage,
			    // "Download/mp3" by default, and it is created when missing.
			    File outputFolder = new File(baseFolder,
			    		settings.getStringOr("download_folder", "Download/mp3"));

		    	if (!outputFolder.exists()) {
					outputFolder.mkdirs();
		    	}
			    
				String title = this.entity.getTitle();
				if (TextUtils.isEmpty(title)) {
					title = "music";
				}
				// Each run of characters other than letters, digits, dot and underscore becomes
				// one underscore, e.g. "Hello World!" gives "Hello_World_".
				title = title.replaceAll("[^a-zA-Z0-9\\._]+", "_");

				File outputFile = new File(outputFolder, title + ".mp3");

				// When "a.mp3" exists, "a0.mp3", "a1.mp3" and so on are tried until a free name is
				// found.
				if (outputFile.exists()) {
					int copyNumber = 0;

					do {
						outputFile = new File(outputFolder, title + copyNumber + ".mp3");
						copyNumber++;
					} while (outputFile.exists());
				}
				
				// The path is stored before any bytes are written, so deleteDownload can remove a
				// partial file.
				this.entity.setPath(outputFile.getAbsolutePath());
				database.updateSong(this.entity.getId(), this.entity);
				
				OutputStream output = new FileOutputStream(outputFile);
				byte data[] = new byte[1024 * 10];
				long total = 0;
				int count = 0;
				
				// Cancellation is checked before each read of up to 10240 bytes.
				while (!isCancelled() && (count = input.read(data)) != -1) {
					total += count;

					// publishing the progress, when the server gave the length....
					if (contentLength > 0) {
						// total is a long, so total * 100 does not overflow: 5120 of 10240 bytes
						// gives 50.
						publishProgress(new Integer[] { (int) (total * 100 / contentLength) });
					}

					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();

				// A file begun after the cancel deleted the row is not left behind.
				if (isCancelled()) {
					outputFile.delete();
				}
				
				ok = Boolean.TRUE;
			} catch (Exception ex) {
				// Any exception returns false, and the song is then marked failed (4). A cancel
				// ends the copy loop instead.
				AppLog.logException("", ex);

				if (this.entity != null) {
					String query  = CacheHub.getPlaylistCache().getQuery();
					String title  = this.entity.getTitle();
					String url    = this.entity.getUrl();
					if (query  == null) query  = "";
					if (title  == null) title  = "";
					Map<String, String> eventParams = new HashMap<String, String>();
					eventParams.put("action", "download");
					// The error event joins query, title and URL with "___", with null query or
					// title replaced by "".
					eventParams.put("data", query + "___" + title + "___" + url);
					FlurryAgent.logEvent("error", eventParams);
				}
			}
			
			return ok;
		}

		public final SongEntity getEntity() {
			return entity;
		}

		public final void setEntity(SongEntity entity) {
			this.entity = entity;
		}
		
    }

}
