package newsdk.easyndk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java half of the bridge to the native game engine. Messages out are handed to the engine as
 * {"calling_method_name": ..., "calling_method_params": {...}}; the engine calls in with a string
 * of the same form, and the receiver's public method of that name runs on the UI thread.
 */
public class AndroidNDKHelper {

	private static final String TAG = "AndroidNDKHelper";
	private static final String CALLING_METHOD_NAME = "calling_method_name";
	private static final String CALLING_METHOD_PARAMS = "calling_method_params";

	private static Object callHandler = null;
	private static Handler uiHandler = null;

	/** Implemented by the engine. */
	private static native void CPPNativeCallHandler(String json);

	/**
	 * Must run before the engine sends anything; until then incoming messages are logged and
	 * dropped. A later call replaces the receiver.
	 */
	public static void SetNDKReciever(Object receiver, Activity activity) {
		callHandler = receiver;
		// A handler on the activity's main looper, so engine calls arriving on any thread run on
		// the UI thread.
		uiHandler = new Handler(activity.getMainLooper());
	}

	public static void SendMessageWithParameters(String methodToCall,
			JSONObject paramList) {
		try {
			JSONObject message = new JSONObject();
			message.put(CALLING_METHOD_NAME, methodToCall);
			// With a null paramList, put removes the key, so the message then has no params.
			message.put(CALLING_METHOD_PARAMS, paramList);
			CPPNativeCallHandler(message.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by the engine. The receiver's public method of the given name is run with the params
	 * when it takes a JSONObject, with their text when it takes a String, or with nothing.
	 */
	public static void RecieveCppMessage(String json) {
		final JSONObject message;
		try {
			message = new JSONObject(json);
		} catch (JSONException e) {
			Log.e(TAG, "bad message " + json);
			return;
		}
		// A missing name reads as "", which matches no method, so only "no method" is logged.
		final String methodName = message.optString(CALLING_METHOD_NAME);
		final JSONObject params = message.optJSONObject(CALLING_METHOD_PARAMS);
		// Read once here, so a later SetNDKReciever does not change which object this message
		// reaches.
		final Object receiver = callHandler;
		if (receiver == null || uiHandler == null) {
			Log.e(TAG, "no receiver for " + methodName);
			return;
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// getMethods lists only public methods, inherited ones included, in no fixed
				// order; among same-named overloads, the first usable shape found runs.
				for (Method method : receiver.getClass().getMethods()) {
					if (!method.getName().equals(methodName)) {
						continue;
					}
					Class<?>[] types = method.getParameterTypes();
					try {
						if (types.length == 1 && types[0] == JSONObject.class) {
							method.invoke(receiver, params);
						} else if (types.length == 1 && types[0] == String.class) {
							// Missing params pass null, not the text of an empty object.
							method.invoke(receiver,
									params == null ? null : params.toString());
						} else if (types.length == 0) {
							method.invoke(receiver);
						} else {
							// Other signatures are skipped, so a usable overload later in the list
							// can still run.
							continue;
						}
					} catch (Exception e) {
						Log.e(TAG, "call " + methodName + " failed", e);
					}
					// Only one method runs, even when its invoke threw.
					return;
				}
				Log.e(TAG, "no method " + methodName);
			}
		});
	}
}
