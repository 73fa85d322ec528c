/*
 * Drives BaseSdk's engine-facing jobs through the sdk instance in the host game and checks each
 * outcome in the messages recorded in EngineStandIn.received, or in Robolectric shadows of Android
 * services, windows and the SDK's databases. The static helpers build the payloads the engine
 * would send: json pairs alternating keys and values, order wraps one single-player order, and
 * results builds a query answer keyed by order id. windows lists what the SDK added to the window
 * manager apart from the activity's decor view. The received list accumulates across calls, so
 * tests that count messages either clear it first or compare against a count taken earlier.
 */
package newsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.game.count.platform.utils.DeviceUuidFactory;
import com.platform.main.sdk.base.SystemWebActivity;
import com.platform.main.sdk.db.DatabaseHelper;
import com.platform.push.db.PushDB;
import com.wechat.share.R;

import demo.DemoChannelSdk;
import demo.GameActivity;
import demo.GameHost;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.EngineStandIn;

/** BaseSdk's jobs as the engine calls them, each answer read from the engine stand-in. */
public class BaseSdkJobsTest extends GameHostTest {

    /**
     * Takes alternating key and value arguments, so json("a", 1, "b", "x") yields {"a":1,"b":"x"}.
     * Each key must be a String or the cast throws, and an odd argument count throws when pairs[i
     * + 1] runs past the end.
     */
    static JSONObject json(Object... pairs) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    static JSONObject order(String id) throws JSONException {
        // WebInfo carries the id as serialized JSON text rather than a nested object, the same
        // shape the test later reads back with new JSONObject(getString("WebInfo")).
        return json("WebInfo", json("id", id).toString(), "PayType", "sms", "ProductId", "gem60", "ProductPrice", "6");
    }

    /** The engine's query result: order id and status pairs, "24" for the batch form. */
    static JSONObject results(String actionType, String... idStatus) throws JSONException {
        // Each id maps to its status plus a fixed money of "6". The list is serialized into
        // WebInfo as text, and a null actionType leaves out issueDJOrders, which selects the
        // single-order answer form.
        JSONObject list = new JSONObject();
        for (int i = 0; i < idStatus.length; i += 2) {
            list.put(idStatus[i], json("status", idStatus[i + 1], "money", "6"));
        }
        JSONObject data = json("WebInfo", json("list", list.toString()).toString());
        return actionType == null ? data : data.put("issueDJOrders", actionType);
    }

    /** The windows the SDK added over the game's own. */
    List<View> windows() {
        // Copies the shadow's view list so that removing the decor view below changes only this
        // copy.
        List<View> views = new ArrayList<View>(
                ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews());
        views.remove(activity.getWindow().getDecorView());
        return views;
    }

    @Test
    public void singlePlayerOrders() throws Exception {
        // With nothing saved yet, issuing orders answers with an error flag of "1".
        sdk.issueDJOrders(null);
        assertEquals("1", lastMessage().getString("queryDJOrderError"));
        for (int i = 0; i < 23; i++) {
            // Saves 23 distinct orders; saving o0 again below adds no row, so the table still
            // holds 23.
            sdk.saveDJOrder(order("o" + i));
        }
        sdk.saveDJOrder(order("o0"));
        DatabaseHelper db = new DatabaseHelper(activity);
        assertEquals(23, db.queryAllData().size());

        EngineStandIn.received.clear();
        // Orders go out in batches of ten ids joined by underscores, so 23 ids make three
        // messages: o0 to o9, o10 to o19 and o20 to o22.
        sdk.issueDJOrders(null);
        assertEquals(3, EngineStandIn.received.size());
        assertEquals("o0_o1_o2_o3_o4_o5_o6_o7_o8_o9", new JSONObject(lastMessage(0).getString("WebInfo")).getString("id"));
        assertEquals("o20_o21_o22", new JSONObject(lastMessage().getString("WebInfo")).getString("id"));

        EngineStandIn.received.clear();
        // A batch answer (type "24") with two successes and one failure produces one message whose
        // issueDJOrders array has as many entries as there were successes, and it deletes the
        // succeeded order o0.
        sdk.setRequestDJOrderInfo(results("24", "o0", "0", "o1", "0", "o2", "1"));
        assertEquals(1, EngineStandIn.received.size());
        assertEquals("0", lastMessage().getString("errornu"));
        assertEquals("1", lastMessage().getString("isConfirm"));
        assertEquals(2, new org.json.JSONArray(lastMessage().getString("issueDJOrders")).length());
        assertNull(db.queryDataByOrderId("o0"));
        // o2 has already failed once, so the loop checks counts 1 to 10 and then sends an eleventh
        // failure, after which the row is gone. None of these failures sends a message.
        for (int failures = 1; failures <= 10; failures++) {
            assertEquals(failures, db.queryDataByOrderId("o2").getCount());
            sdk.setRequestDJOrderInfo(results("24", "o2", "1"));
        }
        assertNull("dropped past ten failures", db.queryDataByOrderId("o2"));
        assertEquals("failures alone send nothing", 1, EngineStandIn.received.size());

        // The single-order form (no issueDJOrders) reports a success with the order id and a
        // confirm flag, and deletes the row.
        sdk.setRequestDJOrderInfo(results(null, "o3", "0"));
        assertEquals("o3", lastMessage().getString("orderid"));
        assertEquals("1", lastMessage().getString("isConfirm"));
        assertNull(db.queryDataByOrderId("o3"));
        // A failed single order is queried again after a delay: at least about 1.5 s the first
        // time and 2.5 s the second, with 100 ms of slack allowed. Each retry carries errornu 1
        // and no confirm flag.
        for (long wait : new long[] {1500, 2500}) {
            int sent = EngineStandIn.received.size();
            long start = System.currentTimeMillis();
            sdk.setRequestDJOrderInfo(results(null, "o4", "1"));
            await("asked again", () -> EngineStandIn.received.size() > sent);
            assertTrue(System.currentTimeMillis() - start >= wait - 100);
            assertEquals("1", lastMessage().getString("errornu"));
            assertFalse(lastMessage().has("isConfirm"));
        }
        // The third failure stops retrying and reports a final failure description with the
        // confirm flag set.
        sdk.setRequestDJOrderInfo(results(null, "o4", "1"));
        assertEquals("充值失败", lastMessage().getString("errordesc"));
        assertEquals("1", lastMessage().getString("isConfirm"));
        int sent = EngineStandIn.received.size();
        // An answer with an empty list sends nothing.
        sdk.setRequestDJOrderInfo(results(null));
        assertEquals("an empty list reports nothing", sent, EngineStandIn.received.size());
    }

    static JSONObject lastMessage(int index) throws JSONException {
        // Returns the parameters of the message at the given position in EngineStandIn.received,
        // so 0 is the earliest message since the list was last cleared.
        return EngineStandIn.received.get(index).getJSONObject("calling_method_params");
    }

    @Test
    public void notificationsGoThroughTheBoundPushService() throws Exception {
        PushDB pushDb = new PushDB(app);
        // Times are in seconds, here 60 s ahead. Cancelling by key removes that entry from the
        // push database before it fires, so idling 61 s shows only the remaining notification.
        long at = System.currentTimeMillis() / 1000 + 60;
        sdk.addLocalNotification(json("body", "Energy is full", "key", "energy", "time", at));
        sdk.addLocalNotification(json("body", "Gone", "key", "gone", "time", at));
        sdk.cancelLocalNotification(json("key", "gone"));
        assertEquals(1, pushDb.query().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Energy is full", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // clearNotification removes notifications already shown, and cancelAllLocalNotification
        // empties the stored schedule.
        sdk.clearNotification();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        sdk.addLocalNotification(json("body", "x", "key", "x", "time", at + 60));
        sdk.cancelAllLocalNotification(null);
        assertTrue(pushDb.query().isEmpty());
        // While the push service is bound, the push token is the device UUID, and a remote
        // registration stores its serverid in the "push" preferences.
        assertEquals(DeviceUuidFactory.getUUID(app).toString(), BaseSdk.getPushToken());
        JSONObject remote = json("serverid", "s9", "platform", "android", "appid", "a", "pid", "p", "type", "t", "url", "no-port");
        sdk.addRemoteNotification(remote);
        assertEquals("s9", app.getSharedPreferences("push", Context.MODE_PRIVATE).getString("serverid", ""));

        // Nulls the static pushService field by reflection (a null target works because the field
        // is static), so each job below runs without a bound service. None of these jobs may
        // throw, and the token falls back to an empty string.
        Field bound = BaseSdk.class.getDeclaredField("pushService");
        bound.setAccessible(true);
        bound.set(null, null);
        sdk.addLocalNotification(json("body", "y", "key", "y", "time", at));
        sdk.cancelLocalNotification(json("key", "y"));
        sdk.cancelAllLocalNotification(null);
        sdk.addRemoteNotification(remote);
        sdk.clearNotification();
        assertEquals("", BaseSdk.getPushToken());
    }

    @Test
    public void logoSplashShowsTheLogoThenTheVideoThenEnds() throws Exception {
        // The splash first adds a window whose first child is an image with a drawable.
        sdk.showLogoView(new JSONObject());
        LinearLayout logo = (LinearLayout) windows().get(0);
        assertTrue(((ImageView) logo.getChildAt(0)).getDrawable() != null);
        await("the sequence ends", () -> !EngineStandIn.received.isEmpty());
        // Running the host another 200 ms after the first message confirms that only one arrives:
        // ActionType 15 ends the whole sequence, and every added window is removed.
        GameHost.run(200);
        assertEquals("the video ends in the sequence, not with its own message", 1, EngineStandIn.received.size());
        assertEquals("15", lastMessage().getString("ActionType"));
        assertTrue(windows().isEmpty());
    }

    @Test
    public void videoPlaysOverTheGameAndEnds() throws Exception {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        // The player is added as the decor view's last child, with a SurfaceView as its first
        // child. The path plays both with and without the assets/ prefix, and finishing reports
        // ActionType 12 with errornu 0.
        sdk.playVideo(json("path", "assets/platform/logo/2.mp4"));
        assertTrue(((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0) instanceof SurfaceView);
        await("completion", () -> !EngineStandIn.received.isEmpty());
        assertEquals("12", lastMessage().getString("ActionType"));
        assertEquals("0", lastMessage().getString("errornu"));

        // When an icon is given, the player's second child is the skip icon, and clicking it ends
        // playback with errornu 0.
        sdk.playVideo(json("path", "platform/logo/2.mp4", "icon", "platform/logo/1.png", "iconX", 10, "iconY", 20));
        ViewGroup player = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        player.getChildAt(1).performClick();
        assertEquals("the skip icon ends it", "0", lastMessage().getString("errornu"));
        assertEquals(2, EngineStandIn.received.size());

        // A file that is not a video and a missing path each report errornu -1, so four calls give
        // exactly four messages.
        sdk.playVideo(json("path", "platform/config.properties"));
        assertEquals("a file that can't play", "-1", lastMessage().getString("errornu"));
        sdk.playVideo(new JSONObject());
        assertEquals("-1", lastMessage().getString("errornu"));
        assertEquals(4, EngineStandIn.received.size());
    }

    @Test
    public void customWebWindows() throws Exception {
        // A call with every field opens one window; the second call lacks webH, webPx, webPy,
        // showCloseBtn and showBg, so it opens nothing.
        sdk.openCustomWebView(json("url", "http://news.example/", "webW", 600, "webH", 400, "webPx", 10, "webPy", 20,
                "showCloseBtn", "1", "showBg", "0"));
        sdk.openCustomWebView(json("url", "http://news.example/", "webW", 600));
        assertEquals("a missing field opens nothing", 1, windows().size());
        View window = windows().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // The window takes its width, height, x and y straight from webW, webH, webPx and webPy.
        // showBg "0" hides the border image and showCloseBtn "1" shows the close icon.
        assertEquals(Arrays.asList(600, 400, 10, 20), Arrays.asList(params.width, params.height, params.x, params.y));
        WebView web = window.findViewById(R.id.system_webview);
        assertEquals("http://news.example/", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, window.findViewById(R.id.webborderImageView).getVisibility());
        assertEquals(View.VISIBLE, window.findViewById(R.id.webview_close_imageview).getVisibility());

        // Ordinary links load in the same view, and the mqqwpa scheme is handed to an activity
        // with that URI. When no app can handle that URI (checkActivities(true)), the client
        // returns true and the page stays open; a close=1 query closes the window.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/?reload=1");
        assertEquals("http://news.example/?reload=1", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqqwpa://im/chat?uin=1");
        assertEquals("mqqwpa://im/chat?uin=1", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(true);
        assertTrue("no chat app: the page stays", shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqqwpa://im/chat?uin=2"));
        shadowOf(app).checkActivities(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/?close=1");
        assertTrue(windows().isEmpty());

        JSONObject full = json("url", "u", "webW", 0, "webH", 0, "webPx", 0, "webPy", 0, "showCloseBtn", "1", "showBg", "1");
        // Each open adds its own window and one close removes one, leaving one. Zero sizes fall
        // back to 80% of the screen width, so an 800 px screen gives 640.
        sdk.openCustomWebView(full);
        sdk.openCustomWebView(full);
        sdk.closeCustomWebView(null);
        assertEquals(1, windows().size());
        int screen = activity.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals("a zero width takes 80% of the screen", (int) (screen * 0.8),
                ((WindowManager.LayoutParams) windows().get(0).getLayoutParams()).width);
        // The close icon also removes the window.
        windows().get(0).findViewById(R.id.webview_close_imageview).performClick();
        assertTrue(windows().isEmpty());

        // SystemWebActivity shows a page as an activity: it loads its url extra, sizes its window
        // to 80% of the display width, and finishes when the close icon is clicked.
        Intent intent = new Intent(app, SystemWebActivity.class).putExtra("url", "http://help.example/");
        SystemWebActivity page = Robolectric.buildActivity(SystemWebActivity.class, intent).setup().get();
        WebView pageWeb = page.findViewById(R.id.system_webview);
        assertEquals("http://help.example/", shadowOf(pageWeb).getLastLoadedUrl());
        int width = page.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals((int) (0.8 * width), page.getWindow().getAttributes().width);
        shadowOf(app).checkActivities(true);
        shadowOf(pageWeb).getWebViewClient().shouldOverrideUrlLoading(pageWeb, "mqqwpa://im/chat?uin=2");
        shadowOf(app).checkActivities(false);
        page.findViewById(R.id.webview_close_imageview).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void keyValueStore() throws Exception {
        // Stored values read back by key, a missing key reads as an empty string, and flush clears
        // what was stored.
        sdk.setStringForKey(json("key", "gold", "value", "120"));
        assertEquals("120", sdk.getStringForKey(json("key", "gold")));
        assertEquals("", sdk.getStringForKey(json("key", "missing")));
        sdk.flush(null);
        assertEquals("", sdk.getStringForKey(json("key", "gold")));
    }

    @Test
    public void smallCalls() throws Exception {
        // The copied text is trimmed of its surrounding spaces.
        sdk.copyStringToPasteboard(json("string", "  GIFT-2024 "));
        assertEquals("GIFT-2024", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        sdk.showMessage(json("msg", "Saved"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        shadowOf(app).clearNextStartedActivities();
        // openUrl starts an ACTION_VIEW intent on the url, and call dials with ACTION_CALL after
        // prefixing tel:.
        sdk.openUrl(json("url", "http://game.example/"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://game.example/", opened.getDataString());
        sdk.call(json("url", "10086"));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:10086", call.getDataString());
        // The shortcut is requested through the launcher's install broadcast, named GameCount.
        sdk.addShortCut();
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("GameCount", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // shareBack reports ActionType 11, and bt_log writes its text to the log under
        // BaseSdk.tag.
        BaseSdk.shareBack();
        assertEquals("11", lastMessage().getString("ActionType"));
        BaseSdk.bt_log(json("log", "level up", "logLevel", "release"));
        assertTrue(ShadowLog.getLogsForTag(BaseSdk.tag).stream().anyMatch(log -> log.msg.equals("level up")));
        assertEquals("", sdk.getOrderExt(null));
        // Types 0, 1 and 2 reach the channel as createNewRole, enterTheGameHall and roleLevel, in
        // that order.
        for (int type = 0; type < 3; type++) {
            sdk.sendInformationToPlatform(json("Type", type));
        }
        assertEquals(Arrays.asList("createNewRole", "enterTheGameHall", "roleLevel"), ((DemoChannelSdk) sdk).reports);
    }

    /** Runs a job that must end the app, keeping System.exit from ending the test JVM. */
    static void expectExit(Runnable job) {
        // Installs a security manager that allows every permission but turns an exit into a
        // SecurityException naming the status. The previous manager is restored in finally so
        // later tests run normally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            job.run();
            // fail throws an AssertionError, not a SecurityException, so a job that never exits
            // fails the test; only exit status 0 passes.
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void exitRestartAndQuit() throws Exception {
        // Back shows the exit confirmation. Confirming and idling the main looper exits with
        // status 0 after sending ActionType 7 and finishing the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出游戏", shadowOf(dialog).getMessage().toString());
        expectExit(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals("7", lastMessage().getString("ActionType"));
        assertTrue(activity.isFinishing());

        // restartApplication schedules an alarm that starts GameActivity before exiting, and quit
        // unbinds one service connection.
        expectExit(() -> sdk.restartApplication(null));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm -> alarm.operation.isActivity()
                && GameActivity.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())));

        expectExit(() -> sdk.quit(null));
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
