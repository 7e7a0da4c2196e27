/*
 * Stand-in for ThinkAndroid's com.ta.util.http.AsyncHttpResponseHandler, written for this app:
 * the two callbacks the app overrides. AsyncHttpClient calls them on the main thread.
 */
package com.ta.util.http;

public abstract class AsyncHttpResponseHandler {
    /** HTTP status below 300; content is the response body read as UTF-8. */
    public abstract void onSuccess(int statusCode, String content);

    /** Network error, or an HTTP status of 300 or more (content then holds the body). */
    public abstract void onFailure(Throwable error, String content);
}
