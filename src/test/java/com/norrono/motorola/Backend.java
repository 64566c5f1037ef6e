package com.norrono.motorola;

import android.os.Looper;

import org.robolectric.Shadows;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Callable;

import backend.CatalogueServer;

/**
 * Runs the back end stand-in once, at the address the build gives the app, and waits for the app's
 * HTTP callbacks, which arrive on the main looper.
 */
public class Backend {

    private static CatalogueServer server;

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
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the back end");
            }
            Thread.sleep(20);
        }
    }
}
