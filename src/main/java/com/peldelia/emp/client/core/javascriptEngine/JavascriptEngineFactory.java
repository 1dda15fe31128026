/*
 * Creates a new engine on every call; the type argument does not change the result.
 */
package com.peldelia.emp.client.core.javascriptEngine;

public class JavascriptEngineFactory {

	/**
	 * 目前各类型均为Rhino引擎
	 */
	public static IJavascriptEngine getInstance(int type) {
		return new RhinoJavascriptEngine();
	}
}
