package com.peldelia.emp.client.manager;

import android.content.Context;

import com.peldelia.emp.client.debug.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 当前应用values目录下.prop文件中的值，页面中以"@键"引用
 */
public class ValuesManager {

	private static final Properties values = new Properties();

	public static synchronized void initValues(Context context) {
		values.clear();
		File[] files = new File(ResourceManager.getInstAppDir() + AppManager.getCurrentAppId() + "/values").listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.getName().endsWith(".prop")) {
				try {
					InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
					values.load(reader);
					reader.close();
				} catch (Exception e) {
					Log.e("ValuesManager", "读取失败：" + file + " " + e);
				}
			}
		}
	}

	public static synchronized String getValue(String key) {
		return values.getProperty(key);
	}
}
