/*
 * Launch screen that runs the first-start sequence and then hands off: the template copy runs
 * first, and only when clientConfig.xml is missing. It then loads the client config, selects the
 * entry app, loads values, prepares AppStoreUtil, optionally starts debug services, opens the
 * entry page with any jsonData from its own intent, marks the SDK initialized and finishes.
 */
package com.peldelia.emp.client.core;

import android.app.Activity;
import android.os.Bundle;

import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.debug.DebugServices;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.sdk.AppStoreUtil;
import com.peldelia.emp.client.sdk.SDKUtil;

/**
 * 启动页：首次运行时初始化客户端，打开入口应用的入口页面
 */
public class StartUpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!ClientInitManager.isInited()) {
			ClientInitManager.init(getApplication());
		}
		ConfigManager.init();
		ClientConfig config = ConfigManager.getClientConfig();
		AppManager.setCurrentAppId(config.getEntryAppId());
		ValuesManager.initValues(this);
		AppStoreUtil.init();
		// Only the exact text true enables debug services; null or any other value leaves them
		// off.
		if ("true".equals(config.getDebugMode())) {
			DebugServices.start();
		}
		String page = ResourceManager.convertHtmlFileName(
				ResourceManager.getResourcePathFromSrc(config.getEntryAppId(), config.getEntryPage()));
		AppStoreUtil.openMicroApp(this, config.getEntryAppId(), getIntent().getStringExtra("jsonData"), page);
		SDKUtil.setInit(true);
		// Finishing here keeps this screen out of the back stack behind the entry page.
		finish();
	}
}
