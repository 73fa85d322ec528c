/*
 * Checks that MainActivity shows its five event buttons, the first labelled Init, and that
 * clicking Init leaves one stored row with event id Init, read right after the click.
 */
package com.game.count.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import com.game.count.platform.bean.GameInfoBean;
import com.game.count.platform.db.dao.T_GameInfoDao;
import com.wechat.share.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void stopFlushTimer() {
        // The activity's Init leaves the platform singleton's flush timer running, and the timer
        // would otherwise outlive the test.
        GameCountPlatform.getInstance().sendTimer.cancel();
    }

    @Test
    public void startsWithFiveButtonsAndInitStoresTheEvent() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        int[] ids = {R.id.Init, R.id.OnStart, R.id.OnEnd, R.id.CreateAccount, R.id.AccountSet};
        for (int id : ids) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals("Init", ((Button) activity.findViewById(R.id.Init)).getText().toString());
        activity.findViewById(R.id.Init).performClick();
        List<GameInfoBean> rows = new T_GameInfoDao(activity).selectGameInfoList();
        assertEquals(1, rows.size());
        assertEquals("Init", rows.get(0).getEventId());
    }
}
