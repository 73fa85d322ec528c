package com.platform.main.sdk.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.game.count.platform.GameCountPlatform;
import com.game.count.platform.utils.DeviceUuidFactory;
import com.game.count.platform.utils.NetInfoParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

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

	/**
	 * The device's facts as one JSON object.
	 */
	public static JSONObject getDeviceInfo(Context context) {
		JSONObject info = new JSONObject();
		try {
			info.put("os", "android");
			info.put("model", Build.MODEL);
			info.put("release", Build.VERSION.RELEASE);
			info.put("uuid", DeviceUuidFactory.getUUID(context).toString());
			info.put("imei", DeviceUuidFactory.getIMEI(context));
			info.put("network", getNetwork(context));
			info.put("package", context.getPackageName());
			String version = "";
			try {
				version = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			info.put("version", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * The text of an asset read as UTF-8, or "" when it can't be read.
	 */
	public static String readFileWithEncode(String fileName, Context context) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int read;
			while ((read = in.read(buf)) > 0) {
				out.write(buf, 0, read);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.e("ZYXSDK", "can't read " + fileName);
			return "";
		}
	}

	/**
	 * The active network's type name, "" when offline.
	 */
	public static String getNetwork(Context context) {
		return NetInfoParams.getInstance(context).getTypeName();
	}

	/**
	 * Signs the pairs as GameCountPlatform signs its events: names sorted, name=value joined with
	 * nothing, the key appended, and the lowercase hex MD5 of that.
	 */
	public static String getUpSign(List<NameValuePair> params, String key) {
		List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
		Collections.sort(sorted, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair a, NameValuePair b) {
				return a.getName().compareTo(b.getName());
			}
		});
		StringBuilder signStr = new StringBuilder();
		for (NameValuePair pair : sorted) {
			signStr.append(pair.getName()).append("=").append(pair.getValue());
		}
		signStr.append(key);
		return GameCountPlatform.getInstance().MD5(signStr.toString());
	}

}
