/*
 * Checks that PeldeliaSDK.getUserAppList gives its callback the user's app array from a local
 * app-store server on a free port (port 0). It also checks that the callback gets null both for an
 * unknown user and after the server has stopped.
 */
package com.peldelia.emp.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.peldelia.emp.client.TestApp;
import com.peldelia.emp.client.uitl.FileUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.AppStoreServer;

@RunWith(RobolectricTestRunner.class)
public class UserAppListTest {

	static String ask(Activity page, String userId) throws Exception {
		final String[] got = {"none"};
		PeldeliaSDK.getUserAppList(page, userId, new AppListCallBack() {
			public void callBack(String data) {
				got[0] = data;
			}
		});
		// Waits up to about 5 s: 500 rounds, each a 10 ms sleep followed by a main-looper idle
		// that runs callbacks posted to the main thread. A null result also ends the wait, because
		// "none".equals(null) is false, so "none" is returned only when no callback came at all.
		for (int i = 0; i < 500 && "none".equals(got[0]); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got[0];
	}

	@Test
	public void userAppListFromServerOrNull() throws Exception {
		Activity page = TestApp.startEntry(null);
		File data = new File(page.getCacheDir(), "apps.json");
		FileUtil.write(data.getPath(), "{\"u1\":[{\"appid\":\"shop\"}]}".getBytes("UTF-8"));
		HttpServer server = AppStoreServer.start(0, data);
		TestApp.config("appServerPort", "" + server.getAddress().getPort());

		assertEquals("[{\"appid\":\"shop\"}]", ask(page, "u1"));
		assertNull(ask(page, "nobody"));
		server.stop(0);
		assertNull(ask(page, "u1"));
	}
}
