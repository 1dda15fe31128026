/*
 * Checks that PeldeliaSDK.init installs the bundled template apps on the first run, skips them on
 * a later run, and installs them again when the stored version differs. Work finishes in the
 * background, so the test polls for files, the client config and a loaded value.
 */
package com.peldelia.emp.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PeldeliaSDKInitTest {

	/**
	 * Polls for at most ten seconds, then fails with the file's path if it never appears.
	 */
	static void waitFor(File file) throws InterruptedException {
		for (int i = 0; i < 100 && !file.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(file + " missing", file.exists());
	}

	@Test
	public void sdkInitInstallsTemplateOnFirstRunOnlyAndAgainOnNewVersion() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File page = new File(ResourceManager.getInstAppDir() + "portal/src/_emp__menu.js");
		// The template must not yet be installed, so that its later appearance proves the first
		// init installed it.
		assertFalse(page.exists());

		PeldeliaSDK.init(app);
		waitFor(page);
		for (int i = 0; i < 100 && ConfigManager.getClientConfig() == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull(ConfigManager.getClientConfig());
		assertTrue(SDKUtil.isSDK);
		// the installed apps' values are loaded in SDK mode too
		AppManager.setCurrentAppId("portal");
		for (int i = 0; i < 100 && ValuesManager.getValue("selected_color") == null; i++) {
			Thread.sleep(100);
		}
		// The value comes from the installed portal app's strings.
		assertEquals("#FFD0E4FF", ValuesManager.getValue("selected_color"));

		// With the page file deleted, a second init on the same version must not install again;
		// waiting one second lets any such work show up.
		assertTrue(page.delete());
		PeldeliaSDK.init(app);
		Thread.sleep(1000);
		assertFalse(page.exists());

		// Storing a version that cannot match the current one makes the next init treat it as an
		// upgrade and reinstall the template.
		app.getSharedPreferences("emp_client", 0).edit().putLong("version", -5).commit();
		PeldeliaSDK.init(app);
		waitFor(page);
	}
}
