/*
 * Moves MusicService to the next track from a notification action. It dismisses the notification
 * whose id arrives in the "id" extra. Unless queueIndex already points at the last track of the
 * active queue, it then stops the service, zeroes the seek bars, cancels the timer, increments
 * queueIndex, releases the player and starts the service again. All of this state lives in static
 * fields of MusicService and MusicPlayerActivity.
 */
package com.ixlalia.mixtapes.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalia.mixtapes.MusicPlayerActivity;
import com.ixlalia.mixtapes.Services.MusicService;

public class NextTrackReceiver extends BroadcastReceiver {
 
    @Override
    public void onReceive (Context context, Intent intent) {
 
        // Dismiss the notification
        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = intent.getExtras().getInt("id");
        notificationManager.cancel(notificationId);
        
        int size = 0;
        // isRecent picks which queue queueIndex refers to. For example, with 5 songs queued and
        // queueIndex at 4, nothing more happens.
        if(!MusicService.isRecent) {
        	size = MusicService.songsQueue.size();
        } else {
        	size = MusicService.recentSongsQueue.size();
        }
        
        if(MusicService.queueIndex == size - 1) {
        	//Do nothing this is the last track
        } else {
            context.stopService(new Intent(context, MusicService.class));
            MusicService.IS_PLAYING = false;
            MusicService.backgroundSeekBar = null;
    		MusicPlayerActivity.songSeekBar.setProgress(0);
    		MusicPlayerActivity.songSeekBar.setSecondaryProgress(0);
    		MusicService.queueIndex++;
    		try {
				MusicService.timer.purge();
	    		MusicService.timer.cancel();
			} catch (Exception e) {}
    		context.stopService(new Intent(context, MusicService.class));
    		MusicService.mPlayer.release();
    		context.startService(new Intent(context, MusicService.class));
    		MusicService.IS_PLAYING = true;
        }
    }
}
