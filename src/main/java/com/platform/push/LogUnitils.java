/*
 * Logging helpers that print only while the static logEnable flag is true; it starts false.
 */
package com.platform.push;

import android.util.Log;

public class LogUnitils {

    public static boolean logEnable = false;

    public static void printLog(String tag, String log) {
        if (logEnable) {
            Log.v(tag, log);
        }
    }

    public static void printLog(String log) {
        if (logEnable) {
            System.out.println("android logcat " + log);
        }
    }


}
