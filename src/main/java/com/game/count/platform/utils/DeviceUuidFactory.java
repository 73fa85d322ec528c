package com.game.count.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Device identifiers. The UUID is made once, from ANDROID_ID when that is usable and at random
 * otherwise, and kept in the app's preferences, so it stays the same for the life of the install.
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_uuid";
	/** The ANDROID_ID that many devices of one old build share. */
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	/**
	 * Synchronized, so two first calls can't each make and store a different UUID.
	 */
	public static synchronized UUID getUUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_PRIVATE);
		String saved = prefs.getString(PREFS_DEVICE_ID, null);
		// Once a UUID is saved, it is returned from then on and ANDROID_ID is no longer read.
		if (saved != null) {
			return UUID.fromString(saved);
		}
		UUID uuid;
		String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null, empty or shared ANDROID_ID falls back to a random UUID.
		if (androidId != null && androidId.length() > 0
				&& !SHARED_ANDROID_ID.equals(androidId)) {
			// A name-based UUID, so the same ANDROID_ID always gives the same UUID.
			uuid = UUID.nameUUIDFromBytes(androidId
					.getBytes(StandardCharsets.UTF_8));
		} else {
			uuid = UUID.randomUUID();
		}
		// commit writes synchronously, so the UUID is stored before it is returned.
		prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		return uuid;
	}

	/**
	 * The phone's device id, or "" when it can't be read.
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}
}
