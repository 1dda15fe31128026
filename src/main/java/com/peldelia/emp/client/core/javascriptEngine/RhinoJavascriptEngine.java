/*
 * Wraps Rhino with one scope of standard objects per instance, entering and exiting a Rhino
 * Context around every call because a Context is bound to the calling thread. Results are
 * converted so callers see plain Java values: undefined as null, script objects and arrays as JSON
 * text, strings as String.
 */
package com.peldelia.emp.client.core.javascriptEngine;

import com.peldelia.emp.client.uitl.FileUtil;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.io.IOException;
import java.io.InputStream;

/**
 * Rhino引擎(解释模式)，每个引擎一个全局作用域
 */
public class RhinoJavascriptEngine implements IJavascriptEngine {

	private final Scriptable scope;

	public RhinoJavascriptEngine() {
		Context cx = enter();
		try {
			scope = cx.initStandardObjects();
		} finally {
			Context.exit();
		}
	}

	private static Context enter() {
		Context cx = Context.enter();
		// Level -1 makes Rhino interpret scripts instead of generating JVM bytecode, which Android
		// cannot load.
		cx.setOptimizationLevel(-1);
		return cx;
	}

	/**
	 * Synchronized so threads sharing this engine take turns on the one scope.
	 */
	@Override
	public synchronized Object evaluate(String script) {
		Context cx = enter();
		try {
			Object result = cx.evaluateString(scope, script, "script", 1, null);
			if (result == null || result instanceof Undefined) {
				return null;
			}
			// Functions are left out because JSON.stringify gives undefined for them; they are
			// returned as Rhino objects.
			if (result instanceof Scriptable && !(result instanceof Function)) {
				return NativeJSON.stringify(cx, scope, result, null, null);
			}
			// Rhino may return a ConsString for joined text; toString turns it into a java String.
			return result instanceof CharSequence ? result.toString() : result;
		} finally {
			Context.exit();
		}
	}

	@Override
	public synchronized void put(String name, Object value) {
		Context.enter();
		try {
			ScriptableObject.putProperty(scope, name, Context.javaToJS(value, scope));
		} finally {
			Context.exit();
		}
	}

	@Override
	public Object evaluate(InputStream script) {
		try {
			return evaluate(FileUtil.read(script));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
