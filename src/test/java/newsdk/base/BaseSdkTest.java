/*
 * Checks BaseSdk's start-up, the two-way engine bridge, lifecycle forwarding, device and app
 * queries, the one-time return of browser link parameters, and crash, bug and log reporting, all
 * inside the host game. Outcomes are read from the engine messages in EngineStandIn.received, the
 * tracking and crash posts collected in server.received and server.crashReports, and Robolectric
 * shadows. Checks on posts and handed-on crashes use await because those results arrive later, not
 * when the call returns.
 */
package newsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.game.count.platform.utils.DeviceUuidFactory;

import demo.GameHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import standin.EngineStandIn;

/** BaseSdk's start, bridge, lifecycle, queries and crash reports, in the example's host game. */
public class BaseSdkTest extends GameHostTest {

    @Test
    public void startLoadsTheConfigBindsPushPostsTrackingAndReadsTheLink() throws Exception {
        // Start-up reads gn from the config file, installs the SDK's crash handler as the default,
        // and starts and binds the push service; that binding is what makes the push token the
        // device UUID.
        assertEquals("demo-game", GameConfigObject.getInstance().get("gn"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof BaseSdk.DefaultExceptionHandler);
        assertEquals("com.platform.pushservice", shadowOf(app).getNextStartedService().getAction());
        assertEquals("bound to the push service", DeviceUuidFactory.getUUID(app).toString(), BaseSdk.getPushToken());

        // The single launch tracking post sends appId from gn and r as "1". Its data is a
        // one-element JSON array of pipe-separated fields: device UUID, model, OS release,
        // StartUp, package name and android, with empty fields left between some bars.
        await("launch tracking accepted", () -> server.received.size() == 1);
        Map<String, String> tracking = server.received.get(0);
        assertEquals("demo-game", tracking.get("appId"));
        assertEquals("1", tracking.get("r"));
        assertEquals("[\"TakeSample||" + DeviceUuidFactory.getUUID(app) + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE
                + "||||StartUp|" + app.getPackageName() + "|android|\"]", tracking.get("data"));

        // The parameters from the launching link are kept in paramsFromBrowser.
        assertEquals("browser", sdk.paramsFromBrowser.get("from"));
        assertEquals("42", sdk.paramsFromBrowser.get("code"));
    }

    @Test
    public void theBridgeCarriesMessagesBothWays() throws Exception {
        // The message recorded at start calls receiveCallBack with functionName lowMemory.
        assertEquals("receiveCallBack", appStart.getString("calling_method_name"));
        assertEquals("lowMemory", appStart.getJSONObject("calling_method_params").getString("functionName"));

        BaseSdk.shareBack();
        assertEquals("11", lastMessage().getString("ActionType"));

        // The engine calls SDK methods by name. After the host runs for 50 ms, a known name has
        // taken effect and an unknown one is logged under AndroidNDKHelper with its name.
        EngineStandIn.call("setStringForKey", new JSONObject().put("key", "level").put("value", "9"));
        EngineStandIn.call("noSuchMethod", new JSONObject());
        GameHost.run(50);
        assertEquals("9", sdk.getStringForKey(new JSONObject().put("key", "level")));
        assertTrue(ShadowLog.getLogsForTag("AndroidNDKHelper").stream().anyMatch(log -> log.msg.contains("noSuchMethod")));
    }

    @Test
    public void lifecycleIsForwarded() throws Exception {
        // While the game is on top, the tick counter timeI keeps growing.
        assertTrue(sdk.isTop);
        long ticks = BaseSdk.timeI;
        await("the timer counts while on top", () -> BaseSdk.timeI > ticks);

        sdk.mFloatLayout = new LinearLayout(activity);
        // Pausing releases the wake lock and hides the floating layout; resuming holds a lock
        // again and shows the layout.
        game.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(View.GONE, sdk.mFloatLayout.getVisibility());
        game.resume();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals(View.VISIBLE, sdk.mFloatLayout.getVisibility());

        // A link arriving through a new intent reports ActionType 14 with each query parameter as
        // a field, here gift=7. Low memory reports ActionType 13 with isSystemWarning "1".
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("demogame://open?gift=7")));
        assertEquals("14", lastMessage().getString("ActionType"));
        assertEquals("7", lastMessage().getString("gift"));
        activity.onLowMemory();
        assertEquals("13", lastMessage().getString("ActionType"));
        assertEquals("1", lastMessage().getString("isSystemWarning"));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("the channel's exit shows the exit dialog", ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Stopping clears isTop; destroying unbinds one service connection and later starts the
        // home screen.
        game.pause().stop();
        assertFalse(sdk.isTop);
        game.destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        await("goes home", () -> {
            Intent home = shadowOf(app).peekNextStartedActivity();
            return home != null && home.hasCategory(Intent.CATEGORY_HOME);
        });
    }

    @Test
    public void deviceAndAppQueries() throws Exception {
        JSONObject device = new JSONObject(BaseSdk.getDeviceInfo(null));
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals(DeviceUuidFactory.getUUID(app).toString(), device.getString("uuid"));
        assertEquals(app.getPackageName(), device.getString("package"));
        assertEquals(DeviceUuidFactory.getIMEI(app), BaseSdk.getIMEI(null));
        assertEquals(Build.MODEL, BaseSdk.getModel());
        assertEquals(Build.VERSION.RELEASE, BaseSdk.getSysVersion());
        // getLength counts characters, not bytes, so four CJK characters give 4 where UTF-8 bytes
        // would give 12.
        assertEquals(4, BaseSdk.getLength("{\"string\":\"四个字符\"}"));
        assertTrue(BaseSdk.getFileData(new JSONObject().put("filename", "platform/config.properties")).contains("gn=demo-game"));
        assertEquals(activity.getFilesDir().getAbsolutePath(), BaseSdk.getWritablePath(null));
        assertEquals(app.getPackageName(), BaseSdk.getPN());
        assertEquals(Locale.getDefault().toString(), BaseSdk.getLocalLang());
        assertTrue(new File(BaseSdk.getSDCardPath(null)).isDirectory());
        assertEquals(DeviceUuidFactory.getUUID(app).toString(), BaseSdk.getUuid(null));
        assertEquals("1.0", BaseSdk.getVersion());
        assertEquals("1.0", sdk.getVersionName());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The adaptation scale fits a 1136 by 640 design using the smaller of the two ratios, so a
        // 1280 by 720 screen gives min(1.127, 1.125) = 1.125.
        assertEquals(Math.min(metrics.widthPixels / 1136f, metrics.heightPixels / 640f), sdk.getAdaptationScale(), 0.001);

        // Brightness is clamped to the range 0 to 1 and stored as the 0 to 255 system setting: 1.7
        // stores 255 and reads back "1.0", while -2 reads back "0.0".
        sdk.setMainScreenBrightness(new JSONObject().put("brightness", "1.7"));
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), "screen_brightness"));
        assertEquals("1.0", sdk.getMainScreenBrightness());
        sdk.setMainScreenBrightness(new JSONObject().put("brightness", "-2"));
        assertEquals("0.0", sdk.getMainScreenBrightness());
    }

    @Test
    public void browserParametersComeBackOnce() throws Exception {
        // The first call sends ActionType 26 with the stored link parameters. A second call sends
        // nothing, so the parameters are delivered once.
        sdk.handleUrlCallBack(null);
        JSONObject answer = lastMessage();
        assertEquals("26", answer.getString("ActionType"));
        assertEquals("browser", answer.getString("from"));
        assertEquals("42", answer.getString("code"));
        int sent = EngineStandIn.received.size();
        sdk.handleUrlCallBack(null);
        assertEquals(sent, EngineStandIn.received.size());
    }

    @Test
    public void crashesBugsAndLogsReachTheCrashStandIn() throws Exception {
        // A crash before setCrashInfo is still reported, then handed to the handler that was the
        // default before the SDK's own, recorded in oldHandlerSaw.
        Throwable early = new IllegalStateException("before setCrashInfo");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), early);
        await("a crash before setCrashInfo is reported too", () -> server.crashReports.size() == 1);
        await("and handed on", () -> oldHandlerSaw == early);
        server.crashReports.clear();
        // After setCrashInfo, the report carries roleid, fixed env, pl and os fields, device model
        // and release, and the time counted in whole seconds with an s suffix. It also carries the
        // package, the UUID, and an exception text that includes the cause's message.
        sdk.setCrashInfo(new JSONObject().put("roleid", "hero-1"));
        Throwable crash = new IllegalStateException("boom", new RuntimeException("root cause"));
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        await("crash report", () -> server.crashReports.size() == 1);
        Map<String, String> report = server.crashReports.get(0);
        assertEquals("hero-1", report.get("roleid"));
        assertEquals("java", report.get("env"));
        assertEquals("demo", report.get("pl"));
        assertEquals("android", report.get("os"));
        assertEquals(Build.MODEL, report.get("MODEL"));
        assertEquals(Build.VERSION.RELEASE, report.get("RELEASE"));
        assertTrue(report.get("timecount").matches("\\d+s"));
        assertEquals(app.getPackageName(), report.get("packagename"));
        assertEquals(DeviceUuidFactory.getUUID(app).toString(), report.get("uuid"));
        assertTrue(report.get("exception").contains("boom") && report.get("exception").contains("root cause"));
        await("then the old handler runs", () -> oldHandlerSaw == crash);

        // submitBug posts its text as a second report.
        sdk.submitBug(new JSONObject().put("bug", "stuck"));
        await("bug report", () -> server.crashReports.size() == 2);
        assertEquals("stuck", server.crashReports.get(1).get("bug"));

        // checkLogFile posts a file from the bugly directory with its name and content, then
        // deletes it.
        File log = new File(BuglyReport.getBuglyDir(), "engine.log");
        Files.write(log.toPath(), "frame 12 took 90 ms".getBytes(StandardCharsets.UTF_8));
        new BuglyReport().checkLogFile();
        await("log file posted", () -> server.crashReports.size() == 3);
        assertEquals("engine.log", server.crashReports.get(2).get("filename"));
        assertEquals("frame 12 took 90 ms", server.crashReports.get(2).get("log"));
        await("and deleted", () -> !log.exists());
    }
}
