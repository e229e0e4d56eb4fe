/*
 * Shuts playback down from a broadcast. It closes system dialogs, which collapses the notification
 * shade, then finishes whichever now-playing activity is active, then stops LiveService if Common
 * holds one.
 */
package com.ixlalia.mixtapes.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalia.mixtapes.LiveService;
import com.ixlalia.mixtapes.nowplaying.NowPlayingActivity;
import com.ixlalia.mixtapes.nowplaying.NowPlayingAlbumsActivity;
import com.ixlalia.mixtapes.util.Common;

public class StopServiceBroadcastReceiver extends BroadcastReceiver {
    private Common mApp;

    @Override
    public void onReceive(Context context, Intent intent) {
        mApp = (Common) context.getApplicationContext();
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Only one activity is finished, and NowPlayingActivity takes precedence when both report
        // active.
        if(NowPlayingActivity.active) {
            NowPlayingActivity.getInstance().finish();
        } else if(NowPlayingAlbumsActivity.active) {
            NowPlayingAlbumsActivity.getInstance().finish();
        }
        LiveService mLive = mApp.getService();
        if (mLive != null){
            mLive.stopSelf();
        }
    }
}
