/*
 * Calls a named handler in a page's script engine by evaluating EventManager.dispatch with the
 * name and arguments serialized as JSON, so strings arrive quoted and objects as literals. The
 * context must be a BaseActivity; pages without an engine are skipped.
 */
package com.peldelia.emp.client.core.component;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;

/**
 * 调用页面脚本中以名称登记的函数(见js/core.js的EventManager)
 */
public class EventManager {

	public static void callBack(Context context, String name, Object... args) {
		IJavascriptEngine engine = ((BaseActivity) context).getJavascriptEngine();
		if (engine != null) {
			engine.evaluate("EventManager.dispatch(" + JSON.toJSONString(name) + "," + JSON.toJSONString(args) + ")");
		}
	}
}
