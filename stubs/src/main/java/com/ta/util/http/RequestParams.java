/*
 * Stand-in for ThinkAndroid's com.ta.util.http.RequestParams (a copy of loopj android-async-http),
 * written for this app: only put(String, String) and getEntity(), the members the app calls.
 */
package com.ta.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class RequestParams {
    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

    /** Like the library, a null key or value is left out. */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /** The form body, application/x-www-form-urlencoded in UTF-8. */
    public HttpEntity getEntity() {
        return new StringEntity(getParamString(),
                ContentType.create("application/x-www-form-urlencoded", "UTF-8"));
    }

    String getParamString() {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return body.toString();
    }
}
