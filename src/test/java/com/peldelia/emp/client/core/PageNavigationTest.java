/*
 * Robolectric tests of page stacking and messaging. Each gotoPage opens the next activity slot;
 * goBack and the back key close pages and deliver data to the page below; and a broadcast reaches
 * the top page's script. Pages are written as script files in the portal app and inspected by
 * evaluating expressions in their engines.
 */
package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.peldelia.emp.client.TestApp;
import com.peldelia.emp.client.core.activitys.Activity1;
import com.peldelia.emp.client.core.activitys.Activity2;
import com.peldelia.emp.client.core.activitys.Activity3;
import com.peldelia.emp.client.sdk.SDKUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PageNavigationTest {

	/**
	 * The handler records the type and JSON of whatever it receives as onBack data; the script's
	 * last expression is an emp-table object.
	 */
	static final String DETAIL = "var got = null;\n"
			+ "EventManager.add('1onBack', function (d) { got = typeof d + ':' + JSON.stringify(d); });\n"
			+ "({type: 'emp-table', id: 't', dataSource: {titleArray: [], contentArray: []}})";

	static Object eval(BaseActivity page, String script) {
		// Numbers come back as Number, hence intValue on results.
		return page.getJavascriptEngine().evaluate(script);
	}

	@Test
	public void gotoPageAndGoBackByStepAndByName() throws Exception {
		BaseActivity menu = TestApp.startEntry(null);
		TestApp.write("/src/_emp__detail.js", DETAIL);
		TestApp.write("/src/_emp__detail2.js", DETAIL);

		menu.gotoPage("/detail.html", "{\"id\":7}");
		BaseActivity detail = TestApp.next(menu);
		// The entry page is Activity1, so the first opened page uses Activity2 and the next uses
		// Activity3.
		assertEquals(Activity2.class, detail.getClass());
		assertEquals(7, ((Number) eval(detail, "jsonData.id")).intValue());
		detail.gotoPage("/detail.html", "{\"id\":8}");
		BaseActivity top = TestApp.next(detail);
		assertEquals(Activity3.class, top.getClass());
		assertEquals(3, SDKUtil.getStack().size());

		// one page back: the previous page gets the text
		top.goBack(null, "{\"a\":1}", false);
		assertTrue(top.isFinishing());
		// The handler received a string, which JSON.stringify quoted again.
		assertEquals("string:\"{\\\"a\\\":1}\"", eval(detail, "got"));

		// back to a named page, four-argument form, as an object; the pages above it close
		detail.gotoPage("/detail2.html", "{}");
		BaseActivity other = TestApp.next(detail);
		other.goBack(detail.getIntent().getStringExtra("jsUrl"), "{\"a\":2}", "", true);
		assertFalse(detail.isFinishing());
		assertTrue(other.isFinishing());
		// With the fourth argument true, the same kind of text arrives parsed as an object.
		assertEquals("object:{\"a\":2}", eval(detail, "got"));

		// the back key closes the page, and a closed page frees its slot
		detail.pressBackKey();
		assertTrue(detail.isFinishing());
		assertEquals(1, SDKUtil.getStack().size());
		assertEquals(Activity1.class.getName(), SDKUtil.getTop().getClassName());
		// onDestroy is called directly here; afterwards getInstance hands out Activity2, the slot
		// that detail held.
		detail.onDestroy();
		assertEquals(Activity2.class.getName(), SDKUtil.getInstance().getClassName());
	}

	@Test
	public void messageBroadcastReachesTopPage() throws Exception {
		BaseActivity menu = TestApp.startEntry(null);
		TestApp.write("/src/_emp__detail.js", "var msg = null;\n"
				+ "EventManager.add('1onMsgReceive', function (t, a) { msg = t + '|' + a; });\n"
				+ "({type: 'emp-table', id: 't', dataSource: {titleArray: [], contentArray: []}})");
		menu.gotoPage("/detail.html", "{}");
		BaseActivity top = TestApp.next(menu);
		menu.sendBroadcast(new Intent("com.peldelia.mobile.msg.broadcast").putExtra("type", "news").putExtra("args", "{\"n\":1}"));
		// The broadcast is delivered on the main looper, so the looper is idled before msg is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("news|{\"n\":1}", eval(top, "msg"));
		// only senders holding the app's signature permission reach the page
		for (ShadowApplication.Wrapper w : shadowOf(menu.getApplication()).getRegisteredReceivers()) {
			// Every registered receiver is checked: those for this action need the permission, and
			// all others must have none.
			assertEquals(w.intentFilter.hasAction("com.peldelia.mobile.msg.broadcast") ? "com.peldelia.emp.client.core.permission.MSG_BROADCAST" : null, w.broadcastPermission);
		}
	}
}
