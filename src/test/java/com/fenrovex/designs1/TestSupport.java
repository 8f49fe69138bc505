package com.fenrovex.designs1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/** What the job tests share: the API-server stand-in and bounded waits for network answers. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void startServer() {
        ApiServer.start();
    }

    /**
     * Runs the main looper, letting its clock go on as a device's would, until the condition holds
     * (the app's requests answer on other threads; some work is posted with a delay).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
