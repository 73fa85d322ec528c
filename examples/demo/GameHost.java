package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.platform.main.sdk.push.BTPushService;
import com.wechat.share.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * What Android does for the example game under Robolectric: the push service is created and its
 * binder handed to whoever binds it, the app's icon can be loaded, then the game's activity is
 * launched. While the game runs, time passes on its main thread, each new SurfaceView gets its
 * surface, and the media player plays every video for one second.
 */
public class GameHost {

    /**
     * Set by launch and read by run, so run needs launch to have been called first.
     */
    private static GameActivity current;
    /**
     * Weak keys let discarded views go, and the set makes sure each SurfaceView is given
     * surfaceCreated only once.
     */
    private static final Set<SurfaceView> surfaces = Collections.newSetFromMap(new WeakHashMap<SurfaceView, Boolean>());

    public static ActivityController<GameActivity> launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The bind intent carries the push action and the app's own package, matching the intent
        // the push service is bound with.
        Intent bind = new Intent("com.platform.pushservice").setPackage(app.getPackageName());
        BTPushService service = Robolectric.buildService(BTPushService.class, bind).create().get();
        // Robolectric binds nothing by default; this hands the service's binder to any bindService
        // for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BTPushService.class), service.onBind(bind));
        // Registering the icon lets the package manager return it for the app.
        shadowOf(app.getPackageManager())
                .setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.ic_launcher));
        // Every media source reports a 1000 ms duration and no preparation delay, so each video
        // plays for one second.
        ShadowMediaPlayer.setMediaInfoProvider(video -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup takes the activity through create, start and resume.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        current = game.get();
        // Runs whatever the launch posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /** Lets the game's main thread run for a while, as Android would. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Advances the looper clock by 10 ms per round, so posted delays run out at roughly
            // wall-clock pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Views added since the last round are searched for new SurfaceViews.
            createSurfaces(current.getWindow().getDecorView());
            Thread.sleep(10);
        }
    }

    private static void createSurfaces(View view) {
        // A SurfaceView is not searched for children; only ViewGroups are walked.
        if (view instanceof SurfaceView && surfaces.add((SurfaceView) view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // The callbacks are copied, so a callback may add or remove callbacks while this loop
            // runs.
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
