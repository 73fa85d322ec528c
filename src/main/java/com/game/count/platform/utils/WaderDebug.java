/*
 * Gates all debug output behind one process-wide flag.
 */
package com.game.count.platform.utils;

import android.util.Log;

/**
 * Debug log switch: every call prints only while debug mode is on.
 */
public class WaderDebug {

	/**
	 * Starts false, so nothing prints until setIsDebugMode(true) is called.
	 */
	private static boolean isDebugMode = false;

	public static void setIsDebugMode(boolean debugMode) {
		isDebugMode = debugMode;
	}

	public static void d(String tag, String msg) {
		if (isDebugMode) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebugMode) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isDebugMode) {
			Log.e(tag, msg);
		}
	}

	/**
	 * Writes "tag: msg" to standard output instead of logcat.
	 */
	public static void sys(String tag, String msg) {
		if (isDebugMode) {
			System.out.println(tag + ": " + msg);
		}
	}
}
