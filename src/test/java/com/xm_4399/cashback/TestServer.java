package com.xm_4399.cashback;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the stand-in server (stubs/, {@link StubServer}) once per JVM on a free port and points
 * this JVM's HTTP and HTTPS traffic at it (http(s).proxyHost/Port, trust store), so the app's own
 * requests reach it unchanged.
 */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    /** The running server (its state is {@code api()}), started on the first call. */
    public static synchronized StubServer start() {
        if (server == null) {
            StubServer s = new StubServer();
            try {
                s.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
            s.setProxyProperties();
            server = s;
        }
        return server;
    }

    /**
     * Runs the main looper (where the app's HTTP callbacks land) until the condition holds; fails
     * after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
