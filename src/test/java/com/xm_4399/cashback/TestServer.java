package com.xm_4399.cashback;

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
}
