/*
 * Exercises PeldeliaSDK's app-store calls against apps written into the installed-app folder.
 * Microapps are listed from the nativeapp table of the nativeAppInfo database and opened at their
 * configured homepage or a given page, with parameters merged into jsonData. Android apps are
 * started through the package manager, either at their launcher activity or at a named activity.
 * HTML5 apps are shown inside the app store app. A zipped microapp is installed and uninstalled.
 * page(from) reads the next started activity, so each start is checked in the same order it was
 * made.
 */
package com.peldelia.emp.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.TestApp;
import com.peldelia.emp.client.core.nativeAbility.Storage;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {

	/**
	 * Builds an appConfig.xml whose name is "N" followed by the id, with the given homepage and
	 * the default theme.
	 */
	static String config(String id, String home) {
		return "<config><appId>" + id + "</appId><name>N" + id + "</name><homepage>" + home + "</homepage><theme>default</theme></config>";
	}

	/**
	 * Installs only the config, and returns the app's src folder, where page scripts are expected
	 * as _emp__<name>.js.
	 */
	static String app(String id, String home) throws Exception {
		FileUtil.write(ResourceManager.getInstAppDir() + id + "/config/appConfig.xml", config(id, home).getBytes("UTF-8"));
		return ResourceManager.getInstAppDir() + id + "/src/";
	}

	/** The next started intent's jsUrl and jsonData. */
	static String page(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		return i.getStringExtra("jsUrl") + " " + i.getStringExtra("jsonData");
	}

	@Test
	public void localAppsFromNativeappTable() throws Exception {
		Activity page = TestApp.startEntry(null);
		String src = app("shop", "/home.html");
		// Rows go into the same database the SDK reads: a microapp that has a config, and an
		// android app whose package is not installed.
		Storage db = new Storage();
		db.openDatabase("nativeAppInfo", null, null, 0);
		String insert = "insert into nativeapp(appid,name,icon,type,packageName,param) values(?,?,?,?,?,?)";
		db.executeSql(insert, new String[] {"shop", "Shop", "/shop.png", "microapp", null, "{\"a\":\"1\"}"});
		db.executeSql(insert, new String[] {"gone", "Gone", "/gone.png", "android", "com.not.there", null});

		assertTrue(PeldeliaSDK.isAppInstalled("shop"));
		assertFalse(PeldeliaSDK.isAppInstalled("none"));
		JSONArray list = JSONArray.parseArray(PeldeliaSDK.getLocalAppList(page));
		// Only shop is listed; the android row is left out because com.not.there is not installed.
		assertEquals(1, list.size());
		// A relative icon path resolves to the portal app's default skin folder at the current
		// dpi.
		assertEquals(ResourceManager.getInstAppDir() + "portal/res/default/" + GlobalManager.getDpiMode() + "/shop.png",
				list.getJSONObject(0).getString("icon"));
		assertTrue(PeldeliaSDK.startAppByAppId(page, "shop", "{\"b\":2}"));
		// The stored param {"a":"1"} and the call's {"b":2} are merged, with the number turned
		// into the string "2".
		assertEquals(src + "_emp__home.js {\"a\":\"1\",\"b\":\"2\"}", page(page));
		// Neither an unknown id nor a microapp JSON naming an uninstalled app starts anything, and
		// both calls return false.
		assertFalse(PeldeliaSDK.startAppByAppId(page, "none", null));
		assertFalse(PeldeliaSDK.startApp(page, "{'type':'microapp','appid':'none'}", null));
	}

	@Test
	public void startAndroidApps() {
		Activity page = TestApp.startEntry(null);
		// Installs com.other with a MAIN/LAUNCHER activity, so the SDK can resolve its launch
		// intent.
		ShadowPackageManager pm = shadowOf(page.getPackageManager());
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.other";
		pm.installPackage(pi);
		ComponentName main = new ComponentName("com.other", "com.other.Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);

		assertTrue(PeldeliaSDK.startApp(page, "{'type':'android','packageName':'com.other','param':'{\"k\":1}'}", null));
		Intent i = shadowOf(page).getNextStartedActivity();
		assertEquals(main, i.getComponent());
		// With no activityName the launcher activity starts, and the app's param is passed through
		// unchanged as the data extra.
		assertEquals("{\"k\":1}", i.getStringExtra("data"));

		assertTrue(PeldeliaSDK.startApp(page, "{'type':'android','packageName':'com.other','activityName':'com.other.Detail'}", "{\"n\":1}"));
		i = shadowOf(page).getNextStartedActivity();
		assertEquals(new ComponentName("com.other", "com.other.Detail"), i.getComponent());
		// An explicit activityName targets that class, and the args are passed with 1 turned into
		// "1".
		assertEquals("{\"n\":\"1\"}", i.getStringExtra("data"));
	}

	@Test
	public void startHtml5AppInAppStorePage() throws Exception {
		Activity page = TestApp.startEntry(null);
		// HTML5 apps need the app store app, which is installed here with its index page.
		String src = app(AppStoreUtil.APPSTORE_APP_ID, "/appstore/index.html");
		assertTrue(PeldeliaSDK.startApp(page, "{'type':'html5','name':'Web','entryUrl':'http://web/index.html'}", null));
		// The common HTML5 page of the app store opens, with the entry url and name as its data.
		assertEquals(src + "appstore/_emp__commonHtml5.js {\"entryUrl\":\"http://web/index.html\",\"name\":\"Web\"}", page(page));
	}

	@Test
	public void openMicroApps() throws Exception {
		// shop and its strings are written before the client starts, so they exist when the
		// installed apps are loaded.
		String src = app("shop", "/home.html");
		FileUtil.write(ResourceManager.getInstAppDir() + "shop/values/strings.prop", "title=Shop".getBytes("UTF-8"));
		Activity page = TestApp.startEntry(null);
		String store = app(AppStoreUtil.APPSTORE_APP_ID, "/appstore/index.html");
		// Opening an app that is not installed fails and starts nothing.
		assertFalse(PeldeliaSDK.openMicroApp(page, "none", "{}", ""));
		assertTrue(PeldeliaSDK.startMicroAppByAppId(page, "shop", "{\"x\":1}"));
		// Unlike startAppByAppId, the args here pass through unchanged: {"x":1} keeps its number.
		assertEquals(src + "_emp__home.js {\"x\":1}", page(page));
		// "@key" values are the opened app's own
		assertEquals("Shop", ValuesManager.getValue("title"));
		// The portal app's selected_color is not visible once shop is the app being read.
		assertNull(ValuesManager.getValue("selected_color"));
		// The extra page argument overrides the homepage, so _emp__list.js opens instead of
		// _emp__home.js.
		assertTrue(PeldeliaSDK.startMicroAppByAppId(page, "shop", "{}", "/list.html"));
		assertEquals(src + "_emp__list.js {}", page(page));
		// test lists the installed apps, then opens the app store
		PeldeliaSDK.test(page);
		assertEquals(store + "appstore/_emp__index.js {}", page(page));
	}

	@Test
	public void installAndUninstallMicroApp() throws Exception {
		Activity page = TestApp.startEntry(null);
		// The zip holds a config and a home script, the minimum for the app to be readable after
		// install.
		File zip = new File(page.getCacheDir(), "zipped.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("config/appConfig.xml"));
		out.write(config("zipped", "/home.html").getBytes("UTF-8"));
		out.putNextEntry(new ZipEntry("src/_emp__home.js"));
		out.write("({})".getBytes("UTF-8"));
		out.close();

		// Installing unpacks the zip into the installed-app folder under the given id and
		// registers the app's config.
		assertTrue(PeldeliaSDK.installMicroApp(page, "zipped", zip.getPath()));
		String dir = ResourceManager.getInstAppDir() + "zipped";
		assertEquals("({})", FileUtil.read(dir + "/src/_emp__home.js"));
		assertEquals("Nzipped", ConfigManager.getAppConfig("zipped").getName());
		// Uninstalling removes both the folder and the config entry.
		assertTrue(PeldeliaSDK.uninstallMicroApp(page, "zipped"));
		assertFalse(new File(dir).exists());
		assertNull(ConfigManager.getAppConfig("zipped"));
	}
}
