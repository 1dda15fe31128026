/*
 * Derives every client path from rootDir, which init sets; all other methods concatenate onto it,
 * so they need init first. Resource paths combine the install directory, an app id, and either the
 * src folder or a skin and dpi chosen by AppManager.
 */
package com.peldelia.emp.client.manager;

import com.peldelia.emp.client.uitl.FileUtil;

import java.io.File;

/**
 * 客户端数据目录与资源路径
 */
public class ResourceManager {

	private static String rootDir;

	/**
	 * 数据根目录位于应用自己的数据目录下
	 */
	public static void init(String packageName) {
		// The trailing separator lets the other methods append names directly.
		rootDir = new File(AppManager.getApp().getFilesDir(), packageName).getAbsolutePath() + File.separator;
	}

	public static String getRootDir() {
		return rootDir;
	}

	public static String getInstAppDir() {
		return rootDir + "apps" + File.separator;
	}

	public static String getConfigDir() {
		return rootDir + "config" + File.separator;
	}

	public static String getUpdateDir() {
		return rootDir + "update" + File.separator;
	}

	/**
	 * 页面名转为脚本名，如"/menu.html"转为"/_emp__menu.js"
	 */
	public static String convertHtmlFileName(String path) {
		if (path == null || !path.endsWith(".html")) {
			return path;
		}
		// With no slash the index is 0, so "menu.html" becomes "_emp__menu.js".
		int i = path.lastIndexOf('/') + 1;
		return path.substring(0, i) + "_emp__" + path.substring(i, path.length() - ".html".length()) + ".js";
	}

	/**
	 * 安装目录下的路径映射到assets中的系统模板，其他路径直接加"assets://"
	 */
	public static String convertToAssetPath(String path) {
		if (path.startsWith(getInstAppDir())) {
			return FileUtil.ASSETS + "systemTemplate/apps/" + path.substring(getInstAppDir().length());
		}
		return FileUtil.ASSETS + path;
	}

	public static String getResourceAbsPathFormRes(String appId, String skin, String dpi, String name) {
		// dpi and name are joined with no separator, so name must start with "/": portal, default,
		// hdpi and "/bg.png" give apps/portal/res/default/hdpi/bg.png.
		return getInstAppDir() + appId + "/res/" + skin + "/" + dpi + name;
	}

	public static String getResourcePathFromSrc(String appId, String path) {
		return getInstAppDir() + appId + "/src" + path;
	}

	public static String getResourcePathFromSrc(String path) {
		return getResourcePathFromSrc(AppManager.getCurrentAppId(), path);
	}

	/**
	 * 应用适配后的皮肤与dpi下的资源路径，应用尚未适配时先适配
	 */
	public static String getResourcePathFormRes(String appId, String name) {
		// A null skin marks an app that has not yet been adapted.
		if (AppManager.getAdapteSkin(appId) == null) {
			AppManager.adapte(appId);
		}
		return getResourceAbsPathFormRes(appId, AppManager.getAdapteSkin(appId), AppManager.getAdapteDpi(appId), name);
	}

	public static String getResourcePathFormRes(String name) {
		return getResourcePathFormRes(AppManager.getCurrentAppId(), name);
	}
}
