/*
 * Sends each push to one of two services depending on the OS level, then marks the broadcast as
 * handled.
 */
package com.soldezo.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives a push and hands it to JobIntentNotificationService on Android O and later (its
 * notification has a channel), or, with a wake lock, to GcmIntentService below that, which posts
 * the notification and releases the lock through completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// This branch takes no wake lock in the receiver.
			JobIntentNotificationService.start(context, intent);
		} else {
			ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
			// setComponent points the received intent at GcmIntentService, keeping its extras.
			startWakefulService(context, (intent.setComponent(comp)));
		}
		setResultCode(Activity.RESULT_OK);
	}
}
