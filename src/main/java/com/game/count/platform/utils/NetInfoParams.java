/*
 * Answers questions about the active network by asking ConnectivityManager afresh on each call;
 * nothing is cached.
 */
package com.game.count.platform.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active network, read at each call; with no active network everything is false or
 * "".
 */
public class NetInfoParams {

	private Context context;

	private NetInfoParams(Context context) {
		this.context = context;
	}

	/**
	 * Each call builds a new object around the given context.
	 */
	public static NetInfoParams getInstance(Context context) {
		return new NetInfoParams(context);
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service gives null, which the callers below turn into false or "".
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean isConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	public String getTypeName() {
		NetworkInfo info = getActiveNetworkInfo();
		// Both a missing network and a null type name give "".
		String name = info == null ? null : info.getTypeName();
		return name == null ? "" : name;
	}
}
