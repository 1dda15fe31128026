/*
 * Checks that starting StartUpActivity in debug mode launches a background sync that copies new
 * files from the debug server into the installed portal app, and keeps doing so. It also checks
 * that a failed full update leaves the stored debug time unchanged. Files appear asynchronously,
 * so the test polls for them.
 */
package com.peldelia.emp.client.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldelia.emp.client.TestApp;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DebugServicesTest extends DebugServerSetup {

	@Test
	public void debugModeStartsSyncLoopAndFailedCallKeepsDebugTime() throws Throwable {
		TestApp.startEntry(null);
		serve();
		TestApp.config("debugMode", "true");
		edit("/src/a.js", "1");
		// The debug server and debugMode must be set before this start, because the sync loop is
		// begun during activity setup.
		Robolectric.buildActivity(StartUpActivity.class).setup();
		File a = new File(ResourceManager.getInstAppDir() + "portal/src/a.js");
		// Polls for at most 100 × 100 ms, ten seconds, for the sync to copy a.js.
		for (int i = 0; i < 100 && !a.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(a.exists());
		// Waiting past the first round shows that b.js is picked up by a later round of the loop,
		// not by the first.
		Thread.sleep(300);
		edit("/src/b.js", "2");
		File b = new File(ResourceManager.getInstAppDir() + "portal/src/b.js");
		for (int i = 0; i < 100 && !b.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(b.exists());

		// A successful sync records a debug time in the portal app's config.
		String time = ConfigManager.reloadAppConfig("portal").getDebugTime();
		assertTrue(time != null);
		// With the server gone, the next full update must fail.
		server.stop(0);
		edit("/src/c.js", "3");
		try {
			DeployInfo.UpdateAllFile();
			fail();
		} catch (Exception expected) {
		}
		// The failed call must not overwrite the debug time saved by the last successful sync.
		assertEquals(time, ConfigManager.reloadAppConfig("portal").getDebugTime());
	}
}
