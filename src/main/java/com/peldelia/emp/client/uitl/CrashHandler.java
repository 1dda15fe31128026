/*
 * One shared handler. init makes it the default uncaught exception handler and keeps the one it
 * replaces; each crash is logged with its stack trace and then passed to that handler.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;

import com.peldelia.emp.client.debug.Log;

/**
 * 未捕获异常处理：记录日志后交给原有的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// Without this check, a second init would store the handler as its own predecessor and
		// loop on every crash.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "未捕获异常：" + thread.getName() + " " + android.util.Log.getStackTraceString(ex));
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
