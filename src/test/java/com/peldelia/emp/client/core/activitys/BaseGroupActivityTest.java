/*
 * Drives a BaseGroupActivity hosted in the entry page through forward switches and backward steps.
 * It checks three things: the page stack and the ViewFlipper children stay in step, a back to a
 * named url delivers data to that page's 1onBack handler, and a back from the last page finishes
 * the host. The three pages share one script whose handler stores the back data in the script
 * variable got. Each step depends on the stack the previous one left, so the order of calls
 * matters.
 */
package com.peldelia.emp.client.core.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.peldelia.emp.client.TestApp;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.sdk.SDKUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseGroupActivityTest {

	@Test
	public void groupSwitchesPagesGoesBackAndHandsBackKeyToParent() throws Exception {
		BaseActivity host = TestApp.startEntry(null);
		// Every page built from this script records the argument of its 1onBack event in got, and
		// shows an empty table so that rendering succeeds.
		String page = "var got = null;\n"
				+ "EventManager.add('1onBack', function (d) { got = d; });\n"
				+ "({type: 'emp-table', id: 't', dataSource: {titleArray: [], contentArray: []}})";
		String a = TestApp.write("/src/_emp__a.js", page);
		String b = TestApp.write("/src/_emp__b.js", page);
		String c = TestApp.write("/src/_emp__c.js", page);
		host.getMactivityGroup().startActivity("group", new Intent(host, BaseGroupActivity.class).putExtra("url", "/a.html"));
		BaseGroupActivity group = (BaseGroupActivity) host.getMactivityGroup().getActivity("group");
		// the host's LocalActivityManager does not hand the parent on under Robolectric
		shadowOf(group).setParent(host);
		// Opening the group with /a.html puts exactly one page on the stack, the script path of a.
		assertEquals(1, group.stack.size());
		assertEquals(a, group.stack.getFirst());

		// Each switch adds a flipper child and shows it, so after a, b and c the displayed index
		// is 2.
		group.switchActivity(b, "{}", R.anim.push_left_in, R.anim.push_left_out);
		group.switchActivity(c, "{}", R.anim.push_left_in, R.anim.push_left_out);
		assertEquals(3, group.vf.getChildCount());
		assertEquals(2, group.vf.getDisplayedChild());

		// A back with no url drops only the top page, so b is on top again and one child goes
		// away.
		group.back(null, "{}");
		assertEquals(2, group.vf.getChildCount());
		assertEquals(b, group.stack.getFirst());
		// the page left is destroyed: its slot is free again
		assertEquals(Activity4.class.getName(), SDKUtil.getInstance().getClassName());

		group.switchActivity(c, "{}", R.anim.push_left_in, R.anim.push_left_out);
		// A back to /a.html unwinds every page above a, leaving a single stack entry and a single
		// child, and hands "done" to a's 1onBack handler.
		group.back("/a.html", "done");
		assertEquals(1, group.stack.size());
		assertEquals(1, group.vf.getChildCount());
		BaseActivity first = (BaseActivity) group.getMactivityGroup().getActivity(a);
		assertEquals("done", first.getJavascriptEngine().evaluate("got"));
		// The page returned to becomes the last entry in the SDK's activity list, and its slot
		// class becomes current again.
		assertEquals(first, SDKUtil.getActivities().get(SDKUtil.getActivities().size() - 1));
		assertEquals(Activity3.class.getName(), SDKUtil.getInstance().getClassName());

		group.switchActivity(b, "{}", R.anim.push_left_in, R.anim.push_left_out);
		try {
			// A url that is not on the stack raises AppException instead of unwinding.
			group.back("/missing.html", "{}");
			fail();
		} catch (AppException expected) {
		}

		// The first back leaves only a; the second has nothing left to return to, so the host
		// activity is finishing.
		group.back(null, "{}");
		group.back(null, "{}");
		assertTrue(host.isFinishing());
	}
}
