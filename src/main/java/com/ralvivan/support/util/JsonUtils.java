/*
 * Converts between objects and JSON text with Gson, and checks with org.json that a string parses
 * as a single JSON object.
 */
package com.ralvivan.support.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * 将json字符串转换为指定类型
     */
    public static <T> T fromJson(String json, Class<T> c) {
        // Null, empty or non-object input, including a JSON array such as [1,2], returns null
        // without calling Gson.
        if (!isJson(json)) return null;
        Gson gson = new Gson();
        return gson.fromJson(json, c);
    }

    /**
     * 对象转换成json字符串
     */
    public static String toJson(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    public static boolean isNotJson(String json) {
        return !isJson(json);
    }

    /**
     * 是否是json格式的字符串
     */
    public static boolean isJson(String json) {
        boolean bRet = false;
        if (!TextUtils.isEmpty(json)) {
            try {
                // Only the constructor's parse matters here; a JSONException means the text is not
                // one JSON object.
                new JSONObject(json);
                bRet = true;
            } catch (JSONException e) {
                bRet = false;
            }
        }
        return bRet;
    }

}
