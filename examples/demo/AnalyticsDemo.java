package demo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.game.count.platform.MainActivity;
import com.game.count.platform.bean.GameInfoBean;
import com.game.count.platform.cons.Urls;
import com.game.count.platform.db.dao.T_GameInfoDao;
import com.wechat.share.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CollectServer;

/**
 * The analytics demo app in its host, Robolectric: starts the collection stand-in, launches
 * MainActivity, presses its buttons as a user would, waits for the first flush 10 s after Init and
 * prints what the stand-in received and which rows are left in gamedata.db.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsDemo {

    @Test
    public void run() throws Exception {
        CollectServer server = CollectServer.start(0, "YOUR_API_SECRET", 0);
        Urls.ONLINE_LOG_URL = "http://127.0.0.1:" + server.getPort() + "/c.gif";
        Urls.DEBUG_LOG_URL = Urls.ONLINE_LOG_URL;

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Each click gets half a second of main-thread time, so its work has run before the next
        // button is pressed.
        for (int button : new int[] {R.id.Init, R.id.OnStart, R.id.CreateAccount, R.id.AccountSet, R.id.OnEnd}) {
            activity.findViewById(button).performClick();
            run(500);
        }
        // Eleven seconds covers the first flush, which comes 10 s after Init.
        run(11000);

        System.out.println("=== the collection stand-in received " + server.received.size() + " events:");
        for (Map<String, String> event : server.received) {
            System.out.println("  " + event.get("data"));
        }
        List<GameInfoBean> left = new T_GameInfoDao(activity).selectGameInfoList();
        System.out.println("=== rows left in gamedata.db: " + left.size());
        for (GameInfoBean row : left) {
            System.out.println("  " + row.getEventContext());
        }
        server.stop();
    }

    /** Lets the app's main thread run for a while, as Android would. */
    private static void run(long millis) throws InterruptedException {
        // Runs on wall-clock time: idle runs the main-thread tasks that are due, and the 20 ms
        // sleep gives background threads time between rounds.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
