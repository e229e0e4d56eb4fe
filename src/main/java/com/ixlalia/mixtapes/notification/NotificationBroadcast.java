/*
 * A receiver that does nothing with broadcasts; ComponentName returns this class's fully qualified
 * name.
 */
package com.ixlalia.mixtapes.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcast extends BroadcastReceiver {
	public String ComponentName() {
		return this.getClass().getName();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
