/*
 * Gathers model, OS release, screen size and SIM operator.
 */
package com.game.count.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Phone facts sent with the Init event.
 */
public class PhoneInfo {

	private Context context;

	private PhoneInfo(Context context) {
		this.context = context;
	}

	/**
	 * Each call builds a new object; nothing is cached.
	 */
	public static PhoneInfo getInstance(Context context) {
		return new PhoneInfo(context);
	}

	public String getPhoneType() {
		return Build.MODEL;
	}

	/**
	 * Sizes come from the given activity's default display rather than the stored context, as
	 * pixel counts in decimal, so 1920 becomes "1920".
	 */
	public String getHeight(Activity activity) {
		return String.valueOf(getMetrics(activity).heightPixels);
	}

	public String getWidth(Activity activity) {
		return String.valueOf(getMetrics(activity).widthPixels);
	}

	public String getRelease() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The SIM operator's name, "" when there is none.
	 */
	public String getProvidersName() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service and a null operator name both give "".
		String name = tm == null ? null : tm.getSimOperatorName();
		return name == null ? "" : name;
	}

	private DisplayMetrics getMetrics(Activity activity) {
		// A fresh DisplayMetrics is filled on every call, so each read reflects the display at
		// that moment.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
