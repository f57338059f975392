/*
 * Reports whether a JSONObject holds a key, logging an error that names the key when it is absent;
 * json must be non-null.
 */
package com.ralvivan;

import android.util.Log;

import org.json.JSONObject;

public class JsonTool {

	public static final String TAG = "JsonTool";

	public static boolean hasKey(JSONObject json, String key) {
		boolean rb = false;
		if (json.has(key)) {
			rb = true;
		} else {
			Log.e(TAG, "未找到key=" + key);
		}
		return rb;
	}	
}
