/*
 * Gates Android log output behind two private switches: d and w print only while debug is on, and
 * e only while error is on.
 */
package com.peldelia.emp.client.debug;

/**
 * 客户端日志，按开关输出到android日志
 */
public class Log {

	private static boolean debug = true;

	private static boolean error = true;

	public static boolean isDebug() {
		return debug;
	}

	public static boolean isError() {
		return error;
	}

	public static void d(String tag, String msg) {
		if (debug) {
			// String.valueOf prints a null message as "null".
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (debug) {
			android.util.Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (error) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}
}
