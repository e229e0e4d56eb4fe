/*
 * Steps MusicService back one track from a notification action. It dismisses the notification
 * given by the "id" extra. Unless queueIndex is already 0, it then stops the service, zeroes the
 * seek bars, cancels the timer, decrements queueIndex, releases the player and starts the service
 * again.
 */
package com.ixlalia.mixtapes.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalia.mixtapes.MusicPlayerActivity;
import com.ixlalia.mixtapes.Services.MusicService;

public class PrevTrackReceiver extends BroadcastReceiver {
 
    @Override
    public void onReceive (Context context, Intent intent) {
        // Dismiss the notification
        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = intent.getExtras().getInt("id");
 
        notificationManager.cancel(notificationId);
        
        // At index 0 a tap only dismisses the notification. For example, from index 3 the service
        // restarts at index 2.
        if(MusicService.queueIndex == 0) {
        	//Do nothing this is the first track
        } else {
            context.stopService(new Intent(context, MusicService.class));
            MusicService.IS_PLAYING = false;
            MusicService.backgroundSeekBar = null;
    		MusicPlayerActivity.songSeekBar.setProgress(0);
    		MusicPlayerActivity.songSeekBar.setSecondaryProgress(0);
    		MusicService.queueIndex--;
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
