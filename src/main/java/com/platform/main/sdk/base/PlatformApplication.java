/*
 * Sends a JSON message with functionName "lowMemory" to the native side through AndroidNDKHelper
 * under "receiveCallBack", whenever Android reports low memory.
 */
package com.platform.main.sdk.base;

import android.app.Application;
import android.util.Log;

import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONObject;

public class PlatformApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Calling onLowMemory here also sends that same message once when the application starts.
		onLowMemory();

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			JSONObject object = new JSONObject();
			object.put("functionName", "lowMemory");
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
					object);
			Log.i("sdklib", "low memory");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
