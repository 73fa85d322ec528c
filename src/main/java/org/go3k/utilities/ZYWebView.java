package org.go3k.utilities;

import android.app.Activity;

/**
 * Holds the game activity for the engine's web view.
 */
public class ZYWebView {

	/**
	 * Static, so it keeps the last activity given until replaced.
	 */
	private static Activity activity;

	public static void setActivity(Activity gameActivity) {
		activity = gameActivity;
	}
}
