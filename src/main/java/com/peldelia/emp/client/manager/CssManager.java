/*
 * Parses a stylesheet the first time one of its properties is asked for, then answers from a
 * per-path cache until clear empties it. Only single-class rules are read; other selectors are
 * skipped.
 */
package com.peldelia.emp.client.manager;

import com.peldelia.emp.client.uitl.FileUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 页面样式表：".类名 { 属性: 值; ... }"，按文件缓存
 */
public class CssManager {

	/**
	 * Group 1 is the class name and group 2 the body up to the first "}": ".title { color: red;
	 * size:14 }" yields title -> {color=red, size=14}.
	 */
	private static final Pattern RULE = Pattern.compile("\\.([\\w-]+)\\s*\\{([^}]*)\\}");

	private static final Map<String, Map<String, Map<String, String>>> sheets = new HashMap<String, Map<String, Map<String, String>>>();

	public static synchronized void clear() {
		sheets.clear();
	}

	/**
	 * @return 类名下的属性值，没有时为null
	 */
	public static synchronized String getProperty(String cssPath, String className, String name) {
		Map<String, Map<String, String>> sheet = sheets.get(cssPath);
		if (sheet == null) {
			sheet = new HashMap<String, Map<String, String>>();
			try {
				Matcher m = RULE.matcher(FileUtil.read(cssPath));
				while (m.find()) {
					Map<String, String> props = new HashMap<String, String>();
					for (String decl : m.group(2).split(";")) {
						int i = decl.indexOf(':');
						// Declarations without a colon, or with an empty name, are dropped; a
						// value keeps any later colons.
						if (i > 0) {
							props.put(decl.substring(0, i).trim(), decl.substring(i + 1).trim());
						}
					}
					sheet.put(m.group(1), props);
				}
			} catch (IOException e) {
				// 页面没有样式表
			}
			// A missing file is cached as an empty sheet, so it is not read again until clear.
			sheets.put(cssPath, sheet);
		}
		Map<String, String> props = sheet.get(className);
		return props == null ? null : props.get(name);
	}
}
