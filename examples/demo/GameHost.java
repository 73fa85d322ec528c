package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.platform.main.sdk.push.BTPushService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What Android does for the example game under Robolectric: the push service is created and its
 * binder handed to whoever binds it, then the game's activity is launched.
 */
public class GameHost {

    public static ActivityController<GameActivity> launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.platform.pushservice").setPackage(app.getPackageName());
        BTPushService service = Robolectric.buildService(BTPushService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BTPushService.class), service.onBind(bind));
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /** Lets the game's main thread run for a while, as Android would. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
