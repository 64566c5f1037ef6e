/*
 * Checks how incoming pushes are handled. The first test sends a c2dm RECEIVE broadcast with the
 * app's package as its category and lets the main looper deliver it. It expects the manifest's
 * receiver to start GCMIntentService. It then runs that intent through the service and reads
 * notification Constants.N_ID from the shadow NotificationManager. The second test feeds intents
 * straight to the service and expects none of them to post anything.
 */
package com.norrono.motorola;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norrono.motorola.activities.NotificationsActivity;
import com.norrono.motorola.gcm.GCMIntentService;
import com.norrono.motorola.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The message extra carries JSON whose message and title fields become the notification's text
     * and title.
     */
    private static final String PUSH = "{\"message\":\"Nueva radio P100\",\"title\":\"Catálogo\"}";

    /**
     * A push delivered as the device does, a RECEIVE broadcast, reaches GCMIntentService through the
     * manifest's receiver and shows a notification with its title and text that opens the
     * notifications screen.
     */
    @Test
    public void pushShowsNotificationOpeningNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtra("message", PUSH));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // started service is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver started no service", started);
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so the recorded intent is run through the
        // service here.
        handle(started);
        Notification n = notifications().getNotification(Constants.N_ID);
        assertEquals("Catálogo", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Nueva radio P100", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NotificationsActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Deleted-message notices, and data messages that are malformed or have no message, show no notification. */
    @Test
    public void ignoredPushesShowNothing() {
        // These are, in order: a deleted-messages notice with a valid payload, a message that is
        // not JSON, and a title with no message.
        handle(new Intent().putExtra("message_type", "deleted_messages").putExtra("message", PUSH));
        handle(new Intent().putExtra("message", "Nueva radio"));
        handle(new Intent().putExtra("title", "Catálogo"));
        assertEquals(0, notifications().size());
    }

    private void handle(Intent intent) {
        // create then handleIntent runs the service's work on the test thread, so its notification
        // exists as soon as this returns.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
