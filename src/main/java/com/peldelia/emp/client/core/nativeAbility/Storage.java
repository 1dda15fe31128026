/*
 * Gives page scripts a local SQLite database: openDatabase opens or creates a private database by
 * name, ignoring version, displayName and size, and executeSql runs one statement against it,
 * returning rows as JSON text.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.AppManager;

/**
 * 本地SQLite数据库
 */
public class Storage {

	private SQLiteDatabase db;

	public void openDatabase(String name, String version, String displayName, int size) {
		db = AppManager.getApp().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
	}

	/**
	 * @return 查询时为{"data":[每行一个对象]}，其他语句执行后data为空数组
	 */
	public String executeSql(String sql, String[] args) {
		JSONArray rows = new JSONArray();
		// Statements starting with select, in any case and after leading spaces, are queried;
		// others run without results. e.g. a row id=1, name=a gives
		// {"data":[{"id":"1","name":"a"}]}, every value read as text.
		if (sql.trim().toLowerCase().startsWith("select")) {
			Cursor c = db.rawQuery(sql, args);
			try {
				while (c.moveToNext()) {
					JSONObject row = new JSONObject();
					for (int i = 0; i < c.getColumnCount(); i++) {
						row.put(c.getColumnName(i), c.getString(i));
					}
					rows.add(row);
				}
			} finally {
				c.close();
			}
		} else {
			db.execSQL(sql, args);
		}
		JSONObject result = new JSONObject();
		result.put("data", rows);
		return result.toJSONString();
	}
}
