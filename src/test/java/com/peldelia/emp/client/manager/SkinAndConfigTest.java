/*
 * Checks the order in which the portal app's skin is chosen: first the client theme saved through
 * setCurrentSkinId, then the theme in the app's own config, then "default". Each fallback is
 * reached by deleting the chosen skin file and adapting the app again. It also checks that an app
 * config saved with a new debug time reloads with that value.
 */
package com.peldelia.emp.client.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelia.emp.client.TestApp;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SkinAndConfigTest {

	@Test
	public void skinSavedAndAdaptedInOrderAndConfigsSaved() throws Exception {
		TestApp.startEntry(null);
		// Skin files live under res/<theme>/<dpi>/skin.xml, so the test uses the emulator's dpi
		// folder.
		String dpi = GlobalManager.getDpiMode();
		TestApp.write("/config/appConfig.xml", "<config><appId>portal</appId><homepage>/menu.html</homepage><theme>green</theme></config>");
		File blue = new File(TestApp.write("/res/blue/" + dpi + "/skin.xml", "<skin/>"));
		File green = new File(TestApp.write("/res/green/" + dpi + "/skin.xml", "<skin/>"));

		// the client theme is saved, reloaded and tried first
		AppManager.setCurrentSkinId("blue");
		assertTrue(FileUtil.read(ResourceManager.getConfigDir() + "clientConfig.xml").contains("<theme>blue</theme>"));
		assertEquals("blue", AppManager.getAdapteSkin("portal"));
		// then the app's theme, then "default"
		blue.delete();
		// Adapting again is needed to make the missing skin fall back; the earlier choice is not
		// rechecked on its own.
		AppManager.adapte("portal");
		assertEquals("green", AppManager.getAdapteSkin("portal"));
		green.delete();
		AppManager.adapte("portal");
		assertEquals("default", AppManager.getAdapteSkin("portal"));

		AppConfig app = ConfigManager.getAppConfig("portal");
		app.setDebugTime("42");
		ConfigManager.saveAppConfig(app);
		// reloadAppConfig reads the saved file, so 42 proves it was written, not merely cached.
		assertEquals("42", ConfigManager.reloadAppConfig("portal").getDebugTime());
	}
}
