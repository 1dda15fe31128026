/*
 * Checks how JPushMsgActivity and MessageActivity choose where a message goes. Each test starts
 * from the same state: the entry menu, then /detail.html pushed on top, then a config for type d
 * pointing at /detail.html. Routing comes in three forms: handing the data back to a page already
 * open, opening a new page, or, once SDK init is cleared, starting StartUpActivity with the
 * routing data as jsonData.
 */
package com.peldelia.emp.client.core.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.TestApp;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.sdk.SDKUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

	/**
	 * The /detail.html page opened by start; backData reads what its 1onBack handler received.
	 */
	BaseActivity detail;

	/** Starts the client, opens /detail.html (which records its 1onBack data) and adds message configs. */
	void start() throws Exception {
		// The detail script must be written before gotoPage, because opening the page loads that
		// file.
		BaseActivity menu = TestApp.startEntry(null);
		TestApp.write("/src/_emp__detail.js", "var got = null;\n"
				+ "EventManager.add('1onBack', function (d) { got = JSON.stringify(d); });\n"
				+ "({type: 'emp-table', id: 't', dataSource: {titleArray: [], contentArray: []}})");
		menu.gotoPage("/detail.html", "{}");
		detail = TestApp.next(menu);
		TestApp.msgConfig("d", "portal", "/detail.html", "1");
	}

	/**
	 * got holds the handler's argument as a JSON string, so it is parsed here; it throws if the
	 * handler has not run.
	 */
	JSONObject backData() {
		return JSON.parseObject((String) detail.getJavascriptEngine().evaluate("got"));
	}

	/**
	 * Runs the activity through its whole start-up lifecycle with the given intent, so its routing
	 * code runs before this returns.
	 */
	static Activity build(Class<? extends Activity> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Builds a JPush-style intent: a message type in the extras JSON and the text "hi", which the
	 * routes pass on as args.content.
	 */
	static Intent jpush(String msgType) {
		return new Intent().putExtra(JPushInterface.EXTRA_EXTRA, "{\"msgType\":\"" + msgType + "\"}")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "hi");
	}

	/**
	 * urls is a '|'-separated list of candidate pages, for example "/menu.html|/detail.html".
	 */
	static Intent message(String urls) {
		return new Intent().putExtra("msgType", "d").putExtra("url", urls);
	}

	/**
	 * Takes the next activity started from the given one, requires it to be StartUpActivity, and
	 * returns its parsed jsonData.
	 */
	static JSONObject startUpData(Activity from) {
		Intent start = shadowOf(from).getNextStartedActivity();
		assertEquals(StartUpActivity.class.getName(), start.getComponent().getClassName());
		return JSON.parseObject(start.getStringExtra("jsonData"));
	}

	/**
	 * A null msgType asserts that jsonData carries no msgType at all.
	 */
	static void assertEntryPage(BaseActivity page, String msgType) {
		assertTrue(page.getIntent().getStringExtra("jsUrl").endsWith("/portal/src/_emp__menu.js"));
		assertEquals(msgType, JSON.parseObject(page.getIntent().getStringExtra("jsonData")).getString("msgType"));
	}

	@Test
	public void jpushMsgActivityRoutesByConfig() throws Exception {
		start();
		// the configured page is on top: it gets the params
		build(JPushMsgActivity.class, jpush("d"));
		assertEquals("/detail.html", backData().getString("url"));
		assertEquals("hi", JSON.parseObject(backData().getString("args")).getString("content"));
		// an unknown type has no config and no url: the entry app's entry page, not on top, opens
		assertEntryPage(TestApp.next(build(JPushMsgActivity.class, jpush("unknown"))), null);

		// With init cleared, the same type-d message does not reach the open page; it is carried
		// to StartUpActivity with the same url and args.
		SDKUtil.setInit(false);
		JSONObject data = startUpData(build(JPushMsgActivity.class, jpush("d")));
		assertEquals("/detail.html", data.getString("url"));
		assertEquals("hi", JSON.parseObject(data.getString("args")).getString("content"));
	}

	@Test
	public void messageActivityRoutesByUrlList() throws Exception {
		start();
		// A blue skin file at the current dpi makes "blue" usable when the portal app is adapted
		// below.
		TestApp.write("/res/blue/" + GlobalManager.getDpiMode() + "/skin.xml", "<skin/>");
		TestApp.config("theme", "blue");
		// Making another app current shows that routing back to a listed page switches the current
		// app back to portal.
		AppManager.setCurrentAppId("other");
		// a listed page is on top: back to it, its app made current and adapted
		build(MessageActivity.class, message("/menu.html|/detail.html"));
		assertEquals("d", backData().getString("msgType"));
		assertEquals("blue", AppManager.getAdapteSkin("portal"));
		// none is on top: the first one opens
		assertEntryPage(TestApp.next(build(MessageActivity.class, message("/menu.html|/other.html"))), "d");
		// no url list: the type's configured page opens
		assertTrue(TestApp.next(build(MessageActivity.class, new Intent().putExtra("msgType", "d"))).getIntent().getStringExtra("jsUrl").endsWith("/portal/src/_emp__detail.js"));
		// an unknown type: its url in the entry app opens
		assertEntryPage(TestApp.next(build(MessageActivity.class, message("/menu.html").putExtra("msgType", "x"))), null);

		// Before init, the url is resolved to its owning app, and that appId is passed to
		// StartUpActivity.
		SDKUtil.setInit(false);
		assertEquals("portal", startUpData(build(MessageActivity.class, message("/detail.html"))).getString("appId"));
	}
}
