/*
 * Turns server JSON into maps of string values, ordered like the requested keys. Both entry points
 * parse the text, optionally step into rootKey and share toMap, so one missing key anywhere makes
 * the whole result null.
 */
package com.dallero.haitun.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析服务器返回的JSON。每个值以字符串给出（对象或数组为其JSON文本），顺序同keys。
 * json为空、无法解析或缺少所要的key时返回null：调用者据此认为账号已在其他地方登录。
 */
public class JSONHelper {

	public static Map<String, Object> jsonStringToMap(String json, String[] keys, String rootKey) {
		try {
			JSONObject object = new JSONObject(json);
			if (rootKey != null) {
				object = object.getJSONObject(rootKey);
			}
			return toMap(object, keys);
		} catch (Exception e) {
			return null;
		}
	}

	public static List<Map<String, Object>> jsonStringToList(String json, String[] keys, String rootKey) {
		try {
			JSONArray array = rootKey == null ? new JSONArray(json) : new JSONObject(json).getJSONArray(rootKey);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < array.length(); i++) {
				// One element lacking a key makes the whole list null, not just that entry.
				list.add(toMap(array.getJSONObject(i), keys));
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	private static Map<String, Object> toMap(JSONObject object, String[] keys) throws JSONException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (String key : keys) {
			// get throws on a missing key; toString turns 0 into "0", a nested object into its
			// JSON text and JSON null into "null".
			map.put(key, object.get(key).toString());
		}
		return map;
	}
}
