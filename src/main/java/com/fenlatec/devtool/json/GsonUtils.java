/*
 * Parses JSON into an instance of the given class with a new Gson, printing the stack trace and
 * returning null if parsing throws.
 */
package com.fenlatec.devtool.json;

import com.google.gson.Gson;

public class GsonUtils {

    public static <T> T fromJson(Class<T> clazz, String json) {
        T object = null;
        try {
            object = new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
