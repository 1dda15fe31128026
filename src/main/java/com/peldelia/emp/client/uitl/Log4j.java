/*
 * Forwards to Log.d, with "emp" as the default tag, so it prints only while the debug switch is
 * on.
 */
package com.peldelia.emp.client.uitl;

import com.peldelia.emp.client.debug.Log;

public class Log4j {

	private static final String TAG = "emp";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
