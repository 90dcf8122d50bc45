/*
 * Owns one MediaPlayer for the app and the song currently playing, and exposes both to in-process
 * clients through a local binder. The player is created in onCreate and released in onDestroy, so
 * clients reach it through getService().getPlayer() while the service exists. currentSong is plain
 * shared state that clients set and read, and the service never changes it itself.
 * showPlaybackNotification posts an ongoing notification that opens MainActivity, and clears it
 * when the track finishes.
 */
package com.valrezo.geoff2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.valrezo.geoff2.activity.MainActivity;
import com.valrezo.geoff2.entity.SongEntity;

public class MusicService extends Service {

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();
    
    /**
     * This is null until onCreate and released in onDestroy.
     */
    private MediaPlayer player;
    
    private SongEntity currentSong;

    
    /**
     * Class used for the client Binder. Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public final class LocalBinder extends Binder {
        /**
         * Returns the enclosing service instance, so a bound client calls getPlayer and the song
         * accessors directly on it.
         */
        public final MusicService getService() {
            // Return this instance of MusicService so clients can call public methods
            return MusicService.this;
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    
    public final MediaPlayer getPlayer(){
    	return player;
    }
    

    
    public final SongEntity getCurrentSong(){
    	return currentSong;
    }
    
    public final void setCurrentSong(SongEntity currentSong){
    	this.currentSong = currentSong;
    }
    

    public final void showPlaybackNotification(){

        final NotificationManager notificationManager =
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);


        // Nothing is posted unless the player is playing at this moment. The new completion
        // listener replaces any earlier one on this player and cancels all of this app's
        // notifications when the track ends.
        if(player.isPlaying()){
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public final void onCompletion(MediaPlayer mp) {
                    notificationManager.cancelAll();
                }
            });


            // prepare intent which is triggered if the
            // notification is selected

            final Notification notification = new Notification(R.drawable.ic_launcher, getString(R.string.tap_to_open), System.currentTimeMillis());
            final Intent intent = new Intent(this, MainActivity.class);
            final PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
                    2);

            // FLAG_ONGOING_EVENT keeps the user from swiping the notification away, so only the
            // completion listener removes it. Posting under id 1 each time replaces the previous
            // playback notification instead of stacking another.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.tap_to_open), pIntent);
            notificationManager.notify(1, notification);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
    }

    @Override
    public void onDestroy() {
        // Releasing frees the player's native resources, and the instance can't play after this.
        player.release();
        super.onDestroy();
    }


    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        // Uses the default start behaviour, because the service is started only to keep the player
        // alive.
        return super.onStartCommand(intent, flags, startId);
    }
}
