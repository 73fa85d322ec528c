package com.platform.main.sdk.base;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

/**
 * <p>
 * Title: PlatformUtil
 * </p>
 * <p>
 * Description: Utilities used by SDK
 * </p>
 */
public class PlatformUtil {

	/**
	 * @param context
	 * @param name
	 * @param type
	 * @return resources id, 0 if undefined
	 */
	public static int getRes(Context context, String name, String type) {
		Resources res = context.getResources();
		String pkgName = context.getPackageName();
		Log.i("zyx", "package=" + pkgName);
		// getIdentifier returns 0 when no resource of that name and type exists in this package;
		// callers must check for 0 before using the id.
		int ret = res.getIdentifier(name, type, pkgName);
		if (ret == 0) {
			Log.e("ZYXSDK", "resource " + name + ", type " + type
					+ ", undefined.");
		}
		return ret;
	}

}
