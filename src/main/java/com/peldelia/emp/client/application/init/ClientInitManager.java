/*
 * Copies the systemTemplate tree from the APK assets into the data root and records the app's
 * versionCode in the emp_client preferences. isInited checks for clientConfig.xml under the config
 * dir, and isEmpClientNeedReInit compares the stored version with the current one. init walks the
 * asset tree recursively and stores the version only after the whole copy returned, so a logged
 * IOException leaves the old version in place.
 */
package com.peldelia.emp.client.application.init;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.IOException;

/**
 * 客户端初始化：把assets中的systemTemplate复制到数据根目录
 */
public class ClientInitManager {

	private static final String TEMPLATE = "systemTemplate";

	public static boolean isInited() {
		return FileUtil.isFileExist(ResourceManager.getConfigDir() + "clientConfig.xml");
	}

	/**
	 * 应用版本与上次初始化时不同
	 */
	public static boolean isEmpClientNeedReInit(Application app) {
		// A missing key reads as -1, which differs from any versionCode and from the 0 that
		// getVersion returns on failure.
		return getVersion(app) != preferences(app).getLong("version", -1);
	}

	public static void init(Application app) {
		try {
			copyAssets(app.getAssets(), TEMPLATE, ResourceManager.getRootDir());
			preferences(app).edit().putLong("version", getVersion(app)).commit();
		} catch (IOException e) {
			Log.e("ClientInitManager", "初始化失败：" + e);
		}
	}

	private static void copyAssets(AssetManager assets, String path, String dest) throws IOException {
		String[] names = assets.list(path);
		// AssetManager.list gives no names for a file, so such a path is opened and written as a
		// file; otherwise each child is copied to the matching path, e.g.
		// systemTemplate/config/a.xml goes to the root dir + /config/a.xml.
		if (names == null || names.length == 0) {
			FileUtil.write(dest, assets.open(path));
			return;
		}
		for (String name : names) {
			copyAssets(assets, path + "/" + name, dest + "/" + name);
		}
	}

	private static SharedPreferences preferences(Application app) {
		return app.getSharedPreferences("emp_client", 0);
	}

	private static long getVersion(Application app) {
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// A failed package lookup yields 0 rather than an error.
			return 0;
		}
	}
}
