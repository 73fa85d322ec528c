/*
 * Drives GameCountPlatform the way MainActivity does, through its buttons or by direct calls, with
 * both log URLs pointed at a local CollectServer started for each test. send() runs one job, then
 * turns the main looper until the server's received list grows by one, and returns that event's
 * pipe-separated fields. Events the server does not accept stay as rows in the T_GameInfoDao table
 * until the platform's timed flush resends them. The platform is a singleton kept in m_instance,
 * so setUp and tearDown reset it by reflection and cancel its sendTimer, keeping one test's timer
 * from sending into the next test's server.
 */
package com.game.count.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.game.count.platform.bean.GameInfoBean;
import com.game.count.platform.cons.Urls;
import com.game.count.platform.db.dao.T_GameInfoDao;
import com.game.count.platform.utils.DeviceUuidFactory;
import com.wechat.share.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.CollectServer;

/** Each event job of GameCountPlatform, driven as MainActivity drives it, against the collection stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameCountPlatformTest {

    /**
     * The platform signs with this value and the server checks it; starting the server with any
     * other secret makes it refuse every request into its rejected list.
     */
    static final String SECRET = "YOUR_API_SECRET";
    CollectServer server;
    MainActivity activity;
    GameCountPlatform platform;
    String uuid;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back with getPort(); the URLs are pointed
        // at it before the activity is built so every request in the test goes here.
        server = CollectServer.start(0, SECRET, 0);
        pointUrlsAt(server.getPort());
        freshPlatform();
        activity = Robolectric.setupActivity(MainActivity.class);
        uuid = DeviceUuidFactory.getUUID(activity).toString();
    }

    @After
    public void tearDown() {
        // The singleton is reset before the server stops, so the old instance's sendTimer is
        // already cancelled and cannot flush into a closed port.
        freshPlatform();
        server.stop();
    }

    static void pointUrlsAt(int port) {
        // Both URLs get the same address, so the platform reaches this server whichever one
        // SdkDebug has chosen.
        Urls.ONLINE_LOG_URL = "http://127.0.0.1:" + port + "/c.gif";
        Urls.DEBUG_LOG_URL = Urls.ONLINE_LOG_URL;
    }

    /** The platform is a process-wide singleton: each test starts with a new one. */
    void freshPlatform() {
        try {
            // The old instance's timer keeps flushing on its own schedule unless cancelled; the
            // first call finds platform null and only clears the field.
            if (platform != null && platform.sendTimer != null) {
                platform.sendTimer.cancel();
            }
            // With the static m_instance set to null, the next getInstance() builds a new platform
            // with no appId, account or timer.
            Field instance = GameCountPlatform.class.getDeclaredField("m_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        platform = GameCountPlatform.getInstance();
    }

    /**
     * Each 10 ms round runs the tasks posted to the main looper and then sleeps in real time, so
     * work finishing on other threads gets a chance to post its results back.
     */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs one job, waits for the stand-in to accept what it sends and gives that event's fields. */
    String[] send(Runnable job) throws InterruptedException {
        // Waits up to 500 rounds of about 10 ms for one more request, then 100 ms longer so that a
        // second, unwanted request would also arrive and fail the count check.
        int expected = server.received.size() + 1;
        job.run();
        for (int i = 0; i < 500 && server.received.size() < expected; i++) {
            settle(10);
        }
        settle(100);
        assertEquals(expected, server.received.size());
        return fields(server.received.get(expected - 1));
    }

    static String[] fields(Map<String, String> request) {
        // The data parameter is a JSON array of one string; for ["OnStart|10086|123|u"] the outer
        // [" and "] are cut off and the rest split on |, and the -1 limit keeps empty fields, so
        // "a||" gives three fields.
        String data = request.get("data");
        assertTrue(data, data.startsWith("[\"") && data.endsWith("\"]"));
        return data.substring(2, data.length() - 2).split("\\|", -1);
    }

    List<GameInfoBean> rows() {
        return new T_GameInfoDao(activity).selectGameInfoList();
    }

    void press(int button) {
        activity.findViewById(button).performClick();
    }

    @Test
    public void initSendsThePhoneInfoAndAnEmptyAppIdSendsNothing() throws Exception {
        // Init fields: [0] event, [1] 10086 and [2] 1.0 passed to Init after the appId, [3] model,
        // [4] screen size as digits*digits, [5] OS release, [8] the time also sent as ts, [9] the
        // device UUID.
        String[] init = send(() -> press(R.id.Init));
        assertEquals(Arrays.asList("Init", "10086", "1.0", Build.MODEL), Arrays.asList(init).subList(0, 4));
        assertTrue(init[4], init[4].matches("\\d+\\*\\d+"));
        assertEquals(Build.VERSION.RELEASE, init[5]);
        assertEquals(uuid, init[9]);
        Map<String, String> request = server.received.get(0);
        assertEquals("1000", request.get("appId"));
        assertEquals(init[8], request.get("ts"));
        // A live event goes out with r=1; rows resent by the flush go out with r=0.
        assertEquals("1", request.get("r"));
        assertTrue("an accepted event leaves no row", rows().isEmpty());

        // A new platform given an empty appId shows a toast, logs an error under GameCount naming
        // Init, and sends and stores nothing for the later OnStart.
        freshPlatform();
        ShadowLog.clear();
        platform.Init(activity, "", "10086", "1.0");
        assertEquals("AppId为空", ShadowToast.getTextOfLatestToast());
        platform.OnStart();
        settle(300);
        assertEquals(1, server.received.size());
        assertTrue(rows().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("GameCount").stream()
                .anyMatch(log -> log.type == Log.ERROR && log.msg.contains("Init")));
    }

    @Test
    public void onEndCarriesTheTimeOfTheLastOnStart() throws Exception {
        send(() -> press(R.id.Init));
        String[] start = send(() -> press(R.id.OnStart));
        // OnStart's field 2 is its time; OnEnd repeats it as field 3 and puts its own time in
        // field 4, with field 2 empty.
        assertArrayEquals(new String[] {"OnStart", "10086", start[2], uuid}, start);
        String[] end = send(() -> press(R.id.OnEnd));
        assertArrayEquals(new String[] {"OnEnd", "10086", "", start[2], end[4], uuid}, end);
    }

    @Test
    public void accountEventsCarryTheAccountAndItsCurrencies() throws Exception {
        send(() -> press(R.id.Init));
        String[] created = send(() -> press(R.id.CreateAccount));
        // The account id and the other values come from MainActivity's button handlers; field 3 is
        // the event time.
        assertArrayEquals(new String[] {"CreateAccount", "10086", "nz123456", created[3], uuid, "哈哈哈"}, created);
        String[] set = send(() -> press(R.id.AccountSet));
        assertArrayEquals(new String[] {"OnAccountSet", "10086", "nz123456", set[3], "1", "m1", uuid,
                "1", "100.0", "2", "20.5"}, set);
        // A direct call made after AccountSet still carries the account nz123456 that the button
        // set.
        String[] level = send(() -> platform.OnLevelSet(7));
        assertArrayEquals(new String[] {"OnLevelSet", "10086", "nz123456", level[3], "7"}, level);
    }

    @Test
    public void chargeEvents() throws Exception {
        send(() -> press(R.id.Init));
        send(() -> press(R.id.AccountSet));
        String[] request = send(() -> platform.OnChargeRequest("o-1", "gold", 6.0, 1, 2));
        // Call arguments appear in order as fields 3 to 7 with the amount as 6.0, then the time
        // and the UUID; OnChargeFinished carries no channel or account, only the order id, status
        // and time.
        assertArrayEquals(new String[] {"OnChargeRequest", "10086", "nz123456", "o-1", "gold", "6.0", "1", "2",
                request[8], "1", uuid}, request);
        String[] finished = send(() -> platform.OnChargeFinished("o-1", 1));
        assertArrayEquals(new String[] {"OnChargeFinished", "o-1", "1", finished[3]}, finished);
    }

    @Test
    public void itemEvents() throws Exception {
        send(() -> press(R.id.Init));
        String[] reward = send(() -> platform.OnReward(3, 50.0, "daily"));
        // Field 2 is empty because no account was set in this test; OnReward puts the amount 50.0
        // before the type 3, the reverse of the call's order.
        assertArrayEquals(new String[] {"OnReward", "10086", "", reward[3], "50.0", "3", "daily"}, reward);
        String[] purchase = send(() -> platform.OnPurchase("sword", 2, 30.0, 1, 4, "m2"));
        assertArrayEquals(new String[] {"OnPurchase", "10086", "", purchase[3], "30.0", "1", "sword", "2", "4", "m2"},
                purchase);
        String[] use = send(() -> platform.OnUseItem("potion", 1, "now", "m2", 4));
        assertArrayEquals(new String[] {"OnUse", "10086", "", use[3], "potion", "1", "now", "m2", "4"}, use);
        // Quotes and backslashes in a value must survive; received.get(4) is the fifth request
        // (Init and four item events), read with JSONArray instead of fields(), which would leave
        // escapes in place.
        send(() -> platform.OnReward(1, 1.0, "a \"gift\" \\o/"));
        assertTrue("the data stays a JSON array of strings", new JSONArray(server.received.get(4).get("data"))
                .getString(0).endsWith("|a \"gift\" \\o/"));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void missionAndTaskEvents() throws Exception {
        send(() -> press(R.id.Init));
        String[] id = send(() -> platform.OnMissionIDSet("m3"));
        assertArrayEquals(new String[] {"OnMissionIDSet", "10086", "", id[3], "m3"}, id);
        String[] begin = send(() -> platform.OnMissionBegin("m3", "main", 5));
        // OnMissionBegin carries the level 5 in field 3 and its time in field 4;
        // OnMissionCompleted repeats the begin time in field 3, adds its own time in field 4, and
        // puts the reason in both of the last two fields.
        assertArrayEquals(new String[] {"OnMissionBegin", "10086", "", "5", begin[4], "m3", "main"}, begin);
        String[] failed = send(() -> platform.OnMissionCompleted("m3", 2, "boss"));
        assertArrayEquals(new String[] {"OnMissionCompleted", "10086", "", begin[4], failed[4], "m3", "2", "boss",
                "boss"}, failed);
        String[] task = send(() -> platform.OnTaskBegin("t1", "side", 6));
        assertArrayEquals(new String[] {"OnTaskBegin", "10086", "", "6", task[4], "t1", "side"}, task);
        String[] done = send(() -> platform.OnTaskCompleted("t1", 1, "ok"));
        // Task events follow the mission layout, but the completed event carries the reason once.
        assertArrayEquals(new String[] {"OnTaskCompleted", "10086", "", task[4], done[4], "t1", "1", "ok"}, done);
    }

    @Test
    public void customEventsFromAMapOrFromArrays() throws Exception {
        send(() -> press(R.id.Init));
        Map<String, String> map = new HashMap<String, String>();
        map.put("item", "gem");
        String[] fromMap = send(() -> platform.OnEvent("buy", map));
        // Field 4 is 1 and field 5 the time, followed by the key and value; from arrays with a
        // count of 1, only the first pair a=1 is sent.
        assertArrayEquals(new String[] {"OnEvent", "10086", "", "buy", "1", fromMap[5], "item", "gem"}, fromMap);
        String[] fromArrays = send(() -> platform.OnEvent("pick", new String[] {"a", "b", "c"},
                new String[] {"1", "2", "3"}, 1));
        assertArrayEquals(new String[] {"OnEvent", "10086", "", "pick", "1", fromArrays[5], "a", "1"}, fromArrays);
        // An empty map sends nothing, so after Init and the two events the count stays at 3.
        platform.OnEvent("none", Collections.<String, String>emptyMap());
        settle(300);
        assertEquals(3, server.received.size());
    }

    @Test
    public void storedEventsStayUntilAcceptedAndTheFlushResendsThem() throws Exception {
        server.stop();
        int port = server.getPort();
        // The server is restarted on the same port with another secret, so Init reaches it but is
        // refused and its row remains.
        server = CollectServer.start(port, "another secret", 0);
        press(R.id.Init);
        settle(500);
        assertEquals("a bad signature is refused", 1, server.rejected.size());
        assertEquals(1, rows().size());

        server.stop();
        // With nothing listening, OnStart fails as well and adds a second row.
        press(R.id.OnStart);
        settle(500);
        assertEquals("with the stand-in down the row stays", 2, rows().size());

        // Up to 1300 rounds of about 10 ms gives the flush that follows Init time to run; both
        // stored rows must be accepted and removed.
        server = CollectServer.start(port, SECRET, 1);
        for (int i = 0; i < 1300 && !rows().isEmpty(); i++) {
            settle(10);
        }
        assertEquals("the flush 10 s after Init resends both", 2, server.received.size());
        assertTrue(rows().isEmpty());

        // A row put straight into the table is sent only by a flush; the server started with 1
        // makes its reply bring one more flush, which sends it with r=0.
        GameInfoBean left = new GameInfoBean(null, "1000", "OnLevelSet", "OnLevelSet|10086||1|2", "1");
        new T_GameInfoDao(activity).insertEvent(left);
        for (int i = 0; i < 300 && server.received.size() < 3; i++) {
            settle(10);
        }
        assertEquals("the reply's delay brings another flush", "0", server.received.get(2).get("r"));
        settle(200);
        assertTrue(rows().isEmpty());
    }

    @Test
    public void twoEventsOfOneSecondAreStoredApartSoAFailedOneStays() throws Exception {
        send(() -> press(R.id.Init));
        server.stop();
        // Waits for the first 100 ms of a wall-clock second so both OnLevelSet calls get the same
        // second as their event time.
        while (System.currentTimeMillis() % 1000 > 100) {
            Thread.sleep(5);
        }
        // Sent while the server is down, level 1 is stored as a row.
        platform.OnLevelSet(1);
        settle(200);
        server = CollectServer.start(server.getPort(), SECRET, 0);
        String[] second = send(() -> platform.OnLevelSet(2));
        List<GameInfoBean> left = rows();
        // Level 2, sent in the same second, is accepted and its row deleted; the failed level 1
        // row must remain with the same time, so rows are removed one by one and not by time.
        assertEquals(1, left.size());
        assertEquals(second[3], left.get(0).getEventTime());
        assertTrue(left.get(0).getEventContext().endsWith("|1"));
    }

    @Test
    public void theRepliesToOneFlushBringOneMoreFlushNotOneEach() throws Exception {
        server.stop();
        // Every request is refused here, so the three rows stay and each flush resends all of
        // them.
        server = CollectServer.start(server.getPort(), "another secret", 1);
        press(R.id.Init);
        press(R.id.OnStart);
        press(R.id.CreateAccount);
        settle(2500);
        assertEquals(3, rows().size());
        int sent = server.rejected.size();
        // Three live sends plus about two flushes of three rows gives 6 to 12 refusals; a flush
        // started by each reply would multiply the count well past that.
        assertTrue("3 rows sent once and flushed about twice: " + sent, sent >= 6 && sent <= 12);
    }

    @Test
    public void debugSwitchesDigestAndFiles() throws Exception {
        Urls.DEBUG_LOG_URL = "http://debug.invalid/c.gif";
        // SdkDebug picks BASE_LOG_URL from the debug or online URL.
        platform.SdkDebug(true);
        assertEquals(Urls.DEBUG_LOG_URL, platform.BASE_LOG_URL);
        platform.SdkDebug(false);
        assertEquals(Urls.ONLINE_LOG_URL, platform.BASE_LOG_URL);

        freshPlatform();
        // With debugLog off, OnStart writes nothing under the GameCount tag; turned back on, the
        // same call logs.
        platform.debugLog(false);
        ShadowLog.clear();
        platform.OnStart();
        assertTrue(ShadowLog.getLogsForTag("GameCount").isEmpty());
        platform.debugLog(true);
        platform.OnStart();
        assertFalse(ShadowLog.getLogsForTag("GameCount").isEmpty());

        // The digest comes back as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", platform.MD5("abc"));

        File file = new File(activity.getFilesDir(), "note.txt");
        // A file that does not exist reads as an empty string; written text must read back
        // unchanged, including non-ASCII characters.
        assertEquals("", platform.readFile2String(file.getPath()));
        platform.writeString2File("第一行", file.getPath());
        assertEquals("第一行", platform.readFile2String(file.getPath()));
    }
}
