package demo;

import android.content.Intent;
import android.net.Uri;

import newsdk.base.BaseSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CollectServer;
import standin.EngineStandIn;

/**
 * The game-SDK bridge in its host, Robolectric: the example game is opened from a browser link, the
 * engine stand-in calls a few BaseSdk jobs by name, and a crash is reported. Prints what the engine
 * stand-in and the collection and crash stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeDemo {

    @Test
    public void run() throws Exception {
        CollectServer server = CollectServer.start(17801, "DEMO_TRACK_KEY", 0);
        try {
            GameHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("demogame://open?from=browser&code=42")));
            GameHost.run(1000);

            EngineStandIn.call("setCrashInfo", new JSONObject().put("roleid", "hero-1"));
            EngineStandIn.call("handleUrlCallBack", new JSONObject());
            GameHost.run(200);
            System.out.println("getDeviceInfo -> " + BaseSdk.getDeviceInfo(null));

            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("demo crash"));
            GameHost.run(1000);

            System.out.println("=== the engine stand-in received " + EngineStandIn.received.size() + " messages:");
            for (JSONObject message : EngineStandIn.received) {
                System.out.println("  " + message);
            }
            System.out.println("=== the collection stand-in accepted " + server.received.size() + " requests:");
            for (Object request : server.received) {
                System.out.println("  " + request);
            }
            System.out.println("=== the crash stand-in received " + server.crashReports.size() + " reports:");
            for (Object report : server.crashReports) {
                System.out.println("  " + report);
            }
        } finally {
            server.stop();
        }
    }
}
