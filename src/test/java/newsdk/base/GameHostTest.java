package newsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import demo.GameActivity;
import demo.GameHost;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.CollectServer;
import standin.EngineStandIn;

/** The example's host game launched with the collection and crash stand-in running, and the engine stand-in's record. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHostTest {

    static final Thread.UncaughtExceptionHandler ORIGINAL = Thread.getDefaultUncaughtExceptionHandler();
    volatile Throwable oldHandlerSaw;
    JSONObject appStart;
    CollectServer server;
    ActivityController<GameActivity> game;
    GameActivity activity;
    BaseSdk sdk;
    Application app;

    @Before
    public void setUp() throws Exception {
        appStart = EngineStandIn.received.get(EngineStandIn.received.size() - 1);
        EngineStandIn.received.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> oldHandlerSaw = e);
        server = CollectServer.start(17801, "DEMO_TRACK_KEY", 0);
        app = RuntimeEnvironment.getApplication();
        game = GameHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("demogame://open?from=browser&code=42")));
        activity = game.get();
        sdk = activity.sdk;
    }

    @After
    public void tearDown() {
        sdk.timer.cancel();
        Thread.setDefaultUncaughtExceptionHandler(ORIGINAL);
        server.stop();
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            GameHost.run(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    static JSONObject lastMessage() throws Exception {
        JSONObject message = EngineStandIn.received.get(EngineStandIn.received.size() - 1);
        assertEquals("receiveCallBack", message.getString("calling_method_name"));
        return message.getJSONObject("calling_method_params");
    }
}
