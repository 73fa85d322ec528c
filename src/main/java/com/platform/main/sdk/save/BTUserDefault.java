/*
 * Stores string key/value pairs in the app-private SharedPreferences file named by spName, and
 * each call prints a trace line to standard output.
 */
package com.platform.main.sdk.save;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Android版本SP封装类 用于外部存储信息
 */
public class BTUserDefault {

    private String spName = "BTUserDefault4Cpp";
    private Context mContext;

    public BTUserDefault(Context aContext) {
        mContext = aContext;
    }

    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public void flush() {
        System.out.println("BTUserDefault flush");
        Editor editor = getSharedPreferences().edit();
        // Removes every key in the file, not just pending changes.
        editor.clear();
        editor.commit();
    }

    public String getStringForKey(String key) {
        System.out.println("BTUserDefault getStringForKey " + key);
        // A missing key yields an empty string, so it cannot be told apart from a stored empty
        // value.
        return getSharedPreferences().getString(key, "");
    }

    public void setStringForKey(String key, String value) {
        System.out.println("BTUserDefault setStringForKey " + key + ":" + value);
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }


}
