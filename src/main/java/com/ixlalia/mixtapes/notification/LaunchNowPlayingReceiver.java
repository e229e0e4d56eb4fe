/*
 * Reopens the now-playing screen when its broadcast arrives, but only while Common reports the
 * service running. The album art path picks the screen. A path containing "Albums" opens
 * NowPlayingAlbumsActivity, and any other path, including null, opens NowPlayingActivity.
 */
package com.ixlalia.mixtapes.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalia.mixtapes.nowplaying.NowPlayingActivity;
import com.ixlalia.mixtapes.nowplaying.NowPlayingAlbumsActivity;
import com.ixlalia.mixtapes.util.Common;
import com.ixlalia.mixtapes.util.SongHelper;

public class LaunchNowPlayingReceiver extends BroadcastReceiver {
 
    private Common mApp;
 
    @Override
    public void onReceive (Context context, Intent intent) {
        mApp = (Common) context.getApplicationContext();
        
        if (Common.isServiceRunning()) {
            if (SongHelper.getAlbumArtPath() != null && SongHelper.getAlbumArtPath().contains("Albums")) {
                Intent i = new Intent(context, NowPlayingAlbumsActivity.class);
                // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required
                // to start one. REORDER_TO_FRONT brings an existing instance forward instead of
                // stacking a new copy on top.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(i);
            } else {
                Intent i = new Intent(context, NowPlayingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(i);
            }
        }
    }
 
}
