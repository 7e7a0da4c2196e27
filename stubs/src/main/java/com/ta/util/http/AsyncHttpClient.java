/*
 * Stand-in for ThinkAndroid's com.ta.util.http.AsyncHttpClient, written for this app: post and get
 * through HttpURLConnection on a background thread, the handler called on the main looper.
 */
package com.ta.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHttpClient {
    private static final int TIMEOUT_MS = 10 * 1000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** POST of the params as an application/x-www-form-urlencoded UTF-8 body. */
    public void post(Context context, String url, RequestParams params,
            AsyncHttpResponseHandler handler) {
        // The Context is ignored here and no request can be cancelled, unlike loopj's
        // AsyncHttpClient, which files each request under the Context passed in so that
        // cancelRequests can stop it later.
        String body = (params != null) ? params.getParamString() : "";
        send(url, body, handler);
    }

    public void get(Context context, String url, AsyncHttpResponseHandler handler) {
        send(url, null, handler);
    }

    private void send(final String url, final String postBody, final AsyncHttpResponseHandler handler) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    if (postBody != null) {
                        byte[] bytes = postBody.getBytes("UTF-8");
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                        conn.setFixedLengthStreamingMode(bytes.length);
                        OutputStream out = conn.getOutputStream();
                        try {
                            out.write(bytes);
                        } finally {
                            out.close();
                        }
                    }
                    final int status = conn.getResponseCode();
                    InputStream in = (status < 400) ? conn.getInputStream() : conn.getErrorStream();
                    final String content = (in != null) ? readAll(in) : null;
                    if (status < 300) {
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                handler.onSuccess(status, content);
                            }
                        });
                    } else {
                        final IOException error = new IOException("HTTP " + status + " " + url);
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure(error, content);
                            }
                        });
                    }
                } catch (final IOException e) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure(e, null);
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private void deliver(Runnable callback) {
        mainHandler.post(callback);
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
