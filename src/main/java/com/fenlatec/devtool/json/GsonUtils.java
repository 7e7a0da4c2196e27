package com.fenlatec.devtool.json;

import com.a.a.e;

public class GsonUtils {

    /**
     * Returns null, after printing the stack trace, when the parse call throws.
     */
    public static <T> T fromJson(Class<T> clazz, String json) {
        Object object = null;
        try {
            object = new e().a(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (T) object;
    }
}
