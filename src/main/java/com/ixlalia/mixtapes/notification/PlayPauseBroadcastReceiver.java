/*
 * Forwards a play or pause broadcast to LiveService.processTogglePlaybackRequest through the
 * application's Common instance, and does nothing when getService returns null.
 */
package com.ixlalia.mixtapes.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalia.mixtapes.LiveService;
import com.ixlalia.mixtapes.util.Common;

public class PlayPauseBroadcastReceiver extends BroadcastReceiver {
	private Common mApp;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mApp = (Common) context.getApplicationContext();
		LiveService mLive = mApp.getService();
		if (mLive != null){
			mLive.processTogglePlaybackRequest();
		}
	}
}
