/*
 * Stand-in for the native game engine, the other half of AndroidNDKHelper. Under Robolectric it
 * shadows the native method: each message the SDK sends to the engine is kept in "received" and
 * printed. "call" is the engine calling into Java, through AndroidNDKHelper's own inbound method.
 */
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidNDKHelper.class)
public class EngineStandIn {

    public static final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

    @Implementation
    protected static void CPPNativeCallHandler(String json) throws JSONException {
        received.add(new JSONObject(json));
        System.out.println("[engine stand-in] received " + json);
    }

    public static void call(String method, JSONObject params) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("calling_method_name", method);
        message.put("calling_method_params", params);
        System.out.println("[engine stand-in] calls " + message);
        AndroidNDKHelper.RecieveCppMessage(message.toString());
    }
}
