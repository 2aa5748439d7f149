/*
 * Checks the level screen for the driver's default score and again with the score raised past the
 * top range, always after the four rule rows have loaded.
 */
package com.belredor.deliverydriver.ui.mine.level;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 我的等级：按积分落在哪一级的范围里显示等级、下一级和还差的积分；最高一级显示已满。 */
public class LevelActivityTest extends JobTest {

    /**
     * Waits for all four rule rows, because the level texts are checked only after the rules have
     * arrived.
     */
    private LevelActivity open() {
        LevelActivity a = Robolectric.buildActivity(LevelActivity.class).setup().get();
        ListView rules = a.findViewById(R.id.lv);
        waitUntil("the level rules", () -> rules.getAdapter().getCount() == 4);
        return a;
    }

    private static String text(LevelActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsLevelAndWhatTheNextNeeds() throws Exception {
        loginAsDriver();
        LevelActivity a = open();
        assertEquals("当前等级积分：320.00分", text(a, R.id.tv_point));
        assertEquals("白银司机", text(a, R.id.tv_level_now));
        assertEquals("黄金司机", text(a, R.id.tv_level_next));
        // With the 320 points shown above, the screen reports 179.0 points still needed for 黄金司机.
        assertEquals("距离下一级还需等级积分179.0分", text(a, R.id.tv_level_notice));
        // Row 3 is the last of the four rules; getView builds it directly, and its range label is
        // open-ended.
        View top = ((ListView) a.findViewById(R.id.lv)).getAdapter().getView(3, null, null);
        assertEquals("1000以上", ((TextView) top.findViewById(R.id.tv_point)).getText().toString());
    }

    @Test
    public void topLevelIsFull() throws Exception {
        loginAsDriver();
        // 5000 points lie above every range, so the screen shows the top level, a full message,
        // and hides the next-level label while keeping its space (INVISIBLE, not GONE).
        driver().addProperty("integral", 5000);
        LevelActivity a = open();
        assertEquals("钻石司机", text(a, R.id.tv_level_now));
        assertEquals("您已达到最高等级", text(a, R.id.tv_level_notice));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_level_next).getVisibility());
    }
}
