/*
 * Helpers that drive the client inside Robolectric. startEntry boots through StartUpActivity, and
 * next follows the intent the last page started. write and config change files under the client's
 * data directories, msgConfig inserts database rows, and texts gathers displayed strings for
 * assertions.
 */
package com.peldelia.emp.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: start the client as the launcher does, write pages, follow started activities. */
public class TestApp {

	/** Starts StartUpActivity and returns the entry page it opened. */
	public static BaseActivity startEntry(String jsonData) {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), StartUpActivity.class).putExtra("jsonData", jsonData);
		// setup() runs create, start and resume, so the entry page has already been started when
		// next looks for it.
		return next(Robolectric.buildActivity(StartUpActivity.class, start).setup().get());
	}

	/** Creates and shows the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	public static BaseActivity next(Activity from) {
		// Consumes the next started intent; if none was started it is null and the call fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// The started class must be a BaseActivity.
			return (BaseActivity) Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Writes a file of the portal app, e.g. "/src/_emp__detail.js". */
	public static String write(String path, String text) throws Exception {
		// path must begin with "/": "/src/_emp__detail.js" lands at <apps
		// dir>portal/src/_emp__detail.js.
		String file = ResourceManager.getInstAppDir() + "portal" + path;
		FileUtil.write(file, text.getBytes("UTF-8"));
		return file;
	}

	/** Sets a field of the client config file and reloads the config. */
	public static void config(String field, String value) throws Exception {
		String file = ResourceManager.getConfigDir() + "clientConfig.xml";
		// The field must already be in the file, and the value is a replacement string, so "$" and
		// "\" in it are special. For example, field theme with value dark turns <theme>x</theme>
		// into <theme>dark</theme>.
		String xml = FileUtil.read(file).replaceAll("<" + field + ">.*</" + field + ">", "<" + field + ">" + value + "</" + field + ">");
		FileUtil.write(file, xml.getBytes("UTF-8"));
		ConfigManager.init();
	}

	/** Adds a row to the msgconfig table. */
	public static void msgConfig(String msgType, String appId, String url, String notifyType) {
		new DBAdapter(RuntimeEnvironment.getApplication()).open();
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(DBAdapter.DB_NAME, 0, null);
		// With no column list, the four values bind in the table's column order.
		db.execSQL("insert into msgconfig values(?,?,?,?)", new Object[] { msgType, appId, url, notifyType });
		db.close();
	}

	/**
	 * Walks depth first: a TextView's own text comes before its children's, and children are
	 * visited in index order.
	 */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}
}
