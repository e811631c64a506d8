/*
 * Wraps android.util.Log; when withTrace is true a new Throwable is attached, so the log shows the
 * stack of the caller.
 */
package com.evtanix.optimize;

import android.util.Log;

public class Logger {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		info(tag, msg, false);
	}

	/** withTrace 为 true 时同时记录调用栈 */
	public static void info(String tag, String msg, boolean withTrace) {
		Log.i(tag, msg, withTrace ? new Throwable() : null);
	}

	public static void error(String tag, String msg, boolean withTrace) {
		Log.e(tag, msg, withTrace ? new Throwable() : null);
	}
}
