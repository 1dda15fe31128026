package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.peldelia.emp.client.Views;
import com.peldelia.emp.client.core.activitys.Activity1;
import com.peldelia.emp.client.sdk.SDKUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

	@Test
	public void startOpensEntryPageInSlotWithJsonData() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), StartUpActivity.class)
				.putExtra("jsonData", "{\"msgType\":\"news\"}");
		StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class, start).setup().get();
		assertTrue(startUp.isFinishing());
		assertTrue(SDKUtil.isInit());

		Intent page = shadowOf(startUp).getNextStartedActivity();
		assertEquals(Activity1.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("jsUrl").endsWith("/apps/portal/src/_emp__menu.js"));

		Activity1 entry = Robolectric.buildActivity(Activity1.class, page).setup().get();
		java.util.List<String> texts = Views.texts(entry.getWindow().getDecorView());
		System.out.println(texts);
		assertTrue(texts.contains("Message news"));
		assertTrue(texts.contains("Home"));
	}
}
