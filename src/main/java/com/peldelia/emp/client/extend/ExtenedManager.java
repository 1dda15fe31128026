/*
 * Loads the widget registry from assets into a type-to-class map and a list of extra script texts.
 * loadExtendWidget must run before getWidgetClass finds anything, and each call rebuilds both from
 * scratch.
 */
package com.peldelia.emp.client.extend;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 组件注册表(assets/extend/widgets.json)：组件类型对应的类，及可选的脚本
 */
public class ExtenedManager {

	private static final String REGISTRY = FileUtil.ASSETS + "extend/widgets.json";

	public static List<String> extendWidgetJavascript = new ArrayList<String>();

	private static HashMap<String, String> widgets = new HashMap<String, String>();

	public static void loadExtendWidget() {
		widgets.clear();
		extendWidgetJavascript.clear();
		try {
			JSONObject registry = JSONObject.parseObject(FileUtil.read(REGISTRY));
			for (String type : registry.keySet()) {
				JSONObject widget = registry.getJSONObject(type);
				widgets.put(type, widget.getString("class"));
				if (widget.containsKey("script")) {
					extendWidgetJavascript.add(FileUtil.read(FileUtil.ASSETS + widget.getString("script")));
				}
			}
		} catch (Exception e) {
			// After a failure, entries read before it stay and the rest are missing.
			Log.e("ExtenedManager", "读取组件注册表失败：" + e);
		}
	}

	public static String getWidgetClass(String type) {
		return widgets.get(type);
	}
}
