/*
 * Exercises BTPushService through a Robolectric controller and the IPush proxy from its binder.
 * Local pushes are kept in push.db and shown as notifications when the main looper's clock is
 * moved forward with idleFor, so no test waits in real time for them. The remote test sets up a
 * network namespace joined to the host by a veth pair, runs standin.PushServer inside it with ip
 * netns exec, and follows that process's output lines through a queue. The ip commands must exit
 * with 0, so the remote test needs a host where network namespaces can be created.
 */
package com.platform.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.game.count.platform.MainActivity;
import com.game.count.platform.utils.DeviceUuidFactory;
import com.platform.main.sdk.push.BTPushReceiver;
import com.platform.main.sdk.push.BTPushService;
import com.platform.push.db.PushDB;
import com.platform.push.db.PushData;
import com.platform.push.db.UserData;
import com.wechat.share.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The push service as BaseSdk uses it: created, started and bound, then called through its IPush binder. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    /**
     * Namespace name used both for setting up the remote test and for removing it.
     */
    static final String NS = "bt-push-test";
    static final String SERVER_IP = "10.213.77.2";

    Application app;
    NotificationManager notifications;
    ServiceController<BTPushService> controller;
    IPush push;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push = startService();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    IPush startService() {
        Intent intent = new Intent("com.platform.pushservice").setPackage(app.getPackageName());
        // create, startCommand with flags 0 and start id 1, then bind, in the order the service
        // sees them when the SDK starts it.
        controller = Robolectric.buildService(BTPushService.class, intent).create().startCommand(0, 1).bind();
        // The same intent is passed to onBind, and the IBinder is wrapped into an IPush proxy.
        return IPush.Stub.asInterface(controller.get().onBind(intent));
    }

    List<Notification> shown() {
        return shadowOf(notifications).getAllNotifications();
    }

    boolean shows(String text) {
        return shown().stream().anyMatch(n -> text.equals(n.extras.getString(Notification.EXTRA_TEXT)));
    }

    int rows() {
        return new PushDB(app).query().size();
    }

    void idleFor(int seconds) {
        // The paused main looper runs every task due within the given span of its clock, so a push
        // set 60 s ahead shows after idleFor(61).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void localNotificationsShowAtTheirTimeAndCanBeCancelled() throws Exception {
        long now = System.currentTimeMillis();
        // Times are wall-clock millis; a push already in the past is not stored, so three adds
        // leave two rows.
        push.addPush("Your energy is full", now + 60_000, "energy");
        push.addPush("Past", now - 1000, "past");
        push.addPush("Cancelled", now + 30_000, "one");
        assertEquals(2, rows());
        // Cancelling by key removes the row, so only the energy push shows once 61 s have passed.
        push.cancelPush("one");
        assertEquals(1, rows());
        idleFor(61);

        assertEquals(1, shown().size());
        Notification notification = shown().get(0);
        assertEquals("GameCount", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_launcher, notification.icon);
        // A push that has been shown is deleted from push.db.
        assertEquals("a shown push leaves push.db", 0, rows());

        push.addPush("a", now + 100_000, "a");
        push.addPush("b", now + 100_000, "b");
        // cancelAll empties push.db and drops the pending pushes, so after 101 s the count is
        // still 1.
        push.cancelAll();
        assertEquals(0, rows());
        idleFor(101);
        assertEquals(1, shown().size());
        // clear removes the notifications already shown.
        push.clear();
        assertTrue(shown().isEmpty());
    }

    @Test
    public void noNotificationWhileTheAppsActivityIsOnTop() throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        // With this app's activity as the top task, a due push shows nothing, but its row is still
        // removed.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        push.addPush("hidden", System.currentTimeMillis() + 5_000, "k");
        idleFor(6);
        assertTrue(shown().isEmpty());
        assertEquals(0, rows());
    }

    @Test
    public void aNewServiceSchedulesTheFutureRowsOfPushDb() {
        controller.destroy();
        // A row saved while no service runs is scheduled by the next service's start.
        new PushDB(app).addPushData(new PushData("saved", System.currentTimeMillis() + 5_000, "saved", 0));
        startService();
        idleFor(6);
        assertEquals("saved", shown().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushTokenIsTheDeviceUuid() throws Exception {
        // The token is the same UUID DeviceUuidFactory gives the app.
        assertEquals(DeviceUuidFactory.getUUID(app).toString(), push.getPushToken());
    }

    @Test
    public void bootStartsTheServiceAndNothingElseDoes() {
        shadowOf(app).clearStartedServices();
        // An intent other than boot completed, delivered straight to the receiver, starts nothing.
        new BTPushReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(shadowOf(app).getNextStartedService());
        // The boot broadcast is delivered on the main looper, so it is idled before the started
        // service is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.platform.pushservice", started.getAction());
        assertEquals(app.getPackageName(), started.getPackage());
    }

    @Test
    public void pushDbKeepsOneUserRecord() {
        PushDB db = new PushDB(app);
        // A second initPush replaces the first record's address, port, tick time and app id, keeps
        // a single record, and leaves the user id set by updateUserid.
        db.initPush("10.0.0.1", (short) 9000, 60, "app1");
        db.updateUserid("user1");
        db.initPush("10.0.0.2", (short) 9001, 30, "app2");
        assertEquals(1, db.getUserDataList().size());
        UserData user = db.getUserData();
        assertEquals("10.0.0.2", user.getIp());
        assertEquals(9001, user.getPort());
        assertEquals(30, user.getTickTime());
        assertEquals("app2", user.getAppid());
        assertEquals("user1", user.getUserid());
    }

    static int sh(String... command) throws Exception {
        // Output and errors go to the test's output; the exit code is returned for the caller to
        // check.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getInputStream().transferTo(System.out);
        return process.waitFor();
    }

    /** Removing one end of the veth pair removes both at once; the namespace goes after it. */
    static void removeNetns() throws Exception {
        // Also run before setup to clear what an earlier run left; exit codes are not checked, so
        // a missing link or namespace does nothing.
        sh("ip", "link", "del", "btpush0");
        sh("ip", "netns", "del", NS);
    }

    /** A socket closed while its reader blocks in receive frees its port only once that reader wakes. */
    static void awaitFree(int port) throws InterruptedException {
        // Up to 100 tries of about 10 ms; the method returns even if the port is still taken.
        for (int i = 0; i < 100; i++) {
            try (DatagramSocket probe = new DatagramSocket(port)) {
                return;
            } catch (SocketException e) {
                Thread.sleep(10);
            }
        }
    }

    static String await(LinkedBlockingQueue<String> lines, String text) throws InterruptedException {
        // Waits up to 15 s for each line; lines without the text are consumed and skipped.
        for (String line; (line = lines.poll(15, TimeUnit.SECONDS)) != null; ) {
            if (line.contains(text)) {
                return line;
            }
        }
        throw new AssertionError("the push stand-in never printed " + text);
    }

    /** The stand-in runs in a network namespace of the test's own, since the client binds the port it sends to. */
    @Test
    public void remotePushFromTheStandInShowsAndIsAcknowledged() throws Exception {
        // A free UDP port is found by binding port 0 and closing; the client later binds this same
        // port.
        int port;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        removeNetns();
        // Creates the namespace and a veth pair whose btpush1 end moves into it, then gives each
        // end an address and brings it up.
        String[][] setUp = {{"ip", "netns", "add", NS},
                {"ip", "link", "add", "btpush0", "type", "veth", "peer", "name", "btpush1", "netns", NS},
                {"ip", "addr", "add", "10.213.77.1/24", "dev", "btpush0"}, {"ip", "link", "set", "btpush0", "up"},
                {"ip", "netns", "exec", NS, "ip", "addr", "add", SERVER_IP + "/24", "dev", "btpush1"},
                {"ip", "netns", "exec", NS, "ip", "link", "set", "btpush1", "up"}};
        for (String[] command : setUp) {
            assertEquals(String.join(" ", command), 0, sh(command));
        }
        String java = System.getProperty("java.home") + "/bin/java";
        // Runs the server class with this test's java binary from target/classes; the arguments
        // are the address, the port, and two pushes as id=text.
        Process server = new ProcessBuilder("ip", "netns", "exec", NS, java, "-cp",
                new File("target/classes").getAbsolutePath(), "standin.PushServer", SERVER_IP, "" + port,
                "7=Come back, your crops are ready",
                "8=Your chest is open").redirectErrorStream(true).start();
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        // Echoes each output line and queues it for await; the thread ends when the process's
        // output closes.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println(line);
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        reader.start();
        try {
            // Waiting for listening before init keeps the registration from reaching a socket not
            // yet open.
            await(lines, "listening");
            push.init("s1", "android", "app1", "p1", "remote", SERVER_IP + ":" + port);
            // The registration JSON must carry each init argument and the push token as uuid.
            String registration = await(lines, "received from");
            for (String field : new String[] {"\"appid\":\"app1\"", "\"serverid\":\"s1\"", "\"platform\":\"android\"",
                    "\"os\":\"android\"", "\"pid\":\"p1\"", "\"type\":\"remote\"", "\"uuid\":\"" + push.getPushToken()}) {
                assertTrue(registration, registration.contains(field));
            }
            // Two sent lines mean both pushes have gone out; the short sleep lets them arrive
            // before the service is destroyed.
            await(lines, "sent");
            await(lines, "sent");
            Thread.sleep(300);
            controller.destroy();
            shadowOf(Looper.getMainLooper()).idle();
            // Pushes still queued when the client closes are shown during destroy.
            assertTrue("pushes still queued when the client closes show", shows("Your chest is open"));

            // The client binds this port, so the new service can start only once the old socket
            // has let go of it.
            awaitFree(port);
            push = startService();
            // A new service registers again from the saved settings, with server id s1.
            assertTrue(await(lines, "received from").contains("\"serverid\":\"s1\""));
            // Waits until four notifications have been shown, then checks both acknowledgements,
            // for ids 7 and 8.
            for (int i = 0; i < 500 && shown().size() < 4; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(shows("Come back, your crops are ready"));
            String acks = await(lines, "received from") + await(lines, "received from");
            assertTrue("two pushes at once are both acknowledged: " + acks,
                    acks.contains("\"receivedid\":\"7\"") && acks.contains("\"receivedid\":\"8\""));
            // Extra idling lets any late notification show before the count is taken.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            int count = shown().size();

            byte[] stranger = "{\"aps\":{\"alert\":\"spoof\"}}".getBytes(StandardCharsets.UTF_8);
            // Sent from the loopback address, not from SERVER_IP, this datagram must not produce a
            // notification.
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(stranger, stranger.length, InetAddress.getLoopbackAddress(), port));
            }
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("a datagram from another address is dropped", count, shown().size());

            // An address without a port leaves the saved ip and port as they were, although the
            // server id becomes s2.
            push.init("s2", "android", "app1", "p1", "remote", "no-port-here");
            SharedPreferences saved = app.getSharedPreferences("push", Context.MODE_PRIVATE);
            assertEquals(SERVER_IP, saved.getString("ip", ""));
            assertEquals(port, saved.getInt("port", 0));

            // The queue is cleared so the next await can only match the new service's
            // registration, which carries s2.
            lines.clear();
            controller.destroy();
            awaitFree(port);
            startService();
            assertTrue("a new service reconnects with the saved settings",
                    await(lines, "received from").contains("\"serverid\":\"s2\""));
        } finally {
            // The server process and the namespace are removed even when an assertion fails.
            server.destroyForcibly();
            removeNetns();
        }
    }
}
