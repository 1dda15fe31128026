/*
 * Runs the debug file sync on its own thread, so start returns at once. The thread first pulls all
 * updated files, then calls waitingUpdateFile over and over, and stops only when something throws,
 * which it logs.
 */
package com.peldelia.emp.client.debug;

import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;

/**
 * 调试服务：先同步全部更新文件，再循环等待调试服务器上的文件修改，直到请求失败
 */
public class DebugServices {

	public static String getDebugServerUrl() {
		ClientConfig config = ConfigManager.getClientConfig();
		return "http://" + config.getDebugServerAddress() + ":" + config.getDebugServerPort() + "/";
	}

	public static void start() {
		new Thread("DebugServices") {
			@Override
			public void run() {
				try {
					DeployInfo.UpdateAllFile();
					while (true) {
						DeployInfo.waitingUpdateFile();
					}
				} catch (Throwable e) {
					Log.e("DebugServices", "调试服务结束：" + e);
				}
			}
		}.start();
	}
}
