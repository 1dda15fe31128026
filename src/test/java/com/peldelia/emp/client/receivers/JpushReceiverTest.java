/*
 * Sends JPush broadcasts to the app and checks what the receiver does with them. A registration id
 * is stored in the client config. Incoming messages post a notification or not, depending on their
 * type's config and on whether the app is in the foreground. Tapping a posted notification opens
 * JPushMsgActivity, which starts the configured page with the message text in args.content.
 * Broadcasts are delivered on the main looper, so each send drains it.
 */
package com.peldelia.emp.client.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.peldelia.emp.client.TestApp;
import com.peldelia.emp.client.core.activitys.JPushMsgActivity;
import com.peldelia.emp.client.manager.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class JpushReceiverTest {

	/**
	 * Robolectric's application, which receives the broadcasts and whose notifications and started
	 * activities are inspected.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Message id n carries the text "text n", which lets each notification be matched to its
	 * message; a null type sends an empty extras string.
	 */
	void message(int id, String msgType) {
		send(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MSG_ID, "" + id)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "text " + id)
				.putExtra(JPushInterface.EXTRA_EXTRA, msgType == null ? "" : "{\"msgType\":\"" + msgType + "\"}"));
	}

	@Test
	public void registrationMessagesAndOpenedNotification() throws Exception {
		TestApp.startEntry(null);
		send(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-1"));
		assertEquals("reg-1", ReflectionHelpers.getField(ConfigManager.getClientConfig(), "notifyToken"));

		// the entry page /menu.html is on top
		for (int type = 0; type < 4; type++) {
			// Configs t0 to t3 all point at /menu.html and differ only in their last argument, 0
			// to 3.
			TestApp.msgConfig("t" + type, "portal", "/menu.html", "" + type);
		}
		// In the foreground with /menu.html on top, messages 1 (no type) and 2 (t1) are notified,
		// while 4 (t0) and 5 (t2) are not.
		message(1, null);
		message(2, "t1");
		message(4, "t0");
		message(5, "t2");
		// Reporting the app process as background-importance is enough to make the receiver see it
		// as not in the foreground.
		RunningAppProcessInfo background = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		background.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
		// Sent while in the background, message 3 with type t3 is notified too.
		message(3, "t3");
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		for (int id = 1; id <= 3; id++) {
			assertEquals("text " + id, nm.getNotification(id).extras.getString(Notification.EXTRA_TEXT));
		}
		assertNull(nm.getNotification(4));
		assertNull(nm.getNotification(5));

		// a tap on a posted notification opens its configured page through JPushMsgActivity
		TestApp.msgConfig("d", "portal", "/detail.html", "1");
		message(6, "d");
		// Sending the notification's pending intent starts JPushMsgActivity with the message's
		// extras.
		nm.getNotification(6).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(JPushMsgActivity.class.getName(), opened.getComponent().getClassName());
		// Building that activity from the same intent shows where it routes: the detail page, with
		// the message text as content.
		Intent page = shadowOf(Robolectric.buildActivity(JPushMsgActivity.class, opened).setup().get()).getNextStartedActivity();
		assertTrue(page.getStringExtra("jsUrl").endsWith("/portal/src/_emp__detail.js"));
		assertEquals("text 6", JSON.parseObject(JSON.parseObject(page.getStringExtra("jsonData")).getString("args")).getString("content"));
	}
}
