package com.norrono.motorola;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Callable;

import backend.CatalogueServer;

/**
 * Runs the back end stand-in once, at the address the build gives the app, and waits for the app's
 * HTTP callbacks, which arrive on the main looper; also the screen steps the tests share.
 */
public class Backend {

    private static CatalogueServer server;

    /**
     * The server is started once per test JVM. Its port comes from the "motorola.server" URI that
     * the app also calls.
     */
    public static synchronized CatalogueServer server() {
        if (server == null) {
            try {
                server = new CatalogueServer(URI.create(System.getProperty("motorola.server")).getPort());
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * Idles the main looper until the condition holds, for ten seconds at most.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs the callbacks that HTTP responses have posted to the main looper.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the timeout, so a success on the last round still
            // passes.
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the back end");
            }
            Thread.sleep(20);
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The screen that the activity started last, which must be the given one.
     */
    public static Intent next(Activity from, Class<?> to) {
        // This takes the started intent off the queue, so a second call returns the screen started
        // after it.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The message of the last alert shown, or null when none was.
     */
    public static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(Shadows.shadowOf(dialog).getMessage());
    }
}
