/*
 * Serves changed portal files and calls Downloader.updateFile for each, checking that each kind of
 * change reaches the open menu page. A CSS file restyles the tab bar, strings.prop changes a value
 * used for the selected item, appConfig.xml reloads the config, a library script runs in the page
 * engine, and a new page script rebuilds the screen. A path that climbs out of the app folder is
 * refused and nothing is written outside it.
 */
package com.peldelia.emp.client.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import com.peldelia.emp.client.TestApp;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DebugSyncTest extends DebugServerSetup {

	/**
	 * In the menu page's layout the content's first child is the tab widget, and its child at
	 * index 2 is the tab bar grid.
	 */
	static GridView bar(BaseActivity page) {
		ViewGroup tab = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		return (GridView) tab.getChildAt(2);
	}

	@Test
	public void updatedFilesReachAppFolderAndRefreshOpenPage() throws Exception {
		BaseActivity page = TestApp.startEntry(null);
		serve();
		edit("/src/_emp__menu.css", ".bar { background: #FF112233 }");
		Downloader.updateFile("portal", "/src/_emp__menu.css");
		// The page refresh runs on the main looper, so it is drained before the view is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF112233, ((ColorDrawable) bar(page).getBackground()).getColor());

		edit("/values/strings.prop", "selected_color=#FF445566");
		Downloader.updateFile("portal", "/values/strings.prop");
		shadowOf(Looper.getMainLooper()).idle();
		// The selected first tab item takes the selected_color value from strings.prop.
		assertEquals(0xFF445566, ((ColorDrawable) bar(page).getChildAt(0).getBackground()).getColor());

		edit("/config/appConfig.xml", "<config><appId>portal</appId><name>Portal 2</name></config>");
		Downloader.updateFile("portal", "/config/appConfig.xml");
		// No looper idle is needed here: the new name is read straight from the app config.
		assertEquals("Portal 2", ConfigManager.getAppConfig("portal").getName());

		edit("/src/lib.js", "var libLoaded = 'yes';");
		Downloader.updateFile("portal", "/src/lib.js");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("yes", page.getJavascriptEngine().evaluate("libLoaded"));

		edit("/src/_emp__menu.js", "({type: 'emp-table', dataSource: {titleArray: [], contentArray: []}})");
		Downloader.updateFile("portal", "/src/_emp__menu.js");
		shadowOf(Looper.getMainLooper()).idle();
		// The replacement menu script is an empty table, so the rebuilt page has no text at all.
		assertTrue(TestApp.texts(page.findViewById(android.R.id.content)).isEmpty());

		try {
			// "/../portal2/x.js" would resolve to a sibling of the portal folder; the call throws
			// instead.
			Downloader.updateFile("portal", "/../portal2/x.js");
			fail();
		} catch (RuntimeException expected) {
		}
		assertFalse(new File(ResourceManager.getInstAppDir() + "portal2/x.js").exists());
	}
}
