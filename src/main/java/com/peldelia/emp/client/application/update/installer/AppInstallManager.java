/*
 * Installs an app package: the zip is unpacked entry by entry into a scratch install folder under
 * the update dir, the app config inside names the appId, and the folder is renamed into the
 * installed-apps dir as that appId, replacing any earlier copy, before the config is reloaded. Any
 * exception is logged and reported as false.
 */
package com.peldelia.emp.client.application.update.installer;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 安装应用包(zip)：解压到安装目录中其config/appConfig.xml指定的appId下
 */
public class AppInstallManager {

	public static boolean installApp(String zipFile, boolean deleteSource) {
		String tmp = ResourceManager.getUpdateDir() + "install" + File.separator;
		try {
			// Clears a previous scratch folder so only this package's files are parsed and moved.
			FileUtil.deleteFile(tmp);
			ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
			try {
				for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
					if (!e.isDirectory()) {
						// Each file entry is buffered whole and written under its entry name;
						// directory entries produce no output.
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						FileUtil.copy(zip, out);
						FileUtil.write(tmp + e.getName(), out.toByteArray());
					}
				}
			} finally {
				zip.close();
			}
			AppConfig config = (AppConfig) ConfigUtil.parse(tmp + ConfigManager.APP_CONFIG_FILE_NAME, AppConfig.class);
			String appDir = ResourceManager.getInstAppDir() + config.getAppId();
			FileUtil.deleteFile(appDir);
			new File(appDir).getParentFile().mkdirs();
			// renameTo needs the parent created above; a false result returns before the reload,
			// and the source zip is kept.
			if (!new File(tmp).renameTo(new File(appDir))) {
				return false;
			}
			ConfigManager.reloadAppConfig(config.getAppId());
			if (deleteSource) {
				// The source is removed only after a successful move.
				FileUtil.deleteFile(zipFile);
			}
			return true;
		} catch (Exception e) {
			Log.e("AppInstallManager", "安装失败：" + zipFile + " " + e);
			return false;
		}
	}
}
