/*
 * Listens for broadcasts and, only on boot completion, starts the service behind action
 * "com.platform.pushservice" with an intent limited to this app's package. Every other action is
 * only logged.
 */
package com.platform.main.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.platform.push.LogUnitils;

import java.util.HashMap;

public class BTPushReceiver extends BroadcastReceiver {
	private String TAG = "android logcat BTPushReceiver ";
	private HashMap<String,String> proMap ;
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUnitils.printLog(TAG + " onReceive action=" + intent.getAction());
		if(proMap ==null)
		{
			proMap = new HashMap<String,String>();
		}
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

			LogUnitils.printLog(TAG + " onReceive action=" + intent.getAction());
			LogUnitils.printLog(TAG + " start push");
			Intent pushIntent = new Intent();
			// setPackage keeps the intent from resolving to another app's service.
			pushIntent.setPackage(context.getPackageName());
			pushIntent.setAction("com.platform.pushservice");
			context.startService(pushIntent);
		}
	}
}
