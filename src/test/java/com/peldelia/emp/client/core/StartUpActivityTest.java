/*
 * Checks that starting the client with JSON data initialises the SDK and opens the entry page as
 * an Activity1, loading the portal menu script and showing the message type from that data beside
 * the home text.
 */
package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelia.emp.client.TestApp;
import com.peldelia.emp.client.core.activitys.Activity1;
import com.peldelia.emp.client.sdk.SDKUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

	@Test
	public void startOpensEntryPageInSlotWithJsonData() {
		BaseActivity entry = TestApp.startEntry("{\"msgType\":\"news\"}");
		assertTrue(SDKUtil.isInit());
		assertEquals(Activity1.class, entry.getClass());
		assertTrue(entry.getIntent().getStringExtra("jsUrl").endsWith("/apps/portal/src/_emp__menu.js"));
		List<String> texts = TestApp.texts(entry.getWindow().getDecorView());
		System.out.println("Screen of " + entry.getClass().getSimpleName() + ": " + texts);
		// The collected texts are passed as the failure message, so a failing check shows
		// everything found on the screen.
		assertTrue(texts.toString(), texts.contains("Message news"));
		assertTrue(texts.contains("Home"));
	}
}
