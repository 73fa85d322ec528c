/*
 * Sends log output to standard output or to the Android verbose log only while logEnable is set,
 * which it is not by default.
 */
package com.platform.unitils;

import android.util.Log;

public class LogUnitils {

	public static boolean logEnable = false;

	public static void printLog(String content){
		if(logEnable){
			System.out.println(content);
		}
	}

	public static void printLog(String title, String content){
		if(logEnable){
			Log.v(title, content);
		}
	}
}
