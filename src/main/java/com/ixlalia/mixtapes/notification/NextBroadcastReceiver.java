/*
 * Forwards a "next" broadcast to LiveService.nextSong through the application's Common instance.
 * When getService returns null, the broadcast is ignored.
 */
package com.ixlalia.mixtapes.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalia.mixtapes.LiveService;
import com.ixlalia.mixtapes.util.Common;

public class NextBroadcastReceiver extends BroadcastReceiver {
	private Common mApp;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mApp = (Common) context.getApplicationContext();
		LiveService mLive = mApp.getService();
		if (mLive != null){
			mLive.nextSong();
		}
	}
}
