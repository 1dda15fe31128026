/*
 * Script engine abstraction: evaluate runs code in one persistent global scope, and put exposes
 * Java objects to it.
 */
package com.peldelia.emp.client.core.javascriptEngine;

import java.io.InputStream;

public interface IJavascriptEngine {

	/**
	 * @return 脚本的值：对象与数组为json文本，undefined为null
	 */
	Object evaluate(String script);

	Object evaluate(InputStream script);

	/**
	 * 把java对象以name放入引擎的全局作用域，脚本可调用其public方法
	 */
	void put(String name, Object value);
}
