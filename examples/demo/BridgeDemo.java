package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import newsdk.base.BaseSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CollectServer;
import standin.EngineStandIn;

/**
 * The game-SDK bridge in its host, Robolectric: the example game is opened from a browser link, the
 * engine stand-in calls a few BaseSdk jobs by name (a query, an order round trip, a local
 * notification), and a crash is reported. Prints what the engine stand-in and the collection and
 * crash stand-in received, and the notifications shown.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeDemo {

    @Test
    public void run() throws Exception {
        // Port 17801 is fixed, and it matches the port in BuglyReport's crash URL; WeChatShareDemo
        // starts its server on the same port too.
        CollectServer server = CollectServer.start(17801, "DEMO_TRACK_KEY", 0);
        try {
            // The VIEW intent carries a browser-style link, so GameActivity is created with
            // from=browser and code=42 in its data URI.
            GameHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("demogame://open?from=browser&code=42")));
            GameHost.run(1000);

            // Each call names a BaseSdk job and passes its JSON argument; the short run that
            // follows lets any main-thread posts finish before getDeviceInfo is read directly.
            EngineStandIn.call("setCrashInfo", new JSONObject().put("roleid", "hero-1"));
            EngineStandIn.call("handleUrlCallBack", new JSONObject());
            GameHost.run(200);
            System.out.println("getDeviceInfo -> " + BaseSdk.getDeviceInfo(null));

            EngineStandIn.call("saveDJOrder", new JSONObject().put("WebInfo", "{\"id\":\"order-1\"}")
                    .put("PayType", "sms").put("ProductId", "gem60").put("ProductPrice", "6"));
            EngineStandIn.call("issueDJOrders", new JSONObject());
            // WebInfo's "list" value is itself a JSON string, hence the double escaping:
            // unwrapped, it reads {"order-1":{"status":"0","money":"6"}}, the reply for the order
            // saved above.
            EngineStandIn.call("setRequestDJOrderInfo", new JSONObject().put("WebInfo",
                    "{\"list\":\"{\\\"order-1\\\":{\\\"status\\\":\\\"0\\\",\\\"money\\\":\\\"6\\\"}}\"}"));
            // The time is in epoch seconds, two seconds ahead, so the 3500 ms run that follows
            // outlasts the delay.
            EngineStandIn.call("addLocalNotification", new JSONObject().put("body", "Your energy is full")
                    .put("key", "energy").put("time", System.currentTimeMillis() / 1000 + 2));
            GameHost.run(3500);

            // The default handler is invoked directly rather than by throwing, so the test thread
            // keeps running and the report can be printed.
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
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            System.out.println("=== notifications shown:");
            // Robolectric's shadow keeps every posted notification; the title and text are read
            // back from the extras.
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                System.out.println("  " + notification.extras.getString(Notification.EXTRA_TITLE) + ": "
                        + notification.extras.getString(Notification.EXTRA_TEXT));
            }
        } finally {
            // Stopping in finally frees the fixed port even when a call above throws.
            server.stop();
        }
    }
}
