package com.peldelia.emp.client.manager;

import android.content.Context;

import com.peldelia.emp.client.debug.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

/**
 * 各已安装应用values目录下.prop文件中的值(按应用保存)，页面中以"@键"引用当前应用的值
 */
public class ValuesManager {

	private static final HashMap<String, Properties> values = new HashMap<String, Properties>();

	public static synchronized void initValues(Context context) {
		values.clear();
		File[] apps = new File(ResourceManager.getInstAppDir()).listFiles();
		if (apps == null) {
			return;
		}
		for (File app : apps) {
			Properties appValues = new Properties();
			// Every entry gets a set, which stays empty when it has no readable values folder.
			values.put(app.getName(), appValues);
			File[] files = new File(app, "values").listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				if (file.getName().endsWith(".prop")) {
					try {
						// A UTF-8 reader is used because Properties.load on a raw stream reads
						// ISO-8859-1. All .prop files of one app merge into one set, and a key in
						// a later file overwrites an earlier one.
						InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
						appValues.load(reader);
						reader.close();
					} catch (Exception e) {
						Log.e("ValuesManager", "读取失败：" + file + " " + e);
					}
				}
			}
		}
	}

	public static synchronized String getValue(String key) {
		Properties appValues = values.get(AppManager.getCurrentAppId());
		return appValues == null ? null : appValues.getProperty(key);
	}
}
