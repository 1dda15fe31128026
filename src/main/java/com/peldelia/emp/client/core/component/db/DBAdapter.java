/*
 * Looks up per-message-type settings in the msgconfig table of a private SQLite database. open
 * must run first: it opens or creates the file and table and sets the handle that getOneConfig and
 * close use. msgType is the primary key, so a lookup yields at most one row.
 */
package com.peldelia.emp.client.core.component.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 消息配置表msgconfig
 */
public class DBAdapter {

	public static final String DB_NAME = "msgconfig.db";

	private final Context context;

	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		this.context = context;
	}

	public void open() {
		db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists msgconfig(msgType varchar PRIMARY KEY,appId varchar,url varchar,notifyType varchar)");
	}

	/**
	 * @return 消息类型的配置，没有时为null
	 */
	public MsgConfig getOneConfig(String msgType) {
		// msgType is bound as a parameter; columns are then read by their position in the select
		// list.
		Cursor c = db.rawQuery("select msgType,appId,url,notifyType from msgconfig where msgType=?", new String[] { msgType });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			MsgConfig config = new MsgConfig();
			config.msgType = c.getString(0);
			config.appId = c.getString(1);
			config.url = c.getString(2);
			config.notifyType = c.getString(3);
			return config;
		} finally {
			c.close();
		}
	}

	public void close() {
		db.close();
	}
}
