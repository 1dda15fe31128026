/*
 * Thin helpers over fastjson, plus a one-line form for org.json objects.
 */
package com.peldelia.emp.client.uitl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class JsonUtil {

	public static String toOneLineString(JSONObject json) {
		return json.toJSONString();
	}

	public static String toOneLineString(org.json.JSONObject json) {
		return json.toString();
	}

	/**
	 * 取字段的字符串值，对象与数组为其json文本，json为null时返回null
	 */
	public static String getJsonString(JSONObject json, String key) {
		return json == null ? null : json.getString(key);
	}

	public static JSONObject toJSON(Object bean) {
		// The cast fails for beans that convert to anything other than an object, such as a list.
		return (JSONObject) JSON.toJSON(bean);
	}
}
