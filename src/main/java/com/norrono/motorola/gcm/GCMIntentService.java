/*
 * Handles Google Cloud Messaging intents in an IntentService. For an ordinary message, it reads
 * the "message" extra as JSON holding "message" and "title" strings and posts a system
 * notification that opens NotificationsActivity. If the screen is off, it also wakes the screen
 * and CPU for a short time. Send-error and deleted message types, and intents with no extras, post
 * nothing. Every path ends by handing the intent back through completeWakefulIntent.
 */
package com.norrono.motorola.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norrono.motorola.R;
import com.norrono.motorola.activities.NotificationsActivity;
import com.norrono.motorola.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends IntentService {

    public GCMIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        // An intent with empty extras skips all handling but still reaches the completion call at
        // the end.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {}
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {}
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                try {
                    // A missing extra defaults to "", which fails to parse. That failure, or a
                    // missing "message" or "title" key, lands in the catch, so no notification is
                    // posted.
                    JSONObject jsonMessage = new JSONObject(extras.getString("message", ""));
                    String message = jsonMessage.getString("message");
                    String title = jsonMessage.getString("title");

                    NotificationManager mNotificationManager = (NotificationManager)
                            getSystemService(Context.NOTIFICATION_SERVICE);

                    Intent otherIntent = new Intent(getApplicationContext(), NotificationsActivity.class);
                    // A fixed request code of 0 with the same target intent makes every message
                    // reuse one PendingIntent, whose contents FLAG_UPDATE_CURRENT refreshes.
                    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                            0, otherIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

                    mBuilder.setContentIntent(contentIntent);

                    // Every message is posted under the same id, so a new one replaces the
                    // notification already shown rather than adding another.
                    mNotificationManager.notify(Constants.N_ID, mBuilder.build());

                    PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                    boolean isScreenOn = pm.isScreenOn();
                    if (!isScreenOn) {
                        // Both locks are acquired with a 10000 ms timeout, so they release on
                        // their own after ten seconds without an explicit release.
                        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
                        wl.acquire(10000);
                        PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                        wl_cpu.acquire(10000);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }
}
