package com.soldezo.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.soldezo.R;
import com.soldezo.activities.WelcomePageActivity;
import com.soldezo.definition.Constant;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Handles one GCM intent at a time on the IntentService worker thread. Send-error, deleted and
 * regular message types each post a notification, and any other type is ignored.
 */
public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	Context context;
	public static final String TAG = "GCM";
	private static final boolean DEBUG = Constant.DEBUG;
	private NotificationManager mNotificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		String message = intent.getStringExtra("message");

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 * */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {

				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {

				sendNotification("Deleted messages on server: "
						+ extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Post notification of received message.
				sendNotification(message);
				if (DEBUG) {
					Log.i(TAG, "Received: " + extras.toString() );
				}
				
			}

		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Parse the JSON message and post it as a notification.
	private void sendNotification(String msg) {
		
		// A null message, such as a regular message with no "message" extra, posts nothing.
		if (msg != null) {
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			String push_para = "";
			JSONTokener jsonTokener = new JSONTokener(msg);
			String msgValue = "";
			// "msg" is read before "push_para", so if "msg" is missing or the text is not JSON,
			// both stay empty and a notification with empty text is still posted.
			try {
				JSONObject json = new JSONObject(jsonTokener);
				msgValue = json.getString("msg");
				push_para = json.optString("push_para");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			PendingIntent contentIntent;
			if (!push_para.equals("")) {
				Intent intent = new Intent(this, WelcomePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				intent.putExtra("push_para", push_para);

				// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
				// PendingIntent, whose extras are replaced by the latest message's.
				contentIntent = PendingIntent.getActivity(this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				Intent intent = new Intent(this, WelcomePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				contentIntent = PendingIntent.getActivity(this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(
							getResources().getString(
									R.string.notification_title))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msgValue))
					.setContentText(msgValue)
					.setContentIntent(contentIntent).setAutoCancel(true);

			// A fixed ID makes each new notification replace the previous one instead of stacking.
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		}
	}
}
