/*
 * Turns incoming cloud messages into one status-bar notification, handled off the main thread
 * through the support library's job queue. Callers hand an Intent to start, which queues it under
 * one fixed job ID. onHandleWork then sorts it by message type and passes a text to
 * sendNotification. That method parses the text as JSON, builds a tap action that opens
 * WelcomePageActivity, and posts the notification, with drawableToBitmap supplying the large icon.
 * The only state kept between calls is the notification manager field, which is fetched again on
 * every post.
 */
package com.soldezo.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.soldezo.R;
import com.soldezo.activities.WelcomePageActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JobIntentNotificationService extends JobIntentService {
    private NotificationManager mNotificationManager;
    /**
     * The support library requires every enqueue for this service class to use the same job ID, so
     * this value must stay fixed.
     */
    static final int JOB_ID = 1000;

    /**
     * Entry point for callers: the work intent is queued and later delivered to onHandleWork on a
     * background thread.
     */
    public static void start(Context context, Intent work) {
        enqueueWork(context, work);
    }

    private static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, JobIntentNotificationService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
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

                // Error and deleted-message texts are not JSON, so the parse in sendNotification
                // fails and the posted notification has empty text.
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
            }

        }

    }

    private void sendNotification(String msg) {

        // A regular message with no "message" extra gives null here, and nothing is posted.
        if (msg != null) {
            mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);


            // Channels exist only from Android 8.0. Creating the same ID again on later calls
            // keeps the importance and light settings the system already holds for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("ch1",
                        "hl channel", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                mNotificationManager.createNotificationChannel(channel);

            }

            String push_para = "";
            JSONTokener jsonTokener = new JSONTokener(msg);
            String msgValue = "";
            // If the text is not JSON or lacks msg, getString throws before optString runs, so
            // both values stay empty. For example, {"push_para":"x"} shows no text and carries no
            // push_para.
            try {
                JSONObject json = new JSONObject(jsonTokener);
                msgValue = json.getString("msg");
                push_para = json.optString("push_para");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            PendingIntent contentIntent;
            // Both branches use request code 0 and the same target activity, so they map to one
            // PendingIntent. FLAG_UPDATE_CURRENT replaces its extras each time, which drops an
            // earlier push_para when the new message has none.
            if (!push_para.equals("")) {
                Intent intent = new Intent(this, WelcomePageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                intent.putExtra("push_para", push_para);

                contentIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                Intent intent = new Intent(this, WelcomePageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                contentIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setSmallIcon(R.drawable.ic_launcher);
            } else {
                mBuilder.setSmallIcon(R.drawable.ic_launcher);
            }

            mBuilder
                    .setContentTitle(
                            getResources().getString(
                                    R.string.notification_title))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msgValue))
                    .setContentText(msgValue)
                    .setContentIntent(contentIntent).setChannelId("ch1").setColorized(true).setAutoCancel(true);

            mBuilder.setLargeIcon(
                    drawableToBitmap(getResources().getDrawable(
                            R.drawable.ic_launcher)));
            // Fixed ID 1 means each new message replaces the previous notification instead of
            // adding another one.
            mNotificationManager.notify(1, mBuilder.build());
        }
    }

    /**
     * A BitmapDrawable that holds a bitmap is returned as is. Any other drawable is painted into a
     * new ARGB_8888 bitmap at its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable)drawable;
            if(bd.getBitmap() != null)
                return bd.getBitmap();
        }
        Bitmap bitmap;
        // Drawables with no intrinsic size, such as a plain color that reports -1, get a 1x1
        // bitmap, so createBitmap never receives a zero or negative size.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Without these bounds the drawable paints into its current bounds, which may be empty.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
